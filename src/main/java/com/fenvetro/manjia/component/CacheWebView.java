/*
 * A WebView that uses default HTTP caching with DOM storage on, keeps followed links inside
 * itself, and passes each URL given to loadUrl(String) through ConfigURL.toServerUrl first.
 */
package com.fenvetro.manjia.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvetro.manjia.ConfigURL;

/**
 * 带缓存设置的WebView（详细页面用），应用服务器的页面从配置的服务器读取
 */
public class CacheWebView extends WebView {

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        // LOAD_DEFAULT uses cached copies only as far as the responses' HTTP cache headers allow.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        // 页面内的链接也在本控件中打开
        setWebViewClient(new WebViewClient());
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(ConfigURL.toServerUrl(url));
    }
}
