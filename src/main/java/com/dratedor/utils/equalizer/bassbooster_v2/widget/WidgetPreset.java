/*
 * Unlike the switch widgets, it redraws itself directly from onUpdate and needs no running service
 * to do so. Each widget gets a list adapter served by UpdateService and one pending intent
 * template shared by all its rows. Once every id is set up, one data-changed notice makes the row
 * factories reload.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.dratedor.utils.equalizer.bassbooster_v2.MusicEffectService;
import com.dratedor.utils.equalizer.bassbooster_v2.R;
import com.dratedor.utils.equalizer.bassbooster_v2.UpdateService;

/**
 * Home screen widget listing the equalizer presets. Rows come from UpdateService, and a tapped
 * row sends WIDGET_PICK_PRESET to MusicEffectService.
 */
public class WidgetPreset extends AppWidgetProvider {

    private static WidgetPreset sInstance;

    public static synchronized WidgetPreset getInstance() {
        if (sInstance == null) {
            sInstance = new WidgetPreset();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Kept so the service can refresh these widgets when the preset changes.
        MusicEffectService.appWidgetIds = appWidgetIds;
        // The framework passes only the widgets this update is for, so both the stored array and
        // this redraw cover that set, not necessarily every placed widget.
        performUpdate(context, appWidgetIds);
    }

    /**
     * Redraws the given preset widgets, or every placed one when ids is null, and refreshes their
     * rows so the current preset is highlighted.
     */
    public void performUpdate(Context context, int[] ids) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (ids == null) {
            // A null ids means the caller wants every placed widget refreshed.
            ids = manager.getAppWidgetIds(new ComponentName(context, WidgetPreset.class));
        }
        if (ids == null || ids.length == 0) {
            return;
        }

        for (int id : ids) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_preset);

            Intent adapterIntent = new Intent(context, UpdateService.class);
            adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // The full id array travels with each widget's own id.
            adapterIntent.putExtra("widgetIds", ids);
            // The data makes the intent unique, so each widget gets its own row factory.
            adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
            views.setRemoteAdapter(R.id.presetList, adapterIntent);

            // Each row's fill-in intent adds the pick preset action, "pos" and "widgetIds".
            Intent clickIntent = new Intent(context, MusicEffectService.class);
            // Every widget uses the same request code and the same intent, so they share one
            // PendingIntent.
            PendingIntent pIntent = PendingIntent.getService(context, 20, clickIntent, 0);
            views.setPendingIntentTemplate(R.id.presetList, pIntent);

            manager.updateAppWidget(id, views);
        }
        // Called after all updateAppWidget calls, so each list's factory fetches its rows again
        // even when its adapter intent has not changed.
        manager.notifyAppWidgetViewDataChanged(ids, R.id.presetList);
    }
}
