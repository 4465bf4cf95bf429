/*
 * Custom view that draws a ring, an arc whose length comes from progress and maxProgress, and the
 * progress number centred inside. Callers set colours and values through the setters. setProgress
 * and setProgressNotInUiThread request a redraw, while the other setters take effect on the next
 * onDraw. One Paint and one RectF are reused on every draw, so onDraw sets each paint attribute
 * again before using it.
 */
package com.meldavik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldavik.phoneface.ui.view.Tools;
import com.meldavik.utils.Logs;

public class CircleProgressBar extends View {
    /**
     * Default progress equals maxProgress, so the progress arc starts with a zero sweep.
     */
    private int maxProgress = 10;
    private int mTempMaxProgress;
    private int progress = 10;
    private int progressStrokeWidth;
    private int mTextColor = Color.WHITE;
    private int mCircleColor = 0xff63b8ff;
    private int mCircleRollColor = Color.parseColor("#0039ff");
    private int mCircleBgColor = Color.parseColor("#55e4eaff");
    RectF oval = new RectF();
    Paint paint = new Paint();

    public CircleProgressBar(Context context) {
        super(context);
        progressStrokeWidth = Tools.dipToPx(context, 3);
        Logs.i("info", "dipToPx(context, 3):" + progressStrokeWidth);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressStrokeWidth = Tools.dipToPx(context, 3);
        Logs.i("info", "dipToPx(context, 3):" + progressStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A non-square view is drawn in a square whose side is the shorter dimension, anchored at
        // the top-left.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }
        // 设置画笔相关属性
        paint.setAntiAlias(true);
        paint.setColor(mCircleBgColor);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(progressStrokeWidth);

        paint.setStyle(Paint.Style.STROKE);
        // Insets the oval by half the stroke plus 2 px so the stroke is not clipped at the edges.
        // With a 6 px stroke the inset is 6/2 + 2 = 5.
        oval.left = progressStrokeWidth / 2 + 2; // 左上角x
        oval.top = progressStrokeWidth / 2 + 2; // 左上角y
        oval.right = width - progressStrokeWidth / 2 - 2; // 右下角x
        oval.bottom = height - progressStrokeWidth / 2 - 2; // 右下角y

        // 画笔颜色和样式
        paint.setColor(mCircleBgColor); // 设置圆环的颜色
        canvas.drawArc(oval, -90, 360, true, paint); // 画背景圆环

        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(oval, -90, 360, true, paint); // 画背景圆环

        paint.setColor(mCircleColor); // 设置圆环的颜色
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The sweep is 360 minus the progress share, so the arc shrinks as progress grows. With
        // max 10 and progress 3 it is 360 - 1080/10 = 252 degrees, starting at the top.
        // Multiplying before dividing keeps integer precision, and maxProgress 0 throws
        // ArithmeticException.
        canvas.drawArc(oval, -90, 360 - (360 * progress) / maxProgress, false, paint); // 根据进度画圆弧

        // A stroke width of one density unit thickens the digits, which are drawn FILL_AND_STROKE.
        paint.setStrokeWidth(getContext().getResources().getDisplayMetrics().density); // 设置文字描边宽度

        // 绘制数字
        String number = "" + progress;
        int ntextsize = height / 3;
        paint.setTextSize(ntextsize); // 设置文字大小
        paint.setColor(mTextColor);
        int ntextlength = (int) paint.measureText(number, 0, number.length()); // 测量字体长度，用于计算x绘制坐标
        paint.setStyle(Paint.Style.FILL_AND_STROKE); // 实心
        // Centres the number horizontally from its measured width and lowers the baseline by a
        // third of the text size to centre it vertically. A 300 px view gives text size 100 and a
        // baseline at 183.
        canvas.drawText(number, width / 2 - ntextlength / 2, height / 2 + ntextsize / 3, paint);
        paint.setStrokeWidth(1);
        String percent = "%";
        int percentsize = height / 4;
        int ptextlength = (int) paint.measureText(percent, 0, percent.length());
        paint.setTextSize(height / 4); // 设置文字大小
        paint.setStyle(Paint.Style.FILL);
    }

    public void setTextColor(int color) {
        this.mTextColor = color;
    }

    public void setCircleColor(int color) {
        this.mCircleColor = color;
    }

    public void setCircleRollColor(int color) {
        this.mCircleRollColor = color;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Ignores a value equal to the last one passed in here, and mTempMaxProgress starts at 0.
        // No redraw is requested.
        if (mTempMaxProgress == maxProgress) {
            return;
        }
        this.mTempMaxProgress = maxProgress;
        this.maxProgress = mTempMaxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate must be called on the UI thread.
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        // postInvalidate queues the redraw, so this can be called from any thread.
        this.postInvalidate();
    }
}
