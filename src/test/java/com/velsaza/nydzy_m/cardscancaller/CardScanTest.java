package com.velsaza.nydzy_m.cardscancaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import backend.BackendServer;

import com.google.zxing.util.PLCodeManager;
import com.pelrofen.hrrecog.sdk.ISBaseSDK;
import com.pelrofen.icrecog.sdk.BackIDCardEntity;
import com.pelrofen.icrecog.sdk.CommonUtil;
import com.pelrofen.icrecog.sdk.FrontIDCardEntity;
import com.pelrofen.icrecog.sdk.ICCardUtil;
import com.pelrofen.icrecog.sdk.IRecogStatusListener;
import com.velsaza.nydzy_m.Host;
import com.velsaza.nydzy_m.R;

import org.apache.cordova.PageBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * The five card scanners, from ocrphotos to what the page gets. The recognizers' keys are
 * placeholders that stay refused, so the in-app runs end at the licence check; the recognition
 * runs are started behind it, the check counted as passed.
 */
@RunWith(RobolectricTestRunner.class)
public class CardScanTest {

    /** a photo of a card that carries its data in a QR code; null data gives a blank card */
    static Bitmap card(String data) throws Exception {
        Bitmap photo = Bitmap.createBitmap(900, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 40, 40));
        canvas.clipRect(45, 35, 855, 605);
        canvas.drawColor(Color.rgb(235, 235, 225));
        if (data != null) {
            canvas.drawBitmap(PLCodeManager.createQRCode(data, 520), 190, 60, null);
        }
        return photo;
    }

    /** ocrphotos, the popup's camera button, the camera's photo; the page's answer */
    static JSONObject scan(Host host, String fileType, Class<? extends Activity> type, String data,
                           boolean behindCheck) throws Exception {
        host.page.exec("PhotoUpLoadUtil", "ocrphotos", "[\"" + fileType + "\",\"F|9\",\"onScan\"]");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
        Activity scanner = Host.next(host.main, type);
        if (behindCheck) {
            passCheck(scanner);
        }
        ShadowActivity.IntentForResult camera = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream out = scanner.getContentResolver().openOutputStream(
                (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            card(data).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        String before = host.page.lastLoadedUrl();
        int toasts = ShadowToast.shownToastCount();
        shadowOf(scanner).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Host.await(() -> !before.equals(host.page.lastLoadedUrl()) || ShadowToast.shownToastCount() > toasts);
        String url = host.page.lastLoadedUrl();
        return url.equals(before) ? null : new JSONObject(url.substring("javascript:onScan(".length(), url.length() - 1));
    }

    /** ocrphotos, the popup's album button: the scanner, which asks for one of the user's photos */
    static <T extends Activity> T album(Host host, String fileType, Class<T> type) throws Exception {
        host.page.exec("PhotoUpLoadUtil", "ocrphotos", "[\"" + fileType + "\",\"F|9\",\"onScan\"]");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_Photo).performClick();
        T scanner = Host.next(host.main, type);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(scanner).peekNextStartedActivityForResult().intent.getData());
        return scanner;
    }

    private static void passCheck(Activity scanner) throws Exception {
        if (scanner instanceof HRCardActivity) {
            set(ISBaseSDK.class, null, "initialized", true);
            set(ISBaseSDK.class, null, "initResult", 0);
        } else {
            set(scanner.getClass(), scanner, "hasInitSuccess", true);
        }
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    public void idCardFrontBackUnreadableAndRefused() throws Exception {
        Host host = Host.start();
        // the app's own run: the placeholder key is refused, with the support log
        assertEquals(null, scan(host, "1_19042", IdCardActivity.class, "{\"card\":\"idcard\"}", false));
        Host.await(() -> ShadowToast.getTextOfLatestToast().contains("PelrofenLog"));
        assertTrue(ShadowToast.showedToast("Error:204\nMsg:" + CommonUtil.getPkgSigKeyLog(host.main, "YOUR_APP_KEY")));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PelrofenLog/PelrofenLog.txt").isFile());

        JSONObject front = scan(host, "1_19042", IdCardActivity.class, "{\"card\":\"idcard\",\"side\":\"front\",\"lines\":"
                + "{\"0\":\"110101199001011234\",\"1\":\"张三\",\"2\":\"男\",\"3\":\"汉\",\"4\":\"1990年1月5日\",\"5\":\"北京市东城区\"}}", true);
        assertEquals("张三", front.getString("Name"));
        assertEquals("110101199001011234", front.getString("Id"));
        assertEquals("1990-01-05", front.getString("Birthday"));
        assertTrue(front.getBoolean("isFront"));
        assertTrue(new File(front.getString("ImgPath"), front.getString("ImgName") + ".webp").isFile());
        assertTrue(front.getString("ImgPath").endsWith("CardScan/F_9"));
        // a picture that can't be read is an error, not the card read before it
        int[] missing = {0};
        ICCardUtil.recognizeCard(new File(host.main.getCacheDir(), "none.jpg").getPath(), true, true, new IRecogStatusListener() {
            public void onRecognizeIDCardFront(FrontIDCardEntity entity) { }
            public void onRecognizeIDCardBack(BackIDCardEntity entity) { }
            public void onRecognizeError(int code) { missing[0] = code; }
        });
        assertTrue(missing[0] < 0);

        JSONObject back = scan(host, "1_19042", IdCardActivity.class,
                "{\"card\":\"idcard\",\"side\":\"back\",\"lines\":{\"7\":\"2015.01.01-长期\",\"15\":\"北京市公安局东城分局\"}}", true);
        assertFalse(back.getBoolean("isFront"));
        assertEquals("长期", back.getString("Validity"));
        assertEquals("北京市公安局东城分局", back.getString("Issueauthority"));
        JSONObject openEnded = scan(host, "1_19042", IdCardActivity.class,
                "{\"card\":\"idcard\",\"side\":\"back\",\"lines\":{\"7\":\"2010.01.01-\",\"15\":\"某公安局\"}}", true);
        assertFalse(openEnded.has("Validity"));

        assertEquals("解析有误", scan(host, "1_19042", IdCardActivity.class, null, true).getString("Name"));
        album(host, "1_19042", IdCardActivity.class);
    }

    @Test
    public void householdRegisterReadRefusedAndUnreadable() throws Exception {
        Host host = Host.start();
        assertEquals("false", scan(host, "1_19051", HRCardActivity.class, "{\"card\":\"hr\"}", false).getString("Name"));
        try {
            JSONObject read = scan(host, "2_19051", HRCardActivity.class, "{\"card\":\"hr\",\"lines\":{\"2\":\"李四\"}}", true);
            assertEquals("李四", read.getString("Name"));
            assertTrue(read.has("base64Img"));
            JSONObject unreadable = scan(host, "2_19051", HRCardActivity.class, null, true);
            assertEquals("false", unreadable.getString("Name"));
            assertTrue(unreadable.has("ImgPath"));
        } finally {
            set(ISBaseSDK.class, null, "initialized", false);
        }
    }

    @Test
    public void militaryCardReadRefusedAndUnreadable() throws Exception {
        Host host = Host.start();
        JSONObject refused = scan(host, "1_19052", SoldierCardActivity.class, "{\"card\":\"military\"}", false);
        assertEquals("{\"Name\":\"解析有误\"}", refused.toString());
        JSONObject read = scan(host, "1_19052", SoldierCardActivity.class, "{\"card\":\"military\",\"jgNumber\":\"南字第20190042号\","
                + "\"name\":\"王五\",\"sex\":\"男\",\"armyDepartment\":\"某部\",\"level\":\"少校\"}", true);
        assertEquals("南字第20190042号", read.getString("Id"));
        assertEquals("王五", read.getString("Name"));
        assertEquals("少校", read.getString("level"));
        JSONObject unreadable = scan(host, "1_19052", SoldierCardActivity.class, null, true);
        assertEquals("解析有误", unreadable.getString("Name"));
        assertTrue(unreadable.has("base64Img"));

        // a picked file that is no picture is reported as well
        SoldierCardActivity album = album(host, "1_19052", SoldierCardActivity.class);
        passCheck(album);
        File notes = new File(album.getCacheDir(), "notes.jpg");
        java.nio.file.Files.write(notes.toPath(), "no picture".getBytes());
        String before = host.page.lastLoadedUrl();
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(notes)));
        Host.await(() -> !before.equals(host.page.lastLoadedUrl()));
        assertEquals("解析有误", host.awaitCall("onScan").getString("Name"));
    }

    @Test
    public void passportReadRefusedAndUnreadable() throws Exception {
        Host host = Host.start();
        assertEquals(null, scan(host, "1_19049", PPCardActivity.class, "{\"card\":\"passport\"}", false));
        assertTrue(ShadowToast.showedToast("Error:204\nMsg:" + CommonUtil.getPkgSigKeyLog(host.main, "YOUR_APP_KEY")));
        JSONObject read = scan(host, "1_19049", PPCardActivity.class, "{\"card\":\"passport\",\"name\":\"ZHAO LIU\",\"sex\":\"F\","
                + "\"nationality\":\"CHN\",\"number\":\"E12345678\",\"validity\":\"2030-1-5\",\"birthday\":\"1990 Jan 05\"}", true);
        assertEquals("E12345678", read.getString("Id"));
        assertEquals("CHN", read.getString("nation"));
        assertEquals("1990-01-05", read.getString("Birthday"));
        assertEquals("2030-01-05", read.getString("Validity"));
        assertEquals("解析有误", scan(host, "1_19049", PPCardActivity.class, null, true).getString("Name"));

        // a picture picked in the album is read too, and stays as it was
        PPCardActivity album = album(host, "1_19049", PPCardActivity.class);
        passCheck(album);
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        File picked = new File(album.getCacheDir(), "passport.jpg");
        try (OutputStream out = new java.io.FileOutputStream(picked)) {
            card("{\"card\":\"passport\",\"name\":\"QIAN QI\",\"number\":\"E7654321\"}").compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.await(() -> host.page.lastLoadedUrl().contains("E7654321"));
        JSONObject fromAlbum = host.awaitCall("onScan");
        assertEquals((byte) 0xFF, java.nio.file.Files.readAllBytes(picked.toPath())[0]);
        assertTrue(new File(fromAlbum.getString("ImgPath"), fromAlbum.getString("ImgName") + ".webp").isFile());
    }

    @Test
    public void bankCardReadRefusedAndUnreadable() throws Exception {
        Host host = Host.start();
        assertEquals(null, scan(host, "19047", BankCardActivity.class, "{\"card\":\"bank\"}", false));
        assertEquals("识别失败->204\nMsg:网络错误", ShadowToast.getTextOfLatestToast());
        JSONObject read = scan(host, "19047", BankCardActivity.class,
                "{\"card\":\"bank\",\"number\":\"6222 0210 0112 3456\",\"insName\":\"工商银行\",\"type\":2}", true);
        assertEquals("6222021001123456", read.getString("CardNumber"));
        assertEquals("工商银行", read.getString("CardInsName"));
        assertEquals("0", read.getString("BankType"));
        JSONObject unreadable = scan(host, "19047", BankCardActivity.class, null, true);
        assertEquals("false", unreadable.getString("Name"));
        assertEquals("识别失败", ShadowToast.getTextOfLatestToast().trim());
        album(host, "19047", BankCardActivity.class);
    }

    private static String record(String dir, String name) throws Exception {
        java.nio.file.Files.write(new File(dir, name + ".webp").toPath(), new byte[]{1, 2, 3});
        return new JSONObject().put("fileID", "SER-6").put("file_type", "1_19042").put("filename", name)
                .put("remark", dir).put("isFront", "true").put("benefitNo", "").toString();
    }

    @Test
    public void savedScansAreRecordedThenUploadedAndCleared() throws Exception {
        Host host = Host.start();
        String upload = "[\"OPS-NB-P00001\",\"APP-6\",\"SER-6\",\"E6\",\"web\",\"C01\",\"onOcr\"]";
        PageBridge.Message nothing = host.page.exec("PhotoUpLoadUtil", "ocrUploadImage", upload).get(0);
        assertTrue(nothing.ok);

        File dir = new File(host.main.getFilesDir(), "CardScan/SER-6");
        dir.mkdirs();
        host.page.exec("PhotoUpLoadUtil", "ocrback", "[" + record(dir.getPath(), "111") + "]");
        host.page.exec("PhotoUpLoadUtil", "ocrback", "[" + record(dir.getPath(), "222") + "]");
        assertFalse(new File(dir, "111.webp").exists());
        JSONArray rows = new JSONArray(host.page.exec("SQLitePlugin", "getByKey",
                "[{\"fileID\":\"SER-6\"},\"t_scan_cardinfo\"]").get(0).payload);
        assertEquals(1, rows.length());
        assertEquals("222", rows.getJSONObject(0).getString("filename"));

        host.page.exec("PhotoUpLoadUtil", "ocrUploadImage", upload);
        Host.await(() -> "javascript:onOcr()".equals(host.page.lastLoadedUrl()));
        BackendServer.Call sent = host.backend.calls.get(host.backend.calls.size() - 1);
        assertTrue(sent.files.get(0).endsWith("_222.webp"));
        assertFalse(new File(dir, "222.webp").exists());
        assertEquals(0, new JSONArray(host.page.exec("SQLitePlugin", "getByKey",
                "[{\"fileID\":\"SER-6\"},\"t_scan_cardinfo\"]").get(0).payload).length());
    }

    @Test
    public void scannersOpenAfterTheGrantWithTheirExtras() throws Exception {
        Host host = Host.startWithoutPermissions();
        Object[][] cards = {{"1_19042", IdCardActivity.class, 1011}, {"1_19051", HRCardActivity.class, 1016},
                {"1_19049", PPCardActivity.class, 1017}, {"1_19052", SoldierCardActivity.class, 1018},
                {"19047", BankCardActivity.class, 1012}};
        for (Object[] card : cards) {
            host.page.exec("PhotoUpLoadUtil", "ocrphotos", "[\"" + card[0] + "\",\"F|7\",\"onScan\"]");
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.item_popupwindows_camera).performClick();
            int code = shadowOf(host.main).getLastRequestedPermission().requestCode;
            assertEquals(card[0].toString(), card[2], code);
            while (shadowOf(host.main).getNextStartedActivity() != null) {
                // the bank card launcher restarts the main screen first
            }
            host.main.onRequestPermissionsResult(code, new String[]{"android.permission.CAMERA"},
                    new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
            Intent opened = shadowOf(host.main).getNextStartedActivity();
            assertEquals(((Class<?>) card[1]).getName(), opened.getComponent().getClassName());
            assertEquals("F_7", opened.getStringExtra("fileID"));
            assertEquals("takephotos", opened.getStringExtra("selectType"));
            assertEquals(card[0], opened.getStringExtra("file_type"));
        }
    }
}
