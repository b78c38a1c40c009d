/*
 * Base FragmentActivity for screens that host fragments, with the same startup steps as the plain
 * activity base. onCreate sets a translucent, light-mode status bar, obtains a dialog that ignores
 * outside touches, and fetches preferences. The title helpers look up fixed ids, so they need the
 * subclass's layout set first. Analytics page and session events are sent in onResume and onPause
 * under the subclass's simple class name. The title view field here is named titleTV.
 */
package com.bravavan.haha.base;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.tools.MyPreferences;
import com.bravavan.haha.tools.StatusBarUtil;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import qiu.niorgai.StatusBarCompat;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    public TextView rightTv, titleTV;
    public MyDialog pd;
    public static AlertDialog alertDialog;
    public AlertDialog.Builder builder;
    public MyPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.translucentStatusBar(this, true);
        StatusBarUtil.StatusBarLightMode(this);
        pd = MyDialog.showDialog(this);
        pd.setCanceledOnTouchOutside(false);
        preferences = MyPreferences.getInstance(this);
    }

    /**
     * Only on KITKAT (API 19) and later, pads the top of the title layout by 25 dp converted with
     * Utils.dip2px; earlier versions keep their padding.
     */
    public void setStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.llayout_view_title);
            titleLayout.setPadding(0, Utils.dip2px(this, 25), 0, 0);
        }
    }

    /**
     * Same padding for a LinearLayout chosen by id; any other view type fails the cast.
     */
    public void setStatusBarHeight(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) findViewById(id);
            titleLayout.setPadding(0, Utils.dip2px(this, 25), 0, 0);
        }
    }

    /**
     * Looks inside the given view, for title bars that are not part of the activity content.
     */
    public void setStatusBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
            titleLayout.setPadding(0, Utils.dip2px(this, 25), 0, 0);
        }
    }

    /**
     * Applies the status bar padding, then sets the title text.
     */
    public void setTitles(String titles) {
        setStatusBarHeight();
        titleTV = (TextView) findViewById(R.id.tv_view_title);
        titleTV.setText(titles);
    }

    /**
     * Empty text hides the menu. Otherwise taps anywhere on the title frame reach this activity's
     * onClick.
     */
    public void setRightMenu(String right) {
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        if (Utils.isEmpty(right)) {
            rightTv.setVisibility(View.GONE);
        } else {
            rightTv.setText(right);
            findViewById(R.id.flayout_view_title).setOnClickListener(this);
        }
    }

    /**
     * The drawable goes on the left of the menu text, and the frame click is wired as in
     * setRightMenu.
     */
    public void setRightIcon(int rid) {
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }


    /**
     * Closes this activity when called.
     */
    public void back(View v) {
        finish();
    }

    /**
     * Does nothing by default; subclasses override it to handle the menu taps wired above.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Page start precedes the session resume, and onPause ends the same named page before the
     * session pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
