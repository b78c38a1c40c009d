/*
 * Builds the account screen: the layout is inflated once and cached, every onResume sends three
 * POST requests whose callbacks fill the profile header, the order-count badges and up to three
 * child labels, and onClick sends each entry to its own activity or dialog. The version check runs
 * from a tap: it shows a forced or optional update dialog, downApk hands the file to the system
 * DownloadManager, and a receiver registered for that download's id checks the APK's signature
 * before starting the installer. The shared static Const.isDownloading flag stops a second
 * download while one runs, and onDestroy cancels the download and unregisters the receiver.
 */
package com.bravavan.haha.mine;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.activity.MainActivity;
import com.bravavan.haha.base.BaseFragment;
import com.bravavan.haha.net.AsynHttpRequest;
import com.bravavan.haha.net.Const;
import com.bravavan.haha.net.JsonHttpRepFailListener;
import com.bravavan.haha.net.JsonHttpRepSuccessListener;
import com.bravavan.haha.response.ChildResponse;
import com.bravavan.haha.response.NumsResponse;
import com.bravavan.haha.response.UserInfoResponse;
import com.bravavan.haha.response.VersionResponse;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.CircularImage;
import com.bravavan.haha.view.LineBreakLayout;
import com.bravavan.haha.view.SelectQRDialog;
import com.bravavan.haha.view.ShowTipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的
 */
@SuppressLint("InflateParams")
public class MineFragment extends BaseFragment {

    /**
     * Root view kept across onCreateView calls so the layout is inflated and wired only once per
     * fragment instance.
     */
    private View view;

    private CircularImage ivHead;
    private LineBreakLayout tvSexAge;
    private TextView tvName, tvPayNum, tvGoNum, tvPJNum, tvHeXiao;
    /**
     * Holds the child entries shown in tvSexAge; cleared and refilled only when the server returns
     * at least one child.
     */
    private List<ChildResponse> childList;
    /**
     * Avatar URL from the last profile response; the avatar click splits it on commas to build the
     * image viewer's list.
     */
    private String imageUrl;
    /**
     * Nickname from the last profile response, passed on to the invite screen as the "fName"
     * extra.
     */
    private String fName;
    private LinearLayout layoutHeXiao;
    /**
     * Target of the current APK download; the completion receiver reads it to verify and install
     * the package.
     */
    private File apkFile;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; the receiver ignores completion broadcasts for any other id, and
     * onDestroy removes this download.
     */
    private long downloadId;
    /**
     * Non-null only after a download has been started; onDestroy uses it to decide whether there
     * is anything to cancel and unregister.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On a later call (for example when the fragment comes back from the back stack) the
        // cached view is returned, so findViewsInit and its listeners are not set up twice.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mine, null);
            findViewsInit(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three requests run on every resume, so data changed on the screens this fragment
        // opens shows up when the user comes back.
        getUserInfo();
        getNums();
        getChildList();
    }

    /**
     * Finds every view and routes each clickable one to this fragment's onClick, which then
     * dispatches on the view id.
     */
    private void findViewsInit(View view) {
        setStatusBarHeight(view);
        ivHead = (CircularImage) view.findViewById(R.id.iv_mine_head);
        ivHead.setOnClickListener(this);

        tvName = (TextView) view.findViewById(R.id.tv_mine_name);
        tvSexAge = (LineBreakLayout) view.findViewById(R.id.tv_mine_sex_age);

        view.findViewById(R.id.tv_mine_logout).setOnClickListener(this);

        view.findViewById(R.id.tv_mine_check_all_order).setOnClickListener(this);
        view.findViewById(R.id.flayout_mine_check_pay_order).setOnClickListener(this);
        view.findViewById(R.id.flayout_mine_check_go_order).setOnClickListener(this);
        view.findViewById(R.id.flayout_mine_check_pingjia_order).setOnClickListener(this);

        view.findViewById(R.id.tv_mine_coupon).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_taobi).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_score).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_trip).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_my_people).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_collent).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_path).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_busi).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_about).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_invate).setOnClickListener(this);

        view.findViewById(R.id.llayout_mine_info).setOnClickListener(this);
        view.findViewById(R.id.llayout_mine_call).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_msg).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_clear).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_update).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_fapiao).setOnClickListener(this);
        view.findViewById(R.id.iv_mine_sign).setOnClickListener(this);
        view.findViewById(R.id.tv_mine_card).setOnClickListener(this);

        // Created here rather than in getChildList so the list exists before the first child
        // response arrives.
        childList = new ArrayList<>();

        tvPayNum = (TextView) view.findViewById(R.id.tv_mine_check_pay_order_num);
        tvGoNum = (TextView) view.findViewById(R.id.tv_mine_check_go_order_num);
        tvPJNum = (TextView) view.findViewById(R.id.tv_mine_check_pingjia_order_num);

        tvHeXiao = (TextView) view.findViewById(R.id.tv_mine_sj);
        tvHeXiao.setOnClickListener(this);
        layoutHeXiao = (LinearLayout) view.findViewById(R.id.layout_mine_hexiao);

    }

    /**
     * 获取用户信息
     */
    protected void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        // Sends the stored user id; the response updates both the screen and the stored name and
        // avatar.
        map.put("UID", preferences.getUserId());
        map.put("OP", "1007");
        AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map,
                UserInfoResponse.class, new JsonHttpRepSuccessListener<UserInfoResponse>() {
                    @Override
                    public void onRequestSuccess(UserInfoResponse obj, String descript) {

                        try {
                            // Stored before the UI work so the avatar click can open the image
                            // even if a later step throws.
                            imageUrl = obj.HEADIMG;
                            preferences.setName(obj.NICKNAME);
                            preferences.setHead(imageUrl);

                            // An empty URL falls back to the bundled default avatar; otherwise the
                            // image loads with that same drawable as its placeholder.
                            if (Utils.isEmpty(obj.HEADIMG)) {
                                ivHead.setImageResource(R.drawable.default_head);
                            } else {
                                Utils.showImage(activity, obj.HEADIMG, R.drawable.default_head, ivHead);
                            }
                            fName = obj.NICKNAME;
                            tvName.setText(Utils.isEmpty(obj.NICKNAME) ? "暂无昵称" : obj.NICKNAME);

                            // Only roles "2" and "4" show the verification entry, each with its
                            // own label and left icon; any other role hides the whole row.
                            if (obj.ROLE.equals("2")) {
                                layoutHeXiao.setVisibility(View.VISIBLE);
                                tvHeXiao.setText("领队核销");
                                tvHeXiao.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ld, 0, R.drawable.right_arrow, 0);
                            } else if (obj.ROLE.equals("4")) {
                                layoutHeXiao.setVisibility(View.VISIBLE);
                                tvHeXiao.setText("商家核销");
                                tvHeXiao.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sj, 0, R.drawable.right_arrow, 0);
                            } else {
                                layoutHeXiao.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(activity, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(activity, "请求失败或解析数据错误");
                    }
                });

    }

    /**
     * 获取待支付待出游待评价数目
     */
    protected void getNums() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "5557");
        AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map,
                NumsResponse.class,
                new JsonHttpRepSuccessListener<NumsResponse>() {
                    @Override
                    public void onRequestSuccess(NumsResponse obj, String descript) {

                        try {
                            // Each badge shows only for a positive count: ORDERSTATUS 3 shows "3",
                            // while 0 or a negative value hides the badge.
                            if (obj.ORDERSTATUS > 0) {
                                tvPayNum.setVisibility(View.VISIBLE);
                                tvPayNum.setText(String.valueOf(obj.ORDERSTATUS));
                            } else {
                                tvPayNum.setVisibility(View.GONE);
                            }

                            if (obj.ORDERSTATUS2 > 0) {
                                tvGoNum.setVisibility(View.VISIBLE);
                                tvGoNum.setText(String.valueOf(obj.ORDERSTATUS2));
                            } else {
                                tvGoNum.setVisibility(View.GONE);
                            }

                            if (obj.NUMBER > 0) {
                                tvPJNum.setVisibility(View.VISIBLE);
                                tvPJNum.setText(String.valueOf(obj.NUMBER));
                            } else {
                                tvPJNum.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(activity, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(activity, "请求失败或解析数据错误");
                    }
                });

    }

    /**
     * 获取孩子信息
     */
    protected void getChildList() {
        Map<String, String> map = new HashMap<>();
        map.put("OP", "1010");
        // Only the first page is requested, because the header shows at most three children.
        map.put("PAGE", "1");
        AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map,
                JSONArray.class,
                new JsonHttpRepSuccessListener<JSONArray>() {
                    @Override
                    public void onRequestSuccess(JSONArray obj, String descript) {

                        try {
                            int size = obj.length();
                            // An empty array hides the label row and leaves childList as it was.
                            if (size == 0) {
                                tvSexAge.setVisibility(View.GONE);
                            } else {
                                tvSexAge.setVisibility(View.VISIBLE);
                                childList.clear();
                                // Caps the count at three: a response with 5 children gives size
                                // 3, so only indexes 0 to 2 are parsed.
                                size = size > 3 ? 3 : size;
                                for (int i = 0; i < size; i++) {
                                    JSONObject jsonObject = obj.getJSONObject(i);
                                    // Each element is turned back into its JSON text so Gson can
                                    // map it onto ChildResponse.
                                    ChildResponse childResponse = new Gson().fromJson(jsonObject.toString().trim(), ChildResponse.class);
                                    childList.add(childResponse);
                                }
                                // The label view gets the whole list at once, after parsing has
                                // finished.
                                tvSexAge.setLablesChild(childList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onRequestFail(String status, String descript) {
                        Utils.showToast(activity, descript);
                    }
                }, new JsonHttpRepFailListener() {
                    @Override
                    public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                        Utils.showToast(activity, "请求失败或解析数据错误");
                    }
                });

    }

    /**
     * 退出登录
     */
    private void showLogoutDialog() {
        ShowTipDialog showTipDialog = new ShowTipDialog(activity);
        showTipDialog.setTitle("提示");
        showTipDialog.setMessage("确定要退出登录吗？");
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                // Stored preferences are wiped first; the guide flag is set only after the clear,
                // so the clear does not erase it.
                preferences.clear();
                //退出登录，停止百度云推送
                PushManager.stopWork(activity);
                // MainActivity is started before App.exit is called.
                startActivity(new Intent(activity, MainActivity.class));
                preferences.setGuide(true);
                App.getInstance().exit();
            }
        });
        showTipDialog.show();
    }

    /**
     * 清除缓存
     */
    private void showClearDialog() {
        ShowTipDialog showTipDialog = new ShowTipDialog(activity);
        showTipDialog.setTitle("提示");
        showTipDialog.setMessage("确定要清除缓存吗？");
        showTipDialog.setOnCancelListener(new ShowTipDialog.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
        showTipDialog.setOnConfirmListener(new ShowTipDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                //清理内存缓存
                Glide.get(activity).clearMemory();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(activity).clearDiskCache();
                    }
                }).start();
            }
        });
        showTipDialog.show();
    }

    @Override
    public void onClick(View v) {

        // The base class handles the click first; the switch below then handles this screen's own
        // ids.
        super.onClick(v);

        int id = v.getId();
        switch (id) {

            case R.id.iv_mine_head: //头像
                // With no avatar URL the tap does nothing; otherwise the viewer gets the
                // comma-split URLs and starts at index 0.
                if (!Utils.isEmpty(imageUrl))
                    startActivity(new Intent(activity, ImageBigActivity.class)
                            .putExtra("imgArray", imageUrl.split(","))
                            .putExtra("index", 0));
                break;
            case R.id.llayout_mine_info: //个人中心
                startActivity(new Intent(activity, UserInfoActivity.class));
                break;

            case R.id.tv_mine_logout: //退出登录
                showLogoutDialog();
                break;

            case R.id.tv_mine_check_all_order: //查看全部订单
                // The status extra picks the order list filter: empty for all orders, "0", "1" or
                // "2" for the three badge categories.
                startActivity(new Intent(activity, OrderListActivity.class)
                        .putExtra("status", ""));
                break;
            case R.id.flayout_mine_check_pay_order: //待支付
                startActivity(new Intent(activity, OrderListActivity.class)
                        .putExtra("status", "0"));
                break;
            case R.id.flayout_mine_check_go_order: //待出游
                startActivity(new Intent(activity, OrderListActivity.class)
                        .putExtra("status", "1"));
                break;
            case R.id.flayout_mine_check_pingjia_order: //待评价
                startActivity(new Intent(activity, OrderListActivity.class)
                        .putExtra("status", "2"));
                break;

            case R.id.tv_mine_sj: //核销
                startActivity(new Intent(activity, SJHeXiaoActivity.class));
                break;
            case R.id.tv_mine_card:
                startActivity(new Intent(activity, MyCardActivity.class));
                break;
            case R.id.tv_mine_coupon: //我的优惠券
                startActivity(new Intent(activity, CouponActivity.class));
                break;
            case R.id.tv_mine_taobi: //我的淘币
                startActivity(new Intent(activity, MyBiActivity.class));
                break;
            case R.id.tv_mine_score: //我的淘豆
                startActivity(new Intent(activity, MyDouActivity.class));
                break;
            case R.id.tv_mine_path: //我的足迹
                startActivity(new Intent(activity, PathListActivity.class));
                break;
            case R.id.tv_mine_msg: //我的消息
                startActivity(new Intent(activity, MsgListActivity.class));
                break;
            case R.id.tv_mine_fapiao: //我的发票
                startActivity(new Intent(activity, FaPiaoOrderActivity.class));
                break;

            case R.id.tv_mine_trip: //我的行程
                startActivity(new Intent(activity, TripListActivity.class));
                break;
            case R.id.tv_mine_collent: //我的收藏
                startActivity(new Intent(activity, CollentListActivity.class));
                break;
            case R.id.tv_mine_my_people: //常用出游人
                // The "none_select" flag is passed so the people list opens for viewing rather
                // than for picking someone.
                startActivity(new Intent(activity, MyPeopleListActivity.class)
                        .putExtra("flag", "none_select"));
                break;
            case R.id.tv_mine_invate: //邀请好友
                startActivity(new Intent(activity, InvateActivity.class)
                        .putExtra("fName", fName));
                break;
            case R.id.tv_mine_about: //关于我们
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.tv_mine_busi: //商家合作
                startActivity(new Intent(activity, BusiActivity.class));
                break;
            case R.id.tv_mine_clear: //清除缓存
                showClearDialog();
                break;
            case R.id.tv_mine_update: //检查更新
                checkVersion();
                break;
            case R.id.llayout_mine_call: //联系客服
                showQRDialog();
                break;
            case R.id.iv_mine_sign://签到
                startActivity(new Intent(activity, SignActivity.class));
                break;

            default:
                break;
        }
    }

    private void showQRDialog() {
        SelectQRDialog selectQRDialog = new SelectQRDialog(activity, "", 1);
        // The animation style must be set on the dialog's window before show so that it applies to
        // this display.
        selectQRDialog.getWindow().setWindowAnimations(R.style.mystyle);
        selectQRDialog.show();
    }

    /**
     * 检查版本更新
     */
    protected void checkVersion() {
        try {
            String versionCode = Utils.getVersionCode(activity);
            Map<String, String> map = new HashMap<>();
            map.put("OP", "5579");
            map.put("VERSION", versionCode);

            AsynHttpRequest.httpPost(null, activity, Const.BASE_URL, map,
                    VersionResponse.class, new JsonHttpRepSuccessListener<VersionResponse>() {
                        @Override
                        public void onRequestSuccess(VersionResponse obj, String descript) {
                            // A null download URL means there is no update to offer, so only the
                            // server's description is shown.
                            if (obj.DOWNLOADURL == null) {
                                Utils.showToast(activity, descript);
                            } else {
                                String content;
                                // APPTYPE "1" marks a forced update; any other value, null
                                // included, gives the optional message.
                                if ("1".equals(obj.APPTYPE)) {
                                    content = "淘学亲子有重大更新，必须更新版本才能正常使用！";
                                } else {
                                    content = "发现新版本，是否立即更新？";
                                }
                                // Release notes are added under the fixed message only when
                                // present, for example the forced message, a new line, a heading
                                // line, then CONTENT.
                                if (!Utils.isEmpty(obj.CONTENT)) {
                                    content += "\n更新内容：\n" + obj.CONTENT;
                                }
                                if ("1".equals(obj.APPTYPE)) {//强制更新
                                    showUpdateDialog(content, obj);
                                } else {
                                    showOptionalUpdateDialog(content, obj);
                                }
                            }
                        }

                        @Override
                        public void onRequestFail(String status, String descript) {
                            Utils.showToast(activity, descript);
                        }
                    }, new JsonHttpRepFailListener() {
                        @Override
                        public void onError(boolean isNoNet, int httpStatusCode, byte[] rawData, Map<String, String> httpHeaders) {
                            Utils.showToast(activity, "请求失败或解析数据错误");
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动更新弹框
     */
    private void showOptionalUpdateDialog(String message, VersionResponse obj) {
        ShowTipDialog showTipDialog = new ShowTipDialog(activity);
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

    /**
     * 强制更新弹框
     */
    private void showUpdateDialog(String message, VersionResponse obj) {
        ShowTipDialog showTipDialog = new ShowTipDialog(activity);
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
                // The user is sent to the home screen first; the download keeps running in the
                // system DownloadManager and the receiver later opens the installer.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                downApk(obj.DOWNLOADURL);
            }
        });
        showTipDialog.show();
    }

    /**
     * 更新apk
     */
    public void downApk(String url) {
        if (!Const.isDownloading) {
            // Set before any work, so a second tap during setup is ignored as well.
            Const.isDownloading = true;

            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            //设置在什么网络情况下进行下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            //设置通知栏标题
            request.setTitle("淘学亲子");
            request.setDescription("正在下载更新文件...");
            // The notification stays visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //设置存储目录
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dirStr = root + File.separator + "taoxue" + File.separator + "apk";
            File dir = new File(dirStr);
            // mkdirs creates any missing parent folders too; its result is not checked.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            apkFile = new File(dirStr + File.separator + "txqz.apk");
            //删除上次的安装包，否则新文件会被另存为别的文件名
            apkFile.delete();
            //设置存放目录
            request.setDestinationUri(Uri.fromFile(apkFile));
            // enqueue returns at once; the id identifies this download in the completion
            // broadcast.
            downloadId = downloadManager.enqueue(request);
            Utils.showToast(activity, "正在下载最新版本，请稍候");
            // The receiver is registered after enqueue so it has the id to match against.
            registerDownloadReceiver(downloadId);
        }
    }

    private void registerDownloadReceiver(long downloadId) {
        // The receiver gets every completed download on the device, not only this one.
        IntentFilter intentFilter = new IntentFilter((DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default when the extra is missing, and it never equals a real download
                // id.
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completedId == downloadId) {
                    // The flag is cleared before the checks, so a failed check still allows a new
                    // download.
                    Const.isDownloading = false;
                    // A file whose package name or signatures do not match the running app is
                    // deleted and not installed.
                    if (!isSignedLikeInstalledApp(apkFile)) {
                        apkFile.delete();
                        Utils.showToast(activity, "安装包校验失败，请重新下载");
                        return;
                    }
                    //下载完成后自动安装
                    Intent installIntent = new Intent();
                    installIntent.setAction(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                        Uri contentUri = FileProvider.getUriForFile(activity, "com.bravavan.haha.app.provider", apkFile);
                        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        // Before 7.0 a plain file URI works; NEW_TASK is added only in this
                        // branch.
                        installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(installIntent);
                }
            }
        };

        activity.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name, and its signature array equals the installed app's one for one in order; any
     * exception gives false.
     */
    private boolean isSignedLikeInstalledApp(File file) {
        try {
            PackageManager pm = activity.getPackageManager();
            // getPackageArchiveInfo returns null for a file that is missing, partial or not a
            // valid APK.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when a download was started from this fragment.
        if (broadcastReceiver != null) {
            // remove cancels the download if it is still running and deletes its file.
            downloadManager.remove(downloadId);
            // Clears the shared flag so a later download can start.
            Const.isDownloading = false;
            activity.unregisterReceiver(broadcastReceiver);
        }
    }
}
