/*
 * Hosts one page chosen by the page id and title in the launching intent, and swaps to further
 * pages on request. onCreateDone builds the first fragment through FragmentFactory. onPageChange
 * replaces the current fragment and pushes a back-stack entry named after the title being left.
 * onActivityResult forwards results to whichever fragment is currently shown.
 */
package com.fenvetro.manjia.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvetro.manjia.BaseActivity;
import com.fenvetro.manjia.FragmentFactory;
import com.fenvetro.manjia.OnPageChangeListener;
import com.fenvetro.manjia.R;

/**
 * 显示pageId页面的画面，标题为title.
 */
public class SecondActivity extends BaseActivity implements OnPageChangeListener {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_second;
	}

	@Override
	protected void onCreateDone() {
		// The intent must carry extras with PAGE_TITLE_PARAM and PAGE_ID_PARAM; without any extras
		// getExtras returns null and the next line throws.
		Bundle extras = getIntent().getExtras();
		setTileText(extras.getString(PAGE_TITLE_PARAM));
		gotoSubFragment(FragmentFactory.getFragment(extras.getInt(PAGE_ID_PARAM)), R.id.content);
	}

	@Override
	protected void onClickEvent(int viewId) {
	}

	@Override
	public void onPageChange(int pageId, String title) {
		onPageChange(pageId, title, null);
	}

	/**
	 * 换成pageId的页面，返回时回到当前页面.
	 */
	@Override
	public void onPageChange(int pageId, String title, Bundle bundle) {
		Fragment fragment = FragmentFactory.getFragment(pageId);
		fragment.setArguments(bundle);
		// The outgoing page's title is read from the title view and used as the back-stack entry
		// name.
		String currentTitle = ((TextView) findViewById(R.id.tv_page_title)).getText().toString();
		setBackOnClickListener(null);
		setCarVisible(false);
		getFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(currentTitle).commit();
		setTileText(title);
	}

	/**
	 * 画面直接收到的结果（如银联支付）交给当前页面.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getFragmentManager().findFragmentById(R.id.content).onActivityResult(requestCode, resultCode, data);
	}
}
