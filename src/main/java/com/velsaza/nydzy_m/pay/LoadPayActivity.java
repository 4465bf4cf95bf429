package com.velsaza.nydzy_m.pay;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsaza.nydzy_m.util.AppUidUtils;

import org.json.JSONObject;

/**
 * 支付页面。页面结束时调用 AndroidCall.finishPage(msg)，结果交给 App 页面的 md 方法。
 */
public class LoadPayActivity extends Activity {

    private WebView webView;
    private String md;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        md = getIntent().getStringExtra("md");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new AndroidtoJsb(), "AndroidCall");
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public class AndroidtoJsb {
        @JavascriptInterface
        public void finishPage(final String msg) {
            final AppUidUtils appUidUtils = (AppUidUtils) getApplicationContext();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appUidUtils.getwebview().loadUrl("javascript:" + md + "(" + JSONObject.quote(msg) + ")");
                }
            });
            finish();
        }
    }
}
