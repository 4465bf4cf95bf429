/*
 * Base for the liveness-check screens. On creation it goes fullscreen, lets the subclass set its
 * layout, and builds a CameraFaceConfig from the XML in EXTRA_PARAM or from the default
 * parameters. It then picks a directory for captured images and lets the subclass set up its
 * views. The preview in mCameraView runs only while the activity is resumed and camera permission
 * is granted. Every exit goes through setResultCode, which returns the launching intent with a
 * result code such as RESULT_CANCEL or RESULT_NO_PERMISSION.
 */
package com.meldavik.live;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;
import android.view.Window;
import android.view.WindowManager;

import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.velsaza.nydzy_m.util.PhotoUpLoadUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 检活界面的基类：读取参数 XML，管理相机预览，返回结果码。
 * 结果：RESULT_OK 带 RESULT_PATH、RESULT_LIVE_IMAGE_PATH；失败为 1001-1010。
 */
public abstract class BaseLiveActivity extends Activity implements CameraFaceCallback {

    public static final String EXTRA_PARAM = "extra_param";
    public static final String RESULT_PATH = "result_path";
    public static final String RESULT_LIVE_IMAGE_PATH = "result_live_image_path";

    /** 取消 */
    public static final int RESULT_CANCEL = 1009;
    /** 没有相机权限 */
    public static final int RESULT_NO_PERMISSION = 1010;

    private static final int REQUEST_CAMERA = 1;

    protected CameraSurfaceView mCameraView;
    protected CameraFaceConfig mFaceConfig;
    protected boolean isVoiceOn;
    /** 抓拍图片的目录，以分隔符结尾 */
    protected String MeldaVikLiveImgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which subclasses call in
        // setRootLayout, so this has to stay ahead of setRootLayout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Layout first, then parameters, then views, so initializeView can find views and read
        // mFaceConfig. A subclass must assign mCameraView by then, because onResume and onPause
        // call it without a null check.
        setRootLayout();
        initParameters();
        initializeView();
        if (!hasCameraPermission()) {
            // The camera is started once permission is granted, in onRequestPermissionsResult;
            // until then onResume skips it.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    protected abstract void setRootLayout();

    /** 解析 EXTRA_PARAM；没有时用默认参数 */
    protected void initParameters() {
        String xml = getIntent().getStringExtra(EXTRA_PARAM);
        mFaceConfig = parse(xml != null ? xml : PhotoUpLoadUtil.DEFAULT_EDITPARAMS);
        isVoiceOn = mFaceConfig.isAudio();
        File dir = getExternalFilesDir("live");
        // getExternalFilesDir returns null when shared storage is unavailable, so images then go
        // to a "live" folder in internal storage.
        if (dir == null) {
            dir = new File(getFilesDir(), "live");
        }
        // The trailing separator lets callers append a file name directly.
        MeldaVikLiveImgPath = dir.getAbsolutePath() + File.separator;
    }

    protected void initializeView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            mCameraView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Pausing is unconditional; CameraSurfaceView.onPause is harmless when nothing is running.
        mCameraView.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults array, as when the request is interrupted, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mCameraView.onResume();
        } else {
            setResultCode(RESULT_NO_PERMISSION);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; Back ends the screen through setResultCode so the caller gets
        // RESULT_CANCEL.
        setResultCode(RESULT_CANCEL);
    }

    /** 以结果码结束界面 */
    protected void setResultCode(int code) {
        // The launching intent is returned as result data, so the caller gets its own extras back.
        setResult(code, getIntent());
        finish();
    }

    @Override
    public void onLiving(int state) {
    }

    private boolean hasCameraPermission() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** 参数 XML 转为检活配置；动作 1 眨眼、2 张嘴、7 摇头、8 点头，顺序 "*" 为随机 */
    static CameraFaceConfig parse(String xml) {
        CameraFaceConfig config = new CameraFaceConfig();
        // Defaults used when the XML omits the tags: blink only, in the written order.
        String actions = "1";
        String order = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String tag = null;
            // tag holds the element whose text is being read and is cleared at each end tag, so
            // whitespace between elements is never taken as a value.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    String text = parser.getText().trim();
                    switch (tag) {
                        // A non-numeric value throws NumberFormatException, which the outer catch
                        // swallows. Parsing stops there: earlier settings stay, later ones keep
                        // their defaults, and the actions and order read so far are still applied.
                        case "imgWidth": config.setImgWidth(Integer.parseInt(text)); break;
                        case "imgHeight": config.setImgHeight(Integer.parseInt(text)); break;
                        case "imgCompress": config.setImgCompress(Integer.parseInt(text)); break;
                        case "pupilDistMin": config.setDistanceEyesMin(Integer.parseInt(text)); break;
                        case "pupilDistMax": config.setDistanceEyesMax(Integer.parseInt(text)); break;
                        // Only the exact text "1" turns audio on; "true" or "yes" leave it off.
                        case "isAudio": config.setAudio("1".equals(text)); break;
                        case "timeOut": config.setTimeoutS(Long.parseLong(text)); break;
                        case "deviceIdx": config.setCameraId(Integer.parseInt(text)); break;
                        case "headLeft": config.setTurnLeftDegree(Integer.parseInt(text)); break;
                        case "headRight": config.setTurnRightDegree(Integer.parseInt(text)); break;
                        case "headLow": config.setNodDownDegree(Integer.parseInt(text)); break;
                        case "headHigh": config.setNodUpDegree(Integer.parseInt(text)); break;
                        case "eyeDegree": config.setCloseEyeDegree(Integer.parseInt(text)); break;
                        case "mouthDegree": config.setOpenMouthDegree(Integer.parseInt(text)); break;
                        case "shakeDegree": config.setShakeDegree(Integer.parseInt(text)); break;
                        case "confidence": config.setConfidence(Integer.parseInt(text)); break;
                        case "isLog": config.setLog("1".equals(text)); break;
                        // A string of one-character action codes, for example "127".
                        case "actionList": actions = text; break;
                        case "actionOrder": order = text; break;
                        default: break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        config.setActionList(actions);
        config.setActionOrder(order);
        List<Integer> list = new ArrayList<>();
        // Codes map to internal step numbers 1→1, 2→2, 7→3, 8→4, and any other character is
        // dropped. So "1278" gives [1,2,3,4], "19" gives [1], and "11" keeps the duplicate as
        // [1,1].
        for (char c : actions.toCharArray()) {
            switch (c) {
                case '1': list.add(1); break;
                case '2': list.add(2); break;
                case '7': list.add(3); break;
                case '8': list.add(4); break;
                default: break;
            }
        }
        // Only the exact value "*" shuffles the steps; any other actionOrder keeps the written
        // order.
        if ("*".equals(order)) {
            config.setIsRandomCheck(true);
            Collections.shuffle(list);
        }
        config.setCheckActionList(list);
        return config;
    }
}
