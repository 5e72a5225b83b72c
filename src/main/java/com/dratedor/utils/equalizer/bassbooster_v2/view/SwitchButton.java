/*
 * All state sits in mChecked. toggleState changes it and tells the listener, and onDraw derives
 * the whole picture from it and mOnBitmap on every frame. setOnBitmap decodes a resource once and
 * reuses it until it is replaced.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a pill with a white knob: right and coloured (or the theme's "on" image)
 * when on, left and grey when off. It starts on. It does not handle clicks itself; the owner
 * calls toggleState().
 */
public class SwitchButton extends View {

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }

    private static final int ON_COLOR = 0xFF8CD9FF;
    private static final int OFF_COLOR = 0xFF808080;

    private OnChangedListener mListener;
    /**
     * There is no setter, so only toggleState changes this, and the listener never hears the
     * starting value.
     */
    private boolean mChecked = true;
    private Bitmap mOnBitmap;

    private Paint mPaint;
    private RectF mRect = new RectF();
    private float density;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void setOnchangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    /**
     * Flips the state, redraws and tells the listener.
     */
    public void toggleState() {
        mChecked = !mChecked;
        invalidate();
        if (mListener != null) {
            mListener.OnChanged(mChecked);
        }
    }

    /**
     * Sets the image drawn when the switch is on.
     */
    public void setOnBitmap(int resId) {
        mOnBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSize((int) (48 * density), widthMeasureSpec);
        int h = resolveSize((int) (26 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        mRect.set(left, top, right, bottom);
        // Half the inner height, so the pill's ends are semicircles and the knob centre sits one
        // radius in from either end.
        float radius = (bottom - top) / 2;

        if (mChecked && mOnBitmap != null) {
            // A null source rect scales the whole bitmap into the pill's bounds, whatever its
            // aspect ratio.
            canvas.drawBitmap(mOnBitmap, null, mRect, mPaint);
        } else {
            mPaint.setColor(mChecked ? ON_COLOR : OFF_COLOR);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }

        // The knob is inset 2 dp; at density 3 with a 26 dp height and no padding, the radius is
        // 39 px and the knob 33 px.
        float knobRadius = radius - 2 * density;
        float cx = mChecked ? right - radius : left + radius;
        // The shared paint is reset to white after the background, so the colour set for the pill
        // never reaches the knob.
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
    }
}
