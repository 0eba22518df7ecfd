/*
 * Shows an advertisement page in a web view with JavaScript turned on. The URL comes from the
 * hosting activity's intent extras under KEY_ADVERTISEMENT_LINK and is loaded through the base
 * fragment's webLoadUrl when the view is built.
 */
package com.fenvetro.manjia.ui;

import android.view.View;
import android.webkit.WebSettings;

import com.fenvetro.manjia.BaseFragment;
import com.fenvetro.manjia.R;
import com.fenvetro.manjia.component.CacheWebView;

public class AdvertisementDetailFragment extends BaseFragment {
    private CacheWebView mDetailWV;

    @Override
    protected int getLayoutId() {
        return R.layout.advertisement_detail;
    }

    @Override
    protected void onCreateViewDone(View view) {
        setBackVisible(true);

        // Precondition: the launching intent must carry an extras bundle, since getExtras returns
        // null when it has none.
        String advertisementLink = getActivity().getIntent().getExtras().getString(KEY_ADVERTISEMENT_LINK);

        mDetailWV = (CacheWebView) view.findViewById(R.id.wv_advertisement_detail);

        WebSettings setting = mDetailWV.getSettings();
        setting.setJavaScriptEnabled(true);

        webLoadUrl(mDetailWV, advertisementLink);
    }

    @Override
    public String initContent() {
        return "广告详细";
    }

    @Override
    protected void onClickEvent(int curId) {
    }

}
