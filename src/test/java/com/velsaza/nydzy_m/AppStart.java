package com.velsaza.nydzy_m;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import org.apache.cordova.PageBridge;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Objects;

/**
 * Starts the app in its host, Robolectric, with the backend stand-in, and plays the web page's
 * part: each plugin call given in -Dcalls (or the file -Dcalls.file), a JSON array of
 * [service, action, argsJson], reaches the plugin manager, and what the page and the user get
 * back is printed. Run it as the README says; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String file = System.getProperty("calls.file");
        String calls = file != null ? new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
                : System.getProperty("calls", "[]");
        Host host = Host.start();
        print("started", host.main.getComponentName().flattenToShortString());
        print("page", host.page.lastLoadedUrl());
        JSONArray list = new JSONArray(calls);
        for (int i = 0; i < list.length(); i++) {
            JSONArray call = list.getJSONArray(i);
            print("call", call.getString(0) + "." + call.getString(1) + " " + call.optString(2, "[]"));
            String url = host.page.lastLoadedUrl();
            int toasts = ShadowToast.shownToastCount();
            List<PageBridge.Message> answers = host.page.exec(call.getString(0), call.getString(1), call.optString(2, "[]"));
            for (int tick = 0; tick < 40; tick++) {
                for (PageBridge.Message answer : answers) {
                    print(answer.ok ? "success" : "error", answer.payload);
                }
                if (!Objects.equals(url, host.page.lastLoadedUrl())) {
                    url = host.page.lastLoadedUrl();
                    print("page", url);
                }
                for (List<Toast> shown = shadowOf(host.main.getApplication()).getShownToasts(); toasts < shown.size(); toasts++) {
                    print("toast", ShadowToast.getTextOfLatestToast());
                }
                Intent started = shadowOf(host.main).getNextStartedActivity();
                if (started != null) {
                    print("screen", started.getComponent() != null ? started.getComponent().getClassName() : started.toString());
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                answers = host.page.pending();
            }
        }
    }

    private static void print(String what, String text) {
        System.out.println(what + ": " + text);
    }
}
