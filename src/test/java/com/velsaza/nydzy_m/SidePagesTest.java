/*
 * Tests the pages MainActivity opens from plugin calls: a QR scanner fed a generated code as a
 * camera frame, a third-party web page, an H5 face page and an app entry activity. Each test
 * starts Host, calls PhotoUpLoadUtil through the page bridge, builds the activity that was started
 * and plays that page's part. It then checks what the main page gets back through its last loaded
 * javascript: URL.
 */
package com.velsaza.nydzy_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.activity.CustomCaptureActivity;
import com.google.zxing.util.PLCodeManager;
import com.velsaza.nydzy_m.Face.TXFaceActivity;
import com.velsaza.nydzy_m.thirdparty.LoadThirdPartyActivity;
import com.velsaza.nydzy_m.wxapi.WXEntryActivity;

import org.apache.cordova.PageBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Pages the main screen opens: QR scan, the third-party page, the H5 face page, WeChat. */
@RunWith(RobolectricTestRunner.class)
public class SidePagesTest {

    /** NV21 of a 640x480 camera frame showing the picture in grey */
    static byte[] nv21(Bitmap picture) {
        // Only the 640x480 luma plane is drawn; every byte starts at 128, so the chroma plane
        // stays neutral grey.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The picture is centred, so a 300x300 code starts at x 170 and y 90.
                int px = x - (640 - picture.getWidth()) / 2;
                int py = y - (480 - picture.getHeight()) / 2;
                boolean inside = px >= 0 && py >= 0 && px < picture.getWidth() && py < picture.getHeight();
                // Pixels outside the picture, or with a blue channel above 128, become 235 (white)
                // and all others 16 (black). The code is therefore pure two-level luma on a white
                // border.
                frame[y * 640 + x] = (byte) (!inside || (picture.getPixel(px, py) & 0xff) > 128 ? 235 : 16);
            }
        }
        return frame;
    }

    /**
     * Fires surfaceCreated on the preview's callbacks, after which the activity's camera field is
     * read and fed one frame of the generated code.
     */
    private static void scanFrame(CustomCaptureActivity capture, String text) throws Exception {
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = openedCamera(capture);
        ShadowCamera shadow = Shadow.extract(camera);
        shadow.invokePreviewCallback(nv21(PLCodeManager.createQRCode(text, 300)));
    }

    private static Camera openedCamera(Activity capture) throws Exception {
        // camera is a private field of CaptureActivity, so it is read by reflection on that class.
        java.lang.reflect.Field field = com.google.zxing.activity.CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(capture);
    }

    @Test
    public void scanQRcodeAnswersTheDecodedText() throws Exception {
        Host host = Host.startWithoutPermissions();
        // Without the camera permission, scanQRcode first asks for it under 1020; granting it and
        // replaying that result starts the scanner for request 12.
        host.page.exec("PhotoUpLoadUtil", "scanQRcode", "[\"onScan\"]");
        assertEquals(1020, shadowOf(host.main).getLastRequestedPermission().requestCode);
        shadowOf(host.main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.main.onRequestPermissionsResult(1020, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(host.main).getNextStartedActivityForResult();
        assertEquals(12, scan.requestCode);
        CustomCaptureActivity capture = Robolectric.buildActivity(CustomCaptureActivity.class, scan.intent).setup().get();
        // The text includes non-ASCII characters, which must survive encoding and decoding intact.
        scanFrame(capture, "https://example.org/订单/42");
        // One decoded frame finishes the scanner. Its result is replayed into MainActivity, which
        // calls onScan with the text under msg.
        assertTrue(capture.isFinishing());
        shadowOf(host.main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("https://example.org/订单/42", host.awaitCall("onScan").getString("msg"));
    }

    @Test
    public void openRobotAnswersThePageOnce() throws Exception {
        Host host = Host.start();
        // The arguments are the URL to load and the callback name.
        host.page.exec("PhotoUpLoadUtil", "openRobot", "[\"https://robot.example.org/chat\",\"onRobot\"]");
        LoadThirdPartyActivity robot = Host.next(host.main, LoadThirdPartyActivity.class);
        WebView web = robot.findViewById(R.id.web_third_part);
        assertEquals("https://robot.example.org/chat", shadowOf(web).getLastLoadedUrl());
        // The page's JavaScript interface named call is taken from the shadow, and its finishPage
        // is invoked as the page would invoke it.
        Object call = shadowOf(web).getJavascriptInterface("call");
        Method finishPage = call.getClass().getMethod("finishPage", String.class);
        finishPage.invoke(call, "{\"action\":\"thirdparty_ok\"}");
        assertTrue(robot.isFinishing());
        // The action value reaches onRobot as a quoted string.
        assertEquals("javascript:onRobot(\"thirdparty_ok\")", host.page.lastLoadedUrl());

        // a main screen started later does not get it again
        new PageBridge(Robolectric.buildActivity(MainActivity.class).setup().get());

        // A later third-party page that reports the error action must leave the main page's last
        // URL unchanged.
        LoadThirdPartyActivity error = Robolectric.buildActivity(LoadThirdPartyActivity.class,
                new Intent().putExtra("RobotURL", "https://robot.example.org/error")).setup().get();
        Object errorCall = shadowOf((WebView) error.findViewById(R.id.web_third_part)).getJavascriptInterface("call");
        errorCall.getClass().getMethod("finishPage", String.class).invoke(errorCall, "{\"action\":\"thirdparty_errorpage_ok\"}");
        assertTrue(error.isFinishing());
        assertEquals("javascript:onRobot(\"thirdparty_ok\")", host.page.lastLoadedUrl());
    }

    @Test
    public void openH5FollowsThePageAndAnswersItsFunction() throws Exception {
        Host host = Host.start();
        host.page.exec("PhotoUpLoadUtil", "openH5", "[\"https://face.example.org/verify\",\"onFace\"]");
        TXFaceActivity face = Host.next(host.main, TXFaceActivity.class);
        WebView web = face.findViewById(R.id.web_face);
        assertEquals("https://face.example.org/verify", shadowOf(web).getLastLoadedUrl());
        // The title the chrome client receives becomes the header text.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "人脸核身");
        assertEquals("人脸核身", ((TextView) face.findViewById(R.id.tv_face)).getText().toString());
        // With history available, the return button goes back in the WebView instead of closing
        // the page.
        shadowOf(web).setCanGoBack(true);
        face.findViewById(R.id.face_return).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(face.isFinishing());

        Object call = shadowOf(web).getJavascriptInterface("AndroidCall");
        // The result is passed into a JavaScript string literal with its inner quotes escaped;
        // idle() runs the posted call before the URL is read.
        call.getClass().getMethod("finishPage", String.class).invoke(call, "结果 \"通过\"");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onFace(\"结果 \\\"通过\\\"\")", host.page.lastLoadedUrl());
        assertTrue(face.isFinishing());
    }

    @Test
    public void weChatEntryClosesAndMissingWeChatIsTold() throws Exception {
        // The entry activity finishes during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        Host host = Host.start();
        // With the required app not installed, the call only shows a toast.
        host.page.exec("PhotoUpLoadUtil", "gotoSecretary", "[\"gh_0123456789ab\"]");
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }
}
