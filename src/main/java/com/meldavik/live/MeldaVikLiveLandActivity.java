/*
 * Runs the same face liveness check in landscape, with a hint, progress ring, voice prompts and
 * scan bar, and returns the first captured image as the result. It overrides the BaseLiveActivity
 * hooks to load the landscape layout, and it also turns off hack detection in the shared face
 * config. After layout, initViewsSize sizes the mask and preview from the mask's measured height,
 * then starts the scan animator stored in mObjectAnimator. The camera view's callbacks drive the
 * rest: onLiving picks the prompt and sound, onProgress fills the ring, onLivingError sets a
 * numeric result code, and onResult saves the image and finishes with RESULT_OK.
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
import android.widget.TextView;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.util.MediaUtil;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.view.CircleProgressBar;

import java.util.List;

public class MeldaVikLiveLandActivity extends BaseLiveActivity {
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
     * Stays null until initViewsSize's posted runnable starts the scan, so cancelAnimator guards
     * against null.
     */
    private ObjectAnimator mObjectAnimator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setRootLayout() {
        setContentView(R.layout.activity_live_land);
    }

    @Override
    protected void initParameters() {
        super.initParameters();
        /** 横屏默认关闭掉伪造攻击 */
        mFaceConfig.setHackDetect(false);
    }

    @Override
    protected void initializeView() {
        super.initializeView();
        mFrameLayout = findViewById(R.id.frameL);
        mReTestBtn = findViewById(R.id.reTestBtn);
        mVoiceIcon = findViewById(R.id.voiceIcon);
        mCameraView = findViewById(R.id.cameraPreview);
        mScanImageView = findViewById(R.id.scanIv);
        mResultImageView = findViewById(R.id.resultImg);
        mHintTv = findViewById(R.id.hintTv);
        mCircleProgressBar = findViewById(R.id.progressBar);
        mMaskView = findViewById(R.id.maskView);
        // Makes this activity the receiver of the camera view's liveness, progress, take, result
        // and error callbacks.
        mCameraView.setFaceCallback(this);
        mCameraView.setFaceConfig(mFaceConfig);
        mReTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the preview that onResult pauses.
                mCameraView.onResume();
            }
        });

        mVoiceIcon.setImageResource(isVoiceOn ? R.drawable.ic_volume_open : R.drawable.ic_volume_close);
        mVoiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is read on the next onLiving or onTake call.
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

        mCircleProgressBar.setTextColor(Color.parseColor("#0039ff"));
        mCircleProgressBar.setCircleColor(Color.parseColor("#0039ff"));
        mCircleProgressBar.setCircleRollColor(Color.parseColor("#e4eaff"));


        // The sizing is deferred to a post, so the views are measured before their sizes are read.
        initViewsSize();
    }

    private void initViewsSize() {

        // Posting runs after layout, when getMeasuredHeight on the mask is non-zero.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMaskView.getLayoutParams();
                // The mask width is twice its height, so a height of 600 gives a width of 1200.
                // Multiplying before dividing keeps integer precision.
                lp.width = mMaskView.getMeasuredHeight() * 1440 / 720;
                mMaskView.setLayoutParams(lp);


                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
                // The preview height is 520/720 of the mask height, so 600 gives 312000 / 720 =
                // 433 after integer division.
                lp2.height = mMaskView.getMeasuredHeight() * 520 / 720;
                mCameraView.setLayoutParams(lp2);
                // The scan sweeps from -96 to the mask's full height, and the mask height is not
                // changed above.
                startScanAnim(mMaskView.getMeasuredHeight());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The infinite animator is cancelled before the activity is torn down.
        cancelAnimator();
        super.onDestroy();
    }

    private void startScanAnim(int height) {
        // The sweep runs every 2000 ms with no end, so only cancelAnimator stops it.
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
            MediaUtil.getInstance().playNotice(this, state);
        }
        // States missing from the switch leave this empty string, which clears the hint.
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
            // State 21 reuses the prompt for state 12.
            case 21:
                tips = getString(R.string.tips_face_the_camera);
                break;
        }
        mHintTv.setText(tips);
    }

    @Override
    public void onLivingError(LiveCode code) {
        // Unlike in onResult, the scan animator keeps running here. LiveCode values that are not
        // listed leave the result code unset.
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
        // The max is set before the progress on every call, so each value is drawn against the
        // latest scale.
        mCircleProgressBar.setMaxProgress(maxProgress);
        mCircleProgressBar.setProgress(progress);
    }

    @Override
    public void onResult(Result result, List<byte[]> images) {
        // The preview pauses before the image is written, and the retest button can resume it.
        mCameraView.onPause();
        cancelAnimator();
        mCircleProgressBar.setVisibility(View.GONE);
        // If images is null or empty, nothing is saved or returned and the activity stays open.
        if (null != images && !(images.isEmpty())) {
            byte[] image = images.get(0);
            // Files from earlier runs stay in MeldaVikLiveImgPath, so each result adds one more.
            // The path must end with a separator.
            final String bestImage = MeldaVikLiveImgPath + "ec_live_" + System.currentTimeMillis() + ".jpg";
            FileUtils.writeFile(bestImage, image);
            // After 500 ms the launching intent is returned as the result with the folder and file
            // paths added, and then the activity finishes.
            mCameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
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
     * Cancelling leaves the scan bar at its current offset, and the method can be called more than
     * once.
     */
    private void cancelAnimator() {
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
            mScanImageView.clearAnimation();
        }
    }

}
