/*
 * Hosts two collection tabs, products and posts, as fragments inside one container and switches
 * between them from a radio group. Each fragment is created and added on its first selection.
 * Every switch hides whichever fragments exist before showing the chosen one, so both stay alive
 * once created. A returning activity result reloads page 1 of whichever fragment is visible.
 */
package com.bravavan.haha.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.bravavan.haha.App;
import com.bravavan.haha.R;
import com.bravavan.haha.base.BaseFragmentActivity;

public class CollentListActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private ProductFragment productFragment;
	private PostFragment postFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);

		setContentView(R.layout.activity_collent_list);
		findViewsInit();
	}

	private void findViewsInit() {
		setTitles("我的收藏");

		// The product tab is shown first, before the radio group listener is attached.
		initProductFragment();

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_collent_list);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * The empty body does not call super, so the activity's state, including its fragments, is not
	 * written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}


	/* 商品 */
	private void initProductFragment() {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		// The fragment is created and added only once; later selections reuse the instance and
		// just show it.
		if (productFragment == null) {
			productFragment = new ProductFragment();
			transaction.add(R.id.flayout_collent_content, productFragment);
		}
		hideFragment(transaction);
		transaction.show(productFragment);
		transaction.commit();
	}

	private void initPostFragment() {
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		if (postFragment == null) {
			postFragment = new PostFragment();
			transaction.add(R.id.flayout_collent_content, postFragment);
		}
		hideFragment(transaction);
		transaction.show(postFragment);
		transaction.commit();
	}

	/**
	 * The null checks let this run before the other fragment has ever been created.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (productFragment != null) {
			transaction.hide(productFragment);
		}
		if (postFragment != null) {
			transaction.hide(postFragment);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (productFragment.isVisible()) {
			// Resets the fragment's page counter to 1 before reloading, so the list is fetched
			// from its start.
			productFragment.begin=1;
			productFragment.getProductList();
		} else if (postFragment.isVisible()) {
			postFragment.begin=1;
			postFragment.getPostList();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		switch (checkedId) {
			case R.id.rb_collent_list_product:
				//商品
				initProductFragment();

				break;
			case R.id.rb_collent_list_bar:
				//帖子
				initPostFragment();
				break;
		}
	}
}
