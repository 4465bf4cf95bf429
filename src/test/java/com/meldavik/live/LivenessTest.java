/*
 * Drives the liveness screens end to end under Robolectric. A simulated face is rendered into NV21
 * preview frames and pushed through the shadow camera's preview callback, then the screen's result
 * code and saved image are checked. open() registers the two cameras, builds the activity and
 * fires the surface callbacks. look() then feeds frames and advances the main looper until the
 * screen finishes or its time limit passes, with act() reading the hint each tick and changing the
 * Face as an obliging user would. failure() replays a result into MainActivity to read the toast
 * it shows for each error code.
 */
package com.meldavik.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.velsaza.nydzy_m.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

/** The face liveness check, from attFaceRec to what the page gets, with a user in front of the camera. */
@RunWith(RobolectricTestRunner.class)
public class LivenessTest {

    /** what the camera sees: a face drawn in colours, changed by the user's actions */
    static class Face {
        /**
         * These fields are changed between frames by act() or by the tests, and frame() reads them
         * afresh on every call, so a change shows up in the next frame.
         */
        boolean present = true;
        /**
         * When true, the face is painted light grey and the nose square is left out. The tests
         * below use this as a picture that the portrait screen rejects and the landscape screen
         * accepts.
         */
        boolean grey;
        /**
         * Eye and mouth rectangles are centred on rows 260 and 400, so a height change grows them
         * equally up and down. act() sets 2 here for a closed eye and 10 for an open one.
         */
        int eyeHeight = 10;
        int mouthHeight = 4;
        /**
         * Offsets of the nose square from its resting place at (234, 314); act() sets them to plus
         * or minus 30 for a head shake (x) or a nod (y).
         */
        int noseDx;
        int noseDy;
        /** walks away when asked for an action, after the first capture */
        boolean leavesWhenAsked;

        /** the portrait picture (480x640) as the front camera's 640x480 NV21 frame */
        byte[] frame() {
            // Portrait image 480 wide and 640 tall, one 0xRRGGBB int per pixel in row-major order
            // (index y*480+x), with a mid-grey background.
            int[] rgb = new int[480 * 640];
            java.util.Arrays.fill(rgb, 0x646464);
            if (present) {
                // The face rectangle is 240x320 at (120,160), so it spans x 120..359 and y
                // 160..479 and is centred on x 240.
                fill(rgb, 120, 160, 240, 320, grey ? 0xd2d2d2 : 0xe6b496);
                // Eyes sit at x 182 and 282, each 16 wide. For example, eyeHeight 10 covers rows
                // 255..264, while eyeHeight 2 covers only rows 259..260.
                fill(rgb, 182, 260 - eyeHeight / 2, 16, eyeHeight, 0);
                fill(rgb, 282, 260 - eyeHeight / 2, 16, eyeHeight, 0);
                // The mouth is 60 wide at x 210; an open mouth of height 24 spans rows 388..411.
                fill(rgb, 210, 400 - mouthHeight / 2, 60, mouthHeight, 0);
                if (!grey) {
                    // The nose is a 12x12 red square; with noseDx -30 it covers x 204..215, still
                    // inside the face.
                    fill(rgb, 234 + noseDx, 314 + noseDy, 12, 12, 0xdc1e3c);
                }
            }
            // NV21 layout: a 640x480 Y plane (307200 bytes) followed by 320x240 interleaved V,U
            // pairs, so 460800 bytes in all.
            byte[] nv21 = new byte[640 * 480 * 3 / 2];
            for (int y = 0; y < 480; y++) {
                for (int x = 0; x < 640; x++) {
                    // the front camera's frame is turned a quarter against the portrait
                    int c = rgb[(639 - x) * 480 + y];
                    int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
                    // Limited-range BT.601 luma in integer arithmetic. For example, the background
                    // (r=g=b=100) gives ((220*100+128)>>8)+16 = 86+16 = 102.
                    nv21[y * 640 + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    // Chroma is subsampled 2x2, taking its colour from the top-left pixel of each
                    // block.
                    if ((x & 1) == 0 && (y & 1) == 0) {
                        // Chroma row y/2 is 640 bytes, or 320 pairs. An even x lands on a pair's
                        // first byte, so V goes at o and U at o+1, the order NV21 uses.
                        int o = 640 * 480 + (y / 2) * 640 + x;
                        // Both coefficient sets sum to zero (112-94-18 and -38-74+112), so any
                        // grey pixel gets exactly 128. The grey face and the background therefore
                        // carry no colour.
                        nv21[o] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                        nv21[o + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    }
                }
            }
            return nv21;
        }

        /**
         * Paints a w by h rectangle with its top-left corner at (x0,y0) into the 480-wide buffer.
         * There is no bounds check, so callers keep rectangles inside 480x640.
         */
        private static void fill(int[] rgb, int x0, int y0, int w, int h, int color) {
            for (int y = y0; y < y0 + h; y++) {
                for (int x = x0; x < x0 + w; x++) {
                    rgb[y * 480 + x] = color;
                }
            }
        }
    }

    /** the device's two cameras (Robolectric keeps each display orientation set on them, so they are set anew) */
    @Before
    public void cameras() {
        // Clearing first leaves only these two entries, so calling this again, as open() and the
        // retest test do, puts fresh objects in place of the old ones.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** the screen shown, its surface ready and the camera running */
    <T extends BaseLiveActivity> T open(Class<T> type, Intent intent) {
        // Registered again for every screen, because a screen opened earlier in the same test may
        // have left its display orientation on the shared camera entries.
        cameras();
        // setup() takes the activity through create, start and resume; surfaceReady then supplies
        // the surface callback that Robolectric would otherwise never send.
        return surfaceReady(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** the preview's surface is created, as the window system does */
    static <T extends BaseLiveActivity> T surfaceReady(T live) {
        SurfaceView preview = live.findViewById(R.id.cameraPreview);
        // Each SurfaceHolder callback registered on the fake holder receives surfaceCreated with
        // the view's holder.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return live;
    }

    /** shows the camera frames of the user, who reacts to the hint on screen, until the screen closes */
    static void look(BaseLiveActivity live, Face face, boolean followHints, long seconds) throws Exception {
        // getCamera is private on CameraManager, so it is reached by reflection. The camera it
        // returns is re-read every tick because it is null until one opens and can change after a
        // retest.
        Method getCamera = CameraManager.class.getDeclaredMethod("getCamera");
        getCamera.setAccessible(true);
        // seconds is only a ceiling; the loop normally stops earlier, when the activity starts
        // finishing.
        long end = System.currentTimeMillis() + seconds * 1000;
        // tick counts iterations and drives the phase in act().
        for (int tick = 0; !live.isFinishing() && System.currentTimeMillis() < end; tick++) {
            if (followHints) {
                act(live, face, tick);
            }
            // Null while no camera is open, as in the retest test before the cameras are
            // registered; those ticks only let time pass.
            Camera camera = (Camera) getCamera.invoke(((CameraSurfaceView) live.findViewById(R.id.cameraPreview)).getCameraManager());
            if (camera != null) {
                ShadowCamera shadow = Shadow.extract(camera);
                shadow.invokePreviewCallback(face.frame());
            }
            // A real sleep plus 10 ms of looper time keeps the wall clock and the main looper's
            // clock roughly in step, so delays scheduled on either one elapse.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A final 600 ms of looper time lets messages posted around the finish run before the
        // caller reads the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Acts as a cooperating user: reads the current hint text and sets up the face for this tick.
     */
    private static void act(BaseLiveActivity live, Face face, int tick) {
        String hint = ((TextView) live.findViewById(R.id.hintTv)).getText().toString();
        // phase flips every 3 ticks: ticks 0-2 are true, 3-5 false, 6-8 true. A blink or open
        // mouth shows only in the false half, while a shake or nod swings between -30 and +30.
        boolean phase = tick / 3 % 2 == 0;
        // Any hint other than the four action tips resets the face to neutral: eyes 10, mouth 4,
        // nose centred.
        face.eyeHeight = hint.equals(live.getString(R.string.tips_blink)) && !phase ? 2 : 10;
        face.mouthHeight = hint.equals(live.getString(R.string.tips_open_mouth)) && !phase ? 24 : 4;
        face.noseDx = hint.equals(live.getString(R.string.tips_shake_head)) ? (phase ? -30 : 30) : 0;
        face.noseDy = hint.equals(live.getString(R.string.tips_nod)) ? (phase ? -30 : 30) : 0;
        // A departing face vanishes on the first tick that any feature leaves neutral. It never
        // comes back, since nothing sets present to true again.
        if (face.leavesWhenAsked && (face.eyeHeight != 10 || face.mouthHeight != 4 || face.noseDx != 0 || face.noseDy != 0)) {
            face.present = false;
        }
    }

    @Test
    public void attFaceRecHandsThePageTheCapturedFace() throws Exception {
        Host host = Host.start();
        // The page calls the plugin with the callback name onLive, which should start the liveness
        // screen for a result.
        host.page.exec("PhotoUpLoadUtil", "attFaceRec", "[\"onLive\"]");
        ShadowActivity.IntentForResult started = shadowOf(host.main).getNextStartedActivityForResult();
        // Request code 11 is also what failure() reuses when it replays results into MainActivity.
        assertEquals(11, started.requestCode);
        // The extra carries MainActivity's static editParams, the same value MainActivityTest
        // checks is stored at start.
        assertEquals(com.velsaza.nydzy_m.MainActivity.editParams, started.intent.getStringExtra(BaseLiveActivity.EXTRA_PARAM));

        // The screen is built from the started intent itself, so it sees exactly what the plugin
        // passed.
        MeldaVikLiveActivity live = open(MeldaVikLiveActivity.class, started.intent);
        // A face that follows every hint, for at most 90 seconds.
        look(live, new Face(), true, 90);
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        Intent result = shadowOf(live).getResultIntent();
        byte[] jpeg = Files.readAllBytes(new File(result.getStringExtra(BaseLiveActivity.RESULT_LIVE_IMAGE_PATH)).toPath());
        // The saved file must begin with the JPEG start-of-image marker FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // The result is handed back to MainActivity under the same intent, which should lead to a
        // call of the page's onLive.
        shadowOf(host.main).receiveResult(started.intent, Activity.RESULT_OK, result);
        JSONObject answer = host.awaitCall("onLive");
        // The page gets the file's bytes Base64-encoded under the key file, identical to what was
        // written to disk.
        assertArrayEquals(jpeg, Base64.decode(answer.getString("file"), Base64.DEFAULT));
    }

    /**
     * A short timeOut, so that the still user below reaches the time limit within the 40-second
     * loop.
     */
    private static final String SHORT_TIMEOUT = "<param><timeOut>2</timeOut><actionList>1</actionList><actionOrder></actionOrder></param>";

    /** the screen's error code, and the toast MainActivity makes of it */
    private static String failure(Host host, BaseLiveActivity live, int code) {
        assertEquals(code, shadowOf(live).getResultCode());
        // A fresh request with code 11 gives MainActivity an outstanding request, because
        // receiveResult matches the replayed result against an intent that was started for a
        // result.
        Intent request = new Intent(host.main, MeldaVikLiveActivity.class);
        host.main.startActivityForResult(request, 11);
        shadowOf(host.main).receiveResult(request, code, shadowOf(live).getResultIntent());
        // The newest toast is the text MainActivity shows for the code.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void failuresEndTheScreenWithTheirCodes() throws Exception {
        Host host = Host.start();
        Intent params = new Intent().putExtra(BaseLiveActivity.EXTRA_PARAM, com.velsaza.nydzy_m.util.PhotoUpLoadUtil.DEFAULT_EDITPARAMS);

        // Each case builds its own screen. Pressing the close icon cancels at once with 1009.
        MeldaVikLiveActivity closed = open(MeldaVikLiveActivity.class, params);
        closed.findViewById(R.id.closeIcon).performClick();
        assertEquals("取消", failure(host, closed, 1009));

        // The grey face is seen but fails the spoof check: 1004.
        Face spoof = new Face();
        spoof.grey = true;
        MeldaVikLiveActivity hacked = open(MeldaVikLiveActivity.class, params);
        look(hacked, spoof, false, 40);
        assertEquals("活体检测失败", failure(host, hacked, 1004));

        // A face that is present but never acts, under SHORT_TIMEOUT: 1002.
        MeldaVikLiveActivity still = open(MeldaVikLiveActivity.class, new Intent().putExtra(BaseLiveActivity.EXTRA_PARAM, SHORT_TIMEOUT));
        look(still, new Face(), false, 40);
        assertEquals("超时，未配合动作", failure(host, still, 1002));

        // act() removes the face as soon as an action hint appears: 1003.
        Face leaving = new Face();
        leaving.leavesWhenAsked = true;
        MeldaVikLiveActivity lost = open(MeldaVikLiveActivity.class, params);
        look(lost, leaving, true, 40);
        assertEquals("人脸丢失，请重试", failure(host, lost, 1003));

        // No face ever appears; a 30-second loop is enough for 1001.
        Face nobody = new Face();
        nobody.present = false;
        MeldaVikLiveActivity empty = open(MeldaVikLiveActivity.class, params);
        look(empty, nobody, false, 30);
        assertEquals("超时，未检测到人脸", failure(host, empty, 1001));
    }

    @Test
    public void refusedCameraEndsWith1010() throws Exception {
        // Started without grants, the screen gets the denial directly through
        // onRequestPermissionsResult and must end with 1010.
        Host host = Host.startWithoutPermissions();
        MeldaVikLiveActivity live = Robolectric.buildActivity(MeldaVikLiveActivity.class, new Intent()).setup().get();
        live.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("没有授予权限", failure(host, live, 1010));
    }

    @Test
    public void voiceSwitchAndRetestAfterACameraError() throws Exception {
        Host.start();
        MeldaVikLiveActivity live = Robolectric.buildActivity(MeldaVikLiveActivity.class, new Intent()).setup().get();
        // The cameras are cleared after setup but before the surface appears, so the camera fails
        // to open once the surface exists.
        ShadowCamera.clearCameraInfo();
        surfaceReady(live);
        android.widget.ImageView voice = live.findViewById(R.id.voiceIcon);
        // getCreatedFromResId shows which drawable resource the icon holds; one click switches it
        // from open to close and clears isVoiceOn.
        assertEquals(R.drawable.ic_volume_open, shadowOf(voice.getDrawable()).getCreatedFromResId());
        voice.performClick();
        assertEquals(R.drawable.ic_volume_close, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertTrue(!live.isVoiceOn);

        // no camera could be opened: the screen stays, and retest tries again
        assertTrue(!live.isFinishing());
        // The cameras are registered before the retest, so the second attempt can open one and the
        // run ends with RESULT_OK.
        cameras();
        live.findViewById(R.id.reTestBtn).performClick();
        look(live, new Face(), true, 90);
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
    }

    @Test
    public void squareAndLandscapeScreensGiveTheSameResult() throws Exception {
        Host.start();
        Intent params = new Intent().putExtra(BaseLiveActivity.EXTRA_PARAM, com.velsaza.nydzy_m.util.PhotoUpLoadUtil.DEFAULT_EDITPARAMS);
        // The square screen with the default parameters must save a non-empty image inside the
        // RESULT_PATH directory.
        MeldaVikLiveActivity2 square = open(MeldaVikLiveActivity2.class, params);
        look(square, new Face(), true, 90);
        assertEquals(Activity.RESULT_OK, shadowOf(square).getResultCode());
        String image = shadowOf(square).getResultIntent().getStringExtra(BaseLiveActivity.RESULT_LIVE_IMAGE_PATH);
        assertTrue(image.startsWith(shadowOf(square).getResultIntent().getStringExtra(BaseLiveActivity.RESULT_PATH)));
        assertTrue(new File(image).length() > 0);

        // anti-spoof is off on the landscape screen: a picture of a face passes
        Face picture = new Face();
        picture.grey = true;
        // Landscape screen with an action list of 2; the face still follows hints and the grey
        // picture is accepted.
        MeldaVikLiveLandActivity land = open(MeldaVikLiveLandActivity.class, new Intent().putExtra(BaseLiveActivity.EXTRA_PARAM,
                "<param><actionList>2</actionList></param>"));
        look(land, picture, true, 90);
        assertEquals(Activity.RESULT_OK, shadowOf(land).getResultCode());
        assertTrue(new File(shadowOf(land).getResultIntent().getStringExtra(BaseLiveActivity.RESULT_LIVE_IMAGE_PATH)).isFile());
    }
}
