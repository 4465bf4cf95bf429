/*
 * Robolectric tests that drive AppStoreUtils and AppUidUtils against an in-process
 * device-management service and a local BackendServer. setUp registers the ApiService binder with
 * the shadow application, so a bindService for that intent connects to it; the tests then idle the
 * main looper so the connection callbacks run. The report test sets MyConstant.appkey and secret
 * and waits on the server's report list and on the "test" log tag, because reports and their
 * answers arrive asynchronously.
 */
package com.velsaza.nydzy_m.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import backend.BackendServer;

import com.rallerex.aidl.api.ApiService;
import com.velsaza.nydzy_m.Host;
import com.velsaza.nydzy_m.constants.MyConstant;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/** The app store and device-management calls of AppStoreUtils. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreUtilsTest {

    /**
     * The Robolectric application that every call below receives as its context.
     */
    private Application app;
    /**
     * Binder returned by the service's onBind; setUp hands it to the shadow so bindings to the
     * service intent receive it.
     */
    private IBinder mdm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the static service reference so a binding left by an earlier test does not carry
        // over.
        AppUidUtils.setApiService(null);
        // the device-management app, installed beside this one
        Intent intent = new Intent("com.rallerex.aidl.Apiservice").setPackage("com.rallerex.aidl.api");
        // Creates the service and takes its binder for the same intent that the code under test
        // binds with.
        mdm = Robolectric.setupService(ApiService.class).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.rallerex.aidl.api", ApiService.class.getName()), mdm);
    }

    @Test
    public void uuidFromTheBoundService() {
        // Before any binding exists, getUuid gives an empty string and AppUidUtils.getUUid gives
        // null.
        assertEquals("", AppStoreUtils.getUuid(app, "key1"));
        assertEquals(null, AppUidUtils.getUUid(AppStoreUtils.getPackagename(app), "key1"));

        AppUidUtils.appUidUtils.initMdmService();
        // Runs the posted onServiceConnected so the binder is in place before the next lookups.
        shadowOf(Looper.getMainLooper()).idle();
        String uuid = AppStoreUtils.getUuid(app, "key1");
        // 36 characters is the hyphenated UUID text form: 32 hex digits plus 4 hyphens.
        assertEquals(36, uuid.length());
        assertEquals(uuid, AppStoreUtils.getUuid(app, "key1"));
        assertFalse(uuid.equals(AppStoreUtils.getUuid(app, "key2")));
        // The value matches the one read directly through AppUidUtils for the same package and
        // key.
        assertEquals(uuid, AppUidUtils.getUUid(AppStoreUtils.getPackagename(app), "key1"));
    }

    @Test
    public void startAndQuitReportsReachTheStore() throws Exception {
        BackendServer store = BackendServer.start();
        // Counts below are absolute, so reports kept from another test would break them.
        store.reports.clear();
        store.addApp("appkey-test", "secret-test");
        MyConstant.appkey = "appkey-test";
        MyConstant.secret = "secret-test";
        // With a uuid already stored, openApp reports to the store; compare the test below, where
        // no uuid is stored and the service gets bound.
        PreferenceUtils.putString(app, "uuid", "device-1");

        AppStoreUtils.openApp(app, new Connection());
        Map<String, String> start = awaitReport(store, 1);
        assertEquals("device-1", start.get("uuid"));
        assertEquals("com.velsaza.nydzy_m", start.get("appIdetifier"));
        assertEquals("1.0", start.get("version"));
        assertEquals(String.valueOf(MyConstant.openApp), start.get("status"));
        // The time field is formatted as yyyy-MM-dd HH:mm:ss.
        assertTrue(start.get("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        AppStoreUtils.closeApp(app, null, new Connection());
        assertEquals(String.valueOf(MyConstant.closeApp), awaitReport(store, 2).get("status"));
        // the store records the report before it answers: wait for the answer's log
        Host.await(() -> logged("result:{\"success\":true"));

        // a secret the store does not know: its error code is read
        MyConstant.secret = "wrong";
        // Calls the report sender directly with the secret the store does not know.
        AppStoreUtils.appUseInfo(MyConstant.openAndCloseUrl, MyConstant.appkey, MyConstant.secret, app,
                MyConstant.openApp, "device-1");
        assertTrue(logged("error code:403"));
        // The refused report is not added, so the count stays at the two accepted ones.
        assertEquals(2, store.reports.size());
    }

    @Test
    public void openAppWithoutUuidBindsTheService() {
        Connection connection = new Connection();
        // No uuid is stored here, so openApp binds the service through the given connection.
        AppStoreUtils.openApp(app, connection);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(connection.binder);
    }

    @Test
    public void launchValuesReachThePage() throws Exception {
        Intent launch = new Intent(app, CordovaActivity.class)
                .putExtra("username", "张 三").putExtra("planNo", "0123");
        CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class, launch).setup().get();
        activity.loadUrl("file:///android_asset/www/index.html");
        List<PageBridge.Message> answers = new PageBridge(activity).exec("GeneralUtils", "toDifferentWay", "[]");
        // toDifferentWay answers a JSON array of four strings: "0", the username extra, the planNo
        // extra and an empty string.
        assertEquals("[\"0\",\"张 三\",\"0123\",\"\"]", answers.get(0).payload);
    }

    @Test
    public void loginAndAppKeyRefusedWithoutTheStoreKeys() {
        CordovaActivity none = Robolectric.buildActivity(CordovaActivity.class).get();
        // Neither an activity without extras nor one with only username and key counts as an
        // app-store login.
        assertFalse(AppStoreUtils.isLoginByAppStore(none));
        Intent given = new Intent().putExtra("username", "user1").putExtra("key", "c2lnbmVk");
        assertFalse(AppStoreUtils.isLoginByAppStore(Robolectric.buildActivity(CordovaActivity.class, given).get()));
        assertEquals("", AppStoreUtils.getAppKey(app));
    }

    /**
     * Polls at most 100 times at 50 ms, so about 5 seconds, then requires exactly count reports
     * and returns the count-th one. For example, count 2 returns reports.get(1).
     */
    private static Map<String, String> awaitReport(BackendServer store, int count) throws InterruptedException {
        for (int i = 0; i < 100 && store.reports.size() < count; i++) {
            Thread.sleep(50);
        }
        assertEquals(count, store.reports.size());
        return store.reports.get(count - 1);
    }

    /**
     * True if any message under the "test" tag starts with the text; a prefix match, so trailing
     * detail in the log does not matter.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the binder it is handed so a test can check that the connection was made.
     */
    private static class Connection implements ServiceConnection {
        IBinder binder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
