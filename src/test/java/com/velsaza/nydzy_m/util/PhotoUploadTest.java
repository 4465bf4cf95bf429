/*
 * Tests PhotoUpLoadUtil's single-item actions, from the plugin call through to the page's
 * callback, using the Host harness of page bridge, main activity and local BackendServer. In most
 * tests a popup row or the action itself starts a capture screen; the test writes image or video
 * bytes to the EXTRA_OUTPUT URI, delivers the activity result, then waits with Host.awaitCall for
 * the callback's JSON. The backend keeps uploaded bytes by id, so tests can check the stored
 * format and size. Other tests cover the saved-file retry, PDF sharing, FileDownloadTask and small
 * actions that read and write preferences.
 */
package com.velsaza.nydzy_m.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.os.Handler;
import android.os.Looper;

import backend.BackendServer;

import com.velsaza.nydzy_m.caera.CACaeraActivity;
import com.velsaza.nydzy_m.caera.CaeraCaActivity;
import com.velsaza.nydzy_m.caera.VideoActivity;
import com.velsaza.nydzy_m.caera.cacaera.CameraActivity;
import com.velsaza.nydzy_m.caera.cacaera.CameraIntentKey;

import org.apache.cordova.PageBridge;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import com.velsaza.nydzy_m.Host;
import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.caera.CaeraActivity;
import com.velsaza.nydzy_m.constants.MyConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/** PhotoUpLoadUtil's photo actions, from the plugin call to what the page gets. */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    /** the popup's camera button, then the camera's picture (turned by EXIF) */
    private static CaeraActivity takePicture(Host host, int button) throws Exception {
        // The popup is the one the preceding exec call opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        CaeraActivity caera = Host.next(host.main, CaeraActivity.class);
        ShadowActivity.IntentForResult capture = shadowOf(caera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 400 by 300 JPEG to the URI the capture request asked for.
        try (OutputStream out = caera.getContentResolver().openOutputStream(output)) {
            out.write(Host.jpeg(400, 300, Color.rgb(200, 120, 40)));
        }
        // The output URI's last segment names the file inside saveDir, which is where the EXIF tag
        // is written.
        File shot = new File(MyConstant.saveDir, output.getLastPathSegment());
        ExifInterface exif = new ExifInterface(shot.getPath());
        // Marks the picture as rotated 90 degrees; the result is delivered only after the tag is
        // saved, so the plugin sees it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(caera).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        return caera;
    }

    @Test
    public void uploadPhotoSendsTheTurnedWebpAndAnswersThePage() throws Exception {
        Host host = Host.start();
        host.page.exec("PhotoUpLoadUtil", "uploadPhoto", "[\"DOC-1\",\"APP-1\",\"onPhoto\"]");
        takePicture(host, R.id.item_popupwindows_camera);

        JSONObject answer = host.awaitCall("onPhoto");
        assertEquals("true", answer.getString("flag"));
        byte[] stored = host.backend.file(answer.getString("fileId"));
        assertNotNull(stored);
        // Bytes 0 to 3 reading RIFF and bytes 8 to 11 reading WEBP mark a WebP file.
        assertEquals("RIFF", new String(stored, 0, 4, "ASCII"));
        assertEquals("WEBP", new String(stored, 8, 4, "ASCII"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(stored, 0, stored.length, size);
        // The 400 by 300 picture turned by 90 degrees is stored as 300 by 400, so its height is
        // larger.
        assertTrue(size.outHeight > size.outWidth);
        assertEquals("/files/" + answer.getString("fileId"), answer.getString("filePath"));
        assertTrue(answer.getString("base64Img").length() > 100);
    }

    @Test
    public void takephotosFromTheAlbumGoesToTheCardPictureAddress() throws Exception {
        Host host = Host.start();
        // The arguments are the picture type, the employee number and the callback name.
        host.page.exec("PhotoUpLoadUtil", "takephotos", "[\"idcard\",\"E1001\",\"onCard\"]");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        CaeraActivity caera = Host.next(host.main, CaeraActivity.class);
        ShadowActivity.IntentForResult pick = shadowOf(caera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(caera.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), Host.jpeg(320, 240, Color.rgb(30, 160, 90)));
        // The album pick returns a file URI as the result data.
        shadowOf(caera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        JSONObject answer = host.awaitCall("onCard");
        assertEquals("true", answer.getString("flag"));
        // This action answers with an empty fileId; the stored id is taken from the end of
        // filePath.
        assertEquals("", answer.getString("fileId"));
        String fileId = answer.getString("filePath").substring("/files/".length());
        byte[] stored = host.backend.file(fileId);
        // The picture keeps its 320-pixel width, with no scaling.
        assertEquals(320, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        assertEquals("E1001", host.backend.calls.get(host.backend.calls.size() - 1).fields.get("emp_no"));
    }

    @Test
    public void failedUploadIsRetriedFromItsSavedFile() throws Exception {
        Host host = Host.start();
        // Empty document and application ids make the upload fail with flag "false".
        host.page.exec("PhotoUpLoadUtil", "uploadPhoto", "[\"\",\"\",\"onPhoto\"]");
        takePicture(host, R.id.item_popupwindows_camera);
        assertEquals("false", host.awaitCall("onPhoto").getString("flag"));
        // The failed upload leaves its image name and action type in preferences for a later
        // retry.
        String imageName = PreferenceUtils.getString(host.main, "imageName");
        assertEquals("uploadPhoto", PreferenceUtils.getString(host.main, "type"));

        // uploadImageFile resends the saved imageName.webp from saveDir without taking a new
        // picture.
        host.page.exec("PhotoUpLoadUtil", "uploadImageFile", "[\"DOC-2\",\"APP-2\",\"onRetry\"]");
        JSONObject retried = host.awaitCall("onRetry");
        assertEquals("true", retried.getString("flag"));
        assertTrue(retried.getString("fileId").endsWith(imageName + ".webp"));

        new File(MyConstant.saveDir, imageName + ".webp").delete();
        // With the saved file deleted, uploadImagePic shows a toast instead of uploading.
        host.page.exec("PhotoUpLoadUtil", "uploadImagePic", "[\"DOC-2\",\"APP-2\",\"onRetry\"]");
        assertEquals("文件不存在请重新上传", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Nine arguments; the seventh is empty and the eighth, 1_19050, is sent as the image's
     * file_type.
     */
    private static final String CA_ARGS = "[\"DOC-3\",\"APP-3\",\"SER-3\",\"E1003\",\"web\",\"C01\",\"\",\"1_19050\",\"onCa\"]";

    @Test
    public void caphotoUploadsTheRearCameraPictureForOcr() throws Exception {
        Host host = Host.start();
        host.page.exec("PhotoUpLoadUtil", "caphoto", CA_ARGS);
        CaeraCaActivity ca = Host.next(host.main, CaeraCaActivity.class);
        ShadowActivity.IntentForResult camera = shadowOf(ca).getNextStartedActivityForResult();
        // The rear-camera request uses request code 100 and does not default to the front camera.
        assertEquals(100, camera.requestCode);
        assertFalse(camera.intent.getBooleanExtra(CameraIntentKey.DEFAULT_TO_FRONT_FACING, true));
        // The capture screen, built from the request, starts the system capture itself; its result
        // intent is then passed back to the screen that asked.
        CameraActivity capture = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        ShadowActivity.IntentForResult shot = shadowOf(capture).getNextStartedActivityForResult();
        try (OutputStream out = capture.getContentResolver().openOutputStream(
                (Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Host.jpeg(300, 400, Color.rgb(90, 90, 200)));
        }
        shadowOf(capture).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(ca).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        JSONObject answer = host.awaitCall("onCa");
        assertEquals("true", answer.getString("status"));
        assertTrue(answer.getString("base64").length() > 100);
        BackendServer.Call upload = host.backend.calls.get(host.backend.calls.size() - 1);
        // This picture goes to the OCR upload path, with serialNumber and file_type taken from the
        // arguments.
        assertEquals("/ocr/upload", upload.path);
        assertEquals("SER-3", upload.fields.get("serialNumber"));
        assertEquals("1_19050", new JSONArray(upload.fields.get("imageMes")).getJSONObject(0).getString("file_type"));

        // the front-camera screen, started with the same arguments, uploads the same way
        CACaeraActivity front = Robolectric.buildActivity(CACaeraActivity.class,
                new Intent().putExtra("caphotoArgs", CA_ARGS.replace("\"\",\"1_19050\"", "\"投保人\",\"\""))).setup().get();
        ShadowActivity.IntentForResult selfie = shadowOf(front).getNextStartedActivityForResult();
        // CAMERA_FACING 1 asks for the front camera.
        assertEquals(1, selfie.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        try (OutputStream out = front.getContentResolver().openOutputStream(
                (Uri) selfie.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Host.jpeg(300, 400, Color.rgb(200, 150, 120)));
        }
        shadowOf(front).receiveResult(selfie.intent, Activity.RESULT_OK, new Intent());
        // This screen answers the page through loadUrl with onCa(1).
        Host.await(() -> "javascript:onCa(1)".equals(host.page.lastLoadedUrl()));
        upload = host.backend.calls.get(host.backend.calls.size() - 1);
        // The upload still carries file_type 1_19050 even though the eighth argument was empty.
        assertEquals("1_19050", new JSONArray(upload.fields.get("imageMes")).getJSONObject(0).getString("file_type"));

        host.page.exec("PhotoUpLoadUtil", "caphoto", CA_ARGS);
        CaeraCaActivity cancelled = Host.next(host.main, CaeraCaActivity.class);
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // A cancelled capture answers the page with onCa(4).
        Host.await(() -> "javascript:onCa(4)".equals(host.page.lastLoadedUrl()));
    }

    @Test
    public void getVideoSendsTheClipAndHandsThePageTheReply() throws Exception {
        Host host = Host.start();
        // The arguments are a token, the employee number and the callback name.
        host.page.exec("PhotoUpLoadUtil", "getVideo", "[\"TOKEN-9\",\"E1009\",\"onVideo\"]");
        VideoActivity video = Host.next(host.main, VideoActivity.class);
        ShadowActivity.IntentForResult record = shadowOf(video).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        Uri clip = record.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] recorded = "recorded clip bytes".getBytes("UTF-8");
        try (OutputStream out = video.getContentResolver().openOutputStream(clip)) {
            out.write(recorded);
        }
        shadowOf(video).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(clip));

        JSONObject reply = host.awaitCall("onVideo");
        assertEquals("0", reply.getString("code"));
        // The backend stores the recorded bytes unchanged.
        assertArrayEquals(recorded, host.backend.file(reply.getString("fileId")));
        BackendServer.Call call = host.backend.calls.get(host.backend.calls.size() - 1);
        assertEquals("30007", call.fields.get("transCode"));
        // The request body JSON carries the first argument as randomNumToken.
        assertEquals("TOKEN-9", new JSONObject(call.fields.get("requestBodyJson")).getString("randomNumToken"));
    }

    @Test
    public void sendMailDownloadsThePdfOnceAndSharesIt() throws Exception {
        Host host = Host.start();
        host.backend.putFile("plan-7.pdf", "%PDF-1.4 plan".getBytes("UTF-8"));
        host.page.exec("PhotoUpLoadUtil", "sendMail", "[\"docs/plan-7.pdf\"]");
        // The first call downloads the PDF before sharing, so the test waits for the chooser to
        // start.
        Host.await(() -> shadowOf(host.main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(host.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        // The download is saved in saveDir under the last segment of the given path.
        assertArrayEquals("%PDF-1.4 plan".getBytes("UTF-8"),
                Files.readAllBytes(new File(MyConstant.saveDir, "plan-7.pdf").toPath()));

        // With the file already saved, the share starts at once, as a direct ACTION_SEND without a
        // chooser.
        host.page.exec("PhotoUpLoadUtil", "sendMail", "[\"docs/plan-7.pdf\"]");
        Intent again = shadowOf(host.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, again.getAction());
        assertNotNull(again.getParcelableExtra(Intent.EXTRA_STREAM));

        host.page.exec("PhotoUpLoadUtil", "sendMail", "[\"docs/missing.pdf\"]");
        // A path the backend does not have ends in a network-failure toast.
        Host.await(() -> "网络连接失败，请检查过网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eupFileDownloadsWithItsDialogThenSends99() throws Exception {
        Host host = Host.start();
        host.backend.putFile("rules.txt", "rules".getBytes("UTF-8"));
        File target = new File(host.main.getCacheDir(), "rules.txt");
        List<Integer> messages = new ArrayList<>();
        // Records the what code of every message the task sends to this handler.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
        new FileDownloadTask(handler, "http://127.0.0.1:18089/files/get?fileId=rules.txt", target.getPath(), "txt",
                host.main, "正在下载...").execute();
        // The progress dialog is already showing as soon as execute returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Code 99 is sent once the download has finished, and the file then holds the served
        // bytes.
        Host.await(() -> messages.contains(99));
        assertArrayEquals("rules".getBytes("UTF-8"), Files.readAllBytes(target.toPath()));
        Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void smallActionsAnswerThePage() throws Exception {
        Host host = Host.start();
        host.page.exec("PhotoUpLoadUtil", "getUUID", "[\"onUuid\"]");
        JSONObject uuid = host.awaitCall("onUuid");
        // getUUID answers with the device id under both uuid and IMEI.
        assertEquals(CheckApp.getDeviceId(host.main), uuid.getString("uuid"));
        assertEquals(uuid.getString("uuid"), uuid.getString("IMEI"));

        PreferenceUtils.putString(host.main, "locationInfo", "{\"city\":\"北京市\",\"latitude\":39.9}");
        // getLocation answers directly with the JSON stored under locationInfo.
        PageBridge.Message location = host.page.exec("PhotoUpLoadUtil", "getLocation", "[]").get(0);
        assertEquals("北京市", new JSONObject(location.payload).getString("city"));

        PreferenceUtils.putString(host.main, "localResources", "[\"patch-1\"]");
        // version_no is the app version, and patch_memo is the array stored under localResources.
        JSONObject version = new JSONObject(host.page.exec("PhotoUpLoadUtil", "getVerName", "[]").get(0).payload);
        assertEquals("1.0", version.getString("version_no"));
        assertEquals("patch-1", version.getJSONArray("patch_memo").getString(0));

        host.page.exec("PhotoUpLoadUtil", "remPassword", "[\"E1010\",\"secret\"]");
        // callbackPassword returns the employee number and password saved by remPassword.
        JSONObject saved = new JSONObject(host.page.exec("PhotoUpLoadUtil", "callbackPassword", "[]").get(0).payload);
        assertEquals("E1010", saved.getString("empNo"));
        assertEquals("secret", saved.getString("password"));

        host.page.exec("PhotoUpLoadUtil", "openBrowser", "[\"https://example.org/help\"]");
        // openBrowser starts an ACTION_VIEW intent for the given address.
        Intent browse = shadowOf(host.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.org/help", browse.getDataString());
    }
}
