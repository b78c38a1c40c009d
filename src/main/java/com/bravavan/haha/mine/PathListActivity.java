/*
 * Hosts two fragments in one container and switches between them through a radio group. Each
 * fragment is created the first time it is selected and then reused. Every switch hides whichever
 * fragments exist and shows the chosen one in a single transaction. The post fragment is shown
 * first, from findViewsInit.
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
 * 我的足迹
 */
public class PathListActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private MyPostFragment myPostFragment;
    /**
     * Both fields stay null until their fragment is first shown, and hideFragment skips a null
     * one.
     */
    private MyEvaluateFragment myEvaluateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_path_list);
        findViewsInit();
    }

    private void findViewsInit() {
        setTitles("我的足迹");
        initPostFragment();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_path_list);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Does not call super, so nothing is written to the bundle, fragment state included.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void initPostFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is created and added only on the first call. Later calls reuse the same
        // instance.
        if (myPostFragment == null) {
            myPostFragment = new MyPostFragment();
            transaction.add(R.id.flayout_path_content, myPostFragment);
        }
        // hideFragment also hides the target. Because the show comes after that hide in the same
        // transaction, only the target ends up visible.
        hideFragment(transaction);
        transaction.show(myPostFragment);
        transaction.commit();
    }

    private void initEvaluateFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Created and added only the first time the evaluate tab is picked.
        if (myEvaluateFragment == null) {
            myEvaluateFragment = new MyEvaluateFragment();
            transaction.add(R.id.flayout_path_content, myEvaluateFragment);
        }
        hideFragment(transaction);
        transaction.show(myEvaluateFragment);
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (myPostFragment != null) {
            transaction.hide(myPostFragment);
        }
        if (myEvaluateFragment != null) {
            transaction.hide(myEvaluateFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ids other than these two are ignored.
        switch (checkedId) {
            case R.id.rb_path_list_bar:
                initPostFragment();
                break;
            case R.id.rb_path_list_pingjia:
                initEvaluateFragment();
                break;
        }
    }

}
