/*
 * Feeds a widget's list with one row per equalizer preset title taken from R.array.eq_title, and
 * colors the saved equalizer mode's row differently from the others. Each row gets a fill-in
 * intent aimed at MusicEffectService with the WIDGET_PICK_PRESET action, carrying the row position
 * and the widget ids, so a tap tells that service which preset was picked. onDataSetChanged
 * re-reads the saved mode, so the highlight moves whenever the widget's data is refreshed.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;

public class UpdateService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The widget ids come from the "widgetIds" extra and are passed back unchanged in every
        // row's click intent.
        int[] appWidgetId = intent.getIntArrayExtra("widgetIds");
        return new ListRemoteViewsFactory(this.getApplicationContext(),appWidgetId);
    }

    class ListRemoteViewsFactory implements RemoteViewsFactory {
        private final Context mContext;
        private int[] widgetIds;
        private String[] presets;
        private int curPos;
        public ListRemoteViewsFactory(Context context, int[] _widgetIds) {
            mContext = context;
            widgetIds = _widgetIds;
            // presets must be loaded before the range check below, because getCount reads it.
            presets = context.getResources().getStringArray(R.array.eq_title);
            curPos = PreferenceUtil.getInstance(mContext).getEqualizerMode();
            // A saved mode beyond the preset list falls back to the first preset. For example,
            // mode 12 with 10 titles highlights row 0.
            curPos = (curPos >= getCount()) ? 0 : curPos;
            // Only prepares a Looper when this thread lacks one, since preparing a second one on
            // the same thread throws.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        }
        @Override
        public void onCreate() {
        }

        @Override
        public int getCount() {
            return presets == null ? 0 : presets.length;
        }

        @Override
        public void onDataSetChanged() {
            curPos = PreferenceUtil.getInstance(mContext).getEqualizerMode();
            curPos = (curPos >= getCount()) ? 0 : curPos;
        }

        @Override
        public void onDestroy() {
            // Once destroyed, getCount reports 0 rows.
            presets = null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, which is consistent with hasStableIds because the preset
            // order comes from a fixed resource array.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                    R.layout.widget_preset_item);
            rv.setTextViewText(R.id.titleTxt, presets[position]);
            
            // The saved mode's row is drawn in light blue; all other rows are white.
            if (position == curPos) {
            	rv.setTextColor(R.id.titleTxt, Color.parseColor("#68d6ff"));
            } else {
            	rv.setTextColor(R.id.titleTxt, Color.WHITE);
            }

            Intent intent = new Intent(mContext, MusicEffectService.class);
            intent.setAction(MusicEffectService.WIDGET_PICK_PRESET);
            intent.putExtra("pos", position);
            intent.putExtra("widgetIds", widgetIds);
            rv.setOnClickFillInIntent(R.id.itemLayout, intent);
            
            return rv;
        }
    }
}
