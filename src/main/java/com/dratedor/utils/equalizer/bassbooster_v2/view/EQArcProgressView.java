/*
 * Draws a stepped rotary knob: two progress images are painted as stacked wedges sweeping
 * clockwise from 134° by the current angle, with a pointer image on the rim at the matching angle.
 * Values are whole steps of 34°, from 0 to 8 (0–272°). Dragging moves the angle freely within that
 * range, and on release checkAfterActionUp rounds it up to the next step. A Handler animation
 * grows the angle from zero to the setValue target over 20 frames and then enters the drag state.
 * In that state every redraw reports the current step, rounded up, to the OnPercentChangeListener.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.dratedor.utils.equalizer.bassbooster_v2.R;

/**
 * 使用两层进度图的旋钮控件，按34度一档取值
 */
public class EQArcProgressView extends View {
    private OnPercentChangeListener onChangeListener;
    /**
     * Degrees from 0 to 272; one step is 34°, so 272 is step 8.
     */
    private float mAngle;//当前弧的角度

    private Paint mPaint, mPaint1;
    private RectF mOval, mOval1;

    private Bitmap mPointBitmap;
    private  Bitmap pointBit;

    int x1;
    int y1;
    float o_x;//圆心的X坐标, 圆心亦是背景图的中心点
    float o_y;//圆心的y坐标， 圆心亦是背景图的中心点
    float r;//上述弧的半径
    private float current_degree;

    private final int STATE_INVISIBLE = 1;
    private final int STATE_ANIM_INITIAL = 2;
    private final int STATE_DRAG = 3;
    private int currentState = STATE_INVISIBLE;//当前的状态，默认为STATE_INVISIBLE,即不可见；

    /**
     * One eased fraction of initVal per frame; the last entry is 1, so the animation lands on the
     * target.
     */
    private float[] time = new float[20];//初始化动画每一帧的插值
    private int point = 0;//point == 20时结束
    private float initVal;//初始化时候的目的地

    private float down_x;
    private float down_y;
    private Bitmap mBitmap; //小旋钮背景
    private Bitmap mBitmap1; //小旋钮背景
    private float bgW;
    private float bgH;
    double maxwidth;
    private float deta_degree;
    int bgDefault;

    private boolean fromUser = false;

    /**
     * Each message advances one frame and invalidates, and onDraw posts the next message 20ms
     * later while in STATE_ANIM_INITIAL. mAngle changes only while that state still holds. After
     * frame 20 the next message switches to STATE_DRAG, rebuilds both shaders and redraws, and
     * onDraw stops posting.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (point < time.length) {
                if (STATE_ANIM_INITIAL == currentState) {
                    mAngle = initVal * time[point];
                }
                point++;
                invalidate();
            } else {
                currentState = STATE_DRAG;
                init();
                pointBit = mPointBitmap;
                invalidate();
            }
        };
    };

    public EQArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only index 0 of the ArcProgressView styleable is read, with the launcher icon as
        // fallback.
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressView);
        bgDefault = styledAttrs.getResourceId(0, R.mipmap.ic_launcher);
        styledAttrs.recycle();

        float density = context.getResources().getDisplayMetrics().density;
        pointMargin = (int) (18 * context.getResources().getDisplayMetrics().density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOval = new RectF();
        mOval1 = new RectF();

        // This image is decoded only to size the view; it is recycled at the end of the
        // constructor and never drawn here.
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.home_bg_1_3);

        bgW = bgBitmap.getWidth(); // 背景图再添加10dp，确保画布大到足够容纳整张图
        bgH = bgBitmap.getHeight();
        // Adds 10dp on each axis; for example, at density 3 that is 30px. The centre o_x, o_y is
        // half the padded size.
        bgW = bgW+10.f * density;
        bgH = bgH+10.f * density;
        maxwidth = Math.sqrt(bgW*bgW+bgH*bgH);
        o_x = bgW / 2;
        o_y = bgH / 2;

        OvershootInterpolator interpolator = new OvershootInterpolator(0.0f);
        // Frame i samples (i+1)/20, so the last frame is exactly 1.0.
        float base = 1.f / time.length;
        for (int i = 0; i < time.length; i++) {
            time[i] = interpolator.getInterpolation((i + 1) * base);
        }
        bgBitmap.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the size is always the padded background.
        setMeasuredDimension((int) bgW, (int) bgH);
    }

    /**
     * For each loaded progress image, centres it at its own size, sets it as that layer's clamped
     * shader and stores the same rectangle as that layer's oval. A layer whose bitmap is still
     * null is skipped, so this can run before setImageResource.
     */
    private void init() {
        if (mBitmap != null) {
            Matrix m = new Matrix();
            float bw = mBitmap.getWidth();
            float bh = mBitmap.getHeight();
            RectF src = new RectF(0, 0, bw, bh);
            RectF dst = new RectF(bgW / 2 - bw / 2, bgH / 2 - bh / 2, bgW / 2 + bw / 2, bgH / 2 + bh / 2);
            m.setRectToRect(
                    src,
                    dst,
                    Matrix.ScaleToFit.CENTER);
            Shader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(m);
            mPaint.setShader(shader);
            m.mapRect(mOval, src);
        }

        if (mBitmap1 != null) {
            Matrix m = new Matrix();
            float bw = mBitmap1.getWidth();
            float bh = mBitmap1.getHeight();
            RectF src = new RectF(0, 0, bw, bh);
            RectF dst = new RectF(bgW / 2 - bw / 2, bgH / 2 - bh / 2, bgW / 2 + bw / 2, bgH / 2 + bh / 2);
            m.setRectToRect(
                    src,
                    dst,
                    Matrix.ScaleToFit.CENTER);
            Shader shader = new BitmapShader(mBitmap1, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(m);
            mPaint1.setShader(shader);
            m.mapRect(mOval1, src);
        }
    }
    private int mLastPercent = 0;//这是百分比
    /**
     * 设置档位
     */
    public void setValue(int v) {
        // v is a step index; for example, 3 gives 102°. It is also the startAnim target. fromUser
        // is cleared so that reports are marked as not from the user until the next touch.
        initVal = mAngle = v * 34;
        fromUser = false;
        invalidate();
    }

    /**
     * 获取档位
     */
    public int getValue() {
        // Truncates the step; for example, 40° gives 1, while onDraw reports 2 for the same angle.
        return (int) (mAngle / 34);
    }

    public void setTo0() {
        // Changes only the state and does not invalidate; touches are ignored from now on.
        currentState = STATE_INVISIBLE;
    }

    public void startAnim() {
        currentState = STATE_ANIM_INITIAL;
        pointBit = mPointBitmap;
        mHandler.sendEmptyMessage(1);
    }

    public void endAnim() {//如果表盘已经开始或者已经完成初始化，则调用endAnim会恢复到起始状态
        fromUser = false;
        currentState = STATE_INVISIBLE;
        // Resetting point lets the next startAnim replay all 20 frames. No redraw is requested
        // here.
        point = 0;
    }

    /**
     * 更换两层进度图和指针图
     *
     * @param id    第一层进度图的ID
     * @param id1   第二层进度图的ID
     * @param point 指针图片的ID
     */
    public void setImageResource(int id, int id1, int point) {
        mBitmap = BitmapFactory.decodeResource(getResources(), id);
        mBitmap1 = BitmapFactory.decodeResource(getResources(), id1);
        mPointBitmap = BitmapFactory.decodeResource(getResources(), point);
        pointBit = mPointBitmap;
        // The pointer orbits the view centre at radius bgW / 2 − pointMargin.
        r = bgW / 2;

        init();
        invalidate();
    }

    /*******************************************************************************/
    public interface OnPercentChangeListener {
        void onChange(int percent, boolean fromUser);
    }

    public void setOnPercentChangeListener(OnPercentChangeListener l) {
        onChangeListener = l;
    }

    private int pointMargin;

    @Override
    protected void onDraw(Canvas canvas) {
        float angle = mAngle;

        if (currentState == STATE_INVISIBLE) {
            angle = 0;
        }
        // Both layers use the same start and sweep; the second is drawn over the first.
        canvas.drawArc(mOval, 134, angle, true, mPaint);
        canvas.drawArc(mOval1, 134, angle, true, mPaint1);
        //画出indicator
        x1 = (int) (getWidth() / 2 + (r - pointMargin) * Math.cos((136 + angle) * Math.PI / 180));//角度转为弧度
        y1 = (int) (getHeight() / 2 + (r - pointMargin) * Math.sin((136 + angle) * Math.PI / 180));
        if (pointBit != null) {
            canvas.drawBitmap(pointBit, x1 - (pointBit.getWidth() / 2), y1 - (pointBit.getHeight() / 2), null);
        }

        // Fires on every redraw in the drag state, even when the step has not changed. The step
        // rounds up: 40° gives 40 % 34 = 6, so 1 + 1 = 2, while 68° gives exactly 2.
        if (currentState == STATE_DRAG && onChangeListener != null) {
            int val = (mAngle % 34 == 0) ? (int) (mAngle / 34) : (int) (mAngle / 34) + 1;
            onChangeListener.onChange(val, fromUser);
        }

        if (currentState == STATE_ANIM_INITIAL) {
            // Posting from onDraw paces the frames about 20ms apart, one per redraw.
            mHandler.sendEmptyMessageDelayed(1, 20);
        }
    }

    /*******************************************************************************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);//在收到事件的时候阻止ParentView拦截事件
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored while hidden or animating.
        if (currentState == STATE_INVISIBLE || currentState == STATE_ANIM_INITIAL) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fromUser = true;
                down_x = event.getX();
                down_y = event.getY();
                // Stores the finger's angle; later moves add only the change from it.
                current_degree = detaDegree(o_x, o_y, down_x, down_y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                down_x = event.getX();
                down_y = event.getY();
                float degree = detaDegree(o_x, o_y, down_x, down_y);
                float dete = degree - current_degree;

                // Wraps jumps across the 0°/360° seam; for example, going from 350° to 5° gives
                // −345, which becomes +15.
                if (dete < -270)
                    dete += 360;
                else if (dete > 270)
                    dete -= 360;

                current_degree = degree;
                mAngle = mAngle + dete;

                // 272 is 8 × 34, the top step.
                if (mAngle > 272)
                    mAngle = 272;

                if (mAngle < 0)
                    mAngle = 0;

                // The move itself sends no report; the redraw makes onDraw report the step.
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                checkAfterActionUp();
                break;
        }
        return true;
    }

    //松手后把角度向上对齐到34度的整数倍
    private void checkAfterActionUp() {
        if (mAngle > 272)
            mAngle = 272;
        // Rounds up to the next multiple of 34. For example, 40° leaves 6 and gains 28 to reach
        // 68°. Any angle up to 272 rounds to at most 272. An exact multiple is left alone and no
        // redraw is requested.
        float remainder = mAngle % 34;
        if (remainder != 0) {
            mAngle = mAngle + (34f - remainder);
            init();
            pointBit = mPointBitmap;
            invalidate();
        }
    }

    //src代表圆心，target代表即将旋转到的坐标，
    private float detaDegree(float src_x, float src_y, float target_x, float target_y) {
        // Returns the direction from the centre to the target in degrees, clockwise from the
        // positive x axis; for example, equal offsets left and below give 135°. When detaX is 0, a
        // point below gives 90° and any other point gives −90°.
        double degree;
        float detaX = target_x - src_x;//y轴镜像,y轴向下延伸为角度的正数增大方向
        float detaY = target_y - src_y;//y轴镜像
        if (detaX != 0) {
            float k = Math.abs(detaY / detaX);
            if (detaX > 0) {
                if (detaY >= 0) {
                    degree = Math.atan(k);
                } else {
                    degree = 2 * Math.PI - Math.atan(k);//镜像
                }
            } else {
                if (detaY >= 0) {
                    degree = Math.PI - Math.atan(k);
                } else {
                    degree = Math.PI + Math.atan(k);
                }
            }
        } else {
            if (detaY > 0) {
                degree = Math.PI / 2;
            } else {
                degree = -(Math.PI / 2);
            }
        }
        degree = degree * 180 / Math.PI;
        return (float) degree;
    }

    public float getDegree() {
        return deta_degree;
    }

}
