/*
 * Android application class that, at process start, installs multidex and sets up the album
 * picker, the scanner display and JPush. It also tries through reflection to stop the hidden-API
 * warning dialog. It keeps per-app strings and the Cordova web view as instance fields, and
 * upgrade info and a remote ApiInterface handle as static fields. The remote service is bound only
 * when initMdmService is called. The connection callback then fills the static apiService that
 * getApiService and getUUid read, and clears it again on disconnect.
 */
package com.velsaza.nydzy_m.util;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.justsy.aidl.api.ApiInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.velsaza.nydzy_m.lib_zxing.activity.ZXingLibrary;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.cordova.CordovaWebView;

public class AppUidUtils extends Application {


    private int appCount = 0;

    private static ActivitySingle activitySingle = ActivitySingle.getInstance();
    /**
     * onCreate assigns appUidUtils to the running application. instance is assigned only inside
     * getInstance, so the two can hold different objects.
     */
    public static AppUidUtils instance,appUidUtils;
    private CordovaWebView cordovaWebView;// 工程的cordova中的web
    private String logindex;
    private String username;
    private String fucName;//功能名
    private String type;
    private String saletype;
    /**
     * Static, so the value is shared between the running application and any object that
     * getInstance creates.
     */
    private static  String upInfo;//存储升级信息
    private static  String update;

    public String getFucName() {
        return fucName;
    }

    public void setFucName(String fucName) {
        this.fucName = fucName;
    }

    public CordovaWebView getwebview() {

        return cordovaWebView;
    }

    public void setwebview(CordovaWebView cordovaWebView) {
        this.cordovaWebView=cordovaWebView;
    }
    public String getLogindex() {

        return logindex;
    }
    public void setLogindex(String logindex) {
        this.logindex=logindex;
    }

    public String getUsername() {
        return username;
    }

    public void settype(String type) {
        this.type = type;
    }

    public String gettype() {
        return type;
    }

    public String getSaletype() {

        return saletype;
    }

    public void setSaletype(String saletype) {
        this.saletype=saletype;
    }

    public void setUsername(String type) {
        this.username=type;
    }
    /**
     * Null until the binding started by initMdmService connects, and reset to null on disconnect;
     * setApiService lets other code replace it directly.
     */
    private static ApiInterface apiService;


    public static  void setApiService(ApiInterface apiService) {
        AppUidUtils.apiService = apiService;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            // asInterface wraps the binder in a proxy, so each later call goes over IPC to the
            // remote service process.
            apiService = ApiInterface.Stub.asInterface(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {

            // Clearing the handle makes getUUid return null instead of calling into a service that
            // is no longer connected.
            apiService = null;
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded by the time the libraries below are initialised.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        appUidUtils = this;
        //相册工具
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader())
                .build());

        closeAndroidPDialog();
        // 扫一扫控件初始化
        ZXingLibrary.initDisplayOpinion(this);

        JPushInterface.setDebugMode(true); 	// 设置开启日志
        JPushInterface.init(this);     		// 初始化 JPush
        Log.e("JPushInterface","JPushInterface---初始化");
        //判断极光推送是否初始化
        String rid = JPushInterface.getRegistrationID(getApplicationContext());
        // An empty ID means no registration ID is available at this point; the branch only logs
        // and never retries.
        if (!rid.isEmpty()) {
            Log.e("JPushInterface", "--初始化成功--rid----"+rid);
        } else {
            Log.e("JPushInterface", "Get registration fail, JPush init failed!");
        }

    }

    /**
     * 初始化mdm Service 服务项
     */
    public void initMdmService() {

        Bundle args = new Bundle();
        // The action and the package together target the remote service explicitly. bindService
        // returns before the connection exists, so apiService stays null until onServiceConnected
        // runs.
        Intent intent = new Intent("com.rallerex.aidl.Apiservice");
        intent.setPackage("com.rallerex.aidl.api");
        intent.putExtras(args);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);


    }

    /**
     * 获取Service 服务项
     *
     * @return the apiService
     */
    public static ApiInterface getApiService() {
        return apiService;
    }

    /**
     * Returns the remote UUID for the given package name and number, or null when the service is
     * not connected or the remote call throws RemoteException.
     */
    public static String getUUid(String packname, String num) {
        // 服务未连接时没有 uuid
        if (apiService == null) {
            return null;
        }
        try {
            return apiService.getUuid(packname, num);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getUpInfo() {
        return upInfo;
    }

    public static void setUpInfo(String upInfo) {
        AppUidUtils.upInfo = upInfo;
    }

    public static String getUpdate() {
        return update;
    }

    public static void setUpdate(String update) {
        AppUidUtils.update = update;
    }

    /**
     * 获取单例对象，为空时新建一个
     */
    public static AppUidUtils getInstance() {
        // Because onCreate sets appUidUtils and not instance, the first call here builds a new
        // object with the no-arg constructor rather than returning the Application that Android
        // created.
        if (instance == null) {
            instance = new AppUidUtils();

        }
        return instance;
    }

    public int getAppCount() {
        return appCount;
    }

    /**
     * 反射机制   关闭 Android P 上隐藏 API 的警告弹窗
     */
    private void closeAndroidPDialog(){
        try {
            // Each reflection block has its own try, so a failure here is printed and the
            // ActivityThread block below still runs.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, hence invoke(null). The flag is then set to true on
            // the returned object, and any reflection failure is only printed.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
