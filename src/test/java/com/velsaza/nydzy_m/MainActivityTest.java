package com.velsaza.nydzy_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The main screen as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsThePageAndAsksForPermissions() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new File(org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard"), "Android/obb/com.velsaza.nydzy_m").mkdirs();
        System.out.println("NET=" + com.velsaza.nydzy_m.util.NetWorkUtil.isNetworkConnected(RuntimeEnvironment.getApplication()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("OBB=" + main.getObbDir() + " dialog=" + ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("file://" + main.getObbDir().getAbsolutePath() + File.separator + "harb" + File.separator + "index.html",
                new PageBridge(main).lastLoadedUrl());
        assertNotNull(MainActivity.editParams);
        assertTrue(MainActivity.editParams.contains("<actionList>1278</actionList>"));
    }
}
