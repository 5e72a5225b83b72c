/*
 * Builds a vertical list of tappable colored rows from the asset pick_color.xml and animates the
 * choice of a new color theme. The row whose position equals SystemUtil.nowColorTheme starts tall
 * with larger text. Tapping another row stores the old and new positions in SystemUtil's static
 * fields, shrinks the old row, and starts a Handler-driven animation that grows the tapped row
 * over 20 steps. When the animation ends it calls onBackPressed, which broadcasts
 * HomeActivity.CHANGE_THEME_ACTION and closes the screen. onDestroy then persists the new theme
 * index.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.util.SystemUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PickColorActivity extends AppCompatActivity {
    private final String TAG = PickColorActivity.class.getSimpleName();
    private LinearLayout contentLayout;
    private TextView selectedView, lastView;
    /**
     * index counts parsed color elements, so a row's index equals its position in contentLayout;
     * point is the current step into time for the running animation.
     */
    private int index, normalHeight, selectHeight, textSize, onTextSize, point;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickcolor_activity);
        textSize = getResources().getDimensionPixelSize(R.dimen.pick_color_normal_textsize);
        onTextSize = getResources().getDimensionPixelSize(R.dimen.pick_color_on_textsize);
        // Height of an unselected row: 72dp in pixels.
        normalHeight = (int) (72 * getResources().getDisplayMetrics().density);
        // The cast happens before doubling, so at density 2 this gives (int)(110) * 2 = 220px; the
        // animation grows a row from half of this to all of it.
        selectHeight = (int) (55 * getResources().getDisplayMetrics().density) * 2;
        initView();
        initData();
    }

    private void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        // If the asset cannot be opened, the exception is dropped, is stays null and the list is
        // left empty.
        InputStream is = null;
        try {
            is = getAssets().open("pick_color.xml");
        } catch (IOException e) {
        }
        if (is != null) {
            TextView tv = null;
            int width = getResources().getDisplayMetrics().widthPixels;
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(is, "utf-8");
                int eventCode = parser.getEventType();
                // nextText() leaves the parser on a child's end tag, and the parser.next() below
                // steps past it. As a result the END_TAG case only sees the closing color tag (or
                // the root's, when tv is already null), and each color row is added exactly once.
                while (eventCode != XmlPullParser.END_DOCUMENT) {
                    switch (eventCode) {
                        case XmlPullParser.START_TAG:
                            if ("color".equals(parser.getName())) {
                                tv = new TextView(getApplicationContext());
                                tv.setWidth(width);
                                // The row matching the current theme starts selected and becomes
                                // lastView, so onClick can shrink it later.
                                if (index == SystemUtil.nowColorTheme) {
                                    tv.setHeight(selectHeight);
                                    lastView = tv;
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, onTextSize);
                                } else {
                                    tv.setHeight(normalHeight);
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                                }
                                tv.setGravity(Gravity.CENTER);
                                tv.setOnClickListener(listener);
                                // Counts only color elements, keeping index aligned with the child
                                // position that onClick reads through indexOfChild.
                                index++;
                            } else if ("bgColor".equals(parser.getName())) {
                                tv.setBackgroundDrawable(new ColorDrawable(Color.parseColor(parser.nextText())));
                            } else if ("text".equals(parser.getName())) {
                                tv.setText(parser.nextText());
                            } else if ("textColor".equals(parser.getName())) {
                                tv.setTextColor(Color.parseColor(parser.nextText()));
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (tv != null) {
                                contentLayout.addView(tv);
                                tv = null;
                            }
                            break;
                    }
                    eventCode = parser.next();
                }
                is.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initData() {
        // With tension 0 this interpolator returns t cubed, so time[i] = ((i+1)/20)^3. For
        // example, time[9] = 0.5^3 = 0.125 and time[19] = 1, giving slow growth that speeds up at
        // the end.
        AnticipateInterpolator animInterpolator = new AnticipateInterpolator(0.0f);
        float d = 1.0f / time.length;
        for (int i = 0; i < time.length; i++) {
            time[i] = animInterpolator.getInterpolation((i + 1) * d);
        }
        // The first step repeats the second value (0.001) instead of 0.000125.
        time[0] = time[1];

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_color);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also cancels the animation,
        // broadcasts the theme change and plays the exit transition.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Stops pending animation steps so none touch the views after the screen starts closing.
        // The broadcast is sent on every exit, whether or not the theme changed.
        mHandler.removeCallbacks(animRunnable);
        sendBroadcast(new Intent(HomeActivity.CHANGE_THEME_ACTION));
        super.onBackPressed();
        overridePendingTransition(0, R.anim.activity_exit_anim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(animRunnable);
        //保存主题状态
        PreferenceUtil.getInstance(getApplicationContext()).saveColorTheme(SystemUtil.nowColorTheme);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedView = (TextView) v;
            // Tapping the row that is already selected does nothing.
            if (selectedView == lastView) return;
            // The tapped row's position becomes the new theme index; the previous one is kept in
            // lastColorTheme.
            int index = contentLayout.indexOfChild(v);
            if (index >= 0) {
                SystemUtil.lastColorTheme = SystemUtil.nowColorTheme;
                SystemUtil.nowColorTheme = index;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectedView.getLayoutParams();
            // lastView is null when no row matched the saved theme, and then there is nothing to
            // shrink.
            if (lastView != null) {
                lp = (LinearLayout.LayoutParams) lastView.getLayoutParams();
                lp.height = normalHeight;
                lastView.setLayoutParams(lp);
                lastView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // Removing queued steps before posting keeps a single chain of animation callbacks.
            mHandler.removeCallbacks(animRunnable);
            mHandler.post(animRunnable);
            lastView = selectedView;
        }
    };

    private float[] time = new float[20];
    Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            // After all 20 steps, point is reset for the next run and the screen closes. If no row
            // was ever selected, the screen also closes here.
            if (selectedView == null || point >= time.length) {
                point = 0;
                onBackPressed();
                return;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) selectedView.getLayoutParams();
            // With selectHeight 220, height runs from 110 * 1.001 = 110px at step 0 to 110 * 2 =
            // 220px at the last step. Text size goes from about 0.5 to 1.5 times textSize.
            lp.height = (int) ((selectHeight / 2) * (time[point] + 1));
            selectedView.setLayoutParams(lp);
            selectedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * (0.5f + time[point]));
            point++;
            // Reschedules itself every 5 ms until the step limit above is reached.
            mHandler.postDelayed(animRunnable, 5);
        }
    };
}
