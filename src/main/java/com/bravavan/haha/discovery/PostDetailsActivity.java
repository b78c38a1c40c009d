/*
 * Shows one forum thread with a paged reply list under it. The header shows the author, the
 * counts, the title, a text or HTML body, tappable images and an optional video. It also handles
 * likes, favourites, sharing, comments and replies, and checks for an app update with an APK
 * download on every resume. onCreate builds the views in findViewsInit and then calls
 * getPostDetails. That call fills the header, fetches playback credentials when the post has a
 * video, resets begin to 1 and reloads the replies through getReplyList. Fields set by these
 * responses (infoId, puid, zanType, zanId, isCollent) and by setEditStatus (floor, toUid, postId)
 * feed the later requests. The visibility of tvAt decides whether a send is a new comment or a
 * reply.
 */
package com.bravavan.haha.discovery;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.utils.ScreenUtils;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.LoginActivity;
import com.bravavan.haha.adapter.AdapterReply;
import com.bravavan.haha.base.BaseActivity;
import com.bravavan.haha.mine.ImageBigActivity;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.AliyunTokenResponse;
import com.bravavan.haha.response.BaseResponse;
import com.bravavan.haha.response.FloorResponse;
import com.bravavan.haha.response.ReplyResponse;
import com.bravavan.haha.response.VersionResponse;
import com.bravavan.haha.response.ZanResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.ShowTipDialog;
import com.bravavan.haha.view.XListView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the XListView listener, so pull-down calls onRefresh and pull-up calls onLoadMore. Click
 * handling is routed through onClick, which first passes each click on to BaseActivity.
 */
public class PostDetailsActivity extends BaseActivity implements XListView.IXListViewListener {

    /**
     * Static reference to the current screen. It is set at the start of onCreate and reset to null
     * in onDestroy, so code outside this class can reach the live instance only while it exists.
     */
    public static PostDetailsActivity instance;
    /**
     * Thread id from the "pid" extra. It is sent as THREADID by the detail, reply-list, comment,
     * reply and like requests, as OBJID by collent, and it goes into the share link.
     */
    private String pid;
    /**
     * Id of the post being replied to. Only setEditStatus assigns it, and only sendReply sends it,
     * as POST_ID.
     */
    private String postId;
    /**
     * Optional category id from the "cid" extra. sendComment adds CATEGORYID only when this is
     * non-empty.
     */
    private String cid;
    /**
     * Author id taken from the detail response and sent as PUID with each new comment.
     */
    private String puid;
    /**
     * ID from the last detail response. getReplyList, sendComment and the share link all need it,
     * and it stays null until the first detail request succeeds.
     */
    private String infoId;
    /**
     * Floor of the reply target. It starts empty and is replaced by setEditStatus. When it is
     * empty, sendComment leaves FLOOR out while sendReply sends an empty string.
     */
    private String floor = "";
    /**
     * User id being replied to. It is cleared when backspace is pressed on an empty input, and
     * sent as TOUID.
     */
    private String toUid;
    /**
     * List scroll offset saved by setEditStatus when a nickname is given. sendReply scrolls by it
     * after a successful reply.
     */
    private int y;
    /**
     * Like record id. zanCancel needs it, and it comes from the detail response or from a
     * successful zan call.
     */
    private String zanId;
    /**
     * Like state: empty or null means not liked. It picks the like icon and decides whether a tap
     * calls zan or zanCancel.
     */
    private String zanType;

    /**
     * Favourite state from TYPETO, later flipped by collent. It decides whether the title-bar tap
     * sends ACTION "0" or "1".
     */
    private boolean isCollent = false;
    /**
     * One LayoutParams object shared by every image in llayoutPics: full width, natural height,
     * 5dp margin above and below.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * 1-based page number of the reply list. Page 1 replaces the list and later pages append to
     * it. onLoadMore increments it, and the failure handlers step it back.
     */
    private int begin = 1;

    private AliyunVodPlayerView mAliyunVodPlayerView = null;
    private CircularImage ivHead;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvView;
    private TextView tvComment;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvAt;
    private LinearLayout llayoutPics;
    private ImageView ivZan;
    private EditText etInput;
    private XListView xListView;
    private WebView wvContent2;
    /**
     * Same list instance the adapter holds. getReplyList changes it in place and then notifies the
     * adapter.
     */
    private List<ReplyResponse> replyList;
    private AdapterReply adapterReply;
    /**
     * Id returned by DownloadManager.enqueue. The completion receiver matches against it, and
     * onDestroy removes it.
     */
    private long downloadId;
    /**
     * Target file of the update download. The receiver uses it again for the signature check and
     * the install intent.
     */
    private File apkFile;
    /**
     * Non-null only after downApk has registered a receiver. onDestroy treats that as the sign to
     * remove the download and unregister.
     */
    private BroadcastReceiver broadcastReceiver;
    private DownloadManager downloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance is published and registered with App before any view exists, so it is
        // reachable even while the layout is still being built.
        super.onCreate(savedInstanceState);
        instance = this;
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_post_details);

        // Views must exist before getPostDetails, because its success handler writes into them and
        // uses layoutParams.
        findViewsInit();
        getPostDetails();
    }

    /**
     * Reads the extras and inflates the post header as the first row of the reply list, so the
     * post scrolls with the replies. It then wires the input box, the list, the video player and
     * the HTML body WebView.
     */
    private void findViewsInit() {

        setTitles("帖子详情");
        setRightIcon(R.drawable.cs_false);

        // If either extra is missing the value is null, and every request that uses it sends null.
        pid = getIntent().getStringExtra("pid");
        cid = getIntent().getStringExtra("cid");

        xListView = (XListView) findViewById(R.id.xlv_post_details_reply);
        // Inflated without a parent because addHeaderView attaches it later. Every header child is
        // therefore looked up through headView rather than the activity.
        View headView = getLayoutInflater().inflate(R.layout.view_post_details_head, null);
        ivHead = (CircularImage) headView.findViewById(R.id.iv_post_details_head);
        tvName = (TextView) headView.findViewById(R.id.tv_post_details_name);
        tvTime = (TextView) headView.findViewById(R.id.tv_post_details_time);
        tvView = (TextView) headView.findViewById(R.id.tv_post_details_view);
        tvComment = (TextView) headView.findViewById(R.id.tv_post_details_comment);
        tvTitle = (TextView) headView.findViewById(R.id.tv_post_details_title);
        tvContent = (TextView) headView.findViewById(R.id.tv_post_details_content);
        wvContent2 = (WebView) headView.findViewById(R.id.wv_product_details_content2);
        llayoutPics = (LinearLayout) headView.findViewById(R.id.llayout_post_details_pics);

        headView.findViewById(R.id.iv_post_details_share).setOnClickListener(this);
        ivZan = (ImageView) headView.findViewById(R.id.iv_post_details_zan);
        ivZan.setOnClickListener(this);
        headView.findViewById(R.id.iv_post_details_reply).setOnClickListener(this);
        // tvAt and etInput belong to the activity layout, not the header, so they stay fixed while
        // the list scrolls.
        tvAt = (TextView) findViewById(R.id.tv_post_details_at);
        etInput = (EditText) findViewById(R.id.et_post_details_input);

        // 监听@别人时的退格键,清空@
        etInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on a delete key-down while the input is already empty. Clearing tvAt
                // and toUid turns the next send back into a plain comment. Returning false still
                // lets the EditText process the key.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 监听退格键
                    if (etInput.getText().length() == 0) {
                        tvAt.setText("");
                        tvAt.setVisibility(View.GONE);
                        toUid = "";
                    }
                }
                return false;
            }
        });
        findViewById(R.id.btn_post_details_send).setOnClickListener(this);

        // The adapter keeps this exact list, so getReplyList must change it in place rather than
        // replace it.
        replyList = new ArrayList<ReplyResponse>();
        adapterReply = new AdapterReply(PostDetailsActivity.this, replyList);
        // The header is added before setAdapter, an order that ListView required on older platform
        // versions.
        xListView.addHeaderView(headView);
        xListView.setAdapter(adapterReply);
        xListView.setPullRefreshEnable(true);
        xListView.setXListViewListener(this);
        // Load-more starts disabled, and only pull-to-refresh is active at first.
        xListView.setPullLoadEnable(false);

        // Built once here and reused for every post image added later.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margins = Utils.dp2px(this, 5);
        layoutParams.topMargin = margins;
        layoutParams.bottomMargin = margins;

        //阿里云播放器
        mAliyunVodPlayerView = (AliyunVodPlayerView) headView.findViewById(R.id.video_view);
        // The player's title bar is hidden and the screen is kept on while the player view is
        // showing.
        mAliyunVodPlayerView.setTitleBarCanShow(false); //标题栏不显示
        mAliyunVodPlayerView.setKeepScreenOn(true);
        // Listener is registered but takes no action on a lock-mode change.
        IAliyunVodPlayer.LockPortraitListener lockPortraitListener = new IAliyunVodPlayer.LockPortraitListener() {
            @Override
            public void onLockScreenMode(int i) {

            }
        };
        mAliyunVodPlayerView.setLockPortraitMode(lockPortraitListener);
        // The playback cache sits in a fixed subfolder of external storage.
        String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();// sd卡目录。
        sdDir = sdDir + "/taoxue/video";
        mAliyunVodPlayerView.setPlayingCache(true, sdDir, 60 * 60, 300);
        mAliyunVodPlayerView.setTheme(AliyunVodPlayerView.Theme.Orange);
        mAliyunVodPlayerView.setCirclePlay(true);
        mAliyunVodPlayerView.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
            }
        });
        mAliyunVodPlayerView.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
            }
        });
        // Reads the player's debug timing map when the first frame appears. Each present key is
        // parsed as a double, truncated to long and offset by the create_player value. A missing
        // key is skipped, and create_player defaults to 0.
        mAliyunVodPlayerView.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                Map<String, String> debugInfo = mAliyunVodPlayerView.getAllDebugInfo();
                long createPts = 0;
                if (debugInfo.get("create_player") != null) {
                    String creatPts = debugInfo.get("create_player");
                    createPts = (long) Double.parseDouble(creatPts);
                }
                if (debugInfo.get("open-url") != null) {
                    String openPts = debugInfo.get("open-url");
                    long openPtsTime = (long) Double.parseDouble(openPts);
                    openPtsTime = openPtsTime + createPts;
                }
                if (debugInfo.get("find-stream") != null) {
                    String findPts = debugInfo.get("find-stream");
                    long findPtsTime = (long) Double.parseDouble(findPts);
                    findPtsTime = findPtsTime + createPts;
                }
                if (debugInfo.get("open-stream") != null) {
                    String openPts = debugInfo.get("open-stream");
                    long openPtsTime = (long) Double.parseDouble(openPts);
                    openPtsTime = openPtsTime + createPts;
                }
            }
        });
        mAliyunVodPlayerView.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String finalQuality) {
            }

            @Override
            public void onChangeQualityFail(int code,String msg) {
            }
        });
        mAliyunVodPlayerView.setOnStoppedListner(new IAliyunVodPlayer.OnStoppedListener() {
            @Override
            public void onStopped() {
            }
        });
        // Turns on the player library's native logging.
        mAliyunVodPlayerView.enableNativeLog();

        // The WebView shows CONTENT2 as HTML. Wide viewport together with overview mode makes the
        // page fit the view width, and single-column layout keeps the text inside that width.
        WebSettings settings = wvContent2.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview中缓存
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvContent2.setInitialScale(5);
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(true); // 启用内置缩放装置
        settings.setBlockNetworkImage(false);

        // Only screens above 240 dpi get the larger default font size of 40. Lower densities keep
        // the WebView default.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.densityDpi > 240) {
            settings.setDefaultFontSize(40);
        }

        // Links tapped in the body open inside this WebView instead of an external browser.
        // Returning true tells the WebView the app has handled the URL.
        wvContent2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 网页内部跳转
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Sends OP 3002 with THREADID and fills the header from the FloorResponse. It ends by
     * resetting begin and reloading reply page 1, so every call refreshes both the post and the
     * first page of replies. It is called from onCreate, after a comment or reply succeeds, and
     * after a successful login result.
     */
    protected void getPostDetails() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("THREADID", pid);
        map.put("OP", "3002");

        AsynHttpRequest.httpPost(pd, PostDetailsActivity.this, Const.BASE_URL, map, FloorResponse.class, new JsonHttpRepSuccessListener<FloorResponse>() {
            @Override
            public void onRequestSuccess(FloorResponse obj, String descript) {
                try {
                    // Images from an earlier load are removed first, so repeated calls don't stack
                    // duplicates.
                    llayoutPics.removeAllViews();

                    Utils.showImage(PostDetailsActivity.this, obj.HEADIMG, R.drawable.default_head, ivHead);
                    // Any exception in this block is printed, and every step after it is skipped,
                    // including the reply reload.
                    infoId = obj.ID;
                    puid = obj.PUID;
                    tvName.setText(obj.NICKNAME);
                    tvTime.setText(obj.CREATETIME);
                    tvView.setText(String.valueOf(obj.VIEWNUM));
                    tvComment.setText(String.valueOf(obj.COMMENTNUM));
                    tvTitle.setText(obj.TITLE);

                    // TYPETO "1" means the post is in favourites. Any other value means it is not.
                    isCollent = obj.TYPETO.equals("1");
                    zanType = obj.TYPE;
                    zanId = obj.POST_FABULOUS_ID;
                    // An empty TYPE shows the unliked icon, which matches the rule that zanType
                    // decides between zan and zanCancel.
                    ivZan.setImageResource(Utils.isEmpty(zanType) ? R.drawable.zan_false : R.drawable.zan_true);
                    setRightIcon(isCollent ? R.drawable.cs_true : R.drawable.cs_false);

                    // IMGS is a comma-separated list of image URLs. For example, "a.jpg,b.jpg"
                    // yields two ImageViews, and tapping the second opens ImageBigActivity with
                    // both URLs and index 1.
                    if (!Utils.isEmpty(obj.IMGS)) {
                        llayoutPics.setVisibility(View.VISIBLE);
                        final String[] array = obj.IMGS.split(",");
                        for (int i = 0, len = array.length; i < len; i++) {
                            ImageView iv = new ImageView(PostDetailsActivity.this);
                            iv.setAdjustViewBounds(true);
                            iv.setScaleType(ImageView.ScaleType.FIT_XY);
                            iv.setLayoutParams(layoutParams);
                            // A final copy of i is needed because the anonymous listener cannot
                            // capture the changing loop variable.
                            final int position = i;
                            Utils.showImage(PostDetailsActivity.this, array[position], R.drawable.no_pic, iv);
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(PostDetailsActivity.this, ImageBigActivity.class)
                                            .putExtra("imgArray", array)
                                            .putExtra("index", position));
                                }
                            });
                            llayoutPics.addView(iv);
                        }
                        // When images exist, the body always goes into the TextView through
                        // Html.fromHtml, with CONTENT2 preferred over CONTENT, and the WebView
                        // stays hidden.
                        tvContent.setVisibility(View.VISIBLE);
                        wvContent2.setVisibility(View.GONE);
                        if(Utils.isEmpty(obj.CONTENT2)){
                            if(!Utils.isEmpty(obj.CONTENT)){
                                tvContent.setText(Html.fromHtml(obj.CONTENT));
                            }
                        }else{
                            if(!Utils.isEmpty(obj.CONTENT2)){
                                tvContent.setText(Html.fromHtml(obj.CONTENT2));
                            }
                        }
                    } else {
                        // Without images, CONTENT goes into the TextView only when CONTENT2 is
                        // empty. Otherwise the WebView renders CONTENT2 as full HTML.
                        llayoutPics.setVisibility(View.GONE);
                        if(Utils.isEmpty(obj.CONTENT2)){
                            if(!Utils.isEmpty(obj.CONTENT)){
                                tvContent.setVisibility(View.VISIBLE);
                                tvContent.setText(Html.fromHtml(obj.CONTENT));
                            }
                        }else{
                            if(!Utils.isEmpty(obj.CONTENT2)){
                                tvContent.setVisibility(View.GONE);
                                // The replace puts width=100% before each " src". For example,
                                // <img src="x"> becomes <img width=100% src="x">. A src not
                                // preceded by a space is left unchanged.
                                wvContent2.setVisibility(View.VISIBLE);

                                // 给图片加上宽度100%,使其铺满WebView
                                wvContent2.loadDataWithBaseURL(null, obj.CONTENT2.replace(" src", " width=100% src"), "text/html", "UTF-8", null);
                            }
                        }
                    }

                    // VIDEOS holds the video id handed to getAliyunToken. When it is empty the
                    // player view is hidden.
                    if (Utils.isEmpty(obj.VIDEOS)) {
                        mAliyunVodPlayerView.setVisibility(View.GONE);
                    } else {
                        mAliyunVodPlayerView.setVisibility(View.VISIBLE);
                        getAliyunToken(obj.VIDEOS);
                    }
                    // begin is reset so the reload replaces the whole list instead of appending a
                    // stale page.
                    begin = 1;
                    getReplyList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(PostDetailsActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(PostDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * Sends OP 5581 with PAGE set to begin plus THREADID and INFOID, passing no progress dialog.
     * Each array element is turned into a ReplyResponse with Gson. Utils.onLoad receives the item
     * count to finish the list's refresh or load state.
     */
    protected void getReplyList() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "5581");
        map.put("PAGE", String.valueOf(begin));
        map.put("THREADID", pid);
        map.put("INFOID", infoId);

        AsynHttpRequest.httpPost(null, PostDetailsActivity.this, Const.BASE_URL, map, JSONArray.class, new JsonHttpRepSuccessListener<JSONArray>() {
            @Override
            public void onRequestSuccess(JSONArray obj, String descript) {
                try {
                    int length = obj.length();
                    // Called before the list changes, with success true and the number of returned
                    // items.
                    Utils.onLoad(true, length, xListView);
                    // Page 1 replaces the list, and any later page is appended to it.
                    if (begin == 1) {
                        replyList.clear();
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = obj.getJSONObject(i);
                        ReplyResponse reply = new Gson().fromJson(jsonObject.toString().trim(), ReplyResponse.class);
                        replyList.add(reply);
                    }
                    adapterReply.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                // Undoes the increment from onLoadMore, so the next pull asks for the same page
                // again. For example, begin 3 fails, becomes 2, and the next onLoadMore requests 3
                // once more.
                if (begin > 1) {
                    begin--;
                }
                Utils.showToast(PostDetailsActivity.this, descript);
                Utils.onLoad(false, 0, xListView);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                if (begin > 1) {
                    begin--;
                }
                Utils.showToast(PostDetailsActivity.this, "请求失败或解析数据错误");
                Utils.onLoad(false, 0, xListView);
            }
        });
    }

    /**
     * Estimates the pixel scroll offset by assuming every row before the first visible one is as
     * tall as that row. For example, first visible position 4, row height 200 and top -50 give 50
     * + 800 = 850. The header counts as position 0, so the result is an approximation.
     */
    public int getScrollY() {
        int itemY = 0;
        View c = xListView.getChildAt(0); //这是取第一个可见的Item
        if (c != null) {
            int firstPos = xListView.getFirstVisiblePosition();
            int top = c.getTop();
            itemY = -top + c.getHeight() * firstPos;
        }
        return itemY;
    }

    public void setEditStatus(String nickname, String floor, String toUid, String postId) {
        this.floor = floor;
        this.toUid = toUid;
        this.postId = postId;
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        if (!Utils.isEmpty(nickname)) {
            y = getScrollY();
            tvAt.setVisibility(View.VISIBLE);
            tvAt.setText("@" + nickname);
        }
    }

    /**
     * Sends OP 3001 as a new comment on the thread. Empty input only shows a toast. FLOOR,
     * CATEGORYID and TOUID are included only when non-empty, while the user's nickname and avatar
     * come from preferences.
     */
    protected void sendComment() {
        String contentStr = etInput.getText().toString();
        if (Utils.isEmpty(contentStr)) {
            Utils.showToast(this, "请输入回复内容");
        } else {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("THREADID", pid);
            if (!Utils.isEmpty(floor)) {
                map.put("FLOOR", floor);
            }
            map.put("NICKNAME", preferences.getName());
            map.put("HEADIMG", preferences.getHead());
            map.put("PUID", puid);
            map.put("CONTENT", contentStr);
            if (!Utils.isEmpty(cid)) {
                map.put("CATEGORYID", cid);
            }
            map.put("INFOID", infoId);
            if (!Utils.isEmpty(toUid)) {
                map.put("TOUID", toUid);
            }
            map.put("OP", "3001");


            AsynHttpRequest.httpPost(pd, PostDetailsActivity.this, Const.BASE_URL, map, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
                @Override
                public void onRequestSuccess(BaseResponse obj, String descript) {
                    try {
                        // The keyboard is hidden only when the input method reports itself active,
                        // then the input is cleared.
                        InputMethodManager imm = (InputMethodManager) PostDetailsActivity.this.getSystemService(PostDetailsActivity.this.INPUT_METHOD_SERVICE);
                        boolean isOpen = imm.isActive();
                        //隐藏软键盘
                        if (isOpen) {
                            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                        }
                        Utils.showToast(PostDetailsActivity.this, descript);
                        etInput.setText("");
                        // Transcript mode makes the list scroll to its last row whenever adapter
                        // data changes, which happens when the reply reload started by
                        // getPostDetails completes. The mode stays set afterwards.
                        xListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        getPostDetails();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(String status, String descript) {
                    Utils.showToast(PostDetailsActivity.this, descript);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(PostDetailsActivity.this, "请求失败或解析数据错误");
                }
            });
        }
    }

    /**
     * Sends OP 5561 as a reply to a specific post. POST_ID and TOUID are sent exactly as stored,
     * and FLOOR is sent as an empty string when it has no value. On success tvAt is hidden, so the
     * next send becomes a plain comment.
     */
    protected void sendReply() {
        String contentStr = etInput.getText().toString();
        if (Utils.isEmpty(contentStr)) {
            Utils.showToast(this, "请输入回复内容");
        } else {
            final Map<String, String> map = new HashMap<String, String>();
            map.put("THREADID", pid);
            map.put("FLOOR", Utils.isEmpty(floor) ? "" : floor);
            map.put("POST_ID", postId);
            map.put("CONTENT", contentStr);
            map.put("TOUID", toUid);
            map.put("OP", "5561");

            AsynHttpRequest.httpPost(pd, PostDetailsActivity.this, Const.BASE_URL, map, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
                @Override
                public void onRequestSuccess(BaseResponse obj, String descript) {
                    try {
                        InputMethodManager imm = (InputMethodManager) PostDetailsActivity.this.getSystemService(PostDetailsActivity.this.INPUT_METHOD_SERVICE);
                        boolean isOpen = imm.isActive();
                        //隐藏软键盘
                        if (isOpen) {
                            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                        }
                        Utils.showToast(PostDetailsActivity.this, descript);
                        etInput.setText("");
                        tvAt.setText("");
                        tvAt.setVisibility(View.GONE);
                        // Reloads the post and replies, then scrolls the list by the offset saved
                        // in setEditStatus.
                        getPostDetails();
                        xListView.scrollListBy(y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFail(String status, String descript) {
                    Utils.showToast(PostDetailsActivity.this, descript);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(PostDetailsActivity.this, "请求失败或解析数据错误");
                }
            });
        }
    }

    /**
     * Sends OP 1015 with TYPE "1", ACTION op and OBJID pid. op "1" adds a favourite and anything
     * else removes it. On success the icon and isCollent are updated, and the activity result is
     * set to RESULT_CANCELED after an add and RESULT_OK after a removal.
     */
    protected void collent(final String op) {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("TYPE", "1");
        map.put("ACTION", op);
        map.put("OBJID", pid);
        map.put("OP", "1015");

        AsynHttpRequest.httpPost(pd, PostDetailsActivity.this, Const.BASE_URL, map, BaseResponse.class, new JsonHttpRepSuccessListener<BaseResponse>() {
            @Override
            public void onRequestSuccess(BaseResponse obj, String descript) {
                try {
                    Utils.showToast(PostDetailsActivity.this, descript);
                    if (op.equals("1")) {
                        setRightIcon(R.drawable.cs_true);
                        isCollent = true;
                        setResult(RESULT_CANCELED);
                    } else {
                        setRightIcon(R.drawable.cs_false);
                        isCollent = false;
                        setResult(RESULT_OK);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(PostDetailsActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(PostDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    //获取视频播放凭证
    protected void getAliyunToken(final String vid) {
        // OP 1025 carries no parameters. The response credentials, together with the video id
        // captured from the caller, go straight to setPlaySource.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("OP", "1025");

        AsynHttpRequest.httpPost(pd, PostDetailsActivity.this, Const.BASE_URL, map, AliyunTokenResponse.class, new JsonHttpRepSuccessListener<AliyunTokenResponse>() {
            @Override
            public void onRequestSuccess(AliyunTokenResponse obj, String descript) {
                try {
                    setPlaySource(vid, obj.ACCESSKEYID, obj.ACCESSKEYSECRET, obj.SECURITYTOKEN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(PostDetailsActivity.this.getApplicationContext(), descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(PostDetailsActivity.this.getApplicationContext(), "请求失败或解析数据错误");
            }
        });
    }

    /**
     * Wraps the video id and the three credential strings from the server into an AliyunVidSts
     * object and hands it to the player view.
     */
    private void setPlaySource(String vid,String accessKeyId, String accessKeySecret, String securityToken) {
        AliyunVidSts vidSts = new AliyunVidSts();
        vidSts.setVid(vid);
        vidSts.setAcId(accessKeyId);
        vidSts.setAkSceret(accessKeySecret);
        vidSts.setSecurityToken(securityToken);
        mAliyunVodPlayerView.setVidSts(vidSts);
    }

    /**
     * Compares Build.DEVICE case-insensitively against a fixed list, where one entry must also
     * match the manufacturer, and logs the result. A true result skips the landscape fullscreen
     * flags in updatePlayerViewMode.
     */
    private boolean isStrangePhone(){
        boolean strangePhone = (Build.DEVICE.equalsIgnoreCase("mx5") || Build.DEVICE.equalsIgnoreCase("Redmi Note2")
                || Build.DEVICE.equalsIgnoreCase("Z00A_1") || Build.DEVICE.equalsIgnoreCase("hwH60-L02") || Build.DEVICE.equalsIgnoreCase("hermes")
                || (Build.DEVICE.equalsIgnoreCase("V4") && Build.MANUFACTURER.equalsIgnoreCase("Meitu")));
        VcPlayerLog.e("lfj1115 ", " Build.Device = " + Build.DEVICE +" , isStrange = " + strangePhone);
        return strangePhone;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update check runs on every resume, so the update dialog can appear each time this
        // screen comes back to the front.
        checkVersion();
        updatePlayerViewMode();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onResume();
        }
    }

    @Override
    protected void onStop() {
        // The player is stopped together with the activity, and resumed in onResume.
        super.onStop();
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onStop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("lfj1019", " orientation = " + getResources().getConfiguration().orientation);
        // The player layout is re-applied whenever the configuration changes.
        updatePlayerViewMode();
    }

    /**
     * In portrait the player fills the width with a 16:9 height; for example, a 1080-pixel-wide
     * screen gives (int)(1080 * 9 / 16) = 607. In landscape the player fills both dimensions and,
     * except on the listed devices, the window goes fullscreen with immersive system UI. The
     * existing layout params are changed in place.
     */
    private void updatePlayerViewMode() {
        if (mAliyunVodPlayerView != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Leaving landscape clears the fullscreen flag and restores the system bars.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                LinearLayout.LayoutParams aliVcVideoViewLayoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                aliVcVideoViewLayoutParams.height = (int) (ScreenUtils.getWidth(this) * 9.0f / 16);
                aliVcVideoViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isStrangePhone()) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    mAliyunVodPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
                LinearLayout.LayoutParams aliVcVideoViewLayoutParams = (LinearLayout.LayoutParams) mAliyunVodPlayerView.getLayoutParams();
                aliVcVideoViewLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                aliVcVideoViewLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed and set to null, so the null checks in the later lifecycle and
        // key callbacks skip it.
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
            mAliyunVodPlayerView = null;
        }
        instance = null;
        // A registered receiver means downApk ran. Its download is removed, the shared
        // isDownloading flag is reset so a later screen can start a new one, and the receiver is
        // unregistered.
        if (broadcastReceiver != null) {
            downloadManager.remove(downloadId);
            Const.isDownloading = false;
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Keys go to the player first. When the player reports a key as unhandled, false is returned
     * without calling super. Only keys the player handles reach the activity's default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAliyunVodPlayerView != null) {
            boolean handled = mAliyunVodPlayerView.onKeyDown(keyCode, event);
            if (!handled) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        VcPlayerLog.d("lfj1030", "onWindowFocusChanged = " + hasFocus);
        // The player layout is re-applied on every window focus change.
        updatePlayerViewMode();
    }

    /**
     * The share callback only shows result toasts, and logs the platform on success and the
     * message on error.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Utils.showToast(PostDetailsActivity.this, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Utils.showToast(PostDetailsActivity.this, "分享失败");
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Utils.showToast(PostDetailsActivity.this, "分享已取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives every activity result first, as its callbacks depend on it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used for LoginActivity launches in onClick, so a successful login
        // reloads the post for the now signed-in user.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            getPostDetails();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.iv_post_details_zan:
                // An empty zanType means not liked yet, so the tap likes; otherwise it cancels the
                // existing like.
                if (Utils.isEmpty(zanType)) {
                    zan();
                } else {
                    zanCancel();
                }
                break;

            case R.id.iv_post_details_share:
                // The launcher icon is the thumbnail. The link is built from pid and infoId, so
                // infoId is null in the link until the details have loaded.
                UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                String urls = "http://api.app.example/hhtravel/tool/share/threadsinfo.do?THREADID="+pid+"&INFOID="+infoId;
                UMWeb web = new UMWeb(urls);
                web.setTitle("淘学亲子");//标题
                web.setThumb(image);  //缩略图
                web.setDescription("帖子详情里面的分享");//描述
                // Only the WEIXIN and WEIXIN_CIRCLE targets are offered in the share panel.
                new ShareAction(this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withMedia(web)
                        .open();
                break;

            case R.id.iv_post_details_reply:
                // Passing all-empty values clears floor, toUid and postId, so the next send goes
                // to the thread itself.
                setEditStatus("", "", "", "");
                break;

            // The title-bar tap toggles the favourite. A user who is not signed in is sent to
            // login instead, with request code 0.
            case R.id.flayout_view_title:
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 0);
                    return;
                }
                collent(isCollent ? "0" : "1");
                break;

            case R.id.btn_post_details_send:
                if (Utils.isEmpty(preferences.getUserId())) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 0);
                    return;
                }
                // A hidden tvAt means no reply target is set, so the input is posted as a new
                // comment. A visible tvAt sends it as a reply.
                if (tvAt.getVisibility() == View.GONE) {
                    sendComment();
                } else {
                    sendReply();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // pd is cleared, which the other requests here pass to httpPost. The list is then reloaded
        // from page 1 on its own, without the post header.
        pd = null;
        begin = 1;
        getReplyList();
    }

    @Override
    public void onLoadMore() {
        // begin is incremented before the request, and both failure handlers in getReplyList step
        // it back.
        pd = null;
        begin++;
        getReplyList();
    }

    /**
     * Sends OP 5579 with the current version code. A non-null DOWNLOADURL in the response means an
     * update is offered. APPTYPE "1" shows the forced dialog and any other value shows the
     * optional one, with CONTENT appended as update notes when present. Exceptions thrown while
     * building the request are printed and ignored.
     */
    protected void checkVersion() {
        try {
            String versionCode = Utils.getVersionCode(this);
            final Map<String, String> map = new HashMap<String, String>();
            map.put("OP", "5579");
            map.put("VERSION", versionCode);

            AsynHttpRequest.httpPost(null, PostDetailsActivity.this, Const.BASE_URL, map, VersionResponse.class, new JsonHttpRepSuccessListener<VersionResponse>() {
                @Override
                public void onRequestSuccess(final VersionResponse obj, String descript) {
                    if (obj.DOWNLOADURL != null) {
                        String content;
                        if ("1".equals(obj.APPTYPE)) { //1强制更新
                            content = "淘学亲子有重大更新，必须更新版本才能正常使用！";
                        } else { //正常更新
                            content = "发现新版本，是否立即更新？";
                        }
                        if (!Utils.isEmpty(obj.CONTENT)) {
                            content += "\n更新内容：\n" + obj.CONTENT;
                        }
                        if ("1".equals(obj.APPTYPE)) { // 1强制更新
                            showUpdateDialog(content, obj);
                        } else { //正常更新
                            showOptionalUpdateDialog(content, obj);
                        }
                    }
                }

                @Override
                public void onRequestFail(String status, String descript) {
                    Utils.showToast(PostDetailsActivity.this, descript);
                }
            }, new JsonHttpRepFailListener() {
                @Override
                public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                    Utils.showToast(PostDetailsActivity.this, "请求失败或解析数据错误");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOptionalUpdateDialog(String message, final VersionResponse obj) {
        // In the optional dialog, cancel does nothing and confirm starts the download.
        final ShowTipDialog showTipDialog = new ShowTipDialog(this);
        showTipDialog.setTitle("提示");
        showTipDialog.setMessage(message);
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                downApk(obj.DOWNLOADURL);
            }
        });
        showTipDialog.show();
    }

    private void showUpdateDialog(String message, final VersionResponse obj) {
        // In the forced dialog, cancel resets the download flag and exits the app through App.
        // Confirm moves the user to the home screen and then starts the download.
        final ShowTipDialog showTipDialog = new ShowTipDialog(this);
        showTipDialog.setTitle("特别提醒");
        showTipDialog.setMessage(message);
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                Const.isDownloading = false;
                App.getInstance().exit();
            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // 隐藏当前程序
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                downApk(obj.DOWNLOADURL);
            }
        });
        showTipDialog.show();
    }

    /**
     * 公用下载APP
     *
     * @param url
     */
    public void downApk(String url) {
        // Const.isDownloading is shared across screens, so only one update download is enqueued at
        // a time. It is cleared when the download completes, in onDestroy, and by the forced
        // dialog's cancel.
        if (!Const.isDownloading) {
            Const.isDownloading = true;
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Restricting to Wi-Fi means the download waits until a Wi-Fi connection is available.
            // The notification stays visible during the download and after it completes.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle("淘学亲子");
            request.setDescription("正在下载更新文件...");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


            // 设置下载后文件存放的位置
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The APK always goes to the same file name in a fixed folder under external storage,
            // and the folder is created when missing.
            String dirStr = root + File.separator + "taoxue";

            File dir = new File(dirStr);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            apkFile = new File(dirStr + File.separator + "txqz.apk");
            request.setDestinationUri(Uri.fromFile(apkFile));
            // The receiver is registered after the enqueue call so it can match the returned id.
            downloadId = downloadManager.enqueue(request);
            Utils.showToast(this, "正在下载最新版本，请稍候");
            registerDownloadReceiver(downloadId);
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerDownloadReceiver(final long downloadId) {
        // Registers a receiver for completed downloads. Completions with any other id are ignored.
        // For the matching id, it clears the shared flag, checks the file's signature against this
        // app, and then launches the package installer. The receiver stays registered until
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completedId == downloadId) {
                    Const.isDownloading = false;
                    // A file that fails the signature check is not handed to the installer; only a
                    // toast is shown.
                    if (!isSignedLikeThisApp(apkFile)) {
                        Utils.showToast(PostDetailsActivity.this, "更新文件校验失败");
                        return;
                    }
                    Intent installIntent = new Intent();
                    installIntent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(PostDetailsActivity.this, "com.bravavan.haha.app.provider", apkFile);
                        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(installIntent);
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Reads the package name and signatures from the downloaded archive and from the installed
     * app. It returns true only when the package names match and the signature arrays are equal
     * element by element. A missing archive info, missing or empty signatures, or any exception
     * yields false; for example, the same package signed with a different certificate yields
     * false.
     */
    private boolean isSignedLikeThisApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends OP 5588 with THREADID only. On success the like state is set, and the new like record
     * id is kept for a later zanCancel.
     */
    protected void zan() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("THREADID", pid);
        map.put("OP", "5588");

        AsynHttpRequest.httpPost(null, PostDetailsActivity.this, Const.BASE_URL, map, ZanResponse.class, new JsonHttpRepSuccessListener<ZanResponse>() {
            @Override
            public void onRequestSuccess(ZanResponse obj, String descript) {
                try {
                    // Setting zanType to a non-empty value makes the next tap call zanCancel.
                    zanType = "1";
                    Utils.showToast(PostDetailsActivity.this, "点赞成功");
                    zanId = obj.POST_FABULOUS_ID;
                    ivZan.setImageResource(R.drawable.zan_true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(PostDetailsActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(PostDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

    /**
     * Uses the same OP 5588 as zan, but adds POST_FABULOUS_ID with the stored like id. On success
     * zanType is set to null, so the next tap likes again.
     */
    protected void zanCancel() {
        final Map<String, String> map = new HashMap<String, String>();
        map.put("THREADID", pid);
        map.put("POST_FABULOUS_ID", zanId);
        map.put("OP", "5588");

        AsynHttpRequest.httpPost(null, PostDetailsActivity.this, Const.BASE_URL, map, ZanResponse.class, new JsonHttpRepSuccessListener<ZanResponse>() {
            @Override
            public void onRequestSuccess(ZanResponse obj, String descript) {
                try {
                    zanType = null;
                    Utils.showToast(PostDetailsActivity.this, "取消点赞成功");
                    ivZan.setImageResource(R.drawable.zan_false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(String status, String descript) {
                Utils.showToast(PostDetailsActivity.this, descript);
            }
        }, new JsonHttpRepFailListener() {
            @Override
            public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                Utils.showToast(PostDetailsActivity.this, "请求失败或解析数据错误");
            }
        });
    }

}
