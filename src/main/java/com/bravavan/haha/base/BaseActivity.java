/*
 * Base Activity that prepares shared screen parts for its subclasses. onCreate sets a translucent,
 * light-mode status bar, obtains a dialog from MyDialog.showDialog that ignores touches outside
 * it, and fetches the preferences instance. The title helpers look up fixed view ids, so they must
 * run after the subclass has set a layout that contains them. onResume and onPause report page
 * start and end, plus session resume and pause, to the analytics agent under the subclass's simple
 * class name.
 */
package com.bravavan.haha.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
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

public class BaseActivity extends Activity implements View.OnClickListener {
    public TextView titleTv, rightTv;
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
     * Only on KITKAT (API 19) and later, pads the top of the title layout by 25 dp, converted to
     * pixels by Utils.dip2px; the left, right and bottom padding are set to 0.
     */
    public void setStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) findViewById(R.id.llayout_view_title);
            titleLayout.setPadding(0, Utils.dip2px(this, 25), 0, 0);
        }
    }

    /**
     * Same padding for a layout chosen by id; that view must be a LinearLayout or the cast fails.
     */
    public void setStatusBarHeight(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) findViewById(id);
            titleLayout.setPadding(0, Utils.dip2px(this, 25), 0, 0);
        }
    }

    /**
     * Searches the given view's subtree instead of the activity content, for title bars inside a
     * separately inflated view.
     */
    public void setStatusBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.llayout_view_title);
            titleLayout.setPadding(0, Utils.dip2px(this, 25), 0, 0);
        }
    }

    /**
     * Pads the title bar before setting the text, so callers need no separate setStatusBarHeight
     * call.
     */
    public void setTitles(String titles) {
        setStatusBarHeight();
        titleTv = (TextView) findViewById(R.id.tv_view_title);
        titleTv.setText(titles);
    }

    /**
     * Empty text hides the menu. Otherwise clicks on the surrounding title frame go to this
     * activity's onClick.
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
     * Reads rightTv, so setRightMenu or setRightIcon must have run first.
     */
    public String getRightText() {
        return rightTv.getText().toString();
    }

    /**
     * Shows the drawable to the left of the menu text and wires the same frame click as
     * setRightMenu.
     */
    public void setRightIcon(int rid) {
        rightTv = (TextView) findViewById(R.id.tv_view_title_menu);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    public void back(View v) {
        finish();
    }

    /**
     * Does nothing by default; subclasses override it to handle the title menu clicks registered
     * above.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Using the class name gives each screen its own page entry, and onPause ends the page under
     * the same name.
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
