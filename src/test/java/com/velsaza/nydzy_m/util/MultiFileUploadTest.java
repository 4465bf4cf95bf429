/*
 * Tests PhotoUpLoadUtil's multi-file actions and the push alias through the Host harness, which
 * holds the page bridge, the main activity and a local BackendServer. An action first shows a
 * popup of rows; a row click starts the album, camera or folder screen, which the test builds and
 * answers by hand. The plugin then uploads to the backend and answers the page, and because these
 * steps happen asynchronously the assertions wait with Host.await. The helpers pick the latest
 * popup, write test JPEGs and find views by walking the view tree.
 */
package com.velsaza.nydzy_m.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.BackendServer;

import com.velsaza.nydzy_m.Host;
import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.file.FolderActivity;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.album.app.camera.CameraActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Many pictures and files at once: uploadImageFilesByWeb, uploadImageFileseri and the push alias. */
@RunWith(RobolectricTestRunner.class)
public class MultiFileUploadTest {

    /**
     * The most recently shown popup window, which holds the action rows.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Writes a 200 by 150 JPEG filled with one color into the cache folder.
     */
    private static File picture(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), Host.jpeg(200, 150, color));
        return file;
    }

    /** the user picks these files in the album screen that was opened */
    private static void pickInAlbum(Host host, File... files) {
        // Takes the album intent that the row click started on the main activity; the screen must
        // be built before results are delivered.
        Intent album = shadowOf(host.main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        Robolectric.buildActivity(AlbumActivity.class, album).setup();
        ArrayList<AlbumFile> picked = new ArrayList<>();
        for (File f : files) {
            // Only the path is set; the plugin reads each pick from its path.
            AlbumFile albumFile = new AlbumFile();
            albumFile.setPath(f.getPath());
            picked.add(albumFile);
        }
        // Delivers the picks through the album's static result callback, as a confirmed selection
        // would.
        AlbumActivity.sResult.onAction(picked);
    }

    @Test
    public void uploadImageFilesByWebSendsAlbumAndFolderPicks() throws Exception {
        Host host = Host.start();
        // Fourteen arguments. The sixth, "1", hides the file row and shows the photo row; the
        // last, SER-4, is sent as serialNumber.
        String args = new JSONArray().put("DOC-4").put("APP-4").put("0").put("0").put("0").put("1").put(2)
                .put("onFiles").put("http://127.0.0.1:18089/files/upload").put("2_1001").put("E1004")
                .put("web").put("C01").put("SER-4").toString();
        host.page.exec("PhotoUpLoadUtil", "uploadImageFilesByWeb", args);
        View rows = popup().getContentView();
        assertEquals(View.GONE, rows.findViewById(R.id.item_popupwindows_file55).getVisibility());
        assertEquals(View.VISIBLE, rows.findViewById(R.id.item_popupwindows_Photo55).getVisibility());
        rows.findViewById(R.id.item_popupwindows_Photo).performClick();
        // a pick whose file is gone: the page is told, and the loading dialog closes
        pickInAlbum(host, new File("/missing/gone.jpg"));
        // A pick whose file does not exist makes the page receive onFiles with a no-new-photos
        // message through loadUrl.
        Host.await(() -> "javascript:onFiles('没有新照片')".equals(host.page.lastLoadedUrl()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        host.page.exec("PhotoUpLoadUtil", "uploadImageFilesByWeb", args);
        popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        pickInAlbum(host, picture("a.jpg", Color.RED), picture("b.jpg", Color.BLUE));

        // A successful answer comes through evaluated JavaScript rather than a loaded URL.
        Host.await(() -> String.valueOf(host.page.lastEvaluatedJavascript()).startsWith("javascript:onFiles("));
        String js = host.page.lastEvaluatedJavascript();
        // Cuts the call prefix and the final ")" to get the JSON, whose base64Imgs holds one entry
        // per picked picture.
        JSONArray images = new JSONObject(js.substring("javascript:onFiles(".length(), js.length() - 1))
                .getJSONArray("base64Imgs");
        assertEquals(2, images.length());
        assertTrue(images.getJSONObject(0).getString("base64image").length() > 100);
        // The latest backend call carries both files in a single upload.
        BackendServer.Call call = host.backend.calls.get(host.backend.calls.size() - 1);
        assertEquals(2, call.files.size());
        assertEquals("SER-4", call.fields.get("serialNumber"));

        // the file row: the folder picker, with the same arguments
        host.page.exec("PhotoUpLoadUtil", "uploadImageFilesByWeb", args.replace("\"1\",2", "\"0\",2"));
        popup().getContentView().findViewById(R.id.item_popupwindows_file).performClick();
        // The files are written before Host.next brings up the folder screen, so its list can show
        // them.
        File pdf = new File(Environment.getExternalStorageDirectory(), "offer.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes("UTF-8"));
        Files.write(new File(Environment.getExternalStorageDirectory(), "scan.jpg").toPath(), Host.jpeg(200, 150, Color.GREEN));
        FolderActivity folder = Host.next(host.main, FolderActivity.class);
        ListView list = findList(folder.getWindow().getDecorView());
        // Clicks scan.jpg first and then offer.pdf; that order is why the PDF is the second
        // uploaded file.
        for (String name : new String[]{"scan.jpg", "offer.pdf"}) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(list.getAdapter().getItem(i))) {
                    // The view argument is just a visible row; the position i decides which item
                    // is chosen.
                    list.performItemClick(list.getChildAt(0), i, i);
                }
            }
        }
        // The upload button, found by its label.
        findButton(folder.getWindow().getDecorView(), "上传").performClick();
        // The folder screen finishes once it has handed the chosen files over.
        Host.await(folder::isFinishing);
        BackendServer.Call sent = host.backend.calls.get(host.backend.calls.size() - 1);
        assertTrue(sent.files.get(1).endsWith("offer.pdf"));
        // each file answers for itself: the picture with its image, the PDF with none
        String reply = host.page.lastEvaluatedJavascript();
        JSONArray sentBack = new JSONObject(reply.substring("javascript:onFiles(".length(), reply.length() - 1))
                .getJSONArray("base64Imgs");
        assertTrue(sentBack.getJSONObject(0).getString("base64image").length() > 100);
        assertEquals("offer.pdf", sentBack.getJSONObject(1).getString("imageName"));
        assertEquals("", sentBack.getJSONObject(1).getString("base64image"));
    }

    @Test
    public void uploadImageFileseriLimitsAndUploadsTheCameraPicture() throws Exception {
        Host host = Host.start();
        // The third argument is the count already used; at 40, a toast reports the 40-item total
        // and no popup is opened.
        host.page.exec("PhotoUpLoadUtil", "uploadImageFileseri", "[\"DOC-5\",\"APP-5\",40,\"1_1001\",\"E5\",\"web\",\"C01\",\"SER-5\",\"onSeri\"]");
        assertEquals("图片以及文件总共可上传40张", ShadowToast.getTextOfLatestToast());

        String args = "[\"DOC-5\",\"APP-5\",35,\"1_1001\",\"E5\",\"web\",\"C01\",\"SER-5\",\"onSeri\"]";
        host.page.exec("PhotoUpLoadUtil", "uploadImageFileseri", args);
        popup().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent album = shadowOf(host.main).getNextStartedActivity();
        // With 35 already used, the album allows 40 − 35 = 5 more.
        assertEquals(5, album.getIntExtra(Album.KEY_INPUT_LIMIT_COUNT, 0));

        host.page.exec("PhotoUpLoadUtil", "uploadImageFileseri", args);
        popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Intent cameraIntent = shadowOf(host.main).getNextStartedActivity();
        // The album library's camera screen, built from its intent, starts the system capture
        // request.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Writes the picture to the EXTRA_OUTPUT location before reporting RESULT_OK, as a camera
        // app would.
        try (java.io.OutputStream out = camera.getContentResolver().openOutputStream(
                (android.net.Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Host.jpeg(240, 180, Color.GREEN));
        }
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);

        JSONObject answer = host.awaitCall("onSeri");
        assertEquals(1, answer.getJSONArray("base64Imgs").length());
        BackendServer.Call call = host.backend.calls.get(host.backend.calls.size() - 1);
        assertEquals("/files/upload", call.path);
        // imageMes is a JSON array, and its first entry's fileID is the serial number argument.
        assertEquals("SER-5", new JSONArray(call.fields.get("imageMes")).getJSONObject(0).getString("fileID"));
    }

    @Test
    public void jpushinformationSetsAndPostsTheAlias() throws Exception {
        Host host = Host.start();
        host.page.exec("PhotoUpLoadUtil", "jpushinformation", "[\"E1006\"]");
        Host.await(() -> host.backend.calls.stream().anyMatch(c -> c.path.equals("/jpush/alias")));
        BackendServer.Call call = host.backend.calls.stream().filter(c -> c.path.equals("/jpush/alias")).findFirst().get();
        // The expected alias is the lowercase hex MD5 of the device id followed by the employee
        // number; each byte gives two digits, so 32 characters.
        java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest((CheckApp.getDeviceId(host.main) + "E1006").getBytes())) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), call.fields.get("alia"));
        assertEquals("E1006", call.fields.get("empno"));
        // The push library logged the alias as set, under sequence number 1.
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(l -> l.msg.equals("setAlias 1 " + hex)));
        // The plugin logs ALIAS_OK once the backend accepts the alias post.
        Host.await(() -> ShadowLog.getLogsForTag("PhotoUpLoadUtil").stream().anyMatch(l -> l.msg.endsWith("ALIAS_OK")));
    }

    /**
     * Depth-first search that returns the first ListView under view, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a Button whose text equals the given text exactly; null if none.
     */
    private static View findButton(View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
