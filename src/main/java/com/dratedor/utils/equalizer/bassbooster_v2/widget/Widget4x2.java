/*
 * Mirrors Widget2x2 but shows four image switches instead of text. It reuses requestUpdate,
 * getSwitchImage and getServicePendingIntent, so both widget sizes share one update path and send
 * the same widget actions to MusicEffectService. onUpdate asks for a redraw under this class's
 * TAG. performUpdate builds one RemoteViews for all placed 4x2 widgets from the service's enable
 * flags.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.dratedor.utils.equalizer.bassbooster_v2.MusicEffectService;
import com.dratedor.utils.equalizer.bassbooster_v2.R;

/**
 * Wide home screen widget: the total effect switch plus one switch each for bass boost,
 * equalizer and virtualizer. Taps are sent to MusicEffectService, which redraws it.
 */
public class Widget4x2 extends AppWidgetProvider {

    /**
     * Broadcast action that asks the running MusicEffectService to redraw this widget.
     */
    public static final String TAG = "bass.booster.equalizer.virtualizerWidget4x2";

    /**
     * Lazily created shared instance; the synchronized getInstance stops two concurrent first
     * calls from each making one.
     */
    private static Widget4x2 sInstance;

    public static synchronized Widget4x2 getInstance() {
        if (sInstance == null) {
            sInstance = new Widget4x2();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Broadcasts this class's TAG to a live service, or starts the service when none is
        // running.
        Widget2x2.requestUpdate(context, TAG);
    }

    /**
     * Redraws every placed 4x2 widget from the service's current effect state.
     */
    public void performUpdate(MusicEffectService service) {
        AppWidgetManager manager = AppWidgetManager.getInstance(service);
        int[] ids = manager.getAppWidgetIds(new ComponentName(service, Widget4x2.class));
        // When no 4x2 widget is placed, the method returns before any views are built.
        if (ids == null || ids.length == 0) {
            return;
        }

        RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.widget_4x2);

        views.setImageViewResource(R.id.totalSwitchBtn, Widget2x2.getSwitchImage(service.isTotalEffectEnable()));
        views.setImageViewResource(R.id.bassSwitchBtn, Widget2x2.getSwitchImage(service.isBassBoostEnable()));
        views.setImageViewResource(R.id.eqSwitchBtn, Widget2x2.getSwitchImage(service.isEqualizerEnable()));
        views.setImageViewResource(R.id.virtualizerSwitchBtn, Widget2x2.getSwitchImage(service.isVirtualizerEnable()));

        // Codes 11 to 14 keep these PendingIntents apart from the 2x2 widget's codes, although
        // both send the same actions.
        views.setOnClickPendingIntent(R.id.totalSwitchBtn,
                Widget2x2.getServicePendingIntent(service, 11, MusicEffectService.WIDGET_TOTAL_SWITCH_ACTION));
        views.setOnClickPendingIntent(R.id.bassSwitchBtn,
                Widget2x2.getServicePendingIntent(service, 12, MusicEffectService.WIDGET_BASS_SWITCH_ACTION));
        views.setOnClickPendingIntent(R.id.eqSwitchBtn,
                Widget2x2.getServicePendingIntent(service, 13, MusicEffectService.WIDGET_EQUALIZER_SWITCH_ACTION));
        views.setOnClickPendingIntent(R.id.virtualizerSwitchBtn,
                Widget2x2.getServicePendingIntent(service, 14, MusicEffectService.WIDGET_VIRTUALIZER_SWITCH_ACTION));

        manager.updateAppWidget(ids, views);
    }
}
