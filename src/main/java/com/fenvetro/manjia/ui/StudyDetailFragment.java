/*
 * Shows one article in a cached web view with JavaScript enabled, building the page address from
 * the article_id and last_time extras of the host activity's intent.
 */
package com.fenvetro.manjia.ui;

import android.os.Bundle;
import android.view.View;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.component.CacheWebView;

public class StudyDetailFragment extends BaseFragment {
    
    private CacheWebView mDetailWV;

    @Override
    protected int getLayoutId() {
        return R.layout.study_detail;
    }

    @Override
    protected void onCreateViewDone(View view) {
        setBackVisible(true);
        Bundle bundle = getActivity().getIntent().getExtras();
        String articleId = bundle.getString("article_id");
        String lastTime = bundle.getString("last_time");
        mDetailWV = (CacheWebView) view.findViewById(R.id.wv_study_detail);
        mDetailWV.getSettings().setJavaScriptEnabled(true);
        // Both extras are concatenated as given; a missing one becomes the text "null" in the
        // address.
        String url = "https://api.shop-service.example/api_app/webview/article/" + articleId
                + "?last_time=" + lastTime;
        webLoadUrl(mDetailWV, url);
    }

    @Override
    public String initContent() {
        return "示例学堂详细";
    }

    @Override
    protected void onClickEvent(int viewId) {
        
    }

}
