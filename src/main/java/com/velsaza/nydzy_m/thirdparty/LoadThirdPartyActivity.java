/*
 * Shows an external web page in a title-less WebView and lets that page close the screen through a
 * JavaScript bridge registered as "call". The page address comes from the launching Intent's
 * "RobotURL" extra. finishPage parses the page's message as JSON. For the go-back and success
 * actions it posts a sticky JsEvent on the default EventBus before finishing, so a subscriber that
 * registers later still receives it.
 */
package com.velsaza.nydzy_m.thirdparty;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.util.JsEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载第三方页面
 */

public class LoadThirdPartyActivity extends Activity {
    private String url;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // The platform only accepts requestWindowFeature before setContentView, so this order must
        // stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_load_third_party);
        // initData must run before initUI, because initUI loads the url field that initData fills.
        initData();
        initUI();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initData() {
        url = getIntent().getStringExtra("RobotURL");
    }

    private void initUI() {
        webView = (WebView) findViewById(R.id.web_third_part);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach finishPage as call.finishPage(...).
        webView.addJavascriptInterface(new AndroidtoJs(),"call");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        System.out.println(url);
        webView.loadUrl(url);
    }

    public class AndroidtoJs {

        /**
         * Expects JSON such as {"action":"thirdparty_ok"}; malformed JSON or a missing "action"
         * key only prints the exception and leaves the page open, and an unknown action does
         * nothing.
         */
        @JavascriptInterface
        public void finishPage(String msg) {
            try {
                JSONObject object = new JSONObject(msg);
                String message = object.getString("action");
                if (message.equals("thirdparty_goback")) {
                    EventBus.getDefault().postSticky(new JsEvent(message));
                    LoadThirdPartyActivity.this.finish();
                }
                if (message.equals("thirdparty_ok")) {
                    EventBus.getDefault().postSticky(new JsEvent(message));
                    LoadThirdPartyActivity.this.finish();
                }
                // The error-page action closes without posting any event.
                if (message.equals("thirdparty_errorpage_ok")) {
                    LoadThirdPartyActivity.this.finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
