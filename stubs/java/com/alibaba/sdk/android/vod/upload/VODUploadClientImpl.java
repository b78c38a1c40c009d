// Stand-in for the Aliyun VOD upload SDK, which no registry serves. There is no VOD service here:
// start() copies each added file into the app's own files directory (files/vod/) and reports
// through the callback on the main thread: onUploadStarted, onUploadProgress (all of it), then
// onUploadSucceed, or onUploadFailed when the file cannot be copied.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {
    private final File dir;
    private final List<UploadFileInfo> files = new ArrayList<>();
    private VODUploadCallback callback;

    public VODUploadClientImpl(Context context) {
        dir = new File(context.getFilesDir(), "vod");
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        String name = new File(filePath).getName();
        files.add(new UploadFileInfo(filePath, dir.getAbsolutePath(), "vod", name));
    }

    @Override
    public void start() {
        final List<UploadFileInfo> todo = new ArrayList<>(files);
        files.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (UploadFileInfo info : todo) {
                    upload(info);
                }
            }
        });
    }

    private void upload(UploadFileInfo info) {
        info.setStatus("UPLOADING");
        callback.onUploadStarted(info);
        File source = new File(info.getFilePath());
        try {
            copy(source, new File(dir, info.getObject()));
        } catch (IOException e) {
            info.setStatus("FAILURE");
            callback.onUploadFailed(info, "CopyFailed", e.toString());
            return;
        }
        callback.onUploadProgress(info, source.length(), source.length());
        info.setStatus("SUCCESS");
        callback.onUploadSucceed(info);
    }

    private void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
    }
}
