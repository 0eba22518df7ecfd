/*
 * Shows a back button and loads the URL from the hosting activity's key_url intent extra into a
 * CacheWebView, such as a link tapped in ProductFragment's detail page; it handles no clicks.
 */
package com.fenvetro.manjia.ui;

import android.os.Bundle;
import android.view.View;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.component.CacheWebView;

public class ProductSingleFragment extends BaseFragment {

	private Bundle bundle;
	private CacheWebView wv_product_detail;

	@Override
	protected int getLayoutId() {
		return R.layout.product_single;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);
		
		bundle = getActivity().getIntent().getExtras();
		String url = bundle.getString("key_url");
		wv_product_detail = (CacheWebView) view
				.findViewById(R.id.wv_product_detail);
		wv_product_detail.loadUrl(url);
	}
	

	@Override
	public String initContent() {
		return "商品";
	}

	@Override
	protected void onClickEvent(int viewId) {
	}

	
}
