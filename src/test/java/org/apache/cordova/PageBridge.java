package org.apache.cordova;

import org.apache.cordova.engine.SystemWebViewEngine;

import android.webkit.WebView;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the web page's side of Cordova's bridge, as cordova.js does through its prompt bridge:
 * exec calls reach the plugin manager, and the answers are read back from the bridge's queue.
 */
public class PageBridge {

    /** One answer to the page: S (success) or F (failure), the callback id and the payload. */
    public static class Message {
        public final boolean ok;
        public final String callbackId;
        public final String payload;

        Message(String encoded) {
            String[] parts = encoded.split(" ", 3);
            ok = parts[0].charAt(0) == 'S';
            callbackId = parts[1];
            payload = parts[2];
        }

        @Override
        public String toString() {
            return (ok ? "success " : "error ") + callbackId + " " + payload;
        }
    }

    private final CordovaActivity activity;
    private final CordovaBridge bridge;
    private final int secret;
    private int nextId;

    public PageBridge(CordovaActivity activity) throws Exception {
        this.activity = activity;
        // the page loads (else Cordova's load timeout later shows its error dialog)
        WebView web = (WebView) activity.appView.getView();
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        bridge = (CordovaBridge) field.get(activity.appView.getEngine());
        // cordova.js starts the bridge with the no-op mode and keeps the secret it gets back
        secret = Integer.parseInt(bridge.promptOnJsPrompt("file:///android_asset/www/index.html", "", "gap_init:0"));
    }

    /** cordova.exec(service, action, args): the answers that come back at once */
    public List<Message> exec(String service, String action, String argsJson) throws Exception {
        String callbackId = service + (++nextId);
        return decode(bridge.jsExec(secret, service, action, callbackId, argsJson));
    }

    /** answers sent later, from other threads */
    public List<Message> pending() throws Exception {
        return decode(bridge.jsRetrieveJsMessages(secret, false));
    }

    /** the last URL loaded into the page's web view, such as a plugin's javascript: call */
    public String lastLoadedUrl() {
        return Shadows.shadowOf((WebView) activity.appView.getView()).getLastLoadedUrl();
    }

    /** the last script run in the page's web view through evaluateJavascript */
    public String lastEvaluatedJavascript() {
        return Shadows.shadowOf((WebView) activity.appView.getView()).getLastEvaluatedJavascript();
    }

    private List<Message> decode(String packed) throws Exception {
        List<Message> messages = new ArrayList<>();
        while (packed != null && !packed.isEmpty()) {
            int i = 0;
            while (i < packed.length() && packed.charAt(i) != '*') {
                int space = packed.indexOf(' ', i);
                int len = Integer.parseInt(packed.substring(i, space));
                messages.add(new Message(packed.substring(space + 1, space + 1 + len)));
                i = space + 1 + len;
            }
            packed = i < packed.length() ? bridge.jsRetrieveJsMessages(secret, false) : null;
        }
        return messages;
    }
}
