/*
 * Plays short voice prompts through one shared MediaPlayer. Starting a prompt releases any prompt
 * still playing, and a finished prompt releases itself.
 */
package com.meldavik.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.meldavik.live.R;

/**
 * 语音提示：同一时间只播放一段。
 */
public class MediaUtil {

    private static final MediaUtil INSTANCE = new MediaUtil();

    private MediaPlayer player;

    public static MediaUtil getInstance() {
        return INSTANCE;
    }

    /** 检活步骤对应的提示语音；没有对应语音的步骤不播放 */
    public void playNotice(Context context, int state) {
        int resId;
        switch (state) {
            case 1: resId = R.raw.tc_blink; break;
            case 2: resId = R.raw.tc_mouth; break;
            // Several steps share one clip; any step not listed, such as 0, plays nothing.
            case 3: case 5: case 6: resId = R.raw.tc_turn; break;
            case 4: case 7: case 8: resId = R.raw.tc_nod; break;
            case 9: resId = R.raw.tc_closer; break;
            case 10: resId = R.raw.tc_futher; break;
            case 11: case 12: case 21: resId = R.raw.tc_front; break;
            default: return;
        }
        play(context, resId);
    }

    public synchronized void play(Context context, int rawResId) {
        release();
        try {
            player = MediaPlayer.create(context, rawResId);
        } catch (RuntimeException e) {
            // MediaPlayer.create returns null when it cannot create a player; either way player
            // ends up null and nothing plays.
            player = null;
        }
        if (player != null) {
            // Releasing on completion frees the decoder once the clip ends instead of holding it
            // until the next prompt.
            player.setOnCompletionListener(mp -> release());
            player.start();
        }
    }

    private synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
