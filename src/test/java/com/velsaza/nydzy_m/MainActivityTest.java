/*
 * Exercises MainActivity through Host under Robolectric, with GeocoderWithAddress installed as the
 * Geocoder shadow for every test. Each test starts the app, then drives it with permission
 * results, a simulated location fix, key events, lifecycle steps or plugin calls through
 * PageBridge. It then checks the loaded page URL, stored preferences, dialogs, toasts, finishing
 * and cleanup.
 */
package com.velsaza.nydzy_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.GPSUtil;
import com.velsaza.nydzy_m.util.PreferenceUtils;

import org.apache.cordova.PageBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The main screen as Android starts it: the page, location, back key, exit and GeneralUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderWithAddress.class)
public class MainActivityTest {

    @Test
    public void startLoadsThePageAsksForPermissionsAndStoresLivenessParameters() throws Exception {
        Host host = Host.startWithoutPermissions();
        // The page is loaded from the harb folder under the app's OBB directory.
        assertEquals("file://" + host.main.getObbDir().getAbsolutePath() + "/harb/index.html", host.page.lastLoadedUrl());
        String[] asked = shadowOf(host.main).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Started without grants, MainActivity asks for permissions including fine location under
        // request code 1013, which the location test replays.
        assertEquals(1013, shadowOf(host.main).getLastRequestedPermission().requestCode);
        // At start editParams is written to the params_file preferences; it must equal the static
        // field and contain the action list 1278.
        String stored = host.main.getSharedPreferences("params_file", Context.MODE_PRIVATE).getString("editParams", null);
        assertEquals(MainActivity.editParams, stored);
        assertTrue(stored.contains("<actionList>1278</actionList>"));
    }

    @Test
    public void offlineStartShowsTheDialogWhoseButtonCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, start must show the failure dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络连接失败", shadowOf(dialog).getMessage().toString());
        // The negative button closes the app; idle() runs the posted work before isFinishing is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationStartsAfterTheGrantAndIsStoredInBd09() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before start, so the updates requested after the grant have
        // a provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Host host = Host.startWithoutPermissions();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set on the shadow first and then delivered under 1013, the code used at
        // start.
        host.main.onRequestPermissionsResult(1013, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setTime(System.currentTimeMillis());
        // A single fix is simulated, and await polls until it is stored under locationInfo.
        shadowOf(lm).simulateLocation(here);
        Host.await(() -> PreferenceUtils.getString(host.main, "locationInfo") != null);

        JSONObject info = new JSONObject(host.page.exec("PhotoUpLoadUtil", "getLocation", "[]").get(0).payload);
        // The stored point is the WGS-84 fix converted to BD-09. It must match gps84_To_bd09 to
        // within 1e-9 and differ from the raw latitude by more than 0.001, which shows the
        // conversion happened.
        double[] bd = GPSUtil.gps84_To_bd09(39.9087, 116.3975);
        assertEquals(bd[0], info.getDouble("latitude"), 1e-9);
        assertEquals(bd[1], info.getDouble("longitude"), 1e-9);
        // district comes from the sub-locality set by the shadow geocoder.
        assertEquals("东城区", info.getString("district"));
        assertTrue(Math.abs(bd[0] - 39.9087) > 0.001);
    }

    @Test
    public void backTwiceExitsAndExitCleansUp() throws Exception {
        Host host = Host.start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast; the second one finishes the
        // activity.
        assertTrue(host.main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出系统", ShadowToast.getTextOfLatestToast());
        assertFalse(host.main.isFinishing());
        host.main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(host.main.isFinishing());

        // A saved file, a cookie and a log index are set up so that destroy has something to
        // clear. Afterwards the save directory must be empty, the cookie gone and the index back
        // to 9999.
        File saved = new File(MyConstant.saveDir, "anysign/imgBase64.txt");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "x".getBytes());
        CookieManager.getInstance().setCookie("http://127.0.0.1", "sid=1");
        AppUidUtils.appUidUtils.setLogindex("1");
        host.controller.pause().stop().destroy();
        assertEquals(0, new File(MyConstant.saveDir).list().length);
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1"));
        assertEquals("9999", AppUidUtils.appUidUtils.getLogindex());
    }

    @Test
    public void generalUtilsActions() throws Exception {
        Host host = Host.start();
        // pickTime shows a date picker; updateDate takes a 0-based month, so month 0 comes back as
        // 01 in the answer.
        host.page.exec("GeneralUtils", "pickTime", "[]");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The one-element array lets the lambda keep what it polled; pending() throws a checked
        // exception, so the lambda wraps it.
        List<PageBridge.Message>[] answers = new List[1];
        Host.await(() -> {
            try {
                answers[0] = host.page.pending();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return !answers[0].isEmpty();
        });
        // Each success payload here is the letter s followed by the value.
        assertEquals("s2024-01-05", answers[0].get(0).payload);

        assertEquals("s1.0", host.page.exec("GeneralUtils", "getVerName", "[]").get(0).payload);
        assertEquals("sgetNewPackageType", host.page.exec("GeneralUtils", "getNewPackageType", "[]").get(0).payload);
        // An unknown action returns no message at all.
        assertTrue(host.page.exec("GeneralUtils", "unknown", "[]").isEmpty());
        host.page.exec("GeneralUtils", "exitApp", "[]");
        assertTrue(host.main.isFinishing());
    }
}
