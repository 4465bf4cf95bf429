/*
 * Supplies ViewPager pages that each show a title and an animated image for one motion code in the
 * given array. instantiateItem inflates a page, picks its content from the code, starts the
 * animation and returns the page view itself as its key. isViewFromObject and destroyItem rely on
 * that key. Only the most recently started animation is kept for stopAnimation.
 */
package com.meldavik.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavik.live.R;
import com.meldavik.utils.Logs;

public class MotionPagerAdapter extends PagerAdapter {
    private Integer[] mMotions;
    private AnimationDrawable aDrawable;
    private boolean isInit = false;

    private static final String TAG = MotionPagerAdapter.class.getSimpleName();

    public MotionPagerAdapter(Integer[] motions) {
        mMotions = motions;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null array gives zero pages.
        return mMotions == null ? 0 : mMotions.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logs.i(TAG, "n:" + position);
        Context context = container.getContext();
        View convertView = View.inflate(context, R.layout.layout_view_motion, null);
        // Codes 1 to 4 each select a title string and an image resource, and any other code leaves
        // the layout's own content.
        int n = mMotions[position];
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
        ImageView imgImage = (ImageView) convertView.findViewById(R.id.img_image);
        if (txtTitle != null && imgImage != null) {
            if (!isInit) {
                switch (n) {
                    case 1:
                        txtTitle.setText(context.getString(R.string.tips_blink));
                        imgImage.setImageResource(R.drawable.motion_img_blink);
                        break;
                    case 2:
                        txtTitle.setText(context.getString(R.string.tips_open_mouth));
                        imgImage.setImageResource(R.drawable.motion_img_mouth);
                        break;
                    case 3:
                        txtTitle.setText(context.getString(R.string.tips_shake_head));
                        imgImage.setImageResource(R.drawable.motion_img_yaw);
                        break;
                    case 4:
                        txtTitle.setText(context.getString(R.string.tips_nod));
                        imgImage.setImageResource(R.drawable.motion_img_nod);
                        break;
                }
            } else {
                imgImage.setImageResource(R.drawable.motion_img_front);
                isInit = true;
            }
            // The image's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException. aDrawable is replaced on each new page, so stopAnimation only
            // reaches the last one started.
            aDrawable = (AnimationDrawable) imgImage.getDrawable();// 获得动画
            aDrawable.start();
        }
        container.addView(convertView);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated page view as its key.
        return view == object;
    }

    public void stopAnimation() {
        if (aDrawable != null)
            aDrawable.stop();
    }
}
