/*
 * Base support Fragment that gives fragments the same setup as the activity bases. onCreate stores
 * the host activity once and uses it to set the translucent, light status bar, obtain a dialog
 * that ignores outside touches, and fetch preferences. A Fragment has no findViewById of its own,
 * so every title helper takes the fragment's root view and searches inside it. Subclasses must
 * therefore inflate their view in onCreateView and then pass it to these helpers. Analytics page
 * events use the fragment's class name, while session events go through the stored activity.
 */
package com.bravavan.haha.base;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.tools.MyPreferences;
import com.bravavan.haha.tools.StatusBarUtil;
import com.bravavan.haha.tools.Utils;
import com.bravavan.haha.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import qiu.niorgai.StatusBarCompat;

public class BaseFragment extends Fragment implements View.OnClickListener {
    public FragmentActivity activity;
    public TextView titleTv, rightTv;
    public MyDialog pd;
    public static AlertDialog alertDialog;
    public AlertDialog.Builder builder;
    public MyPreferences preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means no UI, so subclasses override this to inflate their layout.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because the padding helpers, the dialog, the preferences and the analytics calls
        // in onResume and onPause all use this activity.
        activity = getActivity();
        StatusBarCompat.translucentStatusBar(activity, true);
        StatusBarUtil.StatusBarLightMode(activity);

        pd = MyDialog.showDialog(activity);
        pd.setCanceledOnTouchOutside(false);
        preferences = MyPreferences.getInstance(activity);
    }

    /**
     * On KITKAT and later, pads the top of a LinearLayout found by id inside the given view by 25
     * dp.
     */
    public void setStatusBarHeight(View view, int llayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout v = (LinearLayout) view.findViewById(llayout);
            v.setPadding(0, Utils.dip2px(activity, 25), 0, 0);
        }
    }
    /**
     * Same padding for a FrameLayout; choosing the wrong variant for the layout type makes the
     * cast fail.
     */
    public void setStatusBarHeightF(View view, int llayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout v = (FrameLayout) view.findViewById(llayout);
            v.setPadding(0, Utils.dip2px(activity, 25), 0, 0);
        }
    }

    /**
     * Uses the standard title layout id; Utils.dip2px converts the 25 dp using the host activity.
     */
    public void setStatusBarHeight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout v = (LinearLayout) view.findViewById(R.id.llayout_view_title);
            v.setPadding(0, Utils.dip2px(activity,25), 0, 0);
        }
    }
    /**
     * Pads the title bar before setting its text, both found inside the given root view.
     */
    public void setTitles(View view, String titles) {
        setStatusBarHeight(view);
        titleTv = (TextView) view.findViewById(R.id.tv_view_title);
        titleTv.setText(titles);
    }
    /**
     * Empty text hides the menu. Otherwise clicks on the title frame are routed to this fragment's
     * onClick.
     */
    public void setRightMenu(View view, String right) {
        rightTv = (TextView) view.findViewById(R.id.tv_view_title_menu);
        if (Utils.isEmpty(right)) {
            rightTv.setVisibility(View.GONE);
        } else {
            rightTv.setText(right);
            view.findViewById(R.id.flayout_view_title).setOnClickListener(this);
        }
    }

    /**
     * Shows the drawable left of the menu text and routes frame clicks here, like setRightMenu.
     */
    public void setRightIcon(View view, int rid) {
        rightTv = (TextView) view.findViewById(R.id.tv_view_title_menu);
        rightTv.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        view.findViewById(R.id.flayout_view_title).setOnClickListener(this);
    }

    /**
     * Needs rightTv from an earlier setRightMenu or setRightIcon call on this fragment.
     */
    public String getRightText() {
        return rightTv.getText().toString();
    }
    /**
     * Empty by default; subclasses override it to react to the title menu.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * The page name comes from the fragment class, but the session resume is reported for the host
     * activity stored in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(activity);
    }
}
