/*
 * Maps each touch's x across the width inside the padding onto progress, clamped to 0–100, and
 * redraws. It then passes the rounded and exact values to the one listener. onDraw paints the grey
 * track, then the blue filled part and the knob up to that progress.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the BubbleSeekBar library (not served by any registry): a plain seek bar from 0
 * to 100 with only the members this app calls. Dragging reports onProgressChanged; letting go
 * reports getProgressOnActionUp, then getProgressOnFinally.
 */
public class BubbleSeekBar extends View {
    private static final float MAX = 100f;
    private float progress;
    private OnProgressChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float track = getWidth() - getPaddingLeft() - getPaddingRight();
        if (track > 0) {
            setProgress(MAX * (event.getX() - getPaddingLeft()) / track);
        }
        int value = Math.round(progress);
        if (listener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    listener.onProgressChanged(this, value, progress);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.getProgressOnActionUp(this, value, progress);
                    listener.getProgressOnFinally(this, value, progress);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), y = getHeight() / 2f;
        float x = left + (right - left) * progress / MAX;
        paint.setStrokeWidth(8);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, getHeight() / 4f, paint);
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }
}
