/*
 * Shows the purchase confirmation for an order and lets the buyer share it to a WeChat chat or to
 * Moments. On creation it reads the order and product identifiers from the Intent extras and
 * renders the summary text. It then requests the product's title and description, which
 * sendToWechat later uses as the share text. Before sending a share it writes the order number and
 * a flag into static fields of Const. Both the title-bar back and the hardware back key finish
 * with RESULT_OK.
 */
package com.bravavan.haha.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.ProductDetailsResponse;
import com.bravavan.haha.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class BuyDoneActivity extends BaseActivity
{
    private String pid;//商品id
    private String ocode;//订单号
    private String gid;
    /**
     * title and content stay null until the product-details request succeeds.
     */
    private String content;
    private String title;
    /**
     * Chooses between a plain-text share that carries title, gid and pid (true) and a web-page
     * share (false). It defaults to false when the extra is absent.
     */
    private boolean isUnit;
    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_buy_done);
        
        findViewsInit();
        getProductDetails();
    }
    
    private void findViewsInit()
    {
        setTitles("购买成功");
        
        isUnit = getIntent().getBooleanExtra("isUnit", false);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
        TextView tvContent = (TextView) findViewById(R.id.tv_buy_done_content);
        pid = getIntent().getStringExtra("pid");
        ocode = getIntent().getStringExtra("ocode");
        gid = getIntent().getStringExtra("gid");
        String oname = getIntent().getStringExtra("oname");
        String odate = getIntent().getStringExtra("odate");
        // With an order date the three-placeholder string is used; otherwise the two-placeholder
        // one, and both show the order number and name.
        if(!Utils.isEmpty(odate))
        {
            tvContent.setText(String.format(getString(R.string.buy_done_content), ocode, 
                    oname, odate));
        }else{
            tvContent.setText(String.format(getString(R.string.buy_done_content2), ocode, oname));
        }
        
        findViewById(R.id.iv_invate_wechat).setOnClickListener(this);
        findViewById(R.id.iv_invate_circle).setOnClickListener(this);
    }
    
    protected void getProductDetails()
    {
        Map<String,String> map = new HashMap<String, String>();
        // Requests the details of the product whose id came from the Intent, with a fixed OP
        // value.
        map.put("PRODUCTID", pid);
        map.put("OP", "2001");
        AsynHttpRequest.httpPost(pd,this,Const.BASE_URL,map,ProductDetailsResponse.class,
                new JsonHttpRepSuccessListener<ProductDetailsResponse>() {

            @Override
            public void onRequestSuccess(ProductDetailsResponse obj, String descript)
            {
                try
                {
                    // Only the title and description are kept. A share sent before this callback
                    // has run carries null text.
                    title = obj.TITLE;
                     content = obj.CONTENT;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onRequestFail(String status, String descript)
            {
                Utils.showToast(BuyDoneActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            
            @Override
            public void onError(boolean isNoNet, int httpStatusCode,
                    byte[] rawData, Map<String, String> httpHeaders)
            {
                Utils.showToast(BuyDoneActivity.this, "请求失败或解析数据错误");
            }
        });
    }
    
    @Override
    public void back(View v)
    {
        // Reports RESULT_OK to the caller before the normal back handling.
        setResult(RESULT_OK);
        super.back(v);
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
        case R.id.iv_invate_wechat://邀请微信好友
            sendToWechat(false);
            break;
        case R.id.iv_invate_circle://邀请微信朋友圈
            sendToWechat(true);
            break;
        }
    }
    
    private void sendToWechat(boolean isMsgTimeline)
    {
        // Sharing goes ahead only when the installed WeChat's supported API level reaches the
        // SDK's pay-support level; otherwise the toast says the client is not installed.
        boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
        if (!isPaySupported)
        {
            Utils.showToast(this, "尚未安装微信客户端");
        } else
        {
            // The order number and flag are stored in static Const fields before the request is
            // sent, so they are already set when the share request goes out.
            Const.code = ocode;
            Const.isAddScore = true;
            
            if(!isUnit)
            {
                // A regular order shares a web page whose URL ends with the product id, using the
                // fetched title and description and the launcher icon as the thumbnail.
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = "http://api.travel-app.example/hhtravel/tool/share/productInfo.do?ID=" + pid;
                WXMediaMessage msg = new WXMediaMessage(webPage);
                msg.title = title;
                msg.description = content;
                Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_launcher);// 设置缩略图
                msg.thumbData = Utils.bmpToByteArray(thumb, true);
                
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // The same flag picks the target for both message kinds: Moments when true, a chat
                // session when false.
                req.scene = isMsgTimeline ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }else{
                // A group order shares plain text. Its description puts title, gid and pid,
                // separated by "|", inside brackets and tells the reader to copy the message and
                // open the app to join.
                WXTextObject textObj = new WXTextObject();  
                textObj.text = title;

                WXMediaMessage msg = new WXMediaMessage();  
                msg.mediaObject = textObj;  
                msg.description = "您的好友邀请您参加【" + title + "|" + gid + "|" + pid + "】的拼团，复制这条信息后打开乐游宝即可参团购买";
                SendMessageToWX.Req req = new SendMessageToWX.Req();  
                req.transaction = buildTransaction("text");  
                req.message = msg;  
                req.scene = isMsgTimeline ? SendMessageToWX.Req.WXSceneTimeline
                        : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);  
            }
        }
    }
    
    private String buildTransaction(final String type)
    {
        // Appends the current time in milliseconds to the type, for example "text" followed by the
        // millis. A null type yields the millis alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back on key-down finishes with RESULT_OK, like back(), and consumes the event. Every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            setResult(RESULT_OK);
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
}
