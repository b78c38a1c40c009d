/*
 * Hosts two score tabs, exchange and details, in one container, and a RadioGroup switches between
 * them. Each fragment is created and added the first time its tab is chosen. Each switch then
 * hides every fragment that exists and shows the chosen one in a single transaction, so neither
 * fragment is rebuilt when the user switches back. The exchange tab is shown from findViewsInit.
 */
package com.bravavan.haha.mine;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseFragmentActivity;

/**
 * 我的积分界面
 */
public class MyScoreListActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Stays null until its tab is first shown; hideFragment skips null fragments.
     */
    private ScoreExchangeFragment scoreExchangeFragment;
    private ScoreDetailsFragment scoreDetailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_score);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("我的积分");
        // Runs before the listener is attached, so the first tab shows without relying on a
        // check-change callback.
        initExchangeFragment();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_my_score);
        radioGroup.setOnCheckedChangeListener(this);
    }

    // 不保存实例状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_my_score_exchange:
                initExchangeFragment();
                break;
            case R.id.rb_my_score_details:
                initDetailsFragment();
                break;

            default:
                break;
        }
    }

    // 我的积分兑换
    private void initExchangeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (scoreExchangeFragment == null) {
            scoreExchangeFragment = new ScoreExchangeFragment();
            transaction.add(R.id.flayout_my_score_content, scoreExchangeFragment);
        }
        // Hiding both, the target included, before calling show works because the later show in
        // the same transaction leaves the target visible.
        hideFragment(transaction);
        transaction.show(scoreExchangeFragment);
        transaction.commit();
    }

    // 积分明细
    private void initDetailsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (scoreDetailsFragment == null) {
            scoreDetailsFragment = new ScoreDetailsFragment();
            transaction.add(R.id.flayout_my_score_content, scoreDetailsFragment);
        }
        hideFragment(transaction);
        transaction.show(scoreDetailsFragment);
        transaction.commit();
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (scoreExchangeFragment != null) {
            transaction.hide(scoreExchangeFragment);
        }

        if (scoreDetailsFragment != null) {
            transaction.hide(scoreDetailsFragment);
        }
    }
}
