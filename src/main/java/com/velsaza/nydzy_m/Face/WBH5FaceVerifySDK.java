/*
 * Supports an H5 face-check page inside a WebView through one shared instance. setWebViewSettings
 * enables what the page needs. When the page's file chooser asks for ACCEPT_TYPE, the chooser
 * callback is stored and a front-camera video capture starts with VIDEO_REQUEST. The host activity
 * has to pass its onActivityResult arguments to receiveH5FaceVerifyResult, which hands the video
 * Uri back to the page and clears the stored callback. One callback field serves the pre-21
 * chooser signature and the other serves the 21+ one.
 */
package com.velsaza.nydzy_m.Face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * H5 刷脸页面的配合：WebView 设置，页面要求录制视频时打开前置摄像头录像并把视频交回页面。
 */
public class WBH5FaceVerifySDK {

    /** 刷脸页面要求录像时的 accept 类型 */
    private static final String ACCEPT_TYPE = "video/webank";
    /**
     * The request code that receiveH5FaceVerifyResult uses to recognize its capture. It must not
     * clash with the host activity's other request codes.
     */
    private static final int VIDEO_REQUEST = 17;

    private static final WBH5FaceVerifySDK INSTANCE = new WBH5FaceVerifySDK();

    /**
     * Held only between starting a capture and receiving its result; at most one of the two is
     * expected to be set.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessages;

    public static WBH5FaceVerifySDK getInstance() {
        return INSTANCE;
    }

    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        // Appends markers to the default user agent instead of replacing it.
        settings.setUserAgentString(settings.getUserAgentString() + ";webank/h5face;webank/1.0");
    }

    public boolean recordVideoForApiBelow21(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        if (!ACCEPT_TYPE.equals(acceptType)) {
            // Returning false tells the caller this chooser request is not a face video, so the
            // caller handles it itself.
            return false;
        }
        uploadMessage = callback;
        recordVideo(activity);
        return true;
    }

    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
                                       WebChromeClient.FileChooserParams params) {
        String[] types = params == null ? null : params.getAcceptTypes();
        // Only the first accept type is compared. A null params or an empty array is treated as
        // not a face request.
        if (types == null || types.length == 0 || !ACCEPT_TYPE.equals(types[0])) {
            return false;
        }
        uploadMessages = callback;
        recordVideo(activity);
        return true;
    }

    private void recordVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A quality of 1 requests high-quality video.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Asks for the front camera through an extra that is not defined by the platform.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
    }

    /** 录像结果交回页面；不是录像请求时返回 false */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        // A cancelled capture, a failed capture or missing data all give a null Uri.
        Uri uri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            // The callback is cleared after answering, so the page is answered once per chooser
            // request.
            uploadMessage = null;
        }
        if (uploadMessages != null) {
            // The 21+ callback receives a null array rather than an array holding null.
            uploadMessages.onReceiveValue(uri == null ? null : new Uri[]{uri});
            uploadMessages = null;
        }
        // Returns true for VIDEO_REQUEST even when no callback was pending, so the caller treats
        // the result as consumed.
        return true;
    }
}
