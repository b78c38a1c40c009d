/*
 * Shows a paged list of messages from the server and, each time the screen resumes, asks the
 * server whether a newer app build exists. getMsgList requests the page held in begin: onRefresh
 * resets it, onLoadMore advances it, and the failure callbacks roll it back. A version reply with
 * a download URL opens a forced or an optional update dialog, and the confirm action of either
 * calls downApk. downApk enqueues a DownloadManager job, and registerDownloadReceiver waits for
 * its completion broadcast, checks the APK against this app's package name and signatures, then
 * launches the installer. The static Const.isDownloading flag stops a second download from being
 * queued; it is cleared on completion, when a forced update is declined, or on destroy.
 */
package com.bravavan.haha.mine;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterMsg;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.MsgListResponse;
import com.bravavan.haha.response.VersionResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.ShowTipDialog;
import com.bravavan.haha.view.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*** 消息列表 */
public class MsgListActivity extends BaseActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    private TextView tvNum;
    private XListView xListView;
    private AdapterMsg adapterMsg;
    private List<MsgListResponse> msgList;
    /**
     * 1-based page number sent as PAGE. It holds the page of the latest request, so the failure
     * handlers can step it back.
     */
    private int begin = 1;
    /**
     * ID returned by DownloadManager.enqueue. It is matched against the completion broadcast and
     * removed in onDestroy.
     */
    private long downloadId;
    /**
     * Non-null only after downApk has registered it, which is what onDestroy checks before
     * unregistering.
     */
    private BroadcastReceiver broadcastReceiver;
    /**
     * Fixed target path of the downloaded APK, reused by the receiver for both the check and the
     * install.
     */
    private File apkFile;
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the App singleton, the same object whose exit() the
        // forced-update cancel path calls.
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg_list);
        findViewsInit();
        // The first page loads once at creation, while the version check runs on every resume,
        // including the first.
        getMsgList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so an optional update declined earlier is offered
        // again next time.
        checkVersion();
    }

    private void findViewsInit() {
        setTitles("消息");
        tvNum = (TextView) findViewById(R.id.tv_msg_list_num);
        xListView = (XListView) findViewById(R.id.xlv_msg_list);
        msgList = new ArrayList<>();
        adapterMsg = new AdapterMsg(this, msgList);
        xListView.setAdapter(adapterMsg);
        xListView.setXListViewListener(this);
        // Pull-to-refresh is on from the start and load-more starts off; this class never enables
        // load-more itself, and each response's size is passed to Utils.onLoad instead.
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(this);

        // Passes this activity as the click listener, so taps on the count view reach onClick
        // below.
        tvNum.setOnClickListener(this);
    }

    /*** 获取消息列表 */
    protected void getMsgList() {
        Map<String, String> map = new HashMap<>();
        // OP selects the server operation, and PAGE carries begin, so a refresh asks for page 1
        // and each load-more asks for the next page.
        map.put("OP", "5558");
        map.put("PAGE", String.valueOf(begin));
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, map,
                JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            int size = obj.length();
                            Utils.onLoad(true, size, xListView);
                            // Page 1 replaces the list instead of appending, so a refresh does not
                            // duplicate items; later pages are appended in server order.
                            if (begin == 1) msgList.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                // Each element is turned back into a string and mapped by Gson. A
                                // malformed element throws into the catch, which stops the loop
                                // there and skips the notify and empty-view steps.
                                MsgListResponse msgListResponse = new Gson()
                                        .fromJson(jsonObject.toString().trim(),
                                                MsgListResponse.class);
                                msgList.add(msgListResponse);
                            }
                            adapterMsg.notifyDataSetChanged();
                            // The empty view is attached only after a successful response, so it
                            // does not appear before any data has arrived.
                            xListView.setEmptyView(findViewById(R.id.empty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        // Steps the page back so the next load-more asks for the failed page
                        // again. For example, if page 3 fails, begin returns to 2 and the next
                        // pull requests 3; begin never drops below 1.
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(MsgListActivity.this, descript);
                        Utils.onLoad(false, 0, xListView);
                    }
                }, new JsonHttpRepFailListener() {
                    // Transport or parse errors get the same rollback as a server-reported
                    // failure, but show a fixed message instead of the server's description.
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode,
                                        byte[] rawData, Map<String, String> httpHeaders) {
                        if (begin > 1) {
                            begin--;
                        }
                        Utils.showToast(MsgListActivity.this, "请求失败或解析数据错误");
                        Utils.onLoad(false, 0, xListView);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The item is taken through the parent view rather than from msgList, and is passed whole
        // as a Serializable extra under "msg" for MsgDetailsActivity.
        MsgListResponse msgListResponse = (MsgListResponse) parent
                .getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg", msgListResponse);
        startActivity(new Intent(this, MsgDetailsActivity.class).putExtras(bundle));
    }

    @Override
    public void onRefresh() {
        // Pull gestures send their requests with pd set to null instead of the base class's value,
        // and the field stays null afterwards.
        pd = null;
        // Refresh restarts from page 1, which also makes the success handler clear the list.
        begin = 1;
        getMsgList();
    }

    @Override
    public void onLoadMore() {
        pd = null;
        // Advanced before the request is sent; the failure handlers undo this increment.
        begin++;
        getMsgList();
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first; only the count view is handled here.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.tv_msg_list_num://投诉反馈
                startActivity(new Intent(this, AskListActivity.class));
                break;
        }
    }

    /*** 检测版本更新 */
    protected void checkVersion() {
        try {
            // Any exception raised in this block, including while reading the version, is caught
            // below and only printed, so the list still works without the check.
            final String versionCode = Utils.getVersionCode(this);
            Map<String, String> map = new HashMap<>();
            map.put("OP", "5579");
            map.put("VERSION", versionCode);
            // Sent with a null pd, unlike the message requests made at creation.
            AsynHttpRequest.httpPost(null, this, Const.BASE_URL, map,
                    VersionResponse.class,
                    new JsonHttpRepSuccessListener<VersionResponse>() {
                        @Override
                        public void onRequestSuccess(VersionResponse obj, String descript) {
                            // A null DOWNLOADURL means no update is offered, and nothing is shown.
                            if (obj.DOWNLOADURL != null) {
                                String content = "";
                                // APPTYPE "1" selects the forced path; any other value, including
                                // null, is treated as optional.
                                if ("1".equals(obj.APPTYPE)) {//强制更新
                                    content = "淘学亲子有重大更新，必须更新版本才能正常使用！";
                                } else {//可选更新
                                    content = "发现新版本，是否立即更新？";
                                }
                                // Server release notes are appended only when Utils.isEmpty
                                // reports CONTENT as non-empty.
                                if (!Utils.isEmpty(obj.CONTENT))
                                    content += "\n更新内容：\n" + obj.CONTENT;
                                if ("1".equals(obj.APPTYPE)) {//强制更新
                                    showUpdateDialog(content, obj);
                                } else {//可选更新
                                    showOptionalUpdateDialog(content, obj);
                                }
                            }
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            Utils.showToast(MsgListActivity.this, descript);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode,
                                            byte[] rawData, Map<String, String> httpHeaders) {
                            Utils.showToast(MsgListActivity.this, "请求失败或解析数据错误");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****
     * 可选更新
     */
    private void showOptionalUpdateDialog(String message, final VersionResponse obj) {
        ShowTipDialog showTipDialog = new ShowTipDialog(this);
        showTipDialog.setTitle("提示");
        showTipDialog.setMessage(message);
        // Declining takes no action here; the offer comes back on the next onResume.
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Starts the download directly, and the user stays on this screen.
                downApk(obj.DOWNLOADURL);
            }
        });
        showTipDialog.show();
    }

    /*****
     * 强制更新
     */
    private void showUpdateDialog(String message, final VersionResponse obj) {
        ShowTipDialog showTipDialog = new ShowTipDialog(this);
        showTipDialog.setTitle("特别提醒");
        showTipDialog.setMessage(message);
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                // Declining a forced update clears the download flag, then exits through the App
                // singleton.
                Const.isDownloading = false;
                App.getInstance().exit();
            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Sends the user to the home screen before starting the download. The completion
                // receiver still launches the installer later, as long as it is registered.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                downApk(obj.DOWNLOADURL);
            }
        });
        showTipDialog.show();
    }

    /**
     * 下载APK
     */
    public void downApk(String url) {
        // Const.isDownloading is static, so repeated confirms or resumes do not queue a second
        // download until the flag is cleared.
        if (!Const.isDownloading) {
            Const.isDownloading = true;
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // 只允许在wifi下下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle("淘学亲子");
            request.setDescription("正在下载更新文件...");
            // 下载中和下载完成后都在通知栏显示
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //下载的文件路径
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The APK always goes to the same file in a fixed folder on external storage, so each
            // new download targets the same path.
            String dirStr = root + File.separator + "taoxue";
            File dir = new File(dirStr);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            apkFile = new File(dirStr + File.separator + "txqz.apk");
            // 设置下载文件保存的路径和文件名
            request.setDestinationUri(Uri.fromFile(apkFile));
            // 将下载请求放入队列，返回下载编号
            downloadId = downloadManager.enqueue(request);
            Utils.showToast(this, "正在下载最新版本，请稍候");
            // The receiver captures this downloadId, so completion broadcasts for other downloads
            // are ignored.
            registerDownloadReceiver(downloadId);
        }
    }

    /**
     * 下载完成
     */
    private void registerDownloadReceiver(final long downloadId) {
        // 注册广播监听系统的下载完成事件。
        IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an ID yields -1 here and does not match the captured ID.
                long completedId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completedId == downloadId) {
                    // The flag is cleared on completion whether or not the check below passes, so
                    // a rejected file can be downloaded again.
                    Const.isDownloading = false;
                    // Only a file whose package name and signing certificates match the running
                    // app is installed; any other file is deleted.
                    if (!isSignedLikeThisApp(apkFile)) {
                        apkFile.delete();
                        Utils.showToast(MsgListActivity.this, "安装包校验失败，请重新下载");
                        return;
                    }
                    Intent installIntent = new Intent();
                    installIntent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(MsgListActivity.this,
                                "com.bravavan.haha.app.provider", apkFile);
                        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(apkFile),
                                "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(installIntent);
                }
            }
        };
        // Registered at runtime, so it fires only while registered; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            // A missing file, an unparseable archive, missing signatures or any exception all
            // return false, which the caller treats as a failed check.
            if (file == null || !file.exists()) return false;
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            // The package names must be equal, and Arrays.equals compares the two signature arrays
            // element by element in order, so both the count and the order of certificates must
            // match.
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only if downApk was called on this instance. It removes the queued download from
        // DownloadManager, clears the flag, then unregisters the receiver.
        if (broadcastReceiver != null) {
            downloadManager.remove(downloadId);
            Const.isDownloading = false;
            unregisterReceiver(broadcastReceiver);
        }
    }

}
