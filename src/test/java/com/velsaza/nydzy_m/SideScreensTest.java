package com.velsaza.nydzy_m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.pay.LoadPayActivity;
import com.velsaza.nydzy_m.pdf.PdfActivity;
import com.velsaza.nydzy_m.util.BaiduLBSUtil;
import com.velsaza.nydzy_m.util.GPSUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Screens and services the page opens: payment, PDF preview, app update, attendance location. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderWithAddress.class)
public class SideScreensTest {

    @Test
    public void openPayAnswersThePageWhenThePaymentEnds() throws Exception {
        Host host = Host.start();
        host.page.exec("PhotoUpLoadUtil", "openPay", "[\"https://pay.example.org/order/7\",\"onPaid\"]");
        LoadPayActivity pay = Host.next(host.main, LoadPayActivity.class);
        WebView web = (WebView) ((android.view.ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.example.org/order/7", shadowOf(web).getLastLoadedUrl());
        Object call = shadowOf(web).getJavascriptInterface("AndroidCall");
        call.getClass().getMethod("finishPage", String.class).invoke(call, "{\"paid\":true}");
        Host.await(() -> String.valueOf(host.page.lastLoadedUrl()).startsWith("javascript:onPaid("));
        assertEquals("javascript:onPaid(\"{\\\"paid\\\":true}\")", host.page.lastLoadedUrl());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void previewPdfFetchesTheFileOrSaysItFailed() throws Exception {
        Host host = Host.start();
        byte[] pdf = "%PDF-1.4 contract".getBytes("UTF-8");
        host.backend.putFile("contract-9.pdf", pdf);
        host.page.exec("PhotoUpLoadUtil", "previewPDF",
                "[\"http://127.0.0.1:18089/files/get?fileId=contract-9.pdf\",\"合同.pdf\"]");
        PdfActivity preview = Host.next(host.main, PdfActivity.class);
        File saved = new File(MyConstant.saveDir, "合同.pdf");
        Host.await(() -> saved.length() == pdf.length);
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        TextView title = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("合同.pdf", title.getText().toString());

        // no name given: the title shows the name taken from the URL, the file's name
        host.page.exec("PhotoUpLoadUtil", "previewPDF", "[\"http://127.0.0.1:18089/files/get?fileId=contract-9.pdf\",\"\"]");
        preview = Host.next(host.main, PdfActivity.class);
        File unnamed = new File(MyConstant.saveDir, "get?fileId=contract-9.pdf");
        Host.await(() -> unnamed.length() == pdf.length);
        title = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup)
                preview.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(unnamed.getName(), title.getText().toString());

        host.page.exec("PhotoUpLoadUtil", "previewPDF", "[\"http://127.0.0.1:18089/files/get?fileId=none.pdf\",\"none.pdf\"]");
        Host.next(host.main, PdfActivity.class);
        Host.await(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateVersionDownloadsANewerPackageForInstall() throws Exception {
        Host host = Host.start();
        String url = "[\"http://127.0.0.1:18089/update/version\"]";
        host.backend.publishApp("1.0", new byte[]{1}, false);
        host.page.exec("PhotoUpLoadUtil", "updateVersion", url);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        byte[] apk = "new package".getBytes("UTF-8");
        host.backend.publishApp("1.2.0", apk, false);
        host.page.exec("PhotoUpLoadUtil", "updateVersion", url);
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.2.0", shadowOf(offer).getTitle().toString());
        assertTrue(offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File temp = new File(host.main.getObbDir(), "temp.apk");
        Host.await(() -> shadowOf(host.main).peekNextStartedActivityForResult() != null);
        assertArrayEquals(apk, Files.readAllBytes(temp.toPath()));
        ShadowActivity.IntentForResult allow = shadowOf(host.main).getNextStartedActivityForResult();
        assertEquals(35, allow.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.intent.getAction());
        shadowOf(host.main).receiveResult(allow.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(host.main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // installs already allowed: the installer opens on the download, no settings screen
        shadowOf(host.main.getPackageManager()).setCanRequestPackageInstalls(true);
        temp.delete();
        shadowOf(host.main).clearNextStartedActivities();
        host.page.exec("PhotoUpLoadUtil", "updateVersion", url);
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> shadowOf(host.main).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(temp.toPath()));
        Intent direct = shadowOf(host.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
        assertEquals(install.getData(), direct.getData());
        assertEquals("application/vnd.android.package-archive", direct.getType());
        assertNull(shadowOf(host.main).getNextStartedActivity());
    }

    @Test
    public void getAttLocationAnswersInBd09OrOpensTheSettings() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Host host = Host.start();
        host.page.exec("PhotoUpLoadUtil", "getAttLocation", "[\"onAtt\"]");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.main).getNextStartedActivityForResult().intent.getAction());
        assertEquals("获取位置信息权限被禁止，请开启权限", ShadowToast.getTextOfLatestToast());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        host.page.exec("PhotoUpLoadUtil", "getAttLocation", "[\"onAtt\"]");
        JSONObject answer = host.awaitCall("onAtt");
        double[] bd = GPSUtil.gps84_To_bd09(31.2304, 121.4737);
        assertEquals(bd[0], answer.getDouble("latitude"), 1e-9);
        assertEquals(BaiduLBSUtil.TYPE_GPS, answer.getInt("errorCode"));
        assertEquals("东长安街", answer.getString("detail"));
    }
}
