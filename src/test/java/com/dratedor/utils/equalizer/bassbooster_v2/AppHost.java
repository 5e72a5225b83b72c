/*
 * Test host for the app. The constructor resets the static fields that survive between tests in
 * one JVM. start creates the service before building HomeActivity, so the activity's bind finds
 * it. deliverStarts drains Robolectric's record of started services and routes each intent to the
 * shared MusicEffectService or to a fresh DaemonActiviteService. settle advances the main looper
 * in 20 ms frames while drawing the decor view, and drag and arc build touch gestures.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.util.SystemUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The part of the Android host that Robolectric leaves out: it creates MusicEffectService as
 * Android would when HomeActivity starts and binds it, and hands the service the start intents
 * that the app records (from HomeActivity, the notification and the widgets). Each host is a new
 * process: the app's static state starts afresh, while its saved preferences stay.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public MusicEffectService service;
    public ActivityController<HomeActivity> controller;
    public HomeActivity activity;
    private int startId;
    private Canvas screen;

    public AppHost() {
        // Statics live as long as the JVM; without these resets, one test's values would carry
        // into the next.
        PreferenceUtil.mPreference = null;
        SystemUtil.nowColorTheme = 0;
        SystemUtil.lastColorTheme = -1;
        MusicEffectService.appWidgetIds = null;
    }

    public MusicEffectService createService() {
        // create() runs only onCreate; start commands arrive later through deliverStarts.
        service = Robolectric.buildService(MusicEffectService.class).create().get();
        ComponentName name = new ComponentName(app, MusicEffectService.class);
        // Robolectric does no real binding; registering the service's own binder makes bindService
        // for this component connect to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(app, MusicEffectService.class)));
        return service;
    }

    /** Starts the app from the manifest's launcher intent, as a user's tap on its icon does. */
    public HomeActivity start() {
        if (service == null) {
            // Created first, so the binder is registered before the activity's lifecycle runs.
            createService();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        activity = controller.get();
        // Grants window focus, as a real launch would.
        controller.windowFocusChanged(true);
        deliverStarts();
        settle();
        return activity;
    }

    /** Hands MusicEffectService the start intents recorded since the last call. */
    public void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Starts meant for MusicEffectService are dropped while no service exists. Each
            // delivered start gets the next start id.
            if (service != null && MusicEffectService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, ++startId);
            } else if (DaemonActiviteService.class.getName().equals(intent.getComponent().getClassName())) {
                // Every DaemonActiviteService start builds a new instance whose onCreate posts
                // another status loop.
                Robolectric.buildService(DaemonActiviteService.class, intent).create().startCommand(0, ++startId);
            }
        }
    }

    /** Lets posted work and animations run for two seconds, drawing the window's frames. */
    public void settle() {
        for (int frame = 0; frame < 100; frame++) {
            // 100 frames of 20 ms make two seconds of looper time, so work due in that window,
            // such as the daemon's one-second posts, runs here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (activity != null && !activity.isDestroyed()) {
                View window = activity.getWindow().getDecorView();
                if (screen == null) {
                    // Sized once from the first window drawn, at least 1×1 px, because a bitmap
                    // cannot have zero size.
                    screen = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()),
                            Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888));
                }
                window.draw(screen);
            }
        }
    }

    /** A finger on the view, moved through the given points (view coordinates) and lifted. */
    public void drag(View view, float[][] points) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last is UP and the rest are MOVE; a single point gives
            // only a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events share one down time and step 1 ms apart, with meta state 0.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, points[i][0], points[i][1], 0));
        }
        settle();
    }

    /** Points on a circle round (cx, cy), from one angle to another in steps of 10 degrees. */
    public static float[][] arc(float cx, float cy, float radius, int fromDegree, int toDegree) {
        // From 0 to 90 degrees gives 90 / 10 + 1 = 10 points at 0, 10, … 90. A span that is not a
        // multiple of 10 stops short: 0 to 95 also ends at 90.
        int steps = Math.abs(toDegree - fromDegree) / 10 + 1;
        float[][] points = new float[steps][];
        for (int i = 0; i < steps; i++) {
            // signum sets the direction, so going from 90 to 0 walks backwards, and equal angles
            // give one point. Screen y grows downward, so rising angles turn clockwise on screen.
            double a = Math.toRadians(fromDegree + Math.signum(toDegree - fromDegree) * 10 * i);
            points[i] = new float[]{(float) (cx + radius * Math.cos(a)), (float) (cy + radius * Math.sin(a))};
        }
        return points;
    }
}
