/*
 * The value lives in mDbValue as an integer. yForDb turns it into a pixel position and
 * updateFromTouch turns a touch position back into a value, both over the same track, so the two
 * stay inverse to each other. Programmatic and touch changes both pass through clamp, and the
 * listener's fromUser flag tells them apart. onDraw draws the full track, then a fill from the 0
 * dB line to the thumb.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar for one equalizer band, in whole dB from -15 (bottom) to 15 (top). Dragging moves
 * the thumb; every value set or dragged to is reported to the listener.
 */
public class EqulizerSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onSeekBarChange(int dbValue, boolean fromUser);
    }

    private static final int MIN_DB = -15;
    private static final int MAX_DB = 15;

    private OnSeekBarChangeListener mListener;
    /**
     * Always within -15..15, because every assignment goes through clamp.
     */
    private int mDbValue = 0;

    private Paint mTrackPaint;
    private Paint mFillPaint;
    private Paint mThumbPaint;
    private float mThumbRadius;
    private float density;

    public EqulizerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        mThumbRadius = 9 * density;

        mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTrackPaint.setColor(0x66FFFFFF);
        mTrackPaint.setStrokeWidth(2 * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);

        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setColor(0xFF8CD9FF);
        mFillPaint.setStrokeWidth(4 * density);
        mFillPaint.setStrokeCap(Paint.Cap.ROUND);

        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Clamps to -15..15, redraws and reports the value with fromUser false.
     */
    public void setDBValue(int dbValue) {
        // Reports to the listener even when the clamped value is unchanged, unlike a touch.
        mDbValue = clamp(dbValue);
        invalidate();
        if (mListener != null) {
            mListener.onSeekBarChange(mDbValue, false);
        }
    }

    public int getDBValue() {
        return mDbValue;
    }

    private int clamp(int db) {
        if (db < MIN_DB) {
            return MIN_DB;
        }
        if (db > MAX_DB) {
            return MAX_DB;
        }
        return db;
    }

    // The thumb centre moves between these two y values, so it is never cut off.
    private float trackTop() {
        return getPaddingTop() + mThumbRadius;
    }

    private float trackBottom() {
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    private float yForDb(int db) {
        // Linear map with 15 dB at the top. On a track from 20 to 320 px, 0 dB gives 20 + 15 × 300
        // / 30 = 170 and -15 dB gives 320.
        return trackTop() + (MAX_DB - db) * (trackBottom() - trackTop()) / (MAX_DB - MIN_DB);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40×200 dp; resolveSize lets an EXACTLY spec override that size and an AT_MOST
        // spec cap it.
        int w = resolveSize((int) (40 * density), widthMeasureSpec);
        int h = resolveSize((int) (200 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = trackTop();
        float bottom = trackBottom();
        // A view shorter than the thumb diameter plus padding has no track to draw on.
        if (bottom <= top) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = yForDb(0);
        float thumbY = yForDb(mDbValue);

        canvas.drawLine(cx, top, cx, bottom, mTrackPaint);
        // The fill starts at the 0 dB line, so boosts fill upward and cuts fill downward; at 0 dB
        // it has no length.
        canvas.drawLine(cx, centerY, cx, thumbY, mFillPaint);
        canvas.drawCircle(cx, thumbY, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent, such as a ViewPager, from taking over the gesture once
                // the drag has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                updateFromTouch(event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel keeps the last value reached and consumes the event, so nothing else
                // handles the gesture.
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Maps a touch y to whole dB (top 15, bottom -15) and reports it if it changed.
     */
    private void updateFromTouch(float y) {
        float top = trackTop();
        float bottom = trackBottom();
        // Touches above or below the track give fractions outside 0..1, which clamp turns into 15
        // or -15. With top 20, bottom 320 and y 95, the fraction is 0.25 and 15 − 7.5 = 7.5, which
        // rounds to 8.
        float fraction = (y - top) / (bottom - top);
        int db = clamp(Math.round(MAX_DB - fraction * (MAX_DB - MIN_DB)));
        // Only real changes are reported, so small moves within one dB step do not fire the
        // listener again.
        if (db != mDbValue) {
            mDbValue = db;
            invalidate();
            if (mListener != null) {
                mListener.onSeekBarChange(db, true);
            }
        }
    }
}
