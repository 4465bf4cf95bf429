/*
 * Row of inflated point views used as a position indicator, with at most one child marked selected
 * at a time. init builds the row and select then moves the selection.
 */
package com.meldavik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meldavik.live.R;

public class PointSelectorView extends LinearLayout {
    private int mCurrentPosition = -1;

    public PointSelectorView(Context context) {
        super(context);
    }

    public PointSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int n) {
        // Values below 1 leave the current children and selection untouched.
        if (n < 1) return;
        this.removeAllViews();
        for (int i = 0; i < n; i++) this.addView(this.createPointView());
        mCurrentPosition = -1;
    }

    public void select(int n) {
        if (n < 0) return;
        if (mCurrentPosition == n) return;
        if (mCurrentPosition > -1) this.getChildAt(mCurrentPosition).setSelected(false);
        // n must be below the child count set by init; otherwise getChildAt returns null and this
        // line throws NullPointerException.
        this.getChildAt(n).setSelected(true);
        mCurrentPosition = n;
    }

    private View createPointView() {
        return View.inflate(this.getContext(), R.layout.item_point, null);
    }
}
