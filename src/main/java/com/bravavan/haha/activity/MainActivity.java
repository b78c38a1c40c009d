/*
 * Hosts the three main tabs, home, discovery and mine, as fragments in one container that a
 * RadioGroup switches between. Each fragment is created the first time its tab is chosen and after
 * that only hidden and shown, so it keeps its state across tab changes. The mine tab needs a
 * stored user id; without one LoginActivity opens, and onActivityResult either moves to mine or
 * re-checks the tab recorded in lastView. A second back press within two seconds finishes the
 * activity.
 */
package com.bravavan.haha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseFragmentActivity;
import com.bravavan.haha.discovery.DiscoveryFragment;
import com.bravavan.haha.home.HomeFragment;
import com.bravavan.haha.mine.MineFragment;
import com.bravavan.haha.tools.Utils;

/**
 * <首页>
 */
public class MainActivity extends BaseFragmentActivity
        implements RadioGroup.OnCheckedChangeListener {

    public static MainActivity instance;
    private HomeFragment homeFragment;
    private DiscoveryFragment discoveryFragment;
    private MineFragment mineFragment;
    /**
     * Time of the last back press that showed the exit hint; 0 means there has been none yet.
     */
    private long exitTime = 0;
    /**
     * The last home or discovery button chosen, used to restore the selection when a trip to the
     * login screen ends without a user id.
     */
    private View lastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        findViewsInit();
        Utils.verifyStoragePermissions(this);
        // When the beenPushed flag is set, login opens at once; LoginActivity clears the flag
        // whenever the user acts or leaves.
        if (preferences.getBeenPushed()) {
            goLogin();
        }
    }

    private void findViewsInit() {
        initHomeFragment();
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_main);
        radioGroup.setOnCheckedChangeListener(this);
        // initHomeFragment shows home first, so lastView starts on the home button.
        lastView = findViewById(R.id.rb_main_home);
    }

    /**
     * super is not called, so no fragment state goes into the bundle, and a recreated activity
     * builds new fragments through the init methods instead of restoring the old ones.
     */
    @Override
    protected void onSaveInstanceState(Bundle arg0) {
    }

    private void initHomeFragment() {
        // Every init method follows the same steps: add its fragment once, hide each fragment that
        // exists, then show its own, all in one commit so only one fragment is visible.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            transaction.add(R.id.flayout_main_content, homeFragment);
        }
        hideFragment(transaction);
        transaction.show(homeFragment);
        transaction.commit();
    }

    private void initDiscoveryFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (discoveryFragment == null) {
            discoveryFragment = new DiscoveryFragment();
            transaction.add(R.id.flayout_main_content, discoveryFragment);
        }
        hideFragment(transaction);
        transaction.show(discoveryFragment);
        transaction.commit();
    }

    private void initMineFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mineFragment == null) {
            mineFragment = new MineFragment();
            transaction.add(R.id.flayout_main_content, mineFragment);
        }
        hideFragment(transaction);
        transaction.show(mineFragment);
        transaction.commit();
    }

    /**
     * The null checks skip fragments whose tab has never been opened.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (discoveryFragment != null) {
            transaction.hide(discoveryFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press always shows the hint. For example, a press
            // at t sets exitTime to t; another press at t+1500 finishes, while one at t+2500 shows
            // the hint again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Utils.showToast(this, "再按一次退出应用");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void goLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not used; the stored user id alone decides whether a login happened.
        if (Utils.isEmpty(preferences.getUserId())) {
            // The mine button is checked at this point, so the previous home or discovery button
            // is checked again, and that change event also shows its fragment.
            if (lastView == findViewById(R.id.rb_main_home)) {
                ((RadioButton) findViewById(R.id.rb_main_home)).setChecked(true);
            } else if (lastView == findViewById(R.id.rb_main_discovory)) {
                ((RadioButton) findViewById(R.id.rb_main_discovory)).setChecked(true);
            }
        } else {
            lastView = findViewById(R.id.rb_main_mine);
            ((RadioButton) findViewById(R.id.rb_main_mine)).setChecked(true);
            // Called directly because the mine button may already be checked, and in that case
            // setChecked fires no change event.
            initMineFragment();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_main_home:
                lastView = findViewById(checkedId);
                initHomeFragment();
                break;
            case R.id.rb_main_discovory:
                lastView = findViewById(checkedId);
                initDiscoveryFragment();
                break;
            case R.id.rb_main_mine:
                // lastView is not updated for mine, so a failed login can fall back to the
                // previous tab.
                if (Utils.isEmpty(preferences.getUserId())) {
                    goLogin();
                } else {
                    initMineFragment();
                }
                break;
            default:
                break;
        }
    }
}
