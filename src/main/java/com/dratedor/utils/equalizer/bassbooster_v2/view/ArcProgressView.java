/*
 * Draws a rotary knob: a fixed background image, a wedge of a progress image that sweeps clockwise
 * from 132° by the current angle (0–265°), and a pointer image on the rim at the matching angle.
 * The angle is the one shared state. setValue, add and reduce set it directly, the Handler
 * animation grows it from zero to the setValue target, and drags add the change in touch angle
 * around the centre. setImageResource must load the progress and pointer images before an
 * animation ends or a finger lifts, because both paths rebuild the shader from them. Percent
 * changes made by dragging are passed to an OnPercentChangeListener.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.dratedor.utils.equalizer.bassbooster_v2.R;

//旋钮式进度控件
public class ArcProgressView extends View {
    private OnPercentChangeListener onChangeListener;
    /**
     * Kept within 0–265° by every writer; getValue, the percent and the pointer position are all
     * derived from it.
     */
    private float mAngle;//当前弧的角度

    private Paint mPaint;
    private RectF mOval;

    private Bitmap bgBitmap;

    private Bitmap mPointBitmap;
    private Bitmap pointBit;
    /**
     * Inset of the pointer centre from the rim: 18dp converted to pixels in the constructor.
     */
    private int pointMargin;

    float o_x;//圆心的X坐标, 圆心亦是背景图的中心点
    float o_y;//圆心的y坐标， 圆心亦是背景图的中心点
    /**
     * Set to bgW / 2 in setImageResource, so the pointer's orbit depends on that call.
     */
    float r;//上述弧的半径
    private float current_degree;

    private final int STATE_INVISIBLE = 1;
    private final int STATE_ANIM = 2;
    private final int STATE_DRAG = 3;
    private int currentState = STATE_INVISIBLE;//当前的状态，默认为STATE_INVISIBLE,即不可见；

    /**
     * One eased fraction of initVal per animation frame; the last entry is 1, so the animation
     * ends exactly on the target.
     */
    private float[] time = new float[50];//初始化动画每一帧的插值
    private int point;//point == time.length时结束
    private float initVal;//初始化时候的目的地

    private float down_x;
    private float down_y;
    double maxwidth;
    private Bitmap mBitmap; //小旋钮背景
    private float bgW;
    private float bgH;
    private float deta_degree;
    int bgDefault;
    private int bgSelected;

    private boolean fromUser = false;

    /**
     * Each message shows the next fraction of initVal and invalidates. While the state is
     * STATE_ANIM, onDraw posts the next message, so frames arrive about every 10ms until all 50
     * are used. The message after the last frame switches to STATE_DRAG, rebuilds the shader and
     * redraws. From then on onDraw posts nothing more.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (point < time.length) {
                    mAngle = initVal * time[point];
                point++;
                invalidate();
            } else {
                currentState = STATE_DRAG;
                init(mBitmap);
                pointBit = mPointBitmap;
                invalidate();
            }
        };
    };

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressView);
        // Indices 0 and 1 of the ArcProgressView styleable are read by position, and both fall
        // back to the launcher icon.
        bgDefault = styledAttrs.getResourceId(0, R.mipmap.ic_launcher);
        bgSelected = styledAttrs.getResourceId(1, R.mipmap.ic_launcher);
        styledAttrs.recycle();

        float density = context.getResources().getDisplayMetrics().density;
        pointMargin = (int) (18 * context.getResources().getDisplayMetrics().density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOval = new RectF();

        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.home_bg_1_2);

        // The view is the background image plus 26dp on each axis; for example, at density 2 a
        // 300px image gives 352px. The centre o_x, o_y is half of that.
        bgW = bgBitmap.getWidth() + 26.f * density; // 背景图添加26dp，确保画布大到足够容纳整张图
        bgH = bgBitmap.getHeight() + 26.f * density;
        maxwidth = Math.sqrt(bgW*bgW+bgH*bgH);
        o_x = bgW / 2;
        o_y = bgH / 2;

        // With tension 0 the curve does not pass 1, so the frames slow down as they near initVal
        // without overshooting.
        OvershootInterpolator interpolator = new OvershootInterpolator(0.0f);
        float base = 1.f / time.length;
        for (int i = 0; i < time.length; i++) {
            time[i] = interpolator.getInterpolation((i + 1) * base);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the view is always the padded background size.
        setMeasuredDimension((int) bgW, (int) bgH);
    }

    private int mLastPercent = 0;//这是百分比

    /**
     * Centres the progress image at its own size in the view and sets it as the wedge paint's
     * shader with clamped edges. mOval receives the same rectangle, so the wedge drawn by onDraw
     * covers exactly the image area. mBitmap must be non-null here.
     */
    private void init(Bitmap mBitmap) {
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

    /**
     * 设置数值(0-1000)
     */
    public void setValue(int v) {
        // Maps the 0–1000 value onto a 0–265° sweep and also sets the animation target. For
        // example, v=500 gives 132.5° and a percent of 50; v=505 also gives 50, as the integer
        // division truncates.
        initVal = mAngle = v * 1.f / 1000 * 265;
        mLastPercent = v / 10;
Log.e("setValue", "=="+mLastPercent);
        invalidate();
    }

    /**
     * Lowers the percent by one and recomputes the angle from it; for example, 49% gives 129.85°.
     * It stops at 0 and notifies no listener.
     */
    public void reduce(){
        if (mLastPercent > 0){
            mLastPercent --;
            mAngle = 265 * (mLastPercent*1.f / 100);
            invalidate();
        }
    }

    /**
     * Raises the percent by one up to 100, recomputing the angle the same way; no listener is
     * called.
     */
    public void add(){//最大为100
        if(mLastPercent < 100){
            mLastPercent ++;
            mAngle = 265 * (mLastPercent*1.f / 100);
            invalidate();
        }
    }

    /**
     * 获取数值(0-1000)
     */
    public int getValue() {
        // Truncates the result; for example, 132.5° gives 500.
        return (int) (mAngle / 265 * 1000);
    }

    public int getPercent(){
        return mLastPercent;
    }

    /**
     * Changes only the state: from the next redraw the wedge has zero sweep and touches are
     * ignored. It does not invalidate the view.
     */
    public void setTo0() {
        currentState = STATE_INVISIBLE;
    }

    /**
     * initVal from setValue is the target. The first message starts the frame loop described at
     * mHandler.
     */
    public void startAnim() {
        currentState = STATE_ANIM;
        pointBit = mPointBitmap;
        mHandler.sendEmptyMessage(1);
    }

    public void endAnim() {//如果表盘已经开始或者已经完成初始化，则调用endAnim会恢复到起始状态
        currentState = STATE_INVISIBLE;
        invalidate();
        fromUser = false;
        // Resetting point lets the next startAnim replay all 50 frames. mAngle keeps its value but
        // is drawn as 0 while hidden.
        point = 0;
    }

    /**
     * 更换进度图和指针图
     *
     * @param id    进度图的ID
     * @param point 指针图片的ID
     */
    public void setImageResource(int id, int point) {
        // The IDs are only stored; drawing uses only the decoded bitmaps.
        this.bgSelected = id;
        this.bgPoint = point;
        mBitmap = BitmapFactory.decodeResource(getResources(), id);
        mPointBitmap = BitmapFactory.decodeResource(getResources(), point);
        pointBit = mPointBitmap;
        // The pointer orbits the view centre at radius bgW / 2 − pointMargin.
        r = bgW / 2;

        init(mBitmap);
        invalidate();
    }


    private int bgPoint;//指针图片的ID

    /*******************************************************************************/
    public interface OnPercentChangeListener {
        void onChange(int percent, boolean fromUser);
    }

    public void setOnPercentChangeListener(ArcProgressView.OnPercentChangeListener l) {
        onChangeListener = l;
    }

    int x1;
    int y1;

    @Override
    protected void onDraw(Canvas canvas) {
        if (bgBitmap == null)
            return;
        float angle = mAngle;
        // While hidden, the wedge and pointer are drawn at angle 0 whatever mAngle holds.
        if (currentState == STATE_INVISIBLE) {
            angle = 0;
        }
        canvas.drawBitmap(bgBitmap, (getWidth() - bgBitmap.getWidth())/2, (getHeight() - bgBitmap.getHeight())/2, null);
        // useCenter is true, so this is a pie slice of the progress image. Angles run clockwise
        // from the positive x axis because screen y grows downward.
        canvas.drawArc(mOval, 132, angle, true, mPaint);
        // At angle 0 the pointer sits at 136°, lower left of centre; at 265° it sits at 401°,
        // which equals 41°, lower right.
        x1 = (int) (getWidth() / 2 + (r - pointMargin) * Math.cos((136 + angle) * Math.PI / 180));//角度转为弧度
        y1 = (int) (getHeight() / 2 + (r - pointMargin) * Math.sin((136 + angle) * Math.PI / 180));

        if (pointBit != null) {
            canvas.drawBitmap(pointBit, x1 - (pointBit.getWidth() / 2), y1 - (pointBit.getHeight() / 2), null);
        }

        //当前状态为初始化的时候就一直发送消息，直到完成
        if (currentState == STATE_ANIM) {
            // Posting from onDraw ties each frame to an actual redraw; each handled message
            // invalidates, which brings the next onDraw.
            mHandler.sendEmptyMessageDelayed(1, 10);
        }
    }

    /**
     * 更新百分比，通知接口，
     */
    private void sendChangeListener() {
        // The percent is truncated; for example, 132.5° gives 50. The listener fires only when the
        // value differs from mLastPercent, which is then updated, so moves within one percent send
        // nothing.
        int nowPercent = (int) (mAngle / 265 * 100);
        if (nowPercent != mLastPercent) {
            mLastPercent = nowPercent;
            if (onChangeListener != null) {
                onChangeListener.onChange(nowPercent, fromUser);
            }
        }

    }

    /*******************************************************************************/
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This keeps a scrolling parent from taking over a drag on the knob.
        getParent().requestDisallowInterceptTouchEvent(true);//在收到事件的时候阻止ParentView拦截事件
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed but ignored while hidden or animating.
        if (currentState == STATE_INVISIBLE || currentState == STATE_ANIM) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fromUser = true;
                down_x = event.getX();
                down_y = event.getY();
                // Stores the finger's angle; later moves add only the change from this angle.
                current_degree = detaDegree(o_x, o_y, down_x, down_y);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                down_x = event.getX();
                down_y = event.getY();
                float degree = detaDegree(o_x, o_y, down_x, down_y);
                float dete = degree - current_degree;
                // Crossing the 0°/360° seam makes the raw difference jump by nearly 360. For
                // example, going from 350° to 5° gives −345, which the wrap turns into +15.
                if (dete < -270)
                    dete += 360;
                else if (dete > 270)
                    dete -= 360;

                current_degree = degree;
                mAngle = mAngle + dete;

                // Clamping keeps getValue within 0–1000 and the percent within 0–100.
                if (mAngle > 265)
                    mAngle = 265;

                if (mAngle < 0) {
                    mAngle = 0;
                }

                invalidate();
                sendChangeListener();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Rebuilds the shader from mBitmap, which must be loaded by now, and repeats the
                // percent check.
                init(mBitmap);
                pointBit = mPointBitmap;
                invalidate();
                sendChangeListener();
                break;
        }
        return true;
    }

    //src代表圆心，target代表即将旋转到的坐标，
    private float detaDegree(float src_x, float src_y, float target_x, float target_y) {
        // Returns the direction from the centre to the target in degrees, clockwise from the
        // positive x axis. For example, equal offsets right and below give 45°, and right and
        // above give 315°. When detaX is 0, a point below gives 90° and any other point gives
        // −90°.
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
