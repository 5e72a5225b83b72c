/*
 * Requests go one way and redraws come back. onUpdate calls requestUpdate, which either broadcasts
 * TAG to a live MusicEffectService or starts it. performUpdate takes that service and builds
 * RemoteViews from its enable flags. Every control is wired to a PendingIntent that starts the
 * service with a widget action, so taps also go through the service. getSwitchImage and
 * getServicePendingIntent are shared with Widget4x2.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dratedor.utils.equalizer.bassbooster_v2.MusicEffectService;
import com.dratedor.utils.equalizer.bassbooster_v2.R;

/**
 * Small home screen widget: the total effect switch and the on/off state of bass boost,
 * equalizer and virtualizer as text. Taps are sent to MusicEffectService, which redraws it.
 */
public class Widget2x2 extends AppWidgetProvider {

    /**
     * Broadcast action that asks the running MusicEffectService to redraw this widget.
     */
    public static final String TAG = "bass.booster.equalizer.virtualizerWidget2x2";

    /**
     * One lazily made object that callers outside the framework can reach through getInstance; the
     * framework creates its own receiver instances for broadcasts.
     */
    private static Widget2x2 sInstance;

    public static synchronized Widget2x2 getInstance() {
        if (sInstance == null) {
            sInstance = new Widget2x2();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        requestUpdate(context, TAG);
    }

    /**
     * A running service redraws on the tag broadcast. Otherwise starting it redraws the widgets
     * from onStartCommand.
     */
    static void requestUpdate(Context context, String tag) {
        // A non-null MusicEffectService.instance is taken to mean the service is already running.
        if (MusicEffectService.instance != null) {
            context.sendBroadcast(new Intent(tag));
        } else {
            context.startService(new Intent(context, MusicEffectService.class));
        }
    }

    /**
     * Redraws every placed 2x2 widget from the service's current effect state.
     */
    public void performUpdate(MusicEffectService service) {
        AppWidgetManager manager = AppWidgetManager.getInstance(service);
        int[] ids = manager.getAppWidgetIds(new ComponentName(service, Widget2x2.class));
        // When no 2x2 widget is placed, the method returns before any layout is built.
        if (ids == null || ids.length == 0) {
            return;
        }

        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.widget_2x2);

        // The total switch is an image swapped by state, while the three effects are shown as
        // text.
        views.setImageViewResource(R.id.totalSwitchBtn, getSwitchImage(service.isTotalEffectEnable()));
        views.setTextViewText(R.id.bassStateTxt, service.isBassBoostEnable() ? "Bass: ON" : "Bass: OFF");
        views.setTextViewText(R.id.eqStateTxt, service.isEqualizerEnable() ? "EQ: ON" : "EQ: OFF");
        views.setTextViewText(R.id.virtualizerStateTxt,
                service.isVirtualizerEnable() ? "Virtualizer: ON" : "Virtualizer: OFF");

        // Request codes 1 to 4 here, and 11 to 14 in Widget4x2, keep each button's PendingIntent
        // separate.
        views.setOnClickPendingIntent(R.id.totalSwitchBtn,
                getServicePendingIntent(service, 1, MusicEffectService.WIDGET_TOTAL_SWITCH_ACTION));
        views.setOnClickPendingIntent(R.id.bassStateTxt,
                getServicePendingIntent(service, 2, MusicEffectService.WIDGET_BASS_SWITCH_ACTION));
        views.setOnClickPendingIntent(R.id.eqStateTxt,
                getServicePendingIntent(service, 3, MusicEffectService.WIDGET_EQUALIZER_SWITCH_ACTION));
        views.setOnClickPendingIntent(R.id.virtualizerStateTxt,
                getServicePendingIntent(service, 4, MusicEffectService.WIDGET_VIRTUALIZER_SWITCH_ACTION));

        // One RemoteViews is applied to all ids, so every placed 2x2 widget shows the same state.
        manager.updateAppWidget(ids, views);
    }

    static int getSwitchImage(boolean isOn) {
        return isOn ? R.mipmap.desktop_1and1_button02_on : R.mipmap.desktop_1and1_button02_off;
    }

    static PendingIntent getServicePendingIntent(Context context, int requestCode, String action) {
        Intent intent = new Intent(context, MusicEffectService.class);
        intent.setAction(action);
        // With flags 0, a matching PendingIntent that already exists is returned as it is.
        return PendingIntent.getService(context, requestCode, intent, 0);
    }
}
