/*
 * Exposes native Android features to a Cordova web page: execute() receives an action name and a
 * JSON-array argument string and dispatches it to one of many independent branches. Most branches
 * either answer at once through the CallbackContext, or save the page's JavaScript callback name
 * and the WebView in the application object (AppUidUtils), then open a bottom popup, a permission
 * request or another activity, whose result is later injected into the page as a javascript: call.
 * The fields action, arg, jsonArray, type, file_type and the fileID_* values are written by
 * execute() and read later by popup click handlers and permission callbacks, so those handlers
 * always act on the most recent execute() call. OCR scan records are kept in a local SQLite table,
 * t_scan_cardinfo, through insert() and selectAll(). The ocrUploadImage action reads that table
 * before uploading.
 */
package com.velsaza.nydzy_m.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.meldavik.live.MeldaVikLiveActivity;
import com.google.zxing.util.PLCodeManager;
import com.velsaza.nydzy_m.Face.TXFaceActivity;
import com.velsaza.nydzy_m.MainActivity;
import com.velsaza.nydzy_m.MyPermission.PermissionsChecker;
import com.velsaza.nydzy_m.MyPermission.permissions.OnPermission;
import com.velsaza.nydzy_m.MyPermission.permissions.Permission;
import com.velsaza.nydzy_m.MyPermission.permissions.XXPermissions;
import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.caera.CaeraActivity;
import com.velsaza.nydzy_m.caera.CaeraCaActivity;
import com.velsaza.nydzy_m.caera.VideoActivity;
import com.velsaza.nydzy_m.cardscancaller.BankCardActivity;
import com.velsaza.nydzy_m.cardscancaller.HRCardActivity;
import com.velsaza.nydzy_m.cardscancaller.IdCardActivity;
import com.velsaza.nydzy_m.cardscancaller.PPCardActivity;
import com.velsaza.nydzy_m.cardscancaller.SoldierCardActivity;
import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.file.FolderActivity;
import com.velsaza.nydzy_m.http.OkHttpClientManager;
import com.velsaza.nydzy_m.pay.LoadPayActivity;
import com.velsaza.nydzy_m.pdf.PdfActivity;
import com.velsaza.nydzy_m.system.UpdateManager;
import com.velsaza.nydzy_m.weixi.WXActivity;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the Cordova plugin and the click listener for the popup built by
 * showSelectDialog(); one instance serves every action, so every per-call value lives in shared
 * fields.
 */
public class PhotoUpLoadUtil extends CordovaPlugin implements View.OnClickListener {

    /**
     * Set to the host activity in initialize(); used for toasts, the WeChat API, network checks
     * and JPush.
     */
    private Context mContext;
    /**
     * Each popup field is replaced by a new PopupWindow every time its dialog is shown. The
     * dismiss calls in the click handlers therefore act on the most recently shown popup of that
     * kind.
     */
    private PopupWindow pop = null;
    private PopupWindow pop2 = null;
    private PopupWindow pop3 = null;
    /**
     * The animated root of each popup layout; the slide-in animation is started on it and cleared
     * again whenever the popup is dismissed.
     */
    private LinearLayout ll_popup;
    private LinearLayout ll_popup2;
    private LinearLayout ll_popup3;
    /**
     * The raw argument string from the latest execute(); cameraphoto() forwards it unchanged to
     * the camera activity.
     */
    public String arg;
    /**
     * The arguments from the latest execute() that parsed them. Popup handlers and permission
     * callbacks read it when they fire, not when they were registered, so a newer execute()
     * changes what a pending handler sees.
     */
    JSONArray jsonArray;
    /**
     * The latest action name; onClick() compares it with "ocrphotos" to choose between the OCR
     * scanner and the plain camera flow for types 1 and 2.
     */
    private String action;
    /**
     * Reloaded from PropUtils on every execute(); the upload and OCR branches look up their server
     * URLs here.
     */
    private Properties properties;
    private String FT_UPLOADURL;
    private String jsName;
    private String cardtype;
    /**
     * Preference keys shared by remPassword (which writes them) and callbackPassword (which reads
     * them back).
     */
    private String PASSWORD = "password";
    private String NUMBER = "number";
    private CordovaWebView webView;
    /**
     * The most recent album selection. It is cleared before a picker opens and passed as the
     * picker's checked list, then replaced by the picker's result.
     */
    private ArrayList<AlbumFile> mAlbumFiles;
    /**
     * Directory and timestamp base name of the most recent re-encoded image copy; both are
     * rewritten for every image processed.
     */
    private String imgDir;
    private String imgName;
    /**
     * Chooses the flow onClick() runs: -1 for the plain camera module, 1 to 5 for the scanner
     * families set in the ocrphotos branch. The takephotos and uploadPhoto actions reset it to -1.
     */
    private int type = -1;
    CallbackContext callbackContext;
    /**
     * Reset to empty by takephotos/uploadPhoto and forwarded as the "conso" extra by
     * cameraphoto().
     */
    private String conso = "";
    /**
     * Maximum number of pictures for the album picker in showFileAndImgSelectDialog(); recomputed
     * on each click from the already-uploaded count.
     */
    private int count = 9;
    /**
     * Holds the file ID for the scanner families with type 1 and type 2; both branches of
     * ocrphotos write here.
     */
    private String fileID_HR;
    private String fileID_PP;
    private String fileID_idcard;
    /**
     * Read directly by ccr() as the "fileID" extra, which is why onClick() passes only an empty
     * string to ccr().
     */
    private String fileID_Ccr;
    /**
     * The scan family code from the latest ocrphotos call; every scanner launcher forwards it as
     * the "file_type" extra.
     */
    private String file_type;
    private static final String TAG = "PhotoUpLoadUtil";
    /**
     * Cordova calls this once before any execute(); it keeps the activity and WebView that every
     * later branch relies on.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mContext = cordova.getActivity();
        this.webView = webView;
    }

    /**
     * Request codes passed to the activity's own startActivityForResult. The results therefore
     * arrive in the activity's onActivityResult, not in this plugin.
     */
    public static final int REQUEST_DETECT_ATT_FACE_REC = 11; //人脸识别请求码
    public static final int REQUEST_DETECT_SCAN_QR_CODE = 12; //扫描二维码请求码
    /**
     * XML parameter block with a 480x640 image size, compression 85 and a timeout of 15, among
     * other tags. The attFaceRec branch passes MainActivity.editParams rather than this constant.
     */
    public static final String DEFAULT_EDITPARAMS =
            "<param><imgWidth>480</imgWidth><imgHeight>640</imgHeight><imgCompress>85</imgCompress>"
                    + "<pupilDistMin>70</pupilDistMin><pupilDistMax>130</pupilDistMax>"
                    + "<isAudio>1</isAudio><timeOut>15</timeOut><deviceIdx>0</deviceIdx>"
                    + "<headLeft>5</headLeft><headRight>5</headRight>" + "<headLow>5</headLow><headHigh>5</headHigh>"
                    + "<eyeDegree>10</eyeDegree><mouthDegree>8</mouthDegree><shakeDegree>30</shakeDegree>"
                    + "<confidence>20</confidence>" + "<isLog>1</isLog><actionList>1278</actionList><actionOrder>*</actionOrder>"
                    + "</param>";

    /**
     * Every action is tested by its own if rather than else-if; only uploadImageFile and
     * uploadImagePic share a branch. The method returns true for any action, known or not, so
     * Cordova never reports an invalid action. Malformed JSON arguments raise a JSONException back
     * to Cordova.
     */
    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "action:" + action);
        // These three are stored before any branch runs, because popup handlers, permission
        // callbacks and onClick() read them after execute() has returned.
        this.callbackContext = callbackContext;
        arg = args;
        this.action = action;
        properties = PropUtils.getProperties(cordova.getActivity());
        // Opens a WeChat mini program whose user name is args[0]. WeChat must be installed and
        // args non-empty, otherwise only a toast is shown.
        if ("gotoSecretary".equals(action)) {
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
            if (api.isWXAppInstalled() && !TextUtils.isEmpty(arg)) {
                jsonArray = new JSONArray(arg);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = jsonArray.optString(0); // 填小程序原始id
                req.path = "/pages/loading/loading";                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            } else {
                ToastUtil.showToast(mContext, "您还没有安装微信");
            }
        }
        // selectDialog() reads the argument positions 2 to 6 of this array to configure its
        // buttons and the picker.
        if (action.equals("uploadImageFilesByWeb")) {
            jsonArray = new JSONArray(arg);
            selectDialog(jsonArray);
        }
        // args[0] names the page's JavaScript function that will receive the device info object.
        if (action.equals("getUUID")) {
            jsonArray = new JSONArray(arg);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("brand", Build.BRAND);//手机品牌
            jsonObject.put("model", Build.MODEL);//型号
            jsonObject.put("edition", Build.VERSION.RELEASE);//版本
            //得到设备ID
            String uuid = CheckApp.getDeviceId(cordova.getActivity());
            jsonObject.put("uuid", uuid);
            jsonObject.put("IMEI", uuid);

                // Cordova runs execute() off the UI thread, while WebView.loadUrl must be called
                // on the UI thread; hence the post. The call looks like
                // javascript:fn({"brand":...}).
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:" + jsonArray.optString(0) + "(" + jsonObject.toString() + ")");
                    }
                });

        }

        // Reads a location JSON string cached in preferences and returns it through the callback.
        // An empty or unparsable cache makes new JSONObject throw, and that JSONException leaves
        // execute().
        if ("getLocation".equals(action)) {
            String locationStr = PreferenceUtils.getString(cordova.getActivity(), "locationInfo", "");
            // Removes every backslash so that escaped quotes in the stored text become plain JSON
            // quotes before parsing.
            locationStr = locationStr.replace("\\", "");
            JSONObject locationInfo = new JSONObject(locationStr);
            callbackContext.success(locationInfo);
        }
        // args[0] is both a path and a file ID. Its last "/" segment names the local copy, so
        // "a/b/plan.pdf" maps to saveDir/plan.pdf. A missing copy is downloaded first, and
        // resultCallback sends it once the download finishes.
        if (action.equals("sendMail")) {
            JSONArray jsonArray = new JSONArray(args);
            String pdfurl = jsonArray.optString(0);
            String[] split = pdfurl.split("/");
            String sdcpath = MyConstant.saveDir + "/" + split[split.length - 1];
            File file = new File(sdcpath);
            properties = PropUtils.getProperties(cordova.getActivity());
            // Download URL built as GETPHOTOURL + "fileId=" + args[0] + "&fileFlag=4"; the
            // GETPHOTOURL property is expected to end where a query parameter can follow.
            String getphotourl = properties.get("GETPHOTOURL") + ("fileId=") + pdfurl + ("&fileFlag=4");
            if (!file.isFile()) {
                OkHttpClientManager.getDownloadDelegate().downloadAsyn(getphotourl, MyConstant.saveDir + File.separator, resultCallback);
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "建议书");//主题
                intent.putExtra(Intent.EXTRA_TEXT, "建议书内容请查看附件");//内容
                Uri uri;
                //判断是否大于等于7.0的手机版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    /**通过FileProvider创建一个content类型的Uri**/
                    uri = FileProvider.getUriForFile(cordova.getActivity(), cordova.getActivity().getApplicationContext().getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);//附件
                // Unlike the download path in resultCallback, which sets application/pdf and wraps
                // the intent in a chooser, this path uses text/plain and starts the intent
                // directly.
                intent.setType("text/plain");//邮件的MIME类型
                cordova.getActivity().startActivity(intent);
            }

        }
        // The whole raw argument string is handed to WXActivity as the "wx" extra; it is not
        // parsed here.
        if (action.equals("shareUrl")) {
            Intent intent = new Intent();
            intent.setClass(cordova.getActivity(), WXActivity.class);
            intent.putExtra("wx", args);
            cordova.getActivity().startActivity(intent);
        }
        // Uploads one previously saved image, saveDir/<imageName>.webp. uploadImageFile takes its
        // URL from FT_UPLOADURL and uploadImagePic from UPCARDPICTURE. args[0] is the JS name,
        // args[1] the card type and args[2] the callback name.
        if (action.equals("uploadImageFile") || action.equals("uploadImagePic")) {
            if (action.equals("uploadImageFile")) {
                FT_UPLOADURL = (String) properties.get("FT_UPLOADURL");
            } else {
                FT_UPLOADURL = (String) properties.get("UPCARDPICTURE");
            }
            // With no network connection the method stops after a toast, and the callback is never
            // invoked.
            if (!NetWorkUtil.isNetworkConnected(mContext)) {
                Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
                return true;
            }
            // This local String shadows the int field type. It holds a preference value that
            // PhotoUploadTask receives, and it does not affect onClick() routing.
            String type = PreferenceUtils.getString(cordova.getActivity(), "type");
            String title = PreferenceUtils.getString(cordova.getActivity(), "imageName");
            List<File> files = new ArrayList<File>();

            File file = new File(MyConstant.saveDir + File.separator + title + ".webp");
            // The .webp file must have been written by an earlier capture step; if it is absent,
            // the page only gets a toast.
            if (!file.isFile()) {
                Toast.makeText(cordova.getActivity(), "文件不存在请重新上传", Toast.LENGTH_SHORT).show();
                return true;
            }
            files.add(file);
            final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            appUidUtils.setwebview(webView);
            jsonArray = new JSONArray(arg);
            jsName = jsonArray.optString(0);
            cardtype = jsonArray.optString(1);
            appUidUtils.setFucName(jsonArray.optString(2));
            Bitmap bitmap = BitmapFactory.decodeFile(MyConstant.saveDir + File.separator + title + ".webp");
            new PhotoUploadTask(mContext, FT_UPLOADURL, files, cardtype, jsName, type, bitmap, title).execute();
        }
        // args[2] is the number of items already uploaded. At exactly 40 the dialog is refused;
        // otherwise showFileAndImgSelectDialog() uses that number to cap the next selection.
        if ("uploadImageFileseri".equals(action)) {
            final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            jsonArray = new JSONArray(arg);
            if(jsonArray.getInt(2)==40){
                ToastUtil.showToast(cordova.getActivity(),"图片以及文件总共可上传40张");
                return true;
            }
            appUidUtils.setFucName(jsonArray.optString(2));
            appUidUtils.setwebview(webView);
            showFileAndImgSelectDialog();
        }
        // type and conso are reset first, so that onClick() takes the plain cameraphoto() path
        // even if an earlier ocrphotos call left a scanner type set.
        if (action.equals("takephotos")||action.equals("uploadPhoto")) {
            type = -1;
            conso = "";
            final AppUidUtils appUidUtils=(AppUidUtils)cordova.getActivity().getApplicationContext();
            jsonArray=new JSONArray(arg);
            appUidUtils.setFucName(jsonArray.optString(2));
            appUidUtils.setwebview(webView);
            Log.i(TAG, "takephotos || uploadPhoto FucName:" + jsonArray.optString(2));
            showSelectDialog();
        }
        // Returns version info to the callback. patch_memo is the "localResources" preference
        // parsed as a JSON array; a missing or unparsable value becomes an empty array, so the key
        // is always present.
        if (action.equals("getVerName")) {
            String verName = PackageUtils.getVersionName(cordova.getActivity());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version_no", verName);
            jsonObject.put("soft_version_number", PreferenceUtils.getString(cordova.getActivity(), "software_version_no"));
            jsonObject.put("app_type", "Android_Phone");
            jsonObject.put("os_appversion", SystemUtil.getSystemVersion() + "_" + SystemUtil.getSystemModel());
            String patchs = PreferenceUtils.getString(cordova.getActivity(), "localResources");
            JSONArray array = null;
            if (patchs != null) {
                try {
                    array = new JSONArray(patchs);
                } catch (Exception e) {
                    array = new JSONArray();
                }

            } else {
                array = new JSONArray();
            }

            jsonObject.put("patch_memo", array);
            callbackContext.success(jsonObject);

        }


        // The robot URL (args[0]) and args[1] travel in an OpenRobotEvent on the default EventBus;
        // whichever subscriber is registered there opens it.
        if (action.equals("openRobot")) {
            jsonArray = new JSONArray(args);
            String robotURL = jsonArray.optString(0);
            EventBus.getDefault().post(new OpenRobotEvent(robotURL, jsonArray.optString(1)));
        }

        // The pay URL and md value are only forwarded as extras to LoadPayActivity; the WebView is
        // stored so that activity can reach the page.
        if (action.equals("openPay")) {
            /**
             * 打开支付界面
             */
            jsonArray = new JSONArray(args);
            final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            appUidUtils.setwebview(webView);
            Intent intent = new Intent(cordova.getActivity(), LoadPayActivity.class);
            intent.putExtra("url", jsonArray.optString(0));
            intent.putExtra("md", jsonArray.optString(1));
            cordova.getActivity().startActivity(intent);
        }
        // Constructing UpdateManager is the whole action here; the instance is not kept by this
        // plugin.
        if (action.equals("updateVersion")) {
            String URL = new JSONArray(args).optString(0);
            UpdateManager manager = new UpdateManager(cordova.getActivity(), URL, webView);

        }
        // Stores args[0] as the employee number and args[1] as the password in preferences;
        // callbackPassword later returns both values.
        if (action.equals("remPassword") && args != null) {
            JSONArray array = new JSONArray(args);
            String enpno = array.optString(0);
            String password = array.optString(1);
            PreferenceUtils.putString(cordova.getActivity(), NUMBER, enpno);
            PreferenceUtils.putString(cordova.getActivity(), PASSWORD, password);
        }
        // optString returns "" rather than null for a missing element, so setAlias() always
        // receives a non-null string from here.
        if (action.equals("jpushinformation") && args != null) {
            JSONArray array = new JSONArray(args);
            String empno = array.optString(0);

            setAlias(empno);
        }
        // Returns the stored pair as {password, empNo}, whatever PreferenceUtils yields for keys
        // that were never saved.
        if (action.equals("callbackPassword")) {
            String password = PreferenceUtils.getString(cordova.getActivity(), PASSWORD);
            String number = PreferenceUtils.getString(cordova.getActivity(), NUMBER);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("password", password);
            jsonObject.put("empNo", number);
            callbackContext.success(jsonObject);
        }
        /**
         * 调用摄像头
         */
        if (action.equals("caphoto")) {
            // For this action the callback name sits at args[8]. The callback name and the WebView
            // are stored before the permission check, so CaeraCaActivity or the host can answer
            // the page later.
            final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            jsonArray = new JSONArray(arg);
            appUidUtils.setFucName(jsonArray.optString(8));
            appUidUtils.setwebview(webView);
            if (!TextUtils.isEmpty(args)) {
                //获取权限  Android  6.0以上版本的 动态权限管理
                final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PermissionsChecker mPermissionsChecker = new PermissionsChecker(cordova.getActivity());
                //判断是否同意权限
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    mPermissionsChecker.requestPermissions(PermissionsChecker.CA_CAERA_CODE,
                            mPermissionsChecker.noPermissions(PERMISSIONS));
                    try {
                        Intent main = cordova.getActivity().getIntent();
                        main.putExtra("caphotoArgs", args);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(cordova.getActivity(), CaeraCaActivity.class);
                    intent.putExtra("caphotoArgs", args);
                    cordova.getActivity().startActivity(intent);
                }
            }
        }

        /**
         * 调用OCR扫描
         */
        if (action.equals("ocrphotos")) {
            // args[0] picks the scanner family, args[1] is the file ID and args[2] the callback
            // name. A recognized family sets type and its fileID field, then opens the source
            // popup and returns; an unrecognized code does nothing more.
            if (!TextUtils.isEmpty(args)) {
                JSONArray jsonArray = new JSONArray(args);
                file_type = jsonArray.optString(0);
                // Each "|" in the file ID becomes "_", for example "12|34" becomes "12_34", before
                // it is stored and forwarded.
                String fileID = jsonArray.optString(1).replaceAll("\\|", "_");
                Log.i(TAG, "调用OCR扫描 file_type=" + file_type + "  fileID=" + fileID);
                final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
                jsonArray = new JSONArray(arg);
                appUidUtils.setFucName(jsonArray.optString(2));
                appUidUtils.setwebview(webView);
                if (file_type.equals("1_19051") || file_type.equals("2_19051") || file_type.equals("3_19051") || file_type.equals("4_19051")) {//OCR扫描户口本
                    fileID_HR = fileID;
                    type = 1;
                    showSelectDialog();
                    return true;
                } else if (file_type.equals("1_19052") || file_type.equals("2_19052") || file_type.equals("3_19052") || file_type.equals("4_19052")) {//OCR扫描军人证件
                    // This family also stores its ID in fileID_HR, which onClick() passes to
                    // openSoldierCardScan().
                    fileID_HR = fileID;
                    type = 2;
                    showSelectDialog();
                    return true;
                } else if (file_type.equals("1_19049") || file_type.equals("2_19049") || file_type.equals("3_19049") || file_type.equals("4_19049")) {//OCR扫描护照
                    fileID_PP = fileID;
                    type = 4;
                    showSelectDialog();
                    return true;
                } else if (file_type.equals("19047") || file_type.equals("19048") || file_type.equals("9_19047")) {//OCR扫描金融卡
                    fileID_Ccr = fileID;
                    type = 5;
                    showSelectDialog();
                    return true;
                } else if (file_type.equals("1_19042") || file_type.equals("2_19042") || file_type.equals("3_19042") || file_type.equals("4_19042")) {//OCR扫描身份证
                    fileID_idcard = fileID;
                    type = 3;
                    showSelectDialog();
                    return true;
                }

            }
        }
        /**
         * OCR扫描 前台插库
         */
        if ("ocrback".equals(action)) {
            if (!TextUtils.isEmpty(args)) {
                JSONArray ary = new JSONArray(args);
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject jsonobj = ary.optJSONObject(i);
                    if (!TextUtils.isEmpty(jsonobj.optString("fileID"))) {
                        insert(jsonobj.optString("fileID"), jsonobj.optString("file_type"), jsonobj.optString("filename"),
                                jsonobj.optString("remark"), jsonobj.optString("isFront"),
                                jsonobj.optString("benefitNo"));
                    }
                }
            }
        }
        // The callback name is args[6] and the serial number args[2]; that serial number is used
        // as the fileID when the scan table is queried.
        if ("ocrUploadImage".equals(action)) {
            String OCR_UPLOADURL = (String) properties.get("OCR_UPLOADURL");
            final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            jsonArray = new JSONArray(arg);
            appUidUtils.setFucName(jsonArray.optString(6));
            appUidUtils.setwebview(webView);
            if (!TextUtils.isEmpty(args)) {
                JSONArray ary = new JSONArray(args);
                String serialNumber = ary.optString(2);
                Log.i(TAG, "查询数据库" + action);
                JSONArray array = selectAll(serialNumber);
                // With no stored scan rows the callback succeeds at once with no data, and nothing
                // is uploaded.
                if (array == null || array.length() == 0) {
                    /**
                     * 执行回调
                     */
                    callbackContext.success();
                    return true;
                }

                Log.i(TAG, "开始上传OCR" + action);
                // OCR_Upload receives the original args, the stored rows and the CallbackContext,
                // and answers the page itself.
                new OCR_Upload(mContext, cordova.getActivity(), OCR_UPLOADURL, ary, array, callbackContext);
            }
        }

        // args[0] (PDF URL) and args[1] (display name) are forwarded to PdfActivity.
        if (action.equals("previewPDF")) {
            JSONArray jsonArray = new JSONArray(args);
            Intent intent = new Intent(cordova.getActivity(), PdfActivity.class);
            intent.putExtra("pdfUrl", jsonArray.optString(0));
            intent.putExtra("pdfName", jsonArray.optString(1));
            cordova.getActivity().startActivity(intent);
        }

        /**
         * 人脸活体识别
         */
        if ("attFaceRec".equals(action)) {
            AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            jsonArray = new JSONArray(arg);
            appUidUtils.setFucName(jsonArray.optString(0));
            appUidUtils.setwebview(webView);
            Intent intent = new Intent(cordova.getActivity(), MeldaVikLiveActivity.class);
            intent.putExtra(MeldaVikLiveActivity.EXTRA_PARAM, MainActivity.editParams);
            cordova.getActivity().startActivityForResult(intent, REQUEST_DETECT_ATT_FACE_REC);
        }

        /**
         * 扫二维码
         */
        if ("scanQRcode".equals(action)) {
            AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            jsonArray = new JSONArray(arg);
            appUidUtils.setFucName(jsonArray.optString(0));
            appUidUtils.setwebview(webView);
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(cordova.getActivity());
            final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA};
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                mPermissionsChecker.requestPermissions(
                        PermissionsChecker.SCAN_QR_CODE,
                        mPermissionsChecker.noPermissions(PERMISSIONS));
            } else {
                PLCodeManager.scanQRCode(cordova.getActivity(), "", REQUEST_DETECT_SCAN_QR_CODE);
            }
        }
        /**
         * 获取位置信息
         */
        if ("getAttLocation".equals(action)) {
            AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            jsonArray = new JSONArray(arg);
            appUidUtils.setFucName(jsonArray.optString(0));
            appUidUtils.setwebview(webView);
            checkLocationPermissions();
        }
        // args[2] is the callback name; args[0] and args[1] stay in jsonArray until
        // checkCameraPermissions() passes them to VideoActivity.
        if ("getVideo".equals(action)) {
            AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            jsonArray = new JSONArray(arg);
            appUidUtils.setFucName(jsonArray.optString(2));
            appUidUtils.setwebview(webView);
            checkCameraPermissions();
        }
        // Same pattern as openPay, but the URL and md value go to TXFaceActivity.
        if (action.equals("openH5")) {
            jsonArray = new JSONArray(args);
            final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
            appUidUtils.setwebview(webView);
            Intent intent = new Intent(cordova.getActivity(), TXFaceActivity.class);
            intent.putExtra("url", jsonArray.optString(0));
            intent.putExtra("md", jsonArray.optString(1));
            cordova.getActivity().startActivity(intent);
        }

        // Opens args[0] in whatever app handles ACTION_VIEW for that URI. If no app can,
        // startActivity throws ActivityNotFoundException.
        if (action.equals("openBrowser")) {
            jsonArray = new JSONArray(args);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(jsonArray.optString(0));
            intent.setData(content_url);
            cordova.getActivity().startActivity(intent);
        }
        return true;
    }

    /**
     * Requests camera and the storage group, then starts VideoActivity with args[0] and args[1]
     * from jsonArray as it stands when the callback fires.
     */
    private void checkCameraPermissions() {
        XXPermissions.with(cordova.getActivity())
                .permission(Manifest.permission.CAMERA)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {   //基本权限都有了
                        VideoActivity.start(cordova.getActivity(), jsonArray.optString(0), jsonArray.optString(1));
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // When quick is true the user is sent to the app's permission settings
                        // page; otherwise only a toast explains the denial.
                        if (quick) {
                            XXPermissions.gotoPermissionSettings(cordova.getActivity());
                        } else {
                            ToastUtil.showToast(cordova.getActivity(), "获取相机和存储权限被禁止，请开启权限");
                        }
                    }
                });
    }

    /**
     * Needs fine and coarse location permissions and GPS switched on. If GPS is off the system
     * location settings open with request code 0, and no retry follows here; the page must call
     * getAttLocation again.
     */
    private void checkLocationPermissions() {
        XXPermissions.with(cordova.getActivity())
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {   //基本权限都有了
                        AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
                        boolean gpsEnabled = LocationUtils.isGpsEnabled(appUidUtils);
                        if (!gpsEnabled) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            cordova.getActivity().startActivityForResult(intent, 0);
                            ToastUtil.showToast(cordova.getActivity(), "获取位置信息权限被禁止，请开启权限");
                        } else {
                            getAttLocation();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        if (quick) {
                            XXPermissions.gotoPermissionSettings(cordova.getActivity());
                        } else {
                            ToastUtil.showToast(cordova.getActivity(), "获取位置信息权限被禁止，请开启权限");
                        }
                    }
                });
    }

    /**
     * Starts a location request through BaiduLBSUtil and sends the first result to the stored
     * callback as javascript:fn({...}). country through district, street as "detail", latitude,
     * longitude and the location type as "errorCode" are included.
     */
    private void getAttLocation() {
        BaiduLBSUtil.getInstance(cordova.getActivity(), new BaiduLBSUtil.OnResultListener() {
            @Override
            public void resultLocation(BDLocation location) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("country", location.getCountry());    //国家
                    jsonObject.put("province", location.getProvince());  //省
                    jsonObject.put("city", location.getCity());          //市
                    jsonObject.put("district", location.getDistrict());  //区
                    jsonObject.put("detail", location.getStreet());     // 街道
                    jsonObject.put("latitude", location.getLatitude()); //纬度
                    jsonObject.put("longitude", location.getLongitude()); //经度
                    jsonObject.put("errorCode", location.getLocType());    //错误码
                    jsonArray = new JSONArray(arg);
                    // The listener may be called off the UI thread, and loadUrl must run on it;
                    // the WebView and the function name come from AppUidUtils, not from this
                    // call's arguments.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
                            appUidUtils.getwebview().loadUrl("javascript:" + appUidUtils.getFucName() + "(" + jsonObject.toString() + ")");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The client is stopped after each delivered result, so one request yields one
                // callback rather than a stream of updates.
                BaiduLBSUtil.getInstance(cordova.getActivity()).stop();
            }
        }).start();
    }

    /**
     * Same launcher shape as the ID card, passport and soldier card ones: with permissions
     * granted, HRCardActivity starts with fileID, selectType ("takephotos" for camera,
     * "takephotoxc" for album) and file_type.
     */
    private void openHRCardScan(String fileID, String selectType) {
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(cordova.getActivity());
        final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

        //判断是否同意权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            try {
                Intent main = cordova.getActivity().getIntent();
                main.putExtra("fileID", fileID);
                main.putExtra("selectType", selectType);
                main.putExtra("file_type", file_type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPermissionsChecker.requestPermissions(PermissionsChecker.OCR_HR_CODE,
                    mPermissionsChecker.noPermissions(PERMISSIONS));
        } else {
            Intent intent = new Intent(cordova.getActivity(), HRCardActivity.class);
            intent.putExtra("fileID", fileID);
            intent.putExtra("selectType", selectType);
            intent.putExtra("file_type", file_type);
            cordova.getActivity().startActivity(intent);
        }
    }

    //身份证扫描
    private void idCardSdk_pr(String idCardNumber, String selectType) {

        PermissionsChecker mPermissionsChecker = new PermissionsChecker(cordova.getActivity());
        final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

        //判断是否同意权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            try {
                Intent main = cordova.getActivity().getIntent();
                main.putExtra("fileID", idCardNumber);
                main.putExtra("selectType", selectType);
                main.putExtra("file_type", file_type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPermissionsChecker.requestPermissions(PermissionsChecker.OCR_ID_CODE,
                    mPermissionsChecker.noPermissions(PERMISSIONS));
        } else {
            Intent intent = new Intent(cordova.getActivity(), IdCardActivity.class);
            intent.putExtra("fileID", idCardNumber);
            intent.putExtra("selectType", selectType);
            intent.putExtra("file_type", file_type);
            cordova.getActivity().startActivity(intent);
        }

    }

    //护照扫描
    private void passportSdk_pr(String passport, String selectType) {
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(cordova.getActivity());
        final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

        //判断是否同意权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            try {
                Intent main = cordova.getActivity().getIntent();
                main.putExtra("fileID", passport);
                main.putExtra("selectType", selectType);
                main.putExtra("file_type", file_type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPermissionsChecker.requestPermissions(PermissionsChecker.OCR_PP_CODE,
                    mPermissionsChecker.noPermissions(PERMISSIONS));
        } else {
            Intent intent = new Intent(cordova.getActivity(), PPCardActivity.class);
            intent.putExtra("fileID", passport);
            intent.putExtra("selectType", selectType);
            intent.putExtra("file_type", file_type);
            cordova.getActivity().startActivity(intent);
        }

    }

    /**
     * Launches SoldierCardActivity in the same way, with OCR_SOLDIER_CODE as the permission
     * request code.
     */
    private void openSoldierCardScan(String fileID, String selectType) {
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(cordova.getActivity());
        final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

        //判断是否同意权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            try {
                Intent main = cordova.getActivity().getIntent();
                main.putExtra("fileID", fileID);
                main.putExtra("selectType", selectType);
                main.putExtra("file_type", file_type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPermissionsChecker.requestPermissions(PermissionsChecker.OCR_SOLDIER_CODE,
                    mPermissionsChecker.noPermissions(PERMISSIONS));
        } else {
            Intent intent = new Intent(cordova.getActivity(), SoldierCardActivity.class);
            intent.putExtra("fileID", fileID);
            intent.putExtra("selectType", selectType);
            intent.putExtra("file_type", file_type);
            cordova.getActivity().startActivity(intent);
        }


    }

    /**
     * 相册或拍照选择弹窗
     */
    private void showSelectDialog() {
        final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
        appUidUtils.setwebview(webView);
        pop = new PopupWindow(cordova.getActivity());
        View view = cordova.getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

        Button Photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Photo.setOnClickListener(this);
        Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        camera.setOnClickListener(this);
        Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        cancel.setOnClickListener(this);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(cordova.getActivity(), R.anim.activity_translate_in));
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /****
     * 从某个目录下选择或者照相选择单个或者多个文件 无图片裁剪
     */
    private void selectDialog(JSONArray jsonArray) {
        if (jsonArray == null) return;
        final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
        appUidUtils.setwebview(webView);
        pop3 = new PopupWindow(cordova.getActivity());
        View view = cordova.getActivity().getLayoutInflater().inflate(R.layout.item_fileandimg_popupwindows, null);
        ll_popup3 = (LinearLayout) view.findViewById(R.id.ll_popup);

        Button file = (Button) view.findViewById(R.id.item_popupwindows_file);
        LinearLayout file55 = (LinearLayout) view.findViewById(R.id.item_popupwindows_file55);
        if ("0".equals(jsonArray.optString(5))) {
            file55.setVisibility(View.VISIBLE);
        } else {
            file55.setVisibility(View.GONE);
        }
        // Passes the arguments to FolderActivity with "pop3" = 1; showFileAndImgSelectDialog()
        // leaves that extra out.
        file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cordova.getActivity(), FolderActivity.class);
                intent.putExtra("jsonArray", jsonArray.toString());
                intent.putExtra("pop3", 1);
                cordova.getActivity().startActivity(intent);
                pop3.dismiss();
                ll_popup3.clearAnimation();
            }
        });


        Button Photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        LinearLayout Photo55 = (LinearLayout) view.findViewById(R.id.item_popupwindows_Photo55);
        if ("0".equals(jsonArray.optString(3))) {
            Photo55.setVisibility(View.VISIBLE);
        } else {
            Photo55.setVisibility(View.GONE);
        }

        Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous selection is cleared so it is not shown pre-checked, while the same
                // list object is still passed to the picker.
                if (mAlbumFiles != null) {
                    mAlbumFiles.clear();
                }
                // Stays 0 when args[6] is missing or not an integer, and that 0 is passed as the
                // picker's selection limit.
                int count = 0;
                try {
                    count = jsonArray.getInt(6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //多选或单选
                if ("0".equals(jsonArray.optString(4))) {
                    Album.image(cordova.getActivity())
                            .multipleChoice()
                            .camera(false)
                            .columnCount(4)
                            .selectCount(count)
                            .checkedList(mAlbumFiles)
                            .widget(
                                    Widget.newDarkBuilder(cordova.getActivity())
                                            .title("选择图片")
                                            .build()
                            )
                            .onResult(new Action<ArrayList<AlbumFile>>() {
                                @Override
                                public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                    mAlbumFiles = result;
                                    imgDir = MyConstant.externalCacheDir;
                                    File imgDirFile = new File(imgDir);
                                    if (!imgDirFile.exists()) {
                                        imgDirFile.mkdirs();
                                    }
                                    if (mAlbumFiles != null && mAlbumFiles.size() > 0) {
                                        for (int i = 0; i < mAlbumFiles.size(); i++) {
                                            // The copy's name is the millisecond timestamp
                                            // followed by the index, so images processed in the
                                            // same millisecond still differ, for example base
                                            // 123456 with i = 2 gives "1234562.jpg".
                                            imgName = String.valueOf(System.currentTimeMillis());
                                            // Each selected image is decoded through
                                            // BitmapUtil.getimage with 2000 and saved again as
                                            // JPEG in externalCacheDir. The AlbumFile path is
                                            // rewritten to that copy, so Upload only sees the
                                            // copies.
                                            Bitmap bitmap = BitmapUtil.getimage(mAlbumFiles.get(i).getPath(), 2000);
                                            BitmapUtil.saveFile(bitmap, imgName + i + ".jpg", imgDir, "jpeg");
                                            mAlbumFiles.get(i).setPath(imgDir + File.separator + imgName + i + ".jpg");
                                        }
                                        new Upload(cordova.getActivity(), "", jsonArray, mAlbumFiles);
                                    }
                                }
                            })
                            .onCancel(new Action<String>() {
                                @Override
                                public void onAction(@NonNull String result) {
                                    Toast.makeText(cordova.getActivity(), R.string.canceled, Toast.LENGTH_LONG).show();
                                }
                            })
                            .start();
                } else if ("1".equals(jsonArray.optString(4))) {
                    Album.image(cordova.getActivity())
                            .singleChoice()
                            .camera(false)
                            .columnCount(4)
                            .widget(
                                    Widget.newDarkBuilder(cordova.getActivity())
                                            .title("选择图片")
                                            .build()
                            )
                            .onResult(new Action<ArrayList<AlbumFile>>() {
                                @Override
                                public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                    mAlbumFiles = result;
                                    imgDir = MyConstant.externalCacheDir;
                                    File imgDirFile = new File(imgDir);
                                    if (!imgDirFile.exists()) {
                                        imgDirFile.mkdirs();
                                    }
                                    if (mAlbumFiles != null && mAlbumFiles.size() > 0) {
                                        for (int i = 0; i < mAlbumFiles.size(); i++) {
                                            imgName = String.valueOf(System.currentTimeMillis());
                                            Bitmap bitmap = BitmapUtil.getimage(mAlbumFiles.get(i).getPath(), 2000);
                                            BitmapUtil.saveFile(bitmap, imgName + i + ".jpg", imgDir, "jpeg");
                                            mAlbumFiles.get(i).setPath(imgDir + File.separator + imgName + i + ".jpg");
                                        }
                                        new Upload(cordova.getActivity(), "", jsonArray, mAlbumFiles);
                                    }
                                }
                            })
                            .onCancel(new Action<String>() {
                                @Override
                                public void onAction(@NonNull String result) {
                                    Toast.makeText(cordova.getActivity(), R.string.canceled, Toast.LENGTH_LONG).show();
                                }
                            })
                            .start();
                }
                pop3.dismiss();
                ll_popup3.clearAnimation();
            }
        });
        Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);

        LinearLayout camera55 = (LinearLayout) view.findViewById(R.id.item_popupwindows_camera55);
        if ("0".equals(jsonArray.optString(2))) {
            camera55.setVisibility(View.VISIBLE);
        } else {
            camera55.setVisibility(View.GONE);
        }
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album.camera(cordova.getActivity())
                        .image()
                        .onResult(new Action<String>() {
                            @Override
                            public void onAction(@NonNull String result) {
                                // A fresh local list shadows the field, so a camera capture never
                                // changes the album selection kept in mAlbumFiles.
                                ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();
                                AlbumFile albumFile = new AlbumFile();
                                imgDir = MyConstant.externalCacheDir;
                                File imgDirFile = new File(imgDir);
                                if (!imgDirFile.exists()) {
                                    imgDirFile.mkdirs();
                                }
                                // A single capture has no index, so its copy is named only by the
                                // timestamp, as in "123456.jpg".
                                imgName = String.valueOf(System.currentTimeMillis());
                                Bitmap bitmap = BitmapUtil.getimage(result, 2000);
                                BitmapUtil.saveFile(bitmap, imgName + ".jpg", imgDir, "jpeg");
                                albumFile.setPath(imgDir + File.separator + imgName + ".jpg");
                                mAlbumFiles.add(albumFile);
                                new Upload(cordova.getActivity(), "", jsonArray, mAlbumFiles);
                            }
                        })
                        .onCancel(new Action<String>() {
                            @Override
                            public void onAction(@NonNull String result) {
                                Toast.makeText(cordova.getActivity(), R.string.canceled, Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
                pop3.dismiss();
                ll_popup3.clearAnimation();
            }
        });

        Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop3.dismiss();
                ll_popup3.clearAnimation();
            }
        });
        pop3.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop3.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop3.setFocusable(true);
        pop3.setOutsideTouchable(true);
        pop3.setContentView(view);
        ll_popup3.startAnimation(AnimationUtils.loadAnimation(cordova.getActivity(),
                R.anim.activity_translate_in));
        pop3.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 从某个目录下选择单个或者多个文件与照相或者选择图片 无图片裁剪
     */
    private void showFileAndImgSelectDialog() {
        final AppUidUtils appUidUtils = (AppUidUtils) cordova.getActivity().getApplicationContext();
        appUidUtils.setwebview(webView);
        pop2 = new PopupWindow(cordova.getActivity());
        View view = cordova.getActivity().getLayoutInflater().inflate(R.layout.item_fileandimg_popupwindows, null);
        ll_popup2 = (LinearLayout) view.findViewById(R.id.ll_popup);

        Button Photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);

        Button file = (Button) view.findViewById(R.id.item_popupwindows_file);
        file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cordova.getActivity(), FolderActivity.class);
                intent.putExtra("jsonArray", jsonArray.toString());
                cordova.getActivity().startActivity(intent);
                pop2.dismiss();
                ll_popup2.clearAnimation();
            }
        });


        Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlbumFiles != null) {
                    mAlbumFiles.clear();
                }
                try {
                    // Keeps the total at 40 at most: with 35 already uploaded the limit is 40 - 35
                    // = 5, and at 31 or fewer it is 9, so 31 + 9 = 40.
                    if (jsonArray.getInt(2) > 31) {
                        count = 40 - jsonArray.getInt(2);
                    } else if (jsonArray.getInt(2) <= 31) {
                        count = 9;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Album.image(cordova.getActivity())
                        .multipleChoice()
                        .camera(false)
                        .columnCount(4)
                        .selectCount(count)
                        .checkedList(mAlbumFiles)
                        .widget(
                                Widget.newDarkBuilder(cordova.getActivity())
                                        .title("选择图片")
                                        .build()
                        )
                        .onResult(new Action<ArrayList<AlbumFile>>() {
                            @Override
                            public void onAction(@NonNull ArrayList<AlbumFile> result) {
                                mAlbumFiles = result;
                                imgDir = MyConstant.externalCacheDir;
                                File imgDirFile = new File(imgDir);
                                if (!imgDirFile.exists()) {
                                    imgDirFile.mkdirs();
                                }
                                if (mAlbumFiles != null && mAlbumFiles.size() > 0) {
                                    for (int i = 0; i < mAlbumFiles.size(); i++) {
                                        imgName = String.valueOf(System.currentTimeMillis());
                                        Bitmap bitmap = BitmapUtil.getimage(mAlbumFiles.get(i).getPath(), 2000);
                                        BitmapUtil.saveFile(bitmap, imgName + i + ".jpg", imgDir, "jpeg");
                                        mAlbumFiles.get(i).setPath(imgDir + File.separator + imgName + i + ".jpg");
                                    }
                                    new ImgFile_Upload(cordova.getActivity(), "", jsonArray, mAlbumFiles);
                                }
                            }
                        })
                        .onCancel(new Action<String>() {
                            @Override
                            public void onAction(@NonNull String result) {
                                Toast.makeText(cordova.getActivity(), R.string.canceled, Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
                pop2.dismiss();
                ll_popup2.clearAnimation();
            }
        });
        Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album.camera(cordova.getActivity())
                        .image()
                        .onResult(new Action<String>() {
                            @Override
                            public void onAction(@NonNull String result) {
                                ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();
                                AlbumFile albumFile = new AlbumFile();
                                imgDir = MyConstant.externalCacheDir;
                                File imgDirFile = new File(imgDir);
                                if (!imgDirFile.exists()) {
                                    imgDirFile.mkdirs();
                                }
                                imgName = String.valueOf(System.currentTimeMillis());
                                Bitmap bitmap = BitmapUtil.getimage(result, 2000);
                                BitmapUtil.saveFile(bitmap, imgName + ".jpg", imgDir, "jpeg");
                                albumFile.setPath(imgDir + File.separator + imgName + ".jpg");
                                mAlbumFiles.add(albumFile);
                                new ImgFile_Upload(cordova.getActivity(), "", jsonArray, mAlbumFiles);
                            }
                        })
                        .onCancel(new Action<String>() {
                            @Override
                            public void onAction(@NonNull String result) {
                                Toast.makeText(cordova.getActivity(), R.string.canceled, Toast.LENGTH_LONG).show();
                            }
                        })
                        .start();
                pop2.dismiss();
                ll_popup2.clearAnimation();
            }
        });

        Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop2.dismiss();
                ll_popup2.clearAnimation();
            }
        });
        pop2.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop2.setFocusable(true);
        pop2.setOutsideTouchable(true);
        pop2.setContentView(view);
        ll_popup2.startAnimation(AnimationUtils.loadAnimation(cordova.getActivity(),
                R.anim.activity_translate_in));
        pop2.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * OCR 扫描 数据库插入或更新，返回更新的行数或插入的行ID
     */
    public long insert(String fileID, String file_type, String filename, String remark, String isFront, String benefitNo) {
        long id = -1;
        SQLiteDatabase db = null;
        Cursor raws = null;
        try {
            Log.i(TAG, "入库数据 fileID=" + fileID +
                    ",file_type=" + file_type + ",filename=" + filename +
                    ",remark=" + remark);
            DatabaseHelper dbh = new DatabaseHelper(cordova.getActivity(),
                    "nt_sales", null);
            db = dbh.getWritableDatabase();
            String sql = "select * from t_scan_cardinfo where fileID=? and file_type=? and isFront=? and benefitNo=?";
            raws = db.rawQuery(sql, new String[]{fileID, file_type, isFront, benefitNo});
            // On an empty result moveToFirst leaves the cursor after the last row, so
            // isAfterLast() selects the insert branch.
            raws.moveToFirst();
            if (!raws.isAfterLast()) {
                // Every column of the existing row is copied before the update, because the old
                // remark and filename are needed to find the previous image once filename has
                // changed.
                String[] allnames = raws.getColumnNames();
                JSONObject obj = new JSONObject();
                for (int i = 0; i < allnames.length; i++) {
                    obj.put(allnames[i], raws.getString(i));
                }
                ContentValues cv = new ContentValues();
                cv.put("filename", filename);
                id = db.update("t_scan_cardinfo", cv,
                        "fileID=? and file_type=? and isFront=? and benefitNo=?", new String[]{fileID, file_type, isFront, benefitNo});
                // Only when exactly one row was updated is the old image at remark/filename.webp
                // deleted. With remark "/x" and old filename "a", the file removed is /x/a.webp.
                if (id == 1) {
                    File file = new File(obj.optString("remark") + "/" + obj.optString("filename") + ".webp");
                    if (file.exists() && file.isFile()) {
                        boolean bl = file.delete();
                        Log.i(TAG, "删除图片:" + file.getAbsolutePath() + ",删除:" + bl);
                    }
                }
                raws.close();
                Log.i(TAG, "update数据库t_scan_cardinfo更新的结果:" + id);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("fileID", fileID);
                cv.put("file_type", file_type);
                cv.put("filename", filename);
                cv.put("remark", remark);
                cv.put("isFront", isFront);
                cv.put("benefitNo", benefitNo);
                id = db.insert("t_scan_cardinfo", null, cv);
                Log.i(TAG, "insert数据库t_scan_cardinfo插入图片:" + id);
            }

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raws != null) {
                raws.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return id;
    }

    /**
     * Returns every row whose fileID equals where as a JSON object, with each column read as a
     * string. No matching row gives an empty array.
     */
    public JSONArray selectAll(String where) {
        JSONArray ary = null;
        try {
            Log.i(TAG, "查询条件fileID=" + where);
            DatabaseHelper dbh = new DatabaseHelper(cordova.getActivity(),
                    "nt_sales", null);
            SQLiteDatabase db = dbh.getWritableDatabase();
            String sql = "select * from t_scan_cardinfo where fileID = ?";
            Cursor raws = db.rawQuery(sql, new String[]{where});
            raws.moveToFirst();
            ary = new JSONArray();
            while (!raws.isAfterLast()) {
                String[] allnames = raws.getColumnNames();
                JSONObject obj = new JSONObject();
                for (int i = 0; i < allnames.length; i++) {
                    obj.put(allnames[i], raws.getString(i));
                }
                ary.put(obj);
                raws.moveToNext();
            }
            raws.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "查询数据库t_scan_cardinfo的结果:" + ary.toString());
        return ary;
    }

    /**
     * takephoto is "takephotos" for the camera button and "takephotoxc" for the album button. arg,
     * takephoto, action and conso are forwarded to CaeraActivity.
     */
    public void cameraphoto(String takephoto) {
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(cordova.getActivity());
        final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        //判断是否同意权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            try {
                Intent main = cordova.getActivity().getIntent();
                main.putExtra("arg", arg);
                main.putExtra("takePhoto", takephoto);
                main.putExtra("type", action);
                main.putExtra("conso", conso);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPermissionsChecker.requestPermissions(PermissionsChecker.CAERA_CODE,
                    mPermissionsChecker.noPermissions(PERMISSIONS));
        } else {
            Intent intent = new Intent();
            intent.setClass(cordova.getActivity(), CaeraActivity.class);
            intent.putExtra("arg", arg);
            intent.putExtra("takePhoto", takephoto);
            intent.putExtra("type", action);
            intent.putExtra("conso", conso);
            cordova.getActivity().startActivity(intent);
        }
    }

    /**
     * BankCardActivity receives file_type, fileID_Ccr (set by ocrphotos) and selectType. Without
     * permissions OCR_BANK_CODE is requested.
     */
    public void ccr(String takephoto, String selectType) {
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(cordova.getActivity());
        final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

        //判断是否同意权限
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            try {
                Intent main = cordova.getActivity().getIntent();
                main.putExtra("file_type", file_type);
                main.putExtra("fileID", fileID_Ccr);
                main.putExtra("selectType", selectType);
                cordova.getActivity().startActivity(main);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPermissionsChecker.requestPermissions(PermissionsChecker.OCR_BANK_CODE,
                    mPermissionsChecker.noPermissions(PERMISSIONS));
        } else {
            Intent intent = new Intent(cordova.getActivity(), BankCardActivity.class);
            intent.putExtra("file_type", file_type);
            intent.putExtra("fileID", fileID_Ccr);
            intent.putExtra("selectType", selectType);
            cordova.getActivity().startActivity(intent);
        }
    }

    /**
     * The camera button passes "takephotos" and the album button "takephotoxc" to the launcher
     * chosen by type. A type outside -1 to 5 only dismisses the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_popupwindows_camera:
                // Types 1 and 2 check action again because type survives across calls: when a
                // later action other than ocrphotos shows this popup without resetting type, the
                // plain cameraphoto() flow runs instead of a scanner.
                if (type == 1) {//调用户口本采集
                    if (action.equals("ocrphotos"))
                        openHRCardScan(fileID_HR, "takephotos");
                    else
                        cameraphoto("takephotos");
                } else if (type == 2) {//调用军人证采集
                    if (action.equals("ocrphotos"))
                        openSoldierCardScan(fileID_HR, "takephotos");
                    else
                        cameraphoto("takephotos");
                } else if (type == 3) {//调用身份证采集
                    idCardSdk_pr(fileID_idcard, "takephotos");
                } else if (type == 5) {//金融ocr采集
                    // An empty first argument is passed because ccr() reads the file ID from
                    // fileID_Ccr itself.
                    ccr("", "takephotos");
                } else if (type == 4) {//护照ocr采集
                    passportSdk_pr(fileID_PP, "takephotos");
                } else if (-1 == type) {//不为ocr采集，跳转自己的module
                    cameraphoto("takephotos");
                }
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.item_popupwindows_Photo:
                if (type == 1) {//调用户口本采集
                    if (action.equals("ocrphotos"))
                        openHRCardScan(fileID_HR, "takephotoxc");
                    else
                        cameraphoto("takephotoxc");
                } else if (type == 2) {//调用军人证采集
                    if (action.equals("ocrphotos"))
                        openSoldierCardScan(fileID_HR, "takephotoxc");
                    else
                        cameraphoto("takephotoxc");
                } else if (type == 3) {//调用身份证采集
                    idCardSdk_pr(fileID_idcard, "takephotoxc");
                } else if (type == 4) {//护照ocr采集
                    passportSdk_pr(fileID_PP, "takephotoxc");
                } else if (type == 5) {//金融ocr采集
                    ccr("", "takephotoxc");
                } else if (-1 == type) {//不为ocr采集，跳转自己的module
                    cameraphoto("takephotoxc");
                }
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.item_popupwindows_cancel:
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Registers a JPush alias made from the device ID and the employee number, then reports it to
     * the server. The alias for ID "abc" and number "42" is the MD5 hex digest of "abc42".
     */
    @SuppressLint("MissingPermission")
    private void setAlias(String empno) {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        //设备ID
        String IMEI = CheckApp.getDeviceId(cordova.getActivity());
        Log.e("JPushInterface", "--IMEI--" + IMEI);
        Log.e("JPushInterface", "--empno--" + empno);
        String alias = getAlias(IMEI, empno);
        Log.e("JPushInterface", "--alias--" + alias);
        // 调极光推送
        JPushInterface.setAlias(mContext, 1, alias);
        // 调服务器同步表
        if (empno != null) {
            saveJPushAlias(alias, empno, IMEI);
        }
    }

    /**
     * Posts the alias, employee number, device ID (as regid) and sign "phone" to the JPUSH_ALIAS
     * URL. The outcome is only logged, and success means a statusCode of "200".
     */
    private void saveJPushAlias(String alia, String empno, String regid) {
        String url = (String) PropUtils.getProperties(mContext).get("JPUSH_ALIAS");
        Log.e("JPushInterface", "--url--" + url);
        Map<String, String> params = new HashMap<>();
        params.put("alia", alia);
        params.put("empno", empno);
        params.put("regid", regid);
        params.put("sign", "phone");
        OkHttpUtils.post().url(url).params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(okhttp3.Request request, Exception e) {
                        Log.e("JPushInterface", "--onError--" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("JPushInterface", "--response--" + response.toString());
                        try {
                            String statusCode = (new JSONObject(response)).getString("statusCode");
                            if ("200".equals(statusCode)) {
                                Log.e(TAG, "-------------ALIAS_OK");
                            } else {
                                Log.e(TAG, "-------------ALIAS_ERROR");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Hashes IMEI + username with MD5 (platform default charset) and writes the 16 bytes as 32
     * lowercase hex characters; if hashing throws, it returns "".
     */
    private String getAlias(String IMEI, String username) {
        String passwordMD5 = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest((IMEI + username).getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0-255, so -1 gives "ff" rather than
                // "ffffffff". A single digit such as 0x0a gives "a", which is padded to "0a"
                // below.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            passwordMD5 = result.toString();
            return passwordMD5;
        } catch (Exception e) {
            e.printStackTrace();
            return passwordMD5;
        }
    }

    /**
     * Completes sendMail after a download: the saved file is shared as application/pdf through a
     * chooser, with the file's last path segment as the subject.
     */
    OkHttpClientManager.ResultCallback<String> resultCallback = new OkHttpClientManager.ResultCallback<String>() {
        @Override
        public void onError(Request request, Response response, Exception e) {
            // On failure the page receives no callback; the user only sees a toast.
            Log.e(TAG, "download_error" + response);
            Toast.makeText(cordova.getActivity(), "网络连接失败，请检查过网络", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String flag, String filepath) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            String[] split = filepath.split("/");
            String s = split[split.length - 1];
            intent.putExtra(Intent.EXTRA_SUBJECT, s);
            Uri pdfUrl;
            //判断是否大于等于7.0的手机版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                /**通过FileProvider创建一个content类型的Uri**/
                pdfUrl = FileProvider.getUriForFile(cordova.getActivity(), cordova.getActivity().getApplicationContext().getPackageName() + ".fileprovider", new File(filepath));
            } else {
                pdfUrl = Uri.fromFile(new File(filepath));
            }
            intent.putExtra(Intent.EXTRA_STREAM, pdfUrl);
            cordova.getActivity().startActivity(Intent.createChooser(intent, "Invia PDF"));
        }
    };
}
