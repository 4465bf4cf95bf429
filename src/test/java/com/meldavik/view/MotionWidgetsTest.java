/*
 * Checks the guide widgets and image helpers without any screen. MotionPagerAdapter builds one
 * animated page per action number, PointSelectorView keeps a single selected dot, and ImageUtil's
 * conversions and packet encoding are run on a small red bitmap.
 */
package com.meldavik.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavik.live.R;
import com.meldavik.utils.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The liveness module's guide widgets and image helpers. */
@RunWith(RobolectricTestRunner.class)
public class MotionWidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void motionPagesAndPageDots() {
        // Action numbers 1 to 4 map, in that order, to the blink, open-mouth, shake-head and nod
        // tips, as the titles array asserts.
        MotionPagerAdapter adapter = new MotionPagerAdapter(new Integer[]{1, 2, 3, 4});
        FrameLayout pager = new FrameLayout(context);
        int[] titles = {R.string.tips_blink, R.string.tips_open_mouth, R.string.tips_shake_head, R.string.tips_nod};
        for (int i = 0; i < 4; i++) {
            // instantiateItem adds each page to the container, so four calls leave four children,
            // and each page's animation must already be running.
            View page = (View) adapter.instantiateItem(pager, i);
            assertEquals(context.getString(titles[i]), ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
            AnimationDrawable motion = (AnimationDrawable) ((ImageView) page.findViewById(R.id.img_image)).getDrawable();
            assertTrue(motion.isRunning());
        }
        assertEquals(4, pager.getChildCount());

        PointSelectorView dots = new PointSelectorView(context);
        dots.init(4);
        // Selecting 3 after 2 must deselect 2, so only the last selection stays selected.
        dots.select(2);
        dots.select(3);
        assertEquals(4, dots.getChildCount());
        assertFalse(dots.getChildAt(2).isSelected());
        assertTrue(dots.getChildAt(3).isSelected());
    }

    @Test
    public void imageHelpers() {
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The Base64 text decodes to JPEG bytes that load back as a 64-wide bitmap; a null bitmap
        // gives null.
        byte[] jpeg = Base64.decode(ImageUtil.bitmapToBase64(red), Base64.NO_WRAP);
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertNull(ImageUtil.bitmapToBase64(null));
        assertNull(ImageUtil.Bytes2Bimap(new byte[0]));
        // Asked for half the input length, compressJpg must return fewer bytes than it was given.
        assertTrue(ImageUtil.compressJpg(jpeg, jpeg.length / 2).length < jpeg.length);

        byte[] packet = ImageUtil.encrypt(Arrays.asList(new byte[]{7, 8, 9}));
        // A 3-byte payload gives 8 + 6 + 3 + 16 = 33 bytes. Only the first 16 bytes are fixed
        // here, ending with 3 and then the payload 7, 8, 9.
        assertEquals(8 + 6 + 3 + 16, packet.length);
        assertArrayEquals(new byte[]{(byte) 0x9F, (byte) 0xB8, 0x32, (byte) 0xDE, 0, 0, 0, 1, 0, 0, 0, 0, 3, 7, 8, 9},
                Arrays.copyOf(packet, 16));
    }
}
