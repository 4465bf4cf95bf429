/*
 * Runs a face liveness check in portrait: a camera preview reports to this activity, which shows
 * prompts, progress and a sweeping scan bar, then returns the captured image. Setup happens in the
 * BaseLiveActivity hooks overridden here, which load the layout, bind the views and register this
 * activity as the camera view's face callback. During the check, onLiving, onProgress and onTake
 * update the hint, the ring and the sound. onResult or onLivingError ends it, and onResult
 * finishes with RESULT_OK. The scan animator is shared state: a posted layout pass starts it, and
 * errors, results and destruction cancel it, while the isVoiceOn flag gates every sound.
 */
package com.meldavik.live;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.util.MediaUtil;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.view.CircleProgressBar;

import java.util.List;

public class MeldaVikLiveActivity2 extends BaseLiveActivity {
    private static String TAG = MeldaVikLiveActivity.class.getSimpleName();

    ImageView mResultImageView;
    ImageView mScanImageView;
    TextView mHintTv;
    CircleProgressBar mCircleProgressBar;
    ImageView mMaskView;
    Button mReTestBtn;
    ImageView mVoiceIcon;
    FrameLayout mFrameLayout;
    /**
     * Stays null until the posted layout runnable in initializeView calls startScanAnim, which is
     * why cancelAnimator checks for null.
     */
    private ObjectAnimator mObjectAnimator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootLayout() {
        setContentView(R.layout.activity_live2);
    }

    @Override
    protected void initParameters() {
        super.initParameters();
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        mFrameLayout = findViewById(R.id.frameL);
        mReTestBtn = findViewById(R.id.reTestBtn);
        mVoiceIcon = findViewById(R.id.voiceIcon);
        // mCameraView is not declared here and is assigned from this layout's preview view.
        mCameraView = findViewById(R.id.cameraPreview);
        mScanImageView = findViewById(R.id.scanIv);
        mResultImageView = findViewById(R.id.resultImg);
        mHintTv = findViewById(R.id.hintTv);
        mCircleProgressBar = findViewById(R.id.progressBar);
        mMaskView = findViewById(R.id.maskView);
        // Registering this activity as the face callback routes the camera view's onLiving,
        // onProgress, onTake, onResult and onLivingError calls to the overrides below.
        mCameraView.setFaceCallback(this);
        mCameraView.setFaceConfig(mFaceConfig);
        mReTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the preview that onResult pauses, so the camera can run again without
                // restarting the activity.
                mCameraView.onResume();
            }
        });

        // The icon starts out matching the inherited isVoiceOn value.
        mVoiceIcon.setImageResource(isVoiceOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
        mVoiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only affects later sounds, because onLiving and onTake read the flag
                // each time they run.
                isVoiceOn = !isVoiceOn;
                mVoiceIcon.setImageResource(isVoiceOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
            }
        });

        findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Posting defers the resize until the frame has been measured, so getMeasuredWidth returns
        // its real width and not 0.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                // The cast needs the frame's parent to be a LinearLayout, or this throws
                // ClassCastException.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFrameLayout.getLayoutParams();
                // Setting the height equal to the width makes the frame square; a width of 1080
                // gives a height of 1080, and the scan bar then travels from -96 to 1080.
                lp.height = mFrameLayout.getMeasuredWidth();
                mFrameLayout.setLayoutParams(lp);
                startScanAnim(lp.height);
            }
        });

        mCircleProgressBar.setTextColor(Color.parseColor("#0039ff"));
        mCircleProgressBar.setCircleColor(Color.parseColor("#0039ff"));
        mCircleProgressBar.setCircleRollColor(Color.parseColor("#e4eaff"));
    }

    @Override
    protected void onDestroy() {
        // The animator repeats forever, so it is cancelled before super.onDestroy to stop it
        // running after the activity is gone.
        cancelAnimator();
        super.onDestroy();
    }

    private void startScanAnim(int height) {
        // Moves the scan bar from 96 px above the frame to its bottom edge, every 2000 ms. It
        // repeats forever, so cancelAnimator() must stop it.
        mObjectAnimator = ObjectAnimator.ofFloat(mScanImageView, "translationY", -96f, height);
        mObjectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mObjectAnimator.setDuration(2000);
        mObjectAnimator.start();
    }

    @Override
    public void onLiving(int state) {
        super.onLiving(state);
        Logs.i(TAG, "state:" + state);
        if (isVoiceOn) {
            // playNotice gets the raw state even when the switch below has no tip for it.
            MediaUtil.getInstance().playNotice(this, state);
        }
        // Any state the switch does not list, for example 5, leaves this empty string, so the hint
        // text is cleared.
        String tips = "";
        // state codes reported by the live detection SDK
        switch (state) {
            case 1:
                tips = getString(R.string.tips_blink);
                break;
            case 2:
                tips = getString(R.string.tips_open_mouth);
                break;
            case 3:
                tips = getString(R.string.tips_shake_head);
                break;
            case 4:
                tips = getString(R.string.tips_nod);
                break;
            case 9:
                tips = getString(R.string.tips_closer);
                break;
            case 10:
                tips = getString(R.string.tips_further);
                break;
            case 11:
                tips = getString(R.string.tips_move_face_into_box);
                break;
            case 12:
                tips = getString(R.string.tips_face_the_camera);
                break;
            case 13:
                tips = getString(R.string.tips_dont_cover_face);
                break;
            // State 21 shows the same prompt as state 12.
            case 21:
                tips = getString(R.string.tips_face_the_camera);
                break;
        }
        mHintTv.setText(tips);
    }

    @Override
    public void onLivingError(LiveCode code) {
        // The scan stops on every error, including codes that the switch below does not map.
        cancelAnimator();
        // The codes map into the range 1001 to 1008, and any LiveCode not listed leaves the result
        // code unset.
        switch (code) {
            case ERROR_LIVE_OVER_MOTION:
                setResultCode(1003);
                break;
            case ERROR_LIVE_HACK:
                setResultCode(1004);
                break;
            case ERROR_TIME_OUT_NO_FACE:
                setResultCode(1001);
                break;
            case ERROR_TIME_OUT_NO_ACTION:
                setResultCode(1002);
                break;
            case ERROR_LICENSE_TIMEOUT:
                setResultCode(1005);
                break;
            case ERROR_LICENSE_NOT_EXIST:
                setResultCode(1006);
                break;
            case ERROR_LICENSE_PACKAGE_NOT_MATCH:
                setResultCode(1007);
                break;
            case ERROR_LICENSE_NOT_MATCH:
                setResultCode(1008);
                break;
        }
    }

    @Override
    public void onProgress(int progress, int maxProgress) {
        Logs.i(TAG, "progress:" + progress + " max:" + maxProgress);
        // The max is set on every call, so the ring follows whatever scale the callback reports.
        mCircleProgressBar.setMaxProgress(maxProgress);
        mCircleProgressBar.setProgress(progress);
    }

    @Override
    public void onResult(Result result, List<byte[]> images) {
        // The preview and scan stop before the image is saved, so nothing keeps running while the
        // result is delivered.
        mCameraView.onPause();
        cancelAnimator();
        mCircleProgressBar.setVisibility(View.GONE);
        // With null or no images, nothing is saved and no result is set, so the activity stays
        // open with the camera paused.
        if (null != images && !(images.isEmpty())) {
            // Only the first image in the list is kept.
            byte[] image = images.get(0);
            // Earlier output at MeldaVikLiveImgPath is deleted first, so only the latest capture
            // remains.
            FileUtils.deleteFile(MeldaVikLiveImgPath);
            // Plain concatenation, so MeldaVikLiveImgPath must end with a path separator. The name
            // looks like ec_live_<millis>.jpg.
            final String bestImage = MeldaVikLiveImgPath + "ec_live_" + System.currentTimeMillis() + ".jpg";
            FileUtils.writeFile(bestImage, image);
            // postDelayed on the camera view runs the finish step on the UI thread 500 ms after
            // the file is written.
            mCameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The launching intent is reused as the result data, so its original extras
                    // travel back to the caller as well.
                    Intent data = getIntent();
                    data.putExtra(BaseLiveActivity.RESULT_PATH, MeldaVikLiveImgPath);
                    data.putExtra(BaseLiveActivity.RESULT_LIVE_IMAGE_PATH, bestImage);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }, 500);
        }
    }

    @Override
    public void onTake() {
        if (isVoiceOn) {
            MediaUtil.getInstance().play(this, R.raw.tc_success);
        }
    }

    /**
     * Cancelling leaves translationY wherever the sweep stopped, and the null check makes the
     * method harmless before the scan has started and on repeated calls.
     */
    private void cancelAnimator() {
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
            mScanImageView.clearAnimation();
        }
    }

}
