/*
 * Shows the user's invitation message and invitation code from the server, and lets them share a
 * registration link built from that code to WeChat, show the link as a QR code, or copy the code.
 * onCreate sets up the views and a WeChat API handle, then posts request OP 1022, whose success
 * callback fills the info and code text views. The share, QR and copy actions all read the code
 * back from its text view when clicked, so before the response arrives they use whatever that view
 * already holds.
 */
package com.bravavan.haha.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.InvateResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.SelectQRDialog;

import java.util.HashMap;
import java.util.Map;
import com.bravavan.haha.net.Const;

/*
 * 邀请有礼
 * */


public class InvateActivity extends BaseActivity {

    private IWXAPI api;
    private TextView tvInfo,tvCode;
    private String fName ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_invate);

        findViewsInit();
        getInvateInfo();
    }

    private void findViewsInit() {
        setTitles("邀请有礼");
        setRightMenu("复制邀请码");

        // The inviter name goes into the share title and description; a missing or empty extra
        // falls back to a generic "your friend" phrase.
        fName = getIntent().getStringExtra("fName");
        fName = Utils.isEmpty(fName) ? "您的好友" : fName;

        // Created once and reused by every share; the false argument turns off the SDK's signature
        // check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);

        tvInfo = (TextView) findViewById(R.id.tv_invate_info);
        tvCode = (TextView) findViewById(R.id.tv_invate_code);

        // All four icons route to this activity's onClick, which picks the action by view id.
        findViewById(R.id.iv_invate_wechat).setOnClickListener(this);
        findViewById(R.id.iv_invate_circle).setOnClickListener(this);
        findViewById(R.id.iv_invate_sina).setOnClickListener(this);
        findViewById(R.id.iv_invate_qr).setOnClickListener(this);
    }

    protected void getInvateInfo() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("OP", "1022");

        // Server-side failures with a status go to onRequestFail and show the server's
        // description, while network or parse errors go to onError and show a fixed message.
        AsynHttpRequest.httpPost(null, this, Const.BASE_URL, params, InvateResponse.class,
                new JsonHttpRepSuccessListener<InvateResponse>() {

                    @Override
                    public void onRequestSuccess(InvateResponse obj, String descript) {
                        // Exceptions while filling the views are only printed, so the views keep
                        // their previous text.
                        try {
                            tvInfo.setText(obj.MSG);
                            tvCode.setText(obj.INVITECODE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(InvateActivity.this, descript);
                    }

                }, new JsonHttpRepFailListener() {

                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(InvateActivity.this, "请求失败或解析数据错误");
                    }
                });
    }

    /*分享到微信*/
    private void sendToWechat(boolean isCircle){
        //判断微信客户端版本是否满足要求
        boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        // A client whose supported API level is below the SDK's pay threshold is treated as not
        // installed, and nothing is sent.
        if (!isPaySupported) {
            Utils.showToast(this, "尚未安装微信客户端");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        // The code is appended to the link as shown, without URL encoding.
        webpage.webpageUrl = "http://api.travel-app.example/hhtravel/tool/share/register.do?INVITECODE=" + tvCode.getText().toString();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = fName + "邀请你来注册淘学会员，注册就送10淘豆哦！";
        msg.description = fName + "邀请你加入淘学亲子，现下载app注册，即可获得10淘豆奖励哦！";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The launcher icon is encoded into bytes to serve as the share thumbnail.
        msg.thumbData = Utils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives each request a distinct id, e.g. "webpage" followed by the current milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true posts to the timeline (moments), and false posts to a single chat.
        req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // With a null type the id is just the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //显示二维码
    private void showQRDialog(){
        // The QR link carries the same code as the share link but points at a different host.
        SelectQRDialog dialog = new SelectQRDialog(this, "http://share.studio-site.example/hhtravel/tool/share/register.do?INVITECODE=" + tvCode.getText().toString(), 0);
        // The animation style is set before show so that it applies when the dialog opens.
        dialog.getWindow().setWindowAnimations(R.style.mystyle);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, and the switch then adds this screen's own actions.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_invate_wechat:
                sendToWechat(false);
                break;
            case R.id.iv_invate_circle:
                sendToWechat(true);
                break;
            case R.id.iv_invate_sina:
                Utils.showToast(this,"功能开发中，敬请期待");
                break;
            case R.id.iv_invate_qr:
                showQRDialog();
                break;
            // The copy action puts a plain-text clip labelled "Label" holding the code onto the
            // system clipboard, replacing its current content.
            case R.id.flayout_view_title:
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("Label", tvCode.getText().toString());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                Utils.showToast(this,"已复制邀请码到剪贴板");
                break;
            default:
                break;
        }
    }

}
