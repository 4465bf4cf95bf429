package com.velsaza.nydzy_m.weixi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velsaza.nydzy_m.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 微信分享网页。extra wx 为页面参数：[链接, 标题, 描述, 场景（"1" 朋友圈，否则会话）]。
 */
public class WXActivity extends Activity {

    /** 与 PhotoUpLoadUtil 中的微信 AppID 一致 */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SendMessageToWX.Req req = buildReq(new JSONArray(getIntent().getStringExtra("wx")));
            IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, true);
            if (!api.isWXAppInstalled()) {
                ToastUtil.showToast(this, "您还没有安装微信");
            } else {
                api.registerApp(APP_ID);
                api.sendReq(req);
            }
        } catch (JSONException | NullPointerException e) {
            ToastUtil.showToast(this, "分享参数错误");
        }
        finish();
    }

    static SendMessageToWX.Req buildReq(JSONArray args) throws JSONException {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = args.getString(0);
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = args.optString(1);
        message.description = args.optString(2);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = "1".equals(args.optString(3)) ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        return req;
    }
}
