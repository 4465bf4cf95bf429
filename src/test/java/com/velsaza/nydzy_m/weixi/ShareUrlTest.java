/*
 * Runs the page's shareUrl call through the host's bridge and checks that the started activity's
 * "wx" extra carries the raw argument array. It then rebuilds the WeChat request from that array
 * with WXActivity.buildReq and checks the request's URL, title and scene. Finally it starts
 * WXActivity with the same intent and checks that it shows the missing-WeChat toast and finishes.
 */
package com.velsaza.nydzy_m.weixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velsaza.nydzy_m.Host;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** shareUrl: the WeChat share built from the page's arguments. */
@RunWith(RobolectricTestRunner.class)
public class ShareUrlTest {

    @Test
    public void shareIsBuiltFromThePageAndMissingWeChatIsTold() throws Exception {
        Host host = Host.start();
        // The fourth element, "1", is what the test pairs with WXSceneTimeline below.
        String args = "[\"https://example.org/plan/3\",\"保障计划\",\"三口之家\",\"1\"]";
        host.page.exec("PhotoUpLoadUtil", "shareUrl", args);
        Intent intent = shadowOf(host.main).getNextStartedActivity();
        assertEquals(args, intent.getStringExtra("wx"));
        SendMessageToWX.Req req = WXActivity.buildReq(new JSONArray(intent.getStringExtra("wx")));
        assertEquals("https://example.org/plan/3", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("保障计划", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        // No WeChat app is installed on the Robolectric device, so this start takes the
        // missing-app path.
        WXActivity share = Robolectric.buildActivity(WXActivity.class, intent).setup().get();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
