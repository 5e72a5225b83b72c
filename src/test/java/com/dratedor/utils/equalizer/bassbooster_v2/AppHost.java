package com.dratedor.utils.equalizer.bassbooster_v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The part of the Android host that Robolectric leaves out: it creates MusicEffectService as
 * Android would when HomeActivity starts and binds it, and hands the service the start intents
 * that the app records (from HomeActivity, the notification and the widgets).
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public MusicEffectService service;
    public ActivityController<HomeActivity> controller;
    public HomeActivity activity;
    private int startId;

    public MusicEffectService createService() {
        service = Robolectric.buildService(MusicEffectService.class).create().get();
        ComponentName name = new ComponentName(app, MusicEffectService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                service.onBind(new Intent(app, MusicEffectService.class)));
        return service;
    }

    /** Starts the app from the manifest's launcher intent, as a user's tap on its icon does. */
    public HomeActivity start() {
        if (service == null) {
            createService();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
        deliverStarts();
        settle();
        return activity;
    }

    /** Hands MusicEffectService the start intents recorded since the last call. */
    public void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service != null && MusicEffectService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    /** Lets posted work and animations run. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
