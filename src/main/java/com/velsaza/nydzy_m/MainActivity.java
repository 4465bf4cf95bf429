/*
 * Main Cordova screen: it loads a local web page from the app's OBB directory, saves the device
 * location as JSON in preferences, and links native features back to the page. Permission results
 * decide which native screen to open (camera, card recognition, face capture, QR scan), using
 * extras read from this activity's own intent. Results from those screens and from EventBus events
 * become JavaScript calls, either to callBackId on appView or to the function name held by the
 * application object. onCreate also chooses the parameter XML in editParams, and onDestroy
 * unregisters listeners and clears cookies, WebView caches and a save directory.
 */
package com.velsaza.nydzy_m;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.meldavik.live.MeldaVikLiveActivity;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.util.PLCodeManager;
import com.velsaza.nydzy_m.MyPermission.PermissionsChecker;
import com.velsaza.nydzy_m.caera.CaeraActivity;
import com.velsaza.nydzy_m.caera.CaeraCaActivity;
import com.velsaza.nydzy_m.cardscancaller.BankCardActivity;
import com.velsaza.nydzy_m.cardscancaller.HRCardActivity;
import com.velsaza.nydzy_m.cardscancaller.IdCardActivity;
import com.velsaza.nydzy_m.cardscancaller.PPCardActivity;
import com.velsaza.nydzy_m.cardscancaller.SoldierCardActivity;
import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.system.UpdateManager;
import com.velsaza.nydzy_m.thirdparty.LoadThirdPartyActivity;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.GPSUtil;
import com.velsaza.nydzy_m.util.JsEvent;
import com.velsaza.nydzy_m.util.LocationUtils;
import com.velsaza.nydzy_m.util.NetWorkUtil;
import com.velsaza.nydzy_m.util.OpenRobotEvent;
import com.velsaza.nydzy_m.util.PackageUtils;
import com.velsaza.nydzy_m.util.PhotoUpLoadUtil;
import com.velsaza.nydzy_m.util.PreferenceUtils;
import com.velsaza.nydzy_m.util.PropUtils;
import com.velsaza.nydzy_m.util.SDCardFileUtils;
import com.velsaza.nydzy_m.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always counts as the first of a pair.
     */
    private long oldTime;

    /**
     * Parameter XML chosen in onCreate: the stored value, or the built-in default after a version
     * change; being static, it belongs to the class rather than to one instance.
     */
    public static String editParams;

    /**
     * Name of the JavaScript function that onJSEvent calls; onOpenRobotEvent sets it, and it stays
     * empty until then.
     */
    public String callBackId = "";

    // 位置监听，授权后也用它开始定位
    private LocationUtils.OnLocationChangeListener locationListener;

    /**
     * Everything up to the version check runs only when a network is connected; the parameter
     * setup at the end runs in both cases.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets EventBus deliver onOpenRobotEvent and onJSEvent to this instance;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        //判断网络后再加载
        if (NetWorkUtil.isNetworkConnected(MainActivity.this)) {
            PropUtils.getProperties(this);
            String url = "file://" + getObbDir().getAbsolutePath() + File.separator + "harb" + File.separator + "index.html";
            super.loadUrl(url);
            // 请求储存卡权限
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);
            // 缺少权限时, 进入权限配置页面
            final String[] PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
            // Requests only the missing permissions, all under the WRITE_EXTERNAL_STORAGE request
            // code, so onRequestPermissionsResult treats the three as one group and starts
            // location updates once all are granted.
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                mPermissionsChecker.requestPermissions(PermissionsChecker.WRITE_EXTERNAL_STORAGE, mPermissionsChecker.noPermissions(PERMISSIONS));
            }
            try {
                // Both location callbacks do the same work: they reverse-geocode the fix, convert
                // its coordinates with gps84_To_bd09, and save country, city, district, detail,
                // province, latitude and longitude as one JSON string under locationInfo,
                // replacing the earlier one.
                locationListener = new LocationUtils.OnLocationChangeListener() {
                    @Override
                    public void getLastKnownLocation(Location location) {
                        // A JSONException from put is printed and that fix is dropped.
                        try {
                            JSONObject jsonObject = new JSONObject();

                            Address address = LocationUtils.getAddress(MainActivity.this, location.getLatitude(),
                                    location.getLongitude());
                            // When no address is found nothing is saved, so locationInfo keeps the
                            // last successful result.
                            if (address != null) {
                                jsonObject.put("country", address.getCountryName());
                                jsonObject.put("city", address.getLocality());
                                jsonObject.put("district", address.getSubLocality());
                                jsonObject.put("detail", address.getThoroughfare());
                                jsonObject.put("province", address.getAdminArea());

                                double[] gps = GPSUtil
                                        .gps84_To_bd09(location.getLatitude(), location.getLongitude());
                                // Index 0 of the converted pair is stored as latitude and index 1
                                // as longitude.
                                jsonObject.put("latitude", gps[0]);
                                jsonObject.put("longitude", gps[1]);
                                PreferenceUtils.putString(MainActivity.this, "locationInfo", jsonObject.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        try {
                            JSONObject jsonObject = new JSONObject();

                            Address address = LocationUtils.getAddress(MainActivity.this, location.getLatitude(),
                                    location.getLongitude());
                            if (address != null) {
                                jsonObject.put("country", address.getCountryName());
                                jsonObject.put("city", address.getLocality());
                                jsonObject.put("district", address.getSubLocality());
                                jsonObject.put("detail", address.getThoroughfare());
                                jsonObject.put("province", address.getAdminArea());

                                double[] gps = GPSUtil
                                        .gps84_To_bd09(location.getLatitude(), location.getLongitude());
                                jsonObject.put("latitude", gps[0]);
                                jsonObject.put("longitude", gps[1]);
                                PreferenceUtils.putString(MainActivity.this, "locationInfo", jsonObject.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }
                };
                // Registration is tried even while the permission request is still open; any
                // exception is printed and onCreate carries on, and a later grant tries it again
                // from onRequestPermissionsResult.
                LocationUtils.register(this, 1000, 0, locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline case: no page is loaded and no location listener is set; the confirm button
            // dismisses the dialog and finishes the activity.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("网络连接失败")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MainActivity.this.finish();
                        }
                    }).create().show();
        }

        int currentVersionCode = PackageUtils.getVersionCode(this);
        SharedPreferences pf = this.getSharedPreferences("params_file", MODE_PRIVATE);
        // Reads the saved XML, or falls back to the built-in default when none is stored; the same
        // default text appears twice more below, so any change to it must be made in all three
        // places.
        editParams = pf.getString("editParams", "<param>" +
                "<imgWidth>480</imgWidth>" +
                "<imgHeight>640</imgHeight>" +
                "<imgCompress>85</imgCompress>" +
                "<pupilDistMin>70</pupilDistMin>" +
                "<pupilDistMax>130</pupilDistMax>" +
                "<isAudio>1</isAudio>" +
                "<timeOut>15</timeOut>" +
                "<deviceIdx>0</deviceIdx>" +
                "<headLeft>5</headLeft>" +
                "<headRight>5</headRight>" +
                "<headLow>5</headLow>" +
                "<headHigh>5</headHigh>" +
                "<eyeDegree>10</eyeDegree>" +
                "<mouthDegree>8</mouthDegree>" +
                "<shakeDegree>30</shakeDegree>" +
                "<confidence>20</confidence>" +
                "<isLog>1</isLog>" +
                "<actionList>1278</actionList>" +
                "<actionOrder>*</actionOrder>" +
                "</param>");
        // A missing version_code reads as 0, so a first run also resets; e.g. stored 3 with
        // installed 4 replaces editParams with the default and stores 4.
        int versionCode = pf.getInt("version_code", 0);
        if (versionCode != currentVersionCode) {
            editParams = "<param>" +
                    "<imgWidth>480</imgWidth>" +
                    "<imgHeight>640</imgHeight>" +
                    "<imgCompress>85</imgCompress>" +
                    "<pupilDistMin>70</pupilDistMin>" +
                    "<pupilDistMax>130</pupilDistMax>" +
                    "<isAudio>1</isAudio>" +
                    "<timeOut>15</timeOut>" +
                    "<deviceIdx>0</deviceIdx>" +
                    "<headLeft>5</headLeft>" +
                    "<headRight>5</headRight>" +
                    "<headLow>5</headLow>" +
                    "<headHigh>5</headHigh>" +
                    "<eyeDegree>10</eyeDegree>" +
                    "<mouthDegree>8</mouthDegree>" +
                    "<shakeDegree>30</shakeDegree>" +
                    "<confidence>20</confidence>" +
                    "<isLog>1</isLog>" +
                    "<actionList>1278</actionList>" +
                    "<actionOrder>*</actionOrder>" +
                    "</param>";
            // Saves the default together with the current version code, so a later start on the
            // same version keeps the stored editParams.
            SharedPreferences.Editor editor = pf.edit();
            editor.putInt("version_code", currentVersionCode);
            editor.putString("editParams", "<param>" +
                    "<imgWidth>480</imgWidth>" +
                    "<imgHeight>640</imgHeight>" +
                    "<imgCompress>85</imgCompress>" +
                    "<pupilDistMin>70</pupilDistMin>" +
                    "<pupilDistMax>130</pupilDistMax>" +
                    "<isAudio>1</isAudio>" +
                    "<timeOut>15</timeOut>" +
                    "<deviceIdx>0</deviceIdx>" +
                    "<headLeft>5</headLeft>" +
                    "<headRight>5</headRight>" +
                    "<headLow>5</headLow>" +
                    "<headHigh>5</headHigh>" +
                    "<eyeDegree>10</eyeDegree>" +
                    "<mouthDegree>8</mouthDegree>" +
                    "<shakeDegree>30</shakeDegree>" +
                    "<confidence>20</confidence>" +
                    "<isLog>1</isLog>" +
                    "<actionList>1278</actionList>" +
                    "<actionOrder>*</actionOrder>" +
                    "</param>");
            // apply writes in the background; editParams already holds the new value, so nothing
            // here waits for the write.
            editor.apply();
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press counts; held-key repeats and other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //点击两次才退出
            long currentTime = System.currentTimeMillis();
            // Two presses less than 2000 ms apart exit: a press at 10000 ms stores oldTime, and a
            // press at 11500 ms gives 1500 and finishes; at 12500 ms it gives 2500, shows the
            // toast again and starts a new window.
            if ((currentTime - oldTime) < 2000) {
                //执行退出应用的操作
                this.finish();
                System.gc();
            } else {
                Toast.makeText(this, "再按一次退出系统", Toast.LENGTH_SHORT).show();
                oldTime = currentTime;
            }
            // Returning true consumes the back press, so the superclass never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each branch matches one request code; codes not listed here are ignored.
        if (requestCode == PermissionsChecker.WRITE_EXTERNAL_STORAGE) {
            // A single denial skips location registration and only shows a toast.
            if (!hasAllPermissions(grantResults)) {//读写存储权限被禁止
                Toast.makeText(this, "读写存储权限被禁止，请开启权限", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Runs the registration from onCreate again, with the same listener and arguments,
                // now that the permissions are granted.
                LocationUtils.register(this, 1000, 0, locationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PermissionsChecker.CAERA_CODE) {//普通拍照
            if (!hasAllPermissions(grantResults)) {
                Toast.makeText(this, "当前应用缺少必要权限，请打开所需权限", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Arguments come from this activity's intent, not from the permission request;
                    // any missing extra is passed on as null.
                    Intent intent1 = getIntent();
                    String arg = intent1.getStringExtra("arg");
                    String takePhoto = intent1.getStringExtra("takePhoto");
                    String type = intent1.getStringExtra("type");
                    Log.e("MainActivity的参数", "参数arg=" + arg + "  takePhoto=" + takePhoto + "  type=" + type);
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, CaeraActivity.class);
                    intent.putExtra("arg", arg);
                    intent.putExtra("takePhoto", takePhoto);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (requestCode == PermissionsChecker.OCR_BANK_CODE) {//银行卡识别
            if (!hasAllPermissions(grantResults)) {
                Toast.makeText(this, "当前应用缺少必要权限，请打开所需权限", Toast.LENGTH_SHORT).show();
            } else {
                // As in the other card branches, fileID, selectType and file_type are copied from
                // this activity's intent to the recognition screen.
                String fileID = getIntent().getStringExtra("fileID");
                Intent intent = new Intent(this, BankCardActivity.class);
                intent.putExtra("fileID", fileID);
                intent.putExtra("selectType", getIntent().getStringExtra("selectType"));
                intent.putExtra("file_type", getIntent().getStringExtra("file_type"));
                startActivity(intent);
            }
            return;
        } else if (requestCode == PermissionsChecker.OCR_ID_CODE) {//身份证识别
            if (!hasAllPermissions(grantResults)) {
                Toast.makeText(this, "当前应用缺少必要权限，请打开所需权限", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    String fileID = getIntent().getStringExtra("fileID");
                    Intent intent = new Intent(this, IdCardActivity.class);
                    intent.putExtra("fileID", fileID);
                    intent.putExtra("selectType", getIntent().getStringExtra("selectType"));
                    intent.putExtra("file_type", getIntent().getStringExtra("file_type"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (requestCode == PermissionsChecker.OCR_HR_CODE) {//港澳台回乡证
            if (!hasAllPermissions(grantResults)) {
                Toast.makeText(this, "当前应用缺少必要权限，请打开所需权限", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Intent intent1 = getIntent();
                    String fileID = intent1.getStringExtra("fileID");
                    String selectType = intent1.getStringExtra("selectType");
                    Intent intent = new Intent(this, HRCardActivity.class);
                    intent.putExtra("fileID", fileID);
                    intent.putExtra("selectType", selectType);
                    intent.putExtra("file_type", intent1.getStringExtra("file_type"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (requestCode == PermissionsChecker.OCR_PP_CODE) {//港澳台通行证
            if (!hasAllPermissions(grantResults)) {
                Toast.makeText(this, "当前应用缺少必要权限，请打开所需权限", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    String fileID = getIntent().getStringExtra("fileID");
                    Intent intent = new Intent(this, PPCardActivity.class);
                    intent.putExtra("fileID", fileID);
                    intent.putExtra("selectType", getIntent().getStringExtra("selectType"));
                    intent.putExtra("file_type", getIntent().getStringExtra("file_type"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (requestCode == PermissionsChecker.OCR_SOLDIER_CODE) {//军官证识别
            if (!hasAllPermissions(grantResults)) {
                Toast.makeText(this, "当前应用缺少必要权限，请打开所需权限", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, SoldierCardActivity.class);
                intent.putExtra("fileID", getIntent().getStringExtra("fileID"));
                intent.putExtra("selectType", getIntent().getStringExtra("selectType"));
                intent.putExtra("file_type", getIntent().getStringExtra("file_type"));
                startActivity(intent);
            }
            return;
        } else if (requestCode == PermissionsChecker.CA_CAERA_CODE) {//人脸采集
            if (!hasAllPermissions(grantResults)) {
                Toast.makeText(this, "当前应用缺少必要权限，请打开所需权限", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Face capture needs only caphotoArgs from this activity's intent.
                    String caphotoArgs = getIntent().getStringExtra("caphotoArgs");
                    Intent intent = new Intent(this, CaeraCaActivity.class);
                    intent.putExtra("caphotoArgs", caphotoArgs);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (requestCode == PermissionsChecker.SCAN_QR_CODE) {
            if (!hasAllPermissions(grantResults)) {//获取相机权限被禁止
                Toast.makeText(this, "获取相机权限被禁止，请开启权限", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Starts CustomCaptureActivity with empty tips; its result comes back to
                // onActivityResult under REQUEST_DETECT_SCAN_QR_CODE.
                PLCodeManager.scanQRCode(MainActivity.this, "", PhotoUpLoadUtil.REQUEST_DETECT_SCAN_QR_CODE);
            }
            return;
        }
    }

    /**
     * Returns false at the first denied entry; an empty array has no denial, so it returns true.
     */
    public boolean hasAllPermissions(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: stop location updates, leave EventBus, clear cookies, reset the
        // application's login index, then clear WebView caches, databases and the save directory.
        LocationUtils.unregister();
        Log.e("main", "onDestory调用");
        // Unregisters only while still registered, so a second teardown does nothing here.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        //清除前独验证登录的cookieid
        removeCookie();
        // The cast requires the application object to be an AppUidUtils; its login index is then
        // set to "9999".
        AppUidUtils appUidUtils = (AppUidUtils) getApplicationContext();
        appUidUtils.setLogindex("9999");
        // clearCache runs only when appView exists.
        if (appView != null) {
            appView.clearCache();
        }
        // Deletes the WebView storage files by name; deleteDatabase returns false rather than
        // failing when a file is absent.
        deleteDatabase("WebView.db");
        deleteDatabase("WebViewCache.db");
        final File dir = new File(MyConstant.saveDir);
        try {
            // A failure while emptying MyConstant.saveDir is printed and does not stop
            // destruction.
            SDCardFileUtils.cleanDirectory(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeCookie() {
        //清除cookie即可彻底清除缓存
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * 原生打开第三方应用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenRobotEvent(OpenRobotEvent event) {
        System.out.println("RobotURL=" + event.getRobotURL());
        // Keeps the callback name for when the third-party screen reports back through a JsEvent.
        callBackId = event.getCallbackId();
        Intent intent = new Intent(this, LoadThirdPartyActivity.class);
        // The robot URL is passed on unchanged as the RobotURL extra.
        intent.putExtra("RobotURL", event.getRobotURL());
        startActivity(intent);
    }

    /**
     * 原生js回调
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onJSEvent(JsEvent event) {
        // 只送达一次，以后新建的 MainActivity 不再收到
        EventBus.getDefault().removeStickyEvent(event);
        String jsData = JSONObject.quote(event.getJsData()).replace("%", "\\u0025");
        // Calls the function named by callBackId on this activity's web view; before any robot
        // event callBackId is empty, so the script is only the value in parentheses.
        appView.loadUrl("javascript:" + callBackId + "(" + jsData + ")");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 第三方活体回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three checks are separate ifs, so each result is matched only on its own request
        // code.
        if (requestCode == PhotoUpLoadUtil.REQUEST_DETECT_ATT_FACE_REC) {
            //活体检测返回数据
            if (data == null) {
                // A null result is replaced with an empty Intent so the extra lookup below still
                // works.
                data = new Intent();
            }
            if (resultCode == RESULT_OK) {
                // The live image file is read, Base64-encoded without line breaks, and sent to the
                // page as the file field.
                String livePath = data.getStringExtra(MeldaVikLiveActivity.RESULT_LIVE_IMAGE_PATH);

                Map<String, String> map = new HashMap<>();
                String code = Base64.encodeToString(FileUtils.readFile(livePath), Base64.NO_WRAP);
                map.put("file", code);
                jsonCallBack(map);
            } else {
                //活体检测错误回调
                attFaceError(resultCode);
            }
        }
        // Scan results are forwarded whenever data is present, whatever the result code; the text
        // goes out as the msg field.
        if (requestCode == PhotoUpLoadUtil.REQUEST_DETECT_SCAN_QR_CODE && data != null) {
            String result = data.getStringExtra(CaptureActivity.SCAN_RESULT);
            Map<String, String> map = new HashMap<>();
            map.put("msg", result);
            jsonCallBack(map);
        }
        //apk安装回调
        if (resultCode == RESULT_OK && requestCode == UpdateManager.REQUEST_INSTALL) {
            Uri fileUri = FileProvider.getUriForFile(this, "com.velsaza.nydzy_m.fileprovider", new File(getObbDir().getAbsolutePath() + File.separator + "temp.apk"));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    /**
     * Sends the map as one JSON object to the function named by the application's getFucName, on
     * the application's web view rather than appView; a null map sends {}.
     */
    private void jsonCallBack(Map<String, String> map) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (map != null) {
                for (String k : map.keySet()) {
                    jsonObject.put(k, map.get(k));
                }
            }
            AppUidUtils application = (AppUidUtils) getApplicationContext();
            application.getwebview().loadUrl("javascript:" + application.getFucName() + "(" + jsonObject.toString().replace("%", "\\u0025") + ")");
            Log.e("javascript",
                    "\n回调方法 === " + application.getFucName() +
                            "\n回调参数" + jsonObject);
        } catch (JSONException e) {
            Logs.e(TAG, "错误：" + e.toString());
        }
    }

    private void attFaceError(int code) {
        // Maps each known failure code to a toast; any other code shows nothing.
        switch (code) {
            case 1001:
                ToastUtil.showToast(this, "超时，未检测到人脸");
                break;
            case 1002:
                ToastUtil.showToast(this, "超时，未配合动作");
                break;
            case 1003:
                ToastUtil.showToast(this, "人脸丢失，请重试");
                break;
            case 1004:
                ToastUtil.showToast(this, "活体检测失败");
                break;
            case 1005:
                ToastUtil.showToast(this, "授权过期");
                break;
            case 1006:
                ToastUtil.showToast(this, "授权文件不存在");
                break;
            case 1007:
                ToastUtil.showToast(this, "授权包名不匹配");
                break;
            case 1008:
                ToastUtil.showToast(this, "授权文件不匹配");
                break;
            case MeldaVikLiveActivity.RESULT_CANCEL:
                ToastUtil.showToast(this, "取消");
                break;
            case MeldaVikLiveActivity.RESULT_NO_PERMISSION:
                ToastUtil.showToast(this, "没有授予权限");
                break;
        }
    }


}
