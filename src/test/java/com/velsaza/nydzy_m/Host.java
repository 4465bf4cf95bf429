package com.velsaza.nydzy_m;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import backend.BackendServer;

import org.apache.cordova.PageBridge;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app as Android starts it, with the backend stand-in, and the page's side of the bridge. */
public final class Host {

    public final BackendServer backend;
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;
    public final PageBridge page;

    private Host(boolean granted) throws Exception {
        backend = BackendServer.start();
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        page = new PageBridge(main);
    }

    /** the app started with every permission it asks for granted */
    public static Host start() throws Exception {
        return new Host(true);
    }

    /** the app started with no permission granted yet */
    public static Host startWithoutPermissions() throws Exception {
        return new Host(false);
    }

    /** runs the main looper, its clock going with real time, until the condition holds (10 s at most) */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** the argument of the last javascript:name(...) call to the page, once it comes */
    public JSONObject awaitCall(String name) throws Exception {
        String prefix = "javascript:" + name + "(";
        await(() -> String.valueOf(page.lastLoadedUrl()).startsWith(prefix));
        String url = page.lastLoadedUrl();
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    /** the activity that the given one started last, built and shown */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** a JPEG picture of the given size, drawn by the test */
    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
