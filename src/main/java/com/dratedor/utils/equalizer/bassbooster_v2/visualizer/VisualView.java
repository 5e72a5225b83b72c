/*
 * Exposes a Visualizer capture listener whose waveform callbacks feed updateVisualizer. FFT
 * captures are ignored. The view only renders, so the owner has to register the listener with a
 * Visualizer. Each capture replaces the stored bytes, and onDraw rebuilds the line list from them.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the latest captured waveform as a line across the view. With no data it draws nothing.
 */
public class VisualView extends View {

    private byte[] mBytes;
    private float[] mPoints;
    private Paint mPaint;

    private Visualizer.OnDataCaptureListener mCaptureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            updateVisualizer(waveform);
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        }
    };

    public VisualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0x99FFFFFF);
        mPaint.setStrokeWidth(1.5f * getResources().getDisplayMetrics().density);
    }

    public Visualizer.OnDataCaptureListener getCaptureListener() {
        return mCaptureListener;
    }

    /**
     * Keeps a copy of the waveform bytes (null clears it) and redraws.
     */
    public void updateVisualizer(byte[] bytes) {
        // Cloned so the view draws its own copy, unaffected by later writes to the caller's array.
        mBytes = bytes == null ? null : bytes.clone();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null || mBytes.length < 2) {
            return;
        }
        int n = mBytes.length;
        // The point buffer is reused while the capture length stays the same, so no array is
        // allocated per frame.
        if (mPoints == null || mPoints.length != (n - 1) * 4) {
            mPoints = new float[(n - 1) * 4];
        }
        float width = getWidth();
        float half = getHeight() / 2f;
        // Samples are unsigned 8-bit with 128 as silence; each pair of neighbours is one segment.
        for (int i = 0; i < n - 1; i++) {
            // x runs from 0 to the full width across n − 1 segments.
            mPoints[i * 4] = width * i / (n - 1);
            // The & 0xFF undoes Java's signed byte. With a height of 200, byte 255 maps to 100 +
            // 127 × 100 / 128 ≈ 199.2, byte 0 maps to 0, and 128 maps to the middle line at 100.
            mPoints[i * 4 + 1] = half + ((mBytes[i] & 0xFF) - 128) * half / 128f;
            mPoints[i * 4 + 2] = width * (i + 1) / (n - 1);
            mPoints[i * 4 + 3] = half + ((mBytes[i + 1] & 0xFF) - 128) * half / 128f;
        }
        canvas.drawLines(mPoints, mPaint);
    }
}
