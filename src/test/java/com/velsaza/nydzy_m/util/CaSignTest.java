/*
 * Tests the CaSign plugin through a PageBridge on a CordovaActivity that has loaded the bundled
 * page. Each test starts with MyConstant.saveDir emptied; initSign then registers a business id,
 * an HTML template, the callback name and the two signer contexts in PARAMS, and only after that
 * does sign open a pad dialog. writeOnPad draws a stroke and confirms, and the plugin answers by
 * loading a javascript: URL that calls the callback, which pageResult turns back into JSON. A
 * sign1 signature leaves its image, the business id and a packed request in the anysign folder,
 * while a masssign comment leaves only its image.
 */
package com.velsaza.nydzy_m.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.core.SignatureAPI;

import com.velsaza.nydzy_m.constants.MyConstant;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The CaSign plugin: signature and comment pads, and the packed request. */
@RunWith(RobolectricTestRunner.class)
public class CaSignTest {

    /**
     * Two contexts: sign1, a signature whose preHint matches text in the HTML template, and
     * masssign, a comment whose title becomes the pad header.
     */
    private static final String PARAMS = "[{\"contextId\":\"sign1\",\"signerName\":\"张三\",\"signerId\":\"110101199001011234\","
            + "\"preHint\":\"投保人签名：\",\"title\":\"投保单\"},"
            + "{\"contextId\":\"masssign\",\"signerName\":\"张三\",\"signerId\":\"110101199001011234\","
            + "\"preHint\":\"抄录：\",\"title\":\"本人已阅读保险条款\"}]";

    private PageBridge page;
    /**
     * Folder under saveDir where the plugin writes its result files.
     */
    private final File anysign = new File(MyConstant.saveDir, "anysign");

    @Before
    public void openPage() throws Exception {
        // Clears files from earlier tests, since the file checks below depend on what exists.
        SDCardFileUtils.cleanDirectory(new File(MyConstant.saveDir));
        CordovaActivity activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        activity.loadUrl("file:///android_asset/www/index.html");
        page = new PageBridge(activity);
    }

    private void initSign() throws Exception {
        // The arguments, in order, are business id, HTML, callback name and the contexts; the
        // contexts go in as one JSON string rather than a nested array.
        page.exec("CaSign", "initSign", new org.json.JSONArray().put("biz-001")
                .put("<html><body>投保人签名：</body></html>").put("app.onSign").put(PARAMS).toString());
    }

    /** writes a stroke on the open pad and confirms; returns the pad's header text */
    private String writeOnPad() {
        // The pad layout is expected to be: header text at child 0, the pad at child 1, and a
        // button row at child 2 with the confirm button second.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String header = ((TextView) root.getChildAt(0)).getText().toString();
        View pad = root.getChildAt(1);
        assertTrue(pad instanceof SignatureAPI.SignaturePad);
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence gives the pad one stroke, so confirming has a signature to
        // return.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 40, 0));
        Button confirm = (Button) ((ViewGroup) root.getChildAt(2)).getChildAt(1);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        // Runs the work posted by the confirm click, after which the dialog is closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return header;
    }

    private JSONObject pageResult() throws Exception {
        String url = page.lastLoadedUrl();
        // For "javascript:app.onSign({...})" the prefix and the final ")" are cut off, leaving
        // "{...}".
        assertTrue(url, url.startsWith("javascript:app.onSign({"));
        return new JSONObject(url.substring("javascript:app.onSign(".length(), url.length() - 1));
    }

    @Test
    public void signatureReachesThePageAndIsPacked() throws Exception {
        initSign();
        page.exec("CaSign", "sign", "[\"sign1\",\"\",\"app.onSign\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // The sign1 header is built from that context's signer name.
        assertEquals("签名人：张三", writeOnPad());

        JSONObject result = pageResult();
        assertEquals("0", result.getString("code"));
        // The second sign argument was "", and it comes back as the type.
        assertEquals("", result.getString("type"));
        assertTrue(result.getString("dateString").matches("\\d{4}-\\d\\d-\\d\\d"));
        byte[] png = Base64.decode(result.getString("base64Img"), Base64.DEFAULT);
        // The returned image decodes as a bitmap 600 pixels wide.
        assertEquals(600, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        assertEquals(result.getString("base64Img"), read("imgBase64.txt"));
        assertEquals("biz-001", read("businessId.txt"));
        JSONObject packet = new JSONObject(read("anysign.txt"));
        assertEquals("biz-001", packet.getString("businessId"));
        // The packed request carries the context's preHint as the keyword used to place the
        // signature.
        assertEquals("投保人签名：", packet.getJSONArray("signs").getJSONObject(0).getString("keyword"));
        assertTrue(packet.getString("standIn").contains("not encrypted"));

        // getEncrypt answers with the packed request text as code and echoes the given type.
        page.exec("CaSign", "getEncrypt", "[\"app.onSign\",\"seal\"]");
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject encrypt = pageResult();
        assertEquals(read("anysign.txt"), encrypt.getString("code"));
        assertEquals("seal", encrypt.getString("type"));
    }

    @Test
    public void commentReachesThePageWithoutPacking() throws Exception {
        initSign();
        page.exec("CaSign", "getEncrypt", "[\"app.onSign\",\"seal\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // With no signature taken yet, getEncrypt answers with an empty code.
        assertEquals("", pageResult().getString("code"));

        page.exec("CaSign", "sign", "[\"masssign\",\"\",\"app.onSign\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // For masssign, the header is the context's title instead of a signer line.
        assertEquals("本人已阅读保险条款", writeOnPad());
        assertEquals("0", pageResult().getString("code"));
        assertTrue(new File(anysign, "imgBase64.txt").exists());
        // A comment writes its image but no packed request.
        assertFalse(new File(anysign, "anysign.txt").exists());
    }

    @Test
    public void signBeforeInitAndBadCallbackNamesDoNothing() throws Exception {
        page.exec("CaSign", "sign", "[\"sign1\",\"\",\"app.onSign\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // Without initSign, sign opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        initSign();
        // A callback name containing parentheses and a semicolon does not produce a javascript:
        // load.
        page.exec("CaSign", "getEncrypt", "[\"alert(document.cookie);x\",\"seal\"]");
        shadowOf(Looper.getMainLooper()).idle();
        String url = page.lastLoadedUrl();
        assertFalse(url, url.startsWith("javascript:"));
    }

    /**
     * Reads a file from the anysign folder as UTF-8 text.
     */
    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(anysign, name).toPath()), "UTF-8");
    }
}
