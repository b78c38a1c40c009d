/*
 * Shows and edits the signed-in member's profile: head image, nickname, phone, tags and a variable
 * list of child entries. onCreate loads the profile and the child list from the server, and each
 * child becomes an inflated row. The row's widgets are tracked in four parallel lists indexed like
 * the rows of llayoutAddChild. Saving first posts the profile, then checks every child row and
 * posts each one, and it finishes the screen once the success count reaches the row count. A new
 * head image goes from camera or gallery to a 500 by 500 crop, then a background upload, then
 * onUpLoadImageDone, which stores the returned path for the next profile save.
 */
package com.bravavan.haha.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.adapter.AdapterLable;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.ChildForAdd;
import com.bravavan.haha.response.ChildResponse;
import com.bravavan.haha.response.UserInfoResponse;
import com.bravavan.haha.tools.PhotoUtils;
import com.bravavan.haha.tools.UploadImage;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.MyGridView;
import com.bravavan.haha.view.SelectBirthdayDialog;
import com.bravavan.haha.view.SelectPhotoDialog;
import com.bravavan.haha.view.ShowTipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bravavan.haha.net.Const;

/**
 * Views register this activity as their click listener, so BaseActivity must supply the
 * View.OnClickListener type whose onClick is overridden below; the upload listener interface lets
 * UploadImage hand its server reply back here.
 */
public class UserInfoActivity  extends BaseActivity implements UploadImage.OnUploadImageDoneListener{
    /**
     * Holds the running activity from onCreate until onDestroy resets it to null, so static access
     * sees null once the screen is gone.
     */
    public static UserInfoActivity instance;
    /**
     * The four request codes differ (0xa0 to 0xa3, i.e. 160 to 163) and also differ from the 0
     * used for TagsActivity, because onActivityResult tells results apart only by this value.
     */
    private static final int CODE_CAMERA_REQUEST = 0xa1;// 拍照请求码
    private static final int CODE_GALLERY_REQUEST = 0xa0;// 相册请求码
    private static final int CODE_RESULT_REQUEST = 0xa2;// 裁切请求码
    private static final int CODE_VIDEO_GALLERY_REQUEST = 0xa3;// 相册请求码
    /**
     * Passed with a 1:1 aspect ratio to the crop step, so the uploaded head image is a 500 by 500
     * square.
     */
    private static final int OUTPUT_X = 500; // 裁切图片宽
    private static final int OUTPUT_Y = 500; // 裁切图片高

    /**
     * Matched again in onRequestPermissionsResult to resume the action that needed the permission.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 0x04;
    private static final int VIDEO_STORAGE_PERMISSIONS_REQUEST_CODE = 0x05;

    /**
     * Server path of the head image. It is seeded from HEADIMG on load, replaced by the upload
     * reply, and sent back as HEADIMG when saving; when empty it is left out of the request.
     */
    private String path;

    /**
     * The camera writes to this URI, and it is kept in a field because the crop step later reads
     * the photo from it.
     */
    private Uri imageUri;// 原图路径
    /**
     * Crop output URI; onActivityResult later reads its path to choose the file to upload.
     */
    private Uri cropImageUri;// 裁剪图路径
    private String uploadFilePath;// 上传图片的报存路径

    private UploadImage uploadImage;

    private CircularImage ivHead;
    private EditText etName, etPhone;
    private MyGridView myGridView;

    private LinearLayout llayoutAddChild;
    private View vLine10;

    /**
     * The sex dialog writes these labels; fillAddDataThenSubmit turns the first into "0" and the
     * second into "1", and any other text counts as unselected.
     */
    private String[] sexItems = {"男","女"};

    /**
     * Created during construction on the main thread, used to defer scrolling until after the
     * current event when a row has just been added.
     */
    private Handler mHandler = new Handler();
    private ScrollView svUserInfo;

    /**
     * Parallel lists: position i in each belongs to the i-th child row in llayoutAddChild. Every
     * add and remove must touch all four together, or the save loop pairs fields from different
     * children. idList holds "" for rows not yet on the server.
     */
    private List<String> idList;
    private List<TextView> nameList;
    private List<TextView> sexList;
    private List<TextView> birthdayList;
    /**
     * Counts successful child posts in the current save round; it is reset to 0 before the posts
     * go out.
     */
    private int childSaved;// 已保存成功的孩子数

    /**
     * Comma-separated tag string, e.g. "a,b" shows two labels; it is passed to TagsActivity and
     * replaced by its result.
     */
    private String tags;//标签


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = UserInfoActivity.this;
        App.getInstance().addActivity(instance);

        setContentView(R.layout.activity_user_info);
        // findViewsInit must run before the two requests, because their callbacks fill the views
        // and the lists it creates.
        findViewsInit();
        getUserInfo();
        getChildList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void findViewsInit() {
        setTitles("个人资料");

        myGridView = (MyGridView) findViewById(R.id.mgv_user_info_lable);

        ivHead = (CircularImage) findViewById(R.id.iv_user_info_head);
        etName = (EditText) findViewById(R.id.et_user_info_name);
        etPhone = (EditText) findViewById(R.id.et_user_info_phone);

        llayoutAddChild = (LinearLayout) findViewById(R.id.llayout_user_info_add_child);

        svUserInfo = (ScrollView) findViewById(R.id.sv_user_info);

        findViewById(R.id.llayout_user_info_head).setOnClickListener(this);
        findViewById(R.id.tv_user_info_addr).setOnClickListener(this);
        findViewById(R.id.tv_user_info_add).setOnClickListener(this);
        findViewById(R.id.tv_user_info_add_tags).setOnClickListener(this);
        findViewById(R.id.btn_user_info_save).setOnClickListener(this);

        idList = new ArrayList<>();
        nameList = new ArrayList<>();
        sexList = new ArrayList<>();
        birthdayList = new ArrayList<>();

        uploadImage = new UploadImage(this);
        uploadImage.setOnUploadImageDoneListener(this);


        // Name and phone start non-focusable but still clickable, so a tap reaches onClick, which
        // unlocks only the tapped field.
        setEditableFalse(etName);
        setEditableFalse(etPhone);
        etName.setOnClickListener(this);
        etPhone.setOnClickListener(this);

        vLine10 = findViewById(R.id.v_user_info_line10);
    }

    /**
     * 获取用户信息
     */
    protected void getUserInfo() {
        // Posts operation 1007 with the stored member ID; the reply is parsed into
        // UserInfoResponse and fills the form.
        Map<String, String > param = new HashMap<>();
        param.put("MID", preferences.getUserId());//会员ID
        param.put("OP", "1007");//操作标识

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, param, UserInfoResponse.class,
                new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String descript) {
                        try {
                            // An empty HEADIMG shows the default drawable; otherwise the image is
                            // loaded with that drawable as placeholder.
                            if (Utils.isEmpty(obj.HEADIMG)) {
                                ivHead.setImageResource(R.drawable.default_head);
                            }
                            else {
                                Utils.showImage(UserInfoActivity.this, obj.HEADIMG, R.drawable.default_head, ivHead);
                            }
                            // Kept even when empty, so a later save without a new photo resends
                            // the existing head image, or omits HEADIMG when there is none.
                            path = obj.HEADIMG;

                            etName.setText(obj.NICKNAME);
                            etPhone.setText(obj.PHONE);

                            tags = obj.TAGS;
                            // No tags hides the grid; otherwise the string is split on commas, one
                            // label per piece.
                            if (Utils.isEmpty(obj.TAGS)) {
                                myGridView.setVisibility(View.GONE);
                            }
                            else {
                                myGridView.setVisibility(View.VISIBLE);
                                myGridView.setAdapter(new AdapterLable(UserInfoActivity.this, obj.TAGS.split(",")));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onRequestFail(String status, String descript) {
                        // A server-side failure carries its own message in descript and is shown
                        // as is; onError below covers network or parse failures with a fixed text.
                        Utils.showToast(UserInfoActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(UserInfoActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    private void showSexDialog(final TextView textView){
        // Nothing is pre-checked (-1); picking an item writes its label into the given row's
        // TextView and closes the dialog.
        new AlertDialog.Builder(this).setTitle("请选择性别").setSingleChoiceItems(sexItems, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                textView.setText(sexItems[which]);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 动态添加孩子布局
     */
    private void initChildView(final ChildResponse childResponse){
        // Inflated without a parent and attached later by addView. A null childResponse means a
        // blank row added by the user; otherwise the server's values are shown.
        final View view = getLayoutInflater().inflate(R.layout.view_user_info_add_child, null);
        final EditText etChildName = (EditText) view.findViewById(R.id.et_user_info_child_name);
        final TextView tvSex = (TextView) view.findViewById(R.id.tv_user_info_child_sex);
        final TextView tvBirthday = (TextView) view.findViewById(R.id.tv_user_info_child_birthday);

        //添加后收集到一起集中保存数据
        nameList.add(etChildName);
        sexList.add(tvSex);
        birthdayList.add(tvBirthday);

        //直接显示已有数据
        if(childResponse != null){
            // The id goes in at the same position as the widgets just appended, keeping the lists
            // aligned; new rows get "" so the save sends them without KID.
            idList.add(childResponse.ID);
            tvSex.setText(Utils.getSex(childResponse.SEX));
            etChildName.setText(childResponse.NAME);
            tvBirthday.setText(childResponse.BIRTHDAY);
        }
        else{
            idList.add("");
        }

        LinearLayout llayoutName = (LinearLayout) view.findViewById(R.id.llayout_user_info_child_name);
        // Each row area carries its widget as the tag, which onClick reads back to know which
        // child's field to act on.
        llayoutName.setTag(etChildName);
        llayoutName.setOnClickListener(this);

        LinearLayout llayoutSex = (LinearLayout) view.findViewById(R.id.llayout_user_info_child_sex);
        llayoutSex.setTag(tvSex);
        llayoutSex.setOnClickListener(this);

        LinearLayout llayoutBirthday = (LinearLayout) view.findViewById(R.id.llayout_user_info_child_birthday);
        llayoutBirthday.setTag(tvBirthday);
        llayoutBirthday.setOnClickListener(this);

        //线条隐藏
        vLine10.setVisibility(View.GONE);

        // Appending keeps view order equal to list order, which fillAddDataThenSubmit relies on
        // when it indexes both by i.
        llayoutAddChild.addView(view);

        // A long press on any of the three areas offers deletion; childResponse is captured so the
        // dialog knows whether the row exists on the server.
        llayoutName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDelDialog(childResponse, view, etChildName, tvSex, tvBirthday);
                return true;
            }
        });
        llayoutSex.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDelDialog(childResponse, view, etChildName, tvSex, tvBirthday);
                return true;
            }
        });
        llayoutBirthday.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDelDialog(childResponse, view, etChildName, tvSex, tvBirthday);
                return true;
            }
        });

        // Only user-added rows scroll the page; posting the scroll runs it after the current
        // event, when the new row is part of the layout, so FOCUS_DOWN reaches the true bottom.
        if(childResponse == null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    svUserInfo.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    private void showDelDialog(final ChildResponse childResponse, final View view,final EditText etChildName,
                               final TextView tvSex,final TextView tvBirthday){
        // Cancel does nothing. Confirm passes the server ID, or "" for a row never saved, which
        // delChild handles locally.
        ShowTipDialog showTipDialog = new ShowTipDialog(this);
        showTipDialog.setTitle("提示");
        showTipDialog.setMessage("确定要删除孩子信息吗？");
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                delChild(childResponse == null ? "" : childResponse.ID, view, etChildName, tvSex, tvBirthday, childResponse);
            }
        });
        showTipDialog.show();
    }

    private void delChildParam(View view, EditText etChildName, TextView tvSex, TextView tvBirthday,
                               ChildResponse childResponse){

        // Removes the row view, then its entry from all four lists.
        llayoutAddChild.removeView(view);
        // 按位置删除，保持与其他列表对齐
        int index = nameList.indexOf(etChildName);
        // The index is taken from nameList before any removal, because idList can hold several
        // equal "" entries and removing by value could drop another row's id.
        if (index >= 0) {
            idList.remove(index);
        }
        nameList.remove(etChildName);
        sexList.remove(tvSex);
        birthdayList.remove(tvBirthday);

        // With no rows left, the separator line hidden by initChildView is shown again.
        if(llayoutAddChild.getChildCount() == 0){
            vLine10.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除指定孩子信息
     */
    protected void delChild(String cid, final View view, final EditText etChildName,final TextView tvSex,
                            final TextView tvBirthday, final ChildResponse childResponse) {
        // A row without a server ID is only removed on screen. Otherwise operation 1013 deletes it
        // remotely, and the row is removed only after the server reports success, so a failed
        // request leaves it in place.
        if(Utils.isEmpty(cid)){
            delChildParam(view, etChildName, tvSex, tvBirthday, childResponse);
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("KID", cid); //孩子ID
        param.put("OP", "1013");//操作标识

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, param, BaseResponse.class,
                new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse obj, String descript) {
                           delChildParam(view, etChildName, tvSex, tvBirthday, childResponse);
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(UserInfoActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(UserInfoActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 获取孩子信息
     */
    protected void getChildList() {
        // Requests operation 1010, first page only; the reply is expected as a JSON array with one
        // object per child.
        Map<String, String> param = new HashMap<>();
        param.put("OP", "1010");//操作标识
        param.put("PAGE", "1");//页数

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, param, JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {
                        try {
                            JSONObject jsonObject;
                            int size = obj.length();
                            // Each element is re-serialized and mapped by Gson onto ChildResponse,
                            // then shown as a filled row. An empty array adds nothing, and a parse
                            // error stops the loop, keeping the rows already added.
                            if(size != 0){
                                for(int i = 0; i < size; i++){
                                    jsonObject = obj.getJSONObject(i);
                                    ChildResponse childResponse = new Gson().fromJson(jsonObject.toString().trim(), ChildResponse.class);
                                    initChildView(childResponse);
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(UserInfoActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(UserInfoActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    private void showPhotoDialog() {
        // Opens the photo source picker with the mystyle window animation.
        SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this);
        selectPhotoDialog.getWindow().setWindowAnimations(R.style.mystyle);// 添加动画
        selectPhotoDialog.show();
    }

    /**
     * 更新昵称、头像、标签、电话
     */
    public void updateUserInfo() {
        // Operation 1008 carries only the non-empty fields, so blank inputs are left out instead
        // of being sent as empty strings.
        String nickName = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();

        Map<String, String> param = new HashMap<>();
        param.put("OP", "1008");//接口代号

        if(!Utils.isEmpty(nickName)){
            param.put("NICKNAME", nickName);
        }

        if(!Utils.isEmpty(phone)){
            param.put("PHONE1", phone);
        }

        if(!Utils.isEmpty(path)){
            param.put("HEADIMG", path);
        }

        if(!Utils.isEmpty(tags)){
            param.put("TAGS", tags);
        }

        // Children are saved only after the profile update succeeds; on any failure nothing else
        // is sent and the screen stays open.
        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, param, BaseResponse.class,
                new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse obj, String descript) {
                        try{
                            fillAddDataThenSubmit();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(getApplicationContext(), descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(getApplicationContext(), "请求失败或解析数据错误");
                    }
                });
    }

    /**
     * 比较日期，不早于当前时间就返回True 否则返回FALSE
     * @param checkDateStr
     * 指定的日期
     */
    private boolean isAfterToday(String checkDateStr) {
        // Expects "YYYY-MM-DD": the year comes from chars 0 to 3, the month from 5 to 6 and the
        // day from 8 to 9. The month is reduced by one because Calendar months count from 0, e.g.
        // "03" becomes 2. Only the date fields are replaced, so the time of day stays that of the
        // moment cal1 was created.
        Calendar cal1 = Calendar.getInstance();
        cal1.set(Integer.valueOf(checkDateStr.substring(0, 4)).intValue(), Integer.valueOf(
                checkDateStr.substring(5, 7)).intValue() - 1, Integer.valueOf(
                checkDateStr.substring(8, 10)).intValue());

        // True when the chosen moment is not before now, so any later day is rejected. A shorter
        // or non-numeric string throws from substring or valueOf.
        return !cal1.before(Calendar.getInstance());
    }

    /**
     * 选择日期
     */
    private void showDateDialog(final TextView textView){
        // The placeholder text "生日" means no date yet, so the dialog gets an empty start value.
        String strData = textView.getText().toString();
        if("生日".equals(strData)){
            strData = "";
        }
        SelectBirthdayDialog selectBirthdayDialog = new SelectBirthdayDialog(this, strData);
        selectBirthdayDialog.getWindow().setWindowAnimations(R.style.mystyle);// 添加动画
        selectBirthdayDialog.show();
        selectBirthdayDialog.setOnDateListener(new SelectBirthdayDialog.OnDateListener() {
            @Override
            public void onGet(String date) {
                // A future date shows a toast and leaves the previous text untouched.
                if(isAfterToday(date)){
                    Utils.showToast(UserInfoActivity.this, "生日不能超过今日日期");
                    return;
                }
                textView.setText(date);
            }
        });
    }

    private void fillAddDataThenSubmit() {
        // Runs in two passes. The first checks every row and stops at the first missing name, sex
        // or birthday with a matching toast. Only if all rows pass does the second rebuild each
        // ChildForAdd and post it.
        boolean isReadyToSend = true;

        int size = llayoutAddChild.getChildCount();
        // No rows means the profile save alone completes the flow; both loops then run zero times.
        if( size == 0){
            Utils.showToast(this, "保存成功");
            finish();
        }

        for(int i = 0; i < size; i++){
            ChildForAdd childForAdd = new ChildForAdd();

            childForAdd.id = idList.get(i);

            // Labels other than the two options leave sex null, which the checks below report as
            // not selected.
            if(sexList.get(i).getText().toString().equals("男")){
                childForAdd.sex = "0";
            }
            else if(sexList.get(i).getText().toString().equals("女")){
                childForAdd.sex = "1";
            }

            childForAdd.name = nameList.get(i).getText().toString().trim();
            childForAdd.birthday = birthdayList.get(i).getText().toString();

            // Checks run in the order name, sex, birthday, so a row missing several fields reports
            // only the first.
            if(Utils.isEmpty(childForAdd.name)){
                isReadyToSend = false;
                Utils.showToast(this, "请输入孩子姓名");
                break;
            }
            else if(Utils.isEmpty(childForAdd.sex)){
                isReadyToSend = false;
                Utils.showToast(this, "请选择孩子性别");
                break;
            }
            else if(Utils.isEmpty(childForAdd.birthday)){
                isReadyToSend = false;
                Utils.showToast(this, "请选择孩子生日");
                break;
            }
        }

        if(isReadyToSend){
            // Reset before any post goes out; the callbacks compare it to the row count.
            childSaved = 0;
            for(int i = 0; i < size; i++){
                ChildForAdd childForAdd = new ChildForAdd();

                childForAdd.id = idList.get(i);

                if(sexList.get(i).getText().toString().equals("男")){
                    childForAdd.sex = "0";
                }
                else if(sexList.get(i).getText().toString().equals("女")){
                    childForAdd.sex = "1";
                }

                childForAdd.name = nameList.get(i).getText().toString().trim();
                childForAdd.birthday = birthdayList.get(i).getText().toString();

                // One post is fired per row without waiting, so replies may arrive in any order.
                addOrUpdateChild(childForAdd);
            }
        }
    }

    protected void addOrUpdateChild(ChildForAdd child) {
        // Operation 1012; KID is sent only for rows that came from the server, and other empty
        // fields are omitted.
        Map<String, String> param = new HashMap<>();
        if(!Utils.isEmpty(child.id)){
            param.put("KID", child.id);
        }
        param.put("OP", "1012");

        if(!Utils.isEmpty(child.name)){
            param.put("NAME", child.name);
        }
        if(!Utils.isEmpty(child.sex)){
            param.put("SEX", child.sex);
        }
        if(!Utils.isEmpty(child.birthday)){
            param.put("BIRTHDAY", child.birthday);
        }

        AsynHttpRequest.httpPost(pd, this, Const.BASE_URL, param, BaseResponse.class,
                new JsonHttpRepSuccessListener<BaseResponse>() {
                    @Override
                    public void onRequestSuccess(BaseResponse obj, String descript) {
                        try{
                            // Each success bumps the shared counter, and the reply that makes it
                            // equal to the current row count shows the server message and closes
                            // the screen. Example: with three rows, replies bring it to 1, 2 and
                            // then 3, and that third one finishes. A failed post never increments
                            // it, so the screen stays open.
                            if(++childSaved == llayoutAddChild.getChildCount()){
                                Utils.showToast(UserInfoActivity.this, descript);
                                finish();
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(UserInfoActivity.this, descript);
                    }
                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData,
                                        Map<String, String> httpHeaders) {
                        Utils.showToast(UserInfoActivity.this, "请求失败或解析数据错误");
                    }
                });
    }


    private void setEditableFalse(EditText editText){
        // Null-safe. Turning focus off keeps the view clickable, so taps still reach onClick.
        if(editText != null){
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);// 禁止点击没反应
        }
    }

    private void setEditableTrue(EditText editText){
        if(editText != null){
            // Focus in touch mode is enabled first so that requestFocus can take focus while the
            // user is touching the screen.
            editText.setFocusableInTouchMode(true);// 禁止点击没反应
            editText.setFocusable(true);
            editText.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Every branch first locks name and phone, then unlocks at most the tapped one, so only
        // one top field is editable at a time.
        switch (id) {
            case R.id.llayout_user_info_head:// 选择图像
                setEditableFalse(etName);
                setEditableFalse(etPhone);

                showPhotoDialog();
                break;
            case R.id.et_user_info_name:// 姓名
                setEditableTrue(etName);
                setEditableFalse(etPhone);
                break;
            case R.id.et_user_info_phone:// 电话
                setEditableFalse(etName);
                setEditableTrue(etPhone);
                break;
            case R.id.tv_user_info_addr:// 地址
                setEditableFalse(etName);
                setEditableFalse(etPhone);

                startActivity(new Intent(this, AddrActivity.class));
                break;

            case R.id.tv_user_info_add:// 添加成员
                setEditableFalse(etName);
                setEditableFalse(etPhone);

                initChildView(null);
                break;
            case R.id.tv_user_info_add_tags:// 添加标签
                setEditableFalse(etName);
                setEditableFalse(etPhone);

                Intent intent = new Intent(this, TagsActivity.class);
                intent.putExtra("tags", tags);
                // Request code 0 is matched in onActivityResult to read back the edited tag
                // string.
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_user_info_save:// 保存
                setEditableFalse(etName);
                setEditableFalse(etPhone);

                updateUserInfo();
                break;

            case R.id.llayout_user_info_child_name:// 孩子姓名
                setEditableFalse(etName);
                setEditableFalse(etPhone);

                // The tag set in initChildView is this row's own name field.
                setEditableTrue((EditText)v.getTag());
                break;
            case R.id.llayout_user_info_child_sex:
                setEditableFalse(etName);
                setEditableFalse(etPhone);

                showSexDialog((TextView) v.getTag());
                break;
            case R.id.llayout_user_info_child_birthday:
                setEditableFalse(etName);
                setEditableFalse(etPhone);

                showDateDialog((TextView) v.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpLoadImageDone(String result) {
        try {
            // Closes the progress dialog shown before the upload. The reply must be JSON with
            // DATA.PATH; that path replaces path, which goes out on the next save, and the new
            // image is displayed. A malformed reply is only logged and the old path stays.
            if (pd.isShowing()){
                pd.dismiss();
            }
            JSONObject jsonObject = new JSONObject(result);
            jsonObject = jsonObject.getJSONObject("DATA");
            path = jsonObject.getString("PATH");

            Utils.showImage(this, path, R.drawable.default_head, ivHead);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 设置动态访问权限
    public void autoObtainCameraPermission() {
        // Both camera and storage-read permission must be granted before shooting; otherwise both
        // are requested and onRequestPermissionsResult resumes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            if (hasSdcard()) {
                // Makes sure the image folder exists before the camera writes photo.jpg.
                photoFile.getParentFile().mkdirs();
                imageUri = Uri.fromFile(photoFile);
                // 通过FileProvider创建一个content类型的Uri
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(this, "com.bravavan.haha.app.provider", photoFile);
                }
                PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
            } else {
                Utils.showToast(this, "设备没有SD卡！");
            }
        } else {
            // The rationale check is true only after an earlier refusal; a toast then notes it,
            // but the request is made either way.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Utils.showToast(this, "您已经拒绝过一次");
            }

            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                // Only the first result is checked, which for this request is the camera
                // permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasSdcard()) {
                        photoFile.getParentFile().mkdirs();
                        imageUri = Uri.fromFile(photoFile);
                        //通过FileProvider创建一个content类型的Uri
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(this, "com.bravavan.haha.app.provider", photoFile);
                        }
                        PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
                    } else {
                        Utils.showToast(this, "设备没有SD卡！");
                    }
                } else {
                    Utils.showToast(this, "请允许打开相机！！");
                }
                break;
            case STORAGE_PERMISSIONS_REQUEST_CODE:
                // With storage granted the picker opens for images; the video case passes true
                // instead.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, CODE_GALLERY_REQUEST, false);
                } else {
                    Utils.showToast(this, "请允许打操作SDCard！！");
                }

                break;
            case VIDEO_STORAGE_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, CODE_VIDEO_GALLERY_REQUEST, true);
                } else {
                    Utils.showToast(this, "请允许打操作SDCard！！");
                }

                break;
            default:
                break;
        }
    }

    /**
     * 处理回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Tags edited in TagsActivity; the grid is rebuilt the same way as on load.
                if (resultCode == RESULT_OK) {
                    tags = data.getStringExtra("tags");
                    if(Utils.isEmpty(tags)){
                        myGridView.setVisibility(View.GONE);
                    }
                    else {
                        myGridView.setVisibility(View.VISIBLE);
                        myGridView.setAdapter(new AdapterLable(this, tags.split(",")));
                    }
                }
                break;
            case CODE_GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {
                    if (hasSdcard()) {
                        // Gallery result: the chosen item is resolved to a file path, wrapped as a
                        // content URI on Android N and later, then cropped into crop_photo.jpg.
                        cropPhotoFile.getParentFile().mkdirs();
                        cropImageUri = Uri.fromFile(cropPhotoFile);
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newUri = FileProvider.getUriForFile(this, "com.bravavan.haha.app.provider", new File(newUri.getPath()));
                        }
                        PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    } else {
                        Utils.showToast(this, "设备没有SD卡！");
                    }
                }
                break;
            case CODE_CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Camera result: the photo at imageUri is cropped into crop_photo.jpg with the
                    // same square settings.
                    cropImageUri = Uri.fromFile(cropPhotoFile);
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                }
                break;
            case CODE_RESULT_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Crop done: the cropped file's path is uploaded on a background task while
                    // the progress dialog shows.
                    uploadFilePath = cropImageUri.getPath();
                    if (!Utils.isEmpty(uploadFilePath)) {
                        if (!pd.isShowing()) {
                            pd.show();
                        }
                        new PutDataIntoApp().execute("");
                    }
                    PhotoUtils.getBitmapFromUri(cropImageUri, this);
                }
                break;
            case CODE_VIDEO_GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(cropPhotoFile);
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newUri = FileProvider.getUriForFile(this, "com.bravavan.haha.app.provider", new File(newUri.getPath()));
                        }
                    } else {
                        Utils.showToast(this, "设备没有SD卡！");
                    }
                }
            default:
                break;
        }
    }

    /**
     * Runs the upload off the main thread and returns null on success, or an error text that
     * onPostExecute shows.
     */
    class PutDataIntoApp extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... arg0) {
            try {
                uploadImage.uploadFile(new File(uploadFilePath));
            } catch (Exception e) {
                e.printStackTrace();
                return "头像上传失败";
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a failure dismisses the dialog here; on success it stays open for
            // onUpLoadImageDone, which dismisses it.
            if (result != null) {
                pd.dismiss();
                Utils.showToast(UserInfoActivity.this, result);
            }
            try {
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap getThumb(String url) {
        // Returns a frame chosen by MediaMetadataRetriever from the media at url, since no time is
        // given.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(url);
        return media.getFrameAtTime();
    }

    public void autoObtainStoragePermission() {
        // Opens the gallery directly when read permission is held; otherwise it requests the
        // permission, and the picker opens from onRequestPermissionsResult if granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, STORAGE_PERMISSIONS_REQUEST_CODE);
        }
        else {
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST, false);
        }
    }

    private void autoObtainVideoStoragePermission() {
        // Same as the image variant but with the video request code, so the result is routed to
        // the video case.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, VIDEO_STORAGE_PERMISSIONS_REQUEST_CODE);
        }
        else {
            PhotoUtils.openPic(this, CODE_VIDEO_GALLERY_REQUEST, true);
        }
    }

    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // True only for MEDIA_MOUNTED; a read-only mount or missing storage gives false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Initialized at construction, before onCreate, under the external storage root; the camera
     * writes photo.jpg and the crop step writes crop_photo.jpg.
     */
    private File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/taoxue/image/photo.jpg");
    private File cropPhotoFile =  new File(Environment.getExternalStorageDirectory().getPath() + "/taoxue/image/crop_photo.jpg");
}
