/*
 * Connects the app to an app-store platform: it resolves the package name and app key, fetches a
 * device UUID from a bound AIDL service, and reports app start and quit to a remote endpoint.
 * openApp and closeApp both read a "uuid" entry from the "config" preferences. When it is missing,
 * openApp binds the service through initMdmService instead of reporting, and closeApp may unbind
 * it. Reports run on a new thread because appUseInfo waits for the remote request to answer.
 * getIntentValues and isLoginByAppStore read the extras the store passes at launch.
 */
package com.velsaza.nydzy_m.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.justsy.aidl.api.ApiInterface;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.velsaza.nydzy_m.constants.MyConstant;
import com.rallerex.sdk.app.RallerexAppHelper;
import com.rallerex.zeus.api.DefaultZeusClient;
import com.rallerex.zeus.api.internal.ApiException;
import com.rallerex.zeus.api.request.AppStartOrQuitInfoGetRequest;
import com.rallerex.zeus.api.response.AppStartOrQuitInfoGetResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * ClassName: AppStoreUtils
 * Description: 应用商店接入工具类
 */
public class AppStoreUtils {

    /**
     * <br>获取包名</br>
     *
     * @return 当前应用包名
     */
    public static String getPackagename(Context context) {
        String pkgName = context.getPackageName();
        return pkgName;
    }

    /**
     * <br>返回appkey</br> *
     */
    public static String getAppKey(Context context) {
        // The key is looked up from the package name alone, so it depends only on which app is
        // running.
        return RallerexAppHelper.getAppKeyByPublic(getPackagename(context));
    }

    /**
     * <br>返回UUID</br>
     *
     * @return UUID，获取失败时为空字符串
     */
    public static String getUuid(Context context, String appkey) {
        String result = "";
        ApiInterface apiService = AppUidUtils.getApiService();
        // Without a service object the method returns "" at once, as it also does on a
        // RemoteException or a null or empty reply, so callers need only test for the empty
        // string.
        if (apiService == null) {
            return result;
        }
        try {
            result = apiService.getUuid(getPackagename(context), appkey);
            if (result == null || result.length() == 0)
                result = "";
        } catch (RemoteException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * <br>开启、关闭应用</br>
     *
     * @param url     开启关闭应用接口路径
     * @param appkey  服务平台应用appkey
     * @param secret  密钥
     * @param isOpen  开启或关闭状态
     * @param uuid    设备唯一识别码
     */
    public static void appUseInfo(String url, String appkey, String secret, Context context, int isOpen, String uuid) {
        DefaultZeusClient dzc = new DefaultZeusClient(url, appkey, secret);
        AppStartOrQuitInfoGetRequest uair = new AppStartOrQuitInfoGetRequest();
        uair.setUuid(uuid);
        uair.setAppIdetifier(getPackagename(context));
        try {
            // If the package lookup fails, the version stays unset and the report is still sent.
            uair.setVersion(context.getPackageManager().getPackageInfo(getPackagename(context), 0).versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // The status is sent as the decimal text of isOpen, so 1 becomes "1"; the callers pass
        // MyConstant.openApp or MyConstant.closeApp.
        uair.setStatus(String.valueOf(isOpen));
        // The readable time uses the device's default time zone, while the next line adds the same
        // moment as epoch milliseconds.
        uair.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        uair.setTimestamp(System.currentTimeMillis());
        try {
            AppStartOrQuitInfoGetResponse uaiRsp = dzc.execute(uair);
            // The outcome is only logged and an ApiException is only printed, so the caller cannot
            // tell whether the report succeeded.
            if (uaiRsp.isSuccess()) {
                Log.e("test", "result:" + uaiRsp.getBody());
            } else {
                Log.e("test", "error code:" + uaiRsp.getErrCode());
                Log.e("test", "error msg:" + uaiRsp.getMsg());
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * <br>获取应用商店启动当前应用传递的参数数组</br>
     *
     * @return 参数数组，格式:[isIndex, username, planNo, kindAbbr]
     * @throws JSONException
     */
    public static JSONArray getIntentValues(Activity activity) throws JSONException {
        Intent intent = activity.getIntent();
        String isIndex = intent.getStringExtra("isIndex");
        String username = intent.getStringExtra("username");
        String planNo = intent.getStringExtra("planNo");
        String kindAbbr = intent.getStringExtra("kindAbbr");
        Log.e("test", "isIndex==" + isIndex);
        // Each missing extra is replaced: isIndex becomes "0" and the others become "". The array
        // therefore always holds four strings in fixed order; for example, a launch with only
        // username "u1" gives ["0","u1","",""].
        if (username == null) {
            username = "";
        }
        if (isIndex == null) {
            isIndex = "0";
        }
        if (planNo == null) {
            planNo = "";
        }
        if (kindAbbr == null) {
            kindAbbr = "";
        }

        return new JSONArray().put(isIndex).put(username).put(planNo).put(kindAbbr);
    }

    /**
     * <br>根据应用商店登录用户名、密码控制登录验证</br>
     *
     * @return true登录成功、false登录失败
     */
    public static boolean isLoginByAppStore(Activity activity) {
        Intent intent = activity.getIntent();
        String username = intent.getStringExtra("username");    //用户名和密码由应用商店提供
        String key = intent.getStringExtra("key");                //密码
        // Both extras must be present; if either is missing, the method returns false without
        // asking the helper.
        if (username != null && key != null) {
            if (RallerexAppHelper.isLogin(username, key)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * <br>启动应用</br>
     */
    public static void openApp(final Context context, ServiceConnection mConnection) {
        SharedPreferences spf = context
                .getSharedPreferences("config", Context.MODE_PRIVATE);
        // "nodata" is the default that marks "no uuid stored yet".
        final String uuid = spf.getString("uuid", "nodata");
        if (uuid.equals("nodata")) {
            // In this branch the service is only bound; no open report is sent.
            initMdmService(context, mConnection);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppStoreUtils.appUseInfo(MyConstant.openAndCloseUrl, MyConstant.appkey, MyConstant.secret, context, MyConstant.openApp, uuid);
                }
            }).start();
        }
    }

    /**
     * <br>结束应用</br>
     */
    public static void closeApp(final Context context, ApiInterface apiService, ServiceConnection mConnection) {
        SharedPreferences spf = context
                .getSharedPreferences("config", Context.MODE_PRIVATE);
        final String uuid = spf.getString("uuid", "nodata");
        // A close report is sent only when a uuid is stored. Otherwise the connection is unbound,
        // and only when apiService is non-null.
        if (!uuid.equals("nodata")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppStoreUtils.appUseInfo(MyConstant.openAndCloseUrl, MyConstant.appkey, MyConstant.secret, context, MyConstant.closeApp, uuid);
                }
            }).start();
        } else {
            if (apiService != null) {
                context.unbindService(mConnection);
            }
        }
    }

    /**
     * 初始化MDMservice
     */
    public static void initMdmService(Context context, ServiceConnection mConnection) {
        Bundle b = new Bundle();
        b.putString("no", "110");

        Intent i = new Intent("com.rallerex.aidl.Apiservice");
        // Setting the package makes the intent explicit, which bindService requires on newer
        // Android versions.
        i.setPackage("com.rallerex.aidl.api");
        i.putExtras(b);
        // BIND_AUTO_CREATE starts the service if needed; the connection result arrives later
        // through mConnection's callbacks, not from this call.
        context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);

    }
}
