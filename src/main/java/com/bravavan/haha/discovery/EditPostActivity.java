/*
 * Lets the user compose a forum post with a section, title, body, uploaded pictures and one
 * uploaded video, then submits it to the server. Tapping the section label fetches the section
 * list once and shows a single-choice dialog that sets cid. Pictures come from the camera or the
 * gallery after permission checks. onActivityResult stores the picked file in uploadFilePath, a
 * background task uploads it, and onUpLoadImageDone records the server path. A video first
 * requests upload credentials, then a VOD upload client sends the file while a blocking progress
 * dialog tracks it. submitPost validates the fields and sends the collected image paths and video
 * URL in one request.
 */
package com.bravavan.haha.discovery;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterAddPic;
import com.bravavan.haha.adapter.AdapterAddVideo;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.CreateVideoActionResponse;
import com.bravavan.haha.response.TypeResponse;
import com.bravavan.haha.tools.PhotoUtils;
import com.bravavan.haha.tools.UploadImage;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * 发帖页
 */
public class EditPostActivity extends BaseActivity implements UploadImage.OnUploadImageDoneListener {

    private TextView tvType;
    /**
     * Sections fetched from the server, kept parallel to typeArray: index i in both refers to the
     * same section, so the dialog's chosen index maps straight to a CID.
     */
    private List<TypeResponse> typeList;
    /**
     * Selected section id; comes from the launching intent's "cid" extra or from the section
     * dialog, and submitPost refuses to post while it is empty.
     */
    private String cid;
    private String[] typeArray;
    private AlertDialog typeDialog;
    private MyGridView myGridViewPic;
    private MyGridView myGridViewVideo;
    /**
     * Local file paths shown in the picture grid; grows in step with pathForSubmitList, one entry
     * per successful upload, so the same index refers to the same picture in both.
     */
    public List<String> pathForShowList;
    /**
     * Video thumbnails shown by the video adapter; its size also decides whether submitPost sends
     * the video URL.
     */
    public List<Bitmap> videoThumbList;
    /**
     * Server-side paths returned by image uploads; joined into the IMGS field by getImgs.
     */
    public List<String> pathForSubmitList;
    private AdapterAddPic adapterAddPic;
    /**
     * Points at the live screen from onCreate until onDestroy, null otherwise.
     */
    public static EditPostActivity instance;
    private AdapterAddVideo adapterAddVideo;
    private EditText etTitle;
    private EditText etContent;
    public int isPic = -1;
    private String flag;
    /**
     * The three activity request codes are distinct so onActivityResult can tell which picker
     * returned.
     */
    private static final int CODE_CAMERA_REQUEST = 161; // 拍照的请求标志
    private static final int CODE_GALLERY_REQUEST = 160; // 访问相册完成的请求标志
    private static final int CODE_VIDEO_GALLERY_REQUEST = 163; // 访问相册完成的请求标志
    /**
     * The three permission request codes route onRequestPermissionsResult to the matching camera,
     * picture or video action.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 4;
    private static final int VIDEO_STORAGE_PERMISSIONS_REQUEST_CODE = 5;
    /**
     * Fixed capture target; the camera writes here, then onActivityResult renames the shot so the
     * next capture does not overwrite it.
     */
    private File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/taoxue/image/photo.jpg");
    private Uri imageUri;
    /**
     * Local path of the picture or video being uploaded now; written by onActivityResult and read
     * by the background upload task and by onUpLoadImageDone, so only one pending upload is
     * tracked at a time.
     */
    private String uploadFilePath;
    private UploadImage uploadImage;
    private VODUploadClient uploader;
    /**
     * Credentials from the credential request, stored before the upload starts so onUploadStarted
     * can hand them to the uploader.
     */
    private String uploadAuth;
    private String uploadAddress;
    private VODUploadCallback callback;
    private ProgressDialog uploadDialog;
    /**
     * Playback URL returned with the credentials; it is set before the upload finishes, so
     * submitPost also checks the thumbnail list, which is cleared on failure.
     */
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_edit_post);

        findViewsInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep a destroyed screen reachable.
        instance = null;
    }

    private void findViewsInit() {
        setTitles("发帖");
        setRightMenu("发表");

        cid = getIntent().getStringExtra("cid");
        tvType = (TextView) findViewById(R.id.tv_edit_post_type);
        flag = getIntent().getStringExtra("flag");
        // The section label shows only when the "flag" extra is exactly "none"; a missing, empty
        // or different flag hides it, leaving cid to come from the intent.
        tvType.setVisibility(Utils.isEmpty(flag) ? View.GONE : (flag.equals("none") ? View.VISIBLE : View.GONE));
        tvType.setOnClickListener(this);

        // 图片
        myGridViewPic = (MyGridView) findViewById(R.id.mgv_edit_post_pic);
        typeList = new ArrayList<>();
        pathForShowList = new ArrayList<>();
        pathForSubmitList = new ArrayList<>();
        // The adapter is built over pathForShowList, and later additions are announced with
        // notifyDataSetChanged.
        adapterAddPic = new AdapterAddPic(this, pathForShowList);
        myGridViewPic.setAdapter(adapterAddPic);

        // 视频
        myGridViewVideo = (MyGridView) findViewById(R.id.mgv_edit_post_video);
        videoThumbList = new ArrayList<>();
        adapterAddVideo = new AdapterAddVideo(this, videoThumbList);
        myGridViewVideo.setAdapter(adapterAddVideo);

        // 标题，内容
        etTitle = (EditText) findViewById(R.id.et_edit_post_title);
        etContent = (EditText) findViewById(R.id.et_edit_post_content);

        // 图片上传
        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);

        // 视频上传
        uploader = new VODUploadClientImpl(this.getApplicationContext());
        callback = new VODUploadCallback() {

            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                OSSLog.logDebug("onsucceed ------------------" + info.getFilePath());
                // Upload callbacks may arrive off the main thread, so each UI change is posted
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();
                        Utils.showToast(getApplicationContext(), "视频上传成功");
                    }
                });
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                //视频上传失败，这里输出错误码和错误信息。
                OSSLog.logError("onfailed ------------------ " + info.getFilePath() + " " + code + " " + message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();
                        // Dropping the thumbnail clears the grid and also makes submitPost omit
                        // the video URL, since VIDEOS is only sent while this list is non-empty.
                        videoThumbList.clear();
                        adapterAddVideo.notifyDataSetChanged();
                        Utils.showToast(getApplicationContext(), "视频上传失败");
                    }
                });
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, final long uploadedSize, final long totalSize) {
                //上传进度
                OSSLog.logDebug("onProgress ------------------ " + info.getFilePath() + " " + uploadedSize + " " + totalSize);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Converts bytes to a percentage of the dialog's max of 100; for example
                        // 512 of 2048 bytes gives 0.25 * 100 = 25.
                        uploadDialog.setProgress((int) ((float) uploadedSize / totalSize * 100.0));
                    }
                });
            }

            @Override
            public void onUploadTokenExpired() {
                //上传视频凭证过期回调
                OSSLog.logError("onExpired ------------- ");
            }

            @Override
            public void onUploadRetry(String code, String message) {
                //上传重试
                OSSLog.logError("onUploadRetry ------------- ");

            }

            @Override
            public void onUploadRetryResume() {
                // 上传重试后继续上传回调
                OSSLog.logError("onUploadRetryResume ------------- ");
            }

            @Override
            public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                //上传开始
                OSSLog.logError("onUploadStarted ------------- ");
                // The file gets its upload authorisation and address at start time, using the
                // values createUploadAction stored before start() was called.
                uploader.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress);
                OSSLog.logError("file path:" + uploadFileInfo.getFilePath()
                        + ", endpoint: " + uploadFileInfo.getEndpoint()
                        + ", bucket:" + uploadFileInfo.getBucket()
                        + ", object:" + uploadFileInfo.getObject()
                        + ", status:" + uploadFileInfo.getStatus());
            }
        };

        // 视频上传progress
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setTitle("正在上传视频，请稍候");
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setCancelable(false);
        // Shows the raw progress against the max, for example "25/100".
        uploadDialog.setProgressNumberFormat("%1d/%1d");
        uploadDialog.setMax(100);
    }

    // 获取要上传图片的地址
    private String getImgs() {
        // Joins the server paths with commas and no trailing comma: ["a.jpg", "b.jpg"] gives
        // "a.jpg,b.jpg"; an empty list gives an empty string.
        StringBuffer stringBuffer = new StringBuffer();
        int size = pathForSubmitList.size();
        for (int i = 0; i < size; i++) {
            String path = pathForSubmitList.get(i);
            stringBuffer.append(path);
            if (i != size - 1) {
                stringBuffer.append(",");
            }
        }
        return stringBuffer.toString();
    }

    // 获取帖子类型
    protected void getTypeList() {
        Map<String, String> map = new HashMap<>();
        // The response is read as a JSON array with one object per section.
        map.put("TYPE", "1");
        map.put("OP", "1014");
        AsynHttpRequest.httpPost(pd, this,
                Const.BASE_URL, map, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            final int size = obj.length();
                            typeArray = new String[size];
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = obj.getJSONObject(i);
                                // Each element is converted with Gson into a TypeResponse; its
                                // NAME becomes the dialog label at the same index as the entry
                                // appended to typeList.
                                TypeResponse response = new Gson().fromJson(jsonObject.toString().trim(), TypeResponse.class);
                                typeList.add(response);
                                typeArray[i] = response.NAME;
                            }
                            // The dialog opens right after loading, so the first tap both fetches
                            // and shows the choices.
                            showTypeDialog();

                        } catch (Exception e) {
                            // A parse failure is only logged; entries parsed before it stay in
                            // typeList and no dialog is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(getApplicationContext(), descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(getApplicationContext(), "请求失败或解析数据错误");
                    }
                }
        );
    }

    private void showTypeDialog() {
        // The dialog is built once and reused, so its choices are those in typeArray when it was
        // first shown.
        if (typeDialog == null) {
            typeDialog = new AlertDialog.Builder(this)
                    .setTitle("请选择论坛板块")
                    .setSingleChoiceItems(typeArray, -1,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tvType.setText(typeArray[which]);
                                    tvType.setTextColor(Color.parseColor("#333333"));
                                    // The chosen index selects the CID from typeList, which
                                    // matches typeArray by position.
                                    cid = typeList.get(which).CID;
                                    dialog.dismiss();
                                }
                            }
                    ).create();
        }
        typeDialog.show();
    }

    @Override
    public void onUpLoadImageDone(String result) {
        try {
            // Hides the progress dialog shown when the image pick started.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Expects a JSON object whose DATA object carries PATH; a malformed result is only
            // logged and adds nothing to either list.
            JSONObject jb = new JSONObject(result);
            final JSONObject jsonObject = jb.getJSONObject("DATA");
            String path = jsonObject.getString("PATH");
            // Both lists get one entry here, keeping the server path and the local preview path at
            // the same index.
            pathForSubmitList.add(path);
            pathForShowList.add(uploadFilePath);
            adapterAddPic.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void createUploadAction() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1026");
        // The typed response carries the upload authorisation, the upload address and the final
        // video URL.
        AsynHttpRequest.httpPost(pd, this,
                Const.BASE_URL, map, CreateVideoActionResponse.class,
                new JsonHttpRepSuccessListener<CreateVideoActionResponse>() {
                    @Override
                    public void onRequestSuccess(CreateVideoActionResponse obj, String descript) {
                        try {
                            // The progress dialog is shown first so the screen is blocked while
                            // the upload runs.
                            uploadDialog.show();
                            uploadAuth = obj.UPLOADAUTH;
                            uploadAddress = obj.UPLOADADDRESS;
                            videoUrl = obj.VIDEOURL;
                            // The fields above are set before start(), because onUploadStarted
                            // reads uploadAuth and uploadAddress; the callback is attached before
                            // the file is queued.
                            uploader.init(callback);
                            uploader.addFile(uploadFilePath, getVodInfo());
                            uploader.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(getApplicationContext(), descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(getApplicationContext(), "请求失败或解析数据错误");
                    }
                }
        );
    }

    private VodInfo getVodInfo() {
        // Metadata sent with the video is fixed here and does not use the post's title or body.
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("标题");
        vodInfo.setDesc("描述.");
        vodInfo.setCateId(1);
        vodInfo.setIsProcess(true);
        vodInfo.setCoverUrl("http://www.taobao.com/1.jpg");
        List<String> tags = new ArrayList<String>();
        tags.add("标签");
        vodInfo.setTags(tags);
        vodInfo.setIsShowWaterMark(false);
        vodInfo.setPriority(7);

        return vodInfo;
    }

    // 提交发帖
    protected void submitPost() {

        // 判断是否选择论坛板块
        if (Utils.isEmpty(cid)) {
            // Each check shows its toast and returns before any request, so nothing is sent until
            // section, title and body are all present.
            Utils.showToast(this, "请选择论坛板块");
            return;
        }

        // 判断帖子标题是否为空
        String titleStr = etTitle.getText().toString().trim();
        // Trimmed text is checked, so input made only of spaces counts as empty.
        if (Utils.isEmpty(titleStr)) {
            Utils.showToast(this, "请输入帖子标题");
            return;
        }

        // 判断帖子内容是否为空
        String contentStr = etContent.getText().toString().trim();
        if (Utils.isEmpty(contentStr)) {
            Utils.showToast(this, "请输入帖子内容");
            return;
        }

        Map<String, String> map = new HashMap<>();
        // Poster name and avatar come from stored preferences, not from this screen.
        map.put("NICKNAME", preferences.getName());
        map.put("HEADIMG", preferences.getHead());
        // IMGS holds the comma-joined server paths, or an empty string when no picture was
        // uploaded.
        map.put("IMGS", getImgs());
        map.put("TITLE", titleStr);
        map.put("CONTENT", contentStr);
        // The video URL is sent only when a URL was obtained and a thumbnail is still listed; a
        // failed upload clears the thumbnail, so its URL is left out.
        if (!Utils.isEmpty(videoUrl) && videoThumbList.size() > 0) {
            map.put("VIDEOS", videoUrl);
        }
        map.put("CATEGORYID", cid);
        map.put("OP", "3006");
        AsynHttpRequest.httpPost(pd, this,
                Const.BASE_URL, map, BaseResponse.class,
                new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse obj, String descript) {
                        try {
                            Utils.showToast(EditPostActivity.this, descript);
                            // RESULT_OK tells the caller a post was created before the screen
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(EditPostActivity.this, descript);
                    }
                },
                new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(EditPostActivity.this, "请求失败或解析数据错误");
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; this switch then routes the submit view and
        // the section label.
        super.onClick(v);
        switch (v.getId()) {

            case R.id.flayout_view_title:
                submitPost();
                break;

            // 选择论坛
            case R.id.tv_edit_post_type:
                // The list is fetched only while it is empty; after a load, taps reuse the cached
                // dialog.
                if (typeList.size() < 1) {
                    getTypeList();
                } else {
                    showTypeDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 检测是否有摄像机和读取存储的权限
     */
    public void autoObtainCameraPermission() {
        //检测是否有相机权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //之前拒绝过时提示
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Shown when the user has denied the camera before; the request below is still
                // made.
                Utils.showToast(this, "您已经拒绝过一次");
            }
            //申请相机权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);

        } else {
            //启动相机
            if (EditPostActivity.hasSdcard()) {
                // Creates the capture folder if missing so the camera app can write photoFile.
                photoFile.getParentFile().mkdirs();
                // A file Uri cannot be passed to another app on Android 7.0 and later, so it is
                // replaced below on those versions.
                imageUri = Uri.fromFile(photoFile);
                //通过FileProvider创建一个content类型的Uri，进行封装
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                    imageUri = FileProvider.getUriForFile(this
                            , "com.bravavan.haha.app.provider", photoFile);
                }
                // The camera writes to imageUri; the result arrives in onActivityResult with
                // CODE_CAMERA_REQUEST.
                PhotoUtils.takePicture(EditPostActivity.this, imageUri, CODE_CAMERA_REQUEST);
            } else {
                Utils.showToast(this, "设备没有SD卡！");
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                // Only grantResults[0] is read, which for this request code is CAMERA, the first
                // permission asked for.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //启动相机
                    if (EditPostActivity.hasSdcard()) {
                        // Same capture start as in autoObtainCameraPermission, run once the user
                        // grants the request.
                        photoFile.getParentFile().mkdirs();
                        imageUri = Uri.fromFile(photoFile);
                        //通过FileProvider创建一个content类型的Uri，进行封装
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                            imageUri = FileProvider.getUriForFile(this
                                    , "com.bravavan.haha.app.provider", photoFile);
                        }
                        PhotoUtils.takePicture(EditPostActivity.this, imageUri, CODE_CAMERA_REQUEST);
                    } else {
                        Utils.showToast(this, "设备没有SD卡！");
                    }
                } else {
                    Utils.showToast(this, "请允许打开相机！！");
                }
                break;

            case STORAGE_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same picker call that autoObtainStoragePermission makes when permission is
                    // already held.
                    PhotoUtils.openPic(EditPostActivity.this, CODE_GALLERY_REQUEST, false);
                } else {
                    Utils.showToast(this, "请允许打操作SDCard！！");
                }
                break;
            case VIDEO_STORAGE_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same picker call that autoObtainVideoStoragePermission makes when permission
                    // is already held.
                    PhotoUtils.openPic(EditPostActivity.this, CODE_VIDEO_GALLERY_REQUEST, true);
                } else {
                    Utils.showToast(this, "请允许打操作SDCard！！");
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return another result code and are ignored, leaving all lists
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST: // 访问相册完成回调
                    if (hasSdcard()) {
                        // The picked content Uri is first resolved to a path by
                        // PhotoUtils.getPath.
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On Android 7.0 and later that path is wrapped again as a
                            // FileProvider Uri and resolved once more below.
                            newUri = FileProvider.getUriForFile(this,
                                    "com.bravavan.haha.app.provider", new File(newUri.getPath()));
                        }
                        uploadFilePath = PhotoUtils.getPath(this, newUri).replace("file:///", "");
                        // An empty path starts nothing; otherwise the progress dialog blocks the
                        // screen until onUpLoadImageDone dismisses it.
                        if (!Utils.isEmpty(uploadFilePath)) {
                            if (!pd.isShowing()) {
                                pd.show();
                            }
                            // The upload runs on a background thread, and its result reaches
                            // onUpLoadImageDone through the listener set in findViewsInit.
                            new PutDataIntoApp().execute("");
                        }
                    } else {
                        Utils.showToast(this, "设备没有SD卡！");
                    }
                    break;

                case CODE_VIDEO_GALLERY_REQUEST: // 访问相册完成回调
                    if (hasSdcard()) {
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newUri = FileProvider.getUriForFile(this,
                                    "com.bravavan.haha.app.provider", new File(newUri.getPath()));
                        }
                        uploadFilePath = PhotoUtils.getPath(this, newUri).replace("file:///", "");
                        // The thumbnail comes from the original picked Uri, not from the resolved
                        // path.
                        Bitmap bitmap = getThumb(data.getData());
                        // The thumbnail is listed before the upload even starts; onUploadFailed
                        // removes it again.
                        videoThumbList.add(bitmap);
                        adapterAddVideo.notifyDataSetChanged();
                        // Requests credentials; the upload itself begins only when they arrive.
                        createUploadAction();
                    } else {
                        Utils.showToast(this, "设备没有SD卡！");
                    }
                    break;

                case CODE_CAMERA_REQUEST: // 拍照完成回调
                    // The fixed capture file is renamed with the current time in milliseconds,
                    // e.g. 1234 gives photo1234.jpg, so later captures into photo.jpg leave this
                    // one intact.
                    File shot = new File(photoFile.getParent(), "photo" + System.currentTimeMillis() + ".jpg");
                    photoFile.renameTo(shot);
                    uploadFilePath = shot.getAbsolutePath();
                    // An absolute path is never empty, so this branch always starts the upload.
                    if (!Utils.isEmpty(uploadFilePath)) {
                        if (!pd.isShowing()) {
                            pd.show();
                        }
                        new PutDataIntoApp().execute("");
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Uploads the file named by uploadFilePath off the main thread; the path is read when the task
     * runs, not when it is created.
     */
    class PutDataIntoApp extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                uploadImage.uploadFile(new File(uploadFilePath));
            } catch (Exception e) {
                // An exception here is only logged.
                e.printStackTrace();
            }
            // Returns null; the upload result is delivered through the UploadImage listener
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                this.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap getThumb(Uri path) {
        // Reads a frame from the picked video through its content Uri; with no time argument the
        // retriever chooses the frame, and it can return null.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(this, path);
        return media.getFrameAtTime();
    }

    public void autoObtainStoragePermission() {
        //检测操作存储的权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请读取SD卡权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            // With permission already held the picker opens at once; otherwise
            // onRequestPermissionsResult opens it after the grant under
            // STORAGE_PERMISSIONS_REQUEST_CODE.
            PhotoUtils.openPic(EditPostActivity.this, CODE_GALLERY_REQUEST, false);
        }
    }

    public void autoObtainVideoStoragePermission() {
        //检测操作存储的权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请读取SD卡权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, VIDEO_STORAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            // With permission already held the video picker opens at once; otherwise it opens
            // after the grant under VIDEO_STORAGE_PERMISSIONS_REQUEST_CODE.
            PhotoUtils.openPic(EditPostActivity.this, CODE_VIDEO_GALLERY_REQUEST, true);
        }
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard() {
        // Only the mounted read-write state counts; read-only or absent media returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }
}
