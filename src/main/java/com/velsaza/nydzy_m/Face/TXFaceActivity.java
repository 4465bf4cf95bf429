/*
 * Hosts a face-verification page in a WebView: onCreate reads the url and md extras, builds the
 * UI, then loads url. File-chooser requests from the page go to WBH5FaceVerifySDK's
 * video-recording methods. The result of the activity they start comes back through
 * onActivityResult to the same SDK. When page script calls AndroidCall.finishPage(msg), the
 * message is passed as a string argument to the JavaScript function named by md in the app-wide
 * web view held by AppUidUtils, and this activity closes.
 */
package com.velsaza.nydzy_m.Face;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.util.AppUidUtils;

import org.json.JSONObject;

public class TXFaceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window =  getWindow();
        //强制非全屏显示
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Must run before setContentView, because window features can no longer be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_t_x_face);
        // initData must come before initUI, since initUI loads the url that initData reads.
        initData();
        initUI();
    }
    private String url;
    private TextView title;
    private WebView webView;
    /**
     * Name of the JavaScript function that finishPage invokes in the shared web view.
     */
    private String md;
    private void initData() {
        url = getIntent().getStringExtra("url");
        md = getIntent().getStringExtra("md");
    }

    private void initUI() {
        webView = findViewById(R.id.web_face);
        title = findViewById(R.id.tv_face);
        findViewById(R.id.face_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's return button walks back through the page history first, and closes
                // the activity only when there is nothing left to go back to.
                if (webView.canGoBack()){
                    webView.goBack();
                }else {
                    finish();
                }
            }
        });

        // The SDK configures the WebView before JavaScript is enabled and the bridge is attached,
        // so the settings below are applied on top of whatever it sets.
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(webView, getApplicationContext());

        WebSettings settings = webView.getSettings();
        //开启js功能
        settings.setJavaScriptEnabled(true);
        //为js定义一个接口对象，供js调用
        webView.addJavascriptInterface(new AndroidtoJsb(),"AndroidCall");
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TXFaceActivity.this.title.setText(title);
            }

            // Not an override: WebView versions before API 21 look up openFileChooser by name, so
            // these two overloads route those older requests to the SDK.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s) {
                if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(valueCallback, s, TXFaceActivity.this)) {
                    return;
                }
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
                if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(valueCallback, s, TXFaceActivity.this)) {
                    return;
                }
            }

            // Returns true when the SDK has taken the callback; otherwise the default handling
            // runs, which declines the request.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, valueCallback, TXFaceActivity.this, fileChooserParams)) {
                    return true;
                }
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }
        });
        webView.setWebViewClient(new WebViewClient());
        System.out.println(url);
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the SDK, including results it did not start.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            return;
        }
    }
    public class AndroidtoJsb {
        @JavascriptInterface
        public void finishPage(final String msg){
            final AppUidUtils appUidUtils = (AppUidUtils) getApplicationContext();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 将页面传回的内容作为转义后的字符串字面量传给js
                    appUidUtils.getwebview().loadUrl("javascript:"+md+"("+JSONObject.quote(msg)+")");
                }
            });
            finish();
        }
    }
}
