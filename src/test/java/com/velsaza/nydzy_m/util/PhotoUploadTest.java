package com.velsaza.nydzy_m.util;

import static org.junit.Assert.assertEquals;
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
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        CaeraActivity caera = Host.next(host.main, CaeraActivity.class);
        ShadowActivity.IntentForResult capture = shadowOf(caera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = caera.getContentResolver().openOutputStream(output)) {
            out.write(Host.jpeg(400, 300, Color.rgb(200, 120, 40)));
        }
        File shot = new File(MyConstant.saveDir, output.getLastPathSegment());
        ExifInterface exif = new ExifInterface(shot.getPath());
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
        assertEquals("RIFF", new String(stored, 0, 4, "ASCII"));
        assertEquals("WEBP", new String(stored, 8, 4, "ASCII"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(stored, 0, stored.length, size);
        assertTrue(size.outHeight > size.outWidth);
        assertEquals("/files/" + answer.getString("fileId"), answer.getString("filePath"));
        assertTrue(answer.getString("base64Img").length() > 100);
    }

    @Test
    public void takephotosFromTheAlbumGoesToTheCardPictureAddress() throws Exception {
        Host host = Host.start();
        host.page.exec("PhotoUpLoadUtil", "takephotos", "[\"idcard\",\"E1001\",\"onCard\"]");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        CaeraActivity caera = Host.next(host.main, CaeraActivity.class);
        ShadowActivity.IntentForResult pick = shadowOf(caera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(caera.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), Host.jpeg(320, 240, Color.rgb(30, 160, 90)));
        shadowOf(caera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        JSONObject answer = host.awaitCall("onCard");
        assertEquals("true", answer.getString("flag"));
        assertEquals("", answer.getString("fileId"));
        String fileId = answer.getString("filePath").substring("/files/".length());
        byte[] stored = host.backend.file(fileId);
        assertEquals(320, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        assertEquals("E1001", host.backend.calls.get(host.backend.calls.size() - 1).fields.get("emp_no"));
    }

    @Test
    public void failedUploadIsRetriedFromItsSavedFile() throws Exception {
        Host host = Host.start();
        host.page.exec("PhotoUpLoadUtil", "uploadPhoto", "[\"\",\"\",\"onPhoto\"]");
        takePicture(host, R.id.item_popupwindows_camera);
        assertEquals("false", host.awaitCall("onPhoto").getString("flag"));
        String imageName = PreferenceUtils.getString(host.main, "imageName");
        assertEquals("uploadPhoto", PreferenceUtils.getString(host.main, "type"));

        host.page.exec("PhotoUpLoadUtil", "uploadImageFile", "[\"DOC-2\",\"APP-2\",\"onRetry\"]");
        JSONObject retried = host.awaitCall("onRetry");
        assertEquals("true", retried.getString("flag"));
        assertTrue(retried.getString("fileId").endsWith(imageName + ".webp"));

        new File(MyConstant.saveDir, imageName + ".webp").delete();
        host.page.exec("PhotoUpLoadUtil", "uploadImagePic", "[\"DOC-2\",\"APP-2\",\"onRetry\"]");
        assertEquals("文件不存在请重新上传", ShadowToast.getTextOfLatestToast());
    }
}
