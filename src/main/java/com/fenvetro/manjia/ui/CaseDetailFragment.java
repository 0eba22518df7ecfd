/*
 * Shows one case's detail page in a JavaScript-enabled web view. The URL is built from the case_id
 * and last_time extras of the hosting activity's intent and loaded through webLoadUrl.
 */
package com.fenvetro.manjia.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.component.CacheWebView;

public class CaseDetailFragment extends BaseFragment {

	private CacheWebView mDetailWV;

	@Override
	protected int getLayoutId() {
		return R.layout.case_detail;
	}

	@Override
	protected void onCreateViewDone(View view) {
		setBackVisible(true);

		Bundle extras = getActivity().getIntent().getExtras();

		String case_id = extras.getString("case_id");
		String last_time = extras.getString("last_time");

		mDetailWV = (CacheWebView) view.findViewById(R.id.wv_case_detail);

		WebSettings setting = mDetailWV.getSettings();
		setting.setJavaScriptEnabled(true);
		// Values are joined without encoding, e.g. case_id "12" and last_time "x" give
		// .../sample/12?last_time=x; a missing extra is read as null and becomes the text "null".
		String url = "https://www.app.example/api_app/webview/sample/" + case_id + "?last_time="
				+ last_time;
		webLoadUrl(mDetailWV, url);
	}

	@Override
	public String initContent() {
		return "案例详细";
	}

	@Override
	protected void onClickEvent(int curId) {
	}

}
