/*
 * Runs an Android service that owns three platform audio effects (bass boost, equalizer and
 * virtualizer) attached to audio session 0, and keeps a status notification and home-screen
 * widgets in step with them. onCreate restores the enable flags, strengths and equalizer mode from
 * PreferenceUtil, builds each effect and applies the values. Commands then arrive three ways:
 * bound clients through the ServiceStub binder, widget and notification PendingIntents through
 * onStartCommand, and broadcasts through mReceiver. All of them change the shared isXxxEnable
 * flags, totalEnable, the strengths and currentEQMode. Most changes end in createNotify, which
 * redraws the notification. onDestroy saves the enable flags and releases every effect.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dratedor.utils.equalizer.bassbooster_v2.util.PreferenceUtil;
import com.dratedor.utils.equalizer.bassbooster_v2.widget.Widget2x2;
import com.dratedor.utils.equalizer.bassbooster_v2.widget.Widget4x2;
import com.dratedor.utils.equalizer.bassbooster_v2.widget.WidgetPreset;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * A started service that can also be bound. The control-status listeners are inner classes, so
 * they can reach the effect fields and flags directly.
 */
public class MusicEffectService extends Service {

    // intent actions
    public static final String PRESET_CHANGE_ACTION = "bass.booster.equalizer.virtualizerpreset_change_action";
    public static final String HOMEACTIVITY_EXIT_ACTION = "bass.booster.equalizer.virtualizerHOMEACTIVITY_EXIT_ACTION";
    public static final String EQUALIZER_ENABLE_ACTION = "bass.booster.equalizer.virtualizerEQUALIZER_ENABLE_ACTION";
    public static final String WIDGET_PICK_PRESET = "bass.booster.equalizer.virtualizerwidget_pick_preset_action";
    /**
     * The WIDGET_* actions are handled as start-command actions in onStartCommand.
     * WIDGET_TOTAL_SWITCH_ACTION is also sent as a broadcast by switchTotalEnable, carrying a
     * "totalEnable" extra.
     */
    public static final String WIDGET_TOTAL_SWITCH_ACTION = "bass.booster.equalizer.virtualizerWIDGET_TOTAL_SWITCH_ACTION";
    public static final String WIDGET_BASS_SWITCH_ACTION = "bass.booster.equalizer.virtualizerWIDGET_BASS_SWITCH_ACTION";
    public static final String WIDGET_EQUALIZER_SWITCH_ACTION = "bass.booster.equalizer.virtualizerWIDGET_EQUALIZER_SWITCH_ACTION";
    public static final String WIDGET_VIRTUALIZER_SWITCH_ACTION = "bass.booster.equalizer.virtualizerWIDGET_VIRTUALIZER_SWITCH_ACTION";
    /**
     * The three *_STATUS_CHANGE actions are broadcast with no extras by the control-status
     * listeners, after each gain or loss of control.
     */
    public static final String BASS_BOOST_STATUS_CHANGE = "bass.booster.equalizer.virtualizerbass_boost_status_change";
    public static final String EQUALIZER_STATUS_CHANGE = "bass.booster.equalizer.virtualizerequalizer_status_change";
    public static final String VIRTUALIZER_STATUS_CHANGE = "bass.booster.equalizer.virtualizervirtualizer_status_change";


    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a service object is
     * alive.
     */
    public static MusicEffectService instance = null;
    /**
     * Passed to mWidgetPreset.performUpdate on every equalizer mode change. Within this file it is
     * only read.
     */
    public static int[] appWidgetIds;
    /**
     * Loaded from preferences in onCreate. It gates every short haptic tick, each a 10 ms
     * vibration with no repeat.
     */
    public static boolean isVibrator = true;

    // declare audioSession ID
    private final int audioID = 0;

    // declare Effects
    private BassBoost mBassBoost = null;
    /**
     * Each effect is null when its construction failed, or after a failing setter released it.
     * Every use checks for null first.
     */
    private Equalizer mEqualizer = null;
    private Virtualizer mVirtualizer = null;


    // effects states
    private boolean isBassBoostEnable = true;
    /**
     * These flags drive the notification text and the binder answers. The switch methods set them
     * even when the matching effect object is null, so a flag can be true without a live effect.
     */
    private boolean isEqualizerEnable = true;
    private boolean isVirtualizerEnable = true;


    /**
     * Set to true when creating or driving an effect throws, and never reset in this file. Clients
     * read them through the binder.
     */
    private boolean bassBoostError = false;
    private boolean virtualizerError = false;
    private boolean equalizerError = false;


    // total enable
    private boolean totalEnable = true;


    // declare widgets
    private Widget2x2 mWidget2x2;
    private Widget4x2 mWidget4x2;
    private WidgetPreset mWidgetPreset;

    /**
     * Used only for the ticks in the setters and in changeEqualizerMode, all of them guarded by
     * isVibrator.
     */
    private Vibrator vb = null;
    /**
     * Preset titles from R.array.eq_title, indexed by currentEQMode in createNotify. Until they
     * are loaded near the end of onCreate, the notification shows an empty title.
     */
    private String[] eqTitle = null;

    /**
     * Created once per service object and returned from every onBind.
     */
    private final IBinder mBinder = new ServiceStub(this);

    // built-in equalizer presets, index 0 is the custom mode
    private int[][] systemEqualizer = {
            {0, 0, 0, 0, 0},
            {500, 300, -200, 400, 400},
            {600, 0, 200, -200, 100},
            {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500},
            {0, 0, 0, 0, 0}
    };

    /**
     * The custom band levels, one per band, kept in the same scale as the systemEqualizer rows
     * once onCreate multiplies them by 100. changeEqualizer overwrites single entries, and mode 0
     * replays the whole array.
     */
    private int[] customVal = null;

    /**
     * 0 means custom (customVal), and 1 to 8 select a systemEqualizer row. Row 8 is flat (all
     * zero).
     */
    private int currentEQMode = 0;

    /**
     * Effect strengths on the 0–1000 scale passed to setStrength. Clients send percents, which are
     * multiplied by 10, and the notification divides by 10 again.
     */
    private int bassBoostVal = 0;
    private int virtualizerVal = 0;

    /**
     * The order matters. Saved flags are read before the effects are built, so setEnabled gets the
     * saved state. The effects are built before strengths and bands are applied, so those calls
     * reach live objects. The receiver and the final notification come last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        mWidget2x2 = Widget2x2.getInstance();
        mWidget4x2 = Widget4x2.getInstance();
        mWidgetPreset = WidgetPreset.getInstance();

        // get effect state
        isBassBoostEnable = PreferenceUtil.getInstance(getApplicationContext()).getBassBoostEnable();
        isEqualizerEnable = PreferenceUtil.getInstance(getApplicationContext()).getEqualizerEnable();
        isVirtualizerEnable = PreferenceUtil.getInstance(getApplicationContext()).getVirtualizerEnable();

        // If everything was switched off when the service last stopped, all three effects come
        // back on. A restart therefore never begins fully silent because of a saved "all off".
        boolean savedTotalEnable = PreferenceUtil.getInstance(getApplicationContext()).getTotalEnable();
        if (!savedTotalEnable) {
            isBassBoostEnable = true;
            isEqualizerEnable = true;
            isVirtualizerEnable = true;
            totalEnable = true;
        }


        // totalEnable becomes false only when all three saved flags are off. That can happen only
        // when the saved total was still true.
        if (!isBassBoostEnable && !isEqualizerEnable && !isVirtualizerEnable) {
            this.totalEnable = false;
        }

        isVibrator = PreferenceUtil.getInstance(getApplicationContext()).isVibrator();


        // create bass boost
        try {
            // Integer.MAX_VALUE is the priority argument and audioID is the session. Any exception
            // from creating or setting up the effect lands in the catch: the field is nulled, the
            // flag is turned off, bassBoostError is set and a toast is shown.
            mBassBoost = new BassBoost(Integer.MAX_VALUE, audioID);

            mBassBoost.setEnabled(isBassBoostEnable);

            // The listener reacts when the platform takes control of the effect away or gives it
            // back.
            mBassBoost.setControlStatusListener(new MyBassOnCtrolChangeListener());
        } catch (Exception e) {
            mBassBoost = null;
            isBassBoostEnable = false;
            bassBoostError = true;
            Toast.makeText(getApplicationContext(), R.string.bass_error, Toast.LENGTH_SHORT).show();
        }


        // create equalizer

        try {
            mEqualizer = new Equalizer(Integer.MAX_VALUE, audioID);

            mEqualizer.setEnabled(isEqualizerEnable);

            mEqualizer.setControlStatusListener(new MyEqualizerOnCtrolChangeListener());
        } catch (Exception e) {
            mEqualizer = null;
            isEqualizerEnable = false;
            equalizerError = true;
            Toast.makeText(getApplicationContext(), R.string.eq_error, Toast.LENGTH_SHORT).show();
        }


        // create virtualizer

        try {
            mVirtualizer = new Virtualizer(Integer.MAX_VALUE, audioID);

            mVirtualizer.setEnabled(isVirtualizerEnable);

            mVirtualizer.setControlStatusListener(new MyVirtualizerOnCtrolChangeListener());
        } catch (Exception e) {
            mVirtualizer = null;
            isVirtualizerEnable = false;
            virtualizerError = true;
            Toast.makeText(getApplicationContext(), R.string.virtual_error, Toast.LENGTH_SHORT).show();
        }


		/*
         * get values
		 */

        customVal = PreferenceUtil.getInstance(getApplicationContext()).getEqualizerVal();
        // Without saved values, the custom preset is five zeros, matching the width of a
        // systemEqualizer row.
        if (customVal == null) {
            customVal = new int[5];
        }


        // Stored custom levels are scaled by 100. A stored 5 becomes 500, the same scale as the
        // preset rows.
        for (int i = 0; i < customVal.length; i++) {
            customVal[i] = customVal[i] * 100;
        }

        currentEQMode = PreferenceUtil.getInstance(getApplicationContext()).getEqualizerMode();

        int equalizerBassBoostMaxVal = 1000;
        int equalizerVirtualizerMaxVal = 1000;

        bassBoostVal = PreferenceUtil.getInstance(getApplicationContext()).getBassBoostVal();
        virtualizerVal = PreferenceUtil.getInstance(getApplicationContext()).getVirtualizerVal();
        // Only the upper end is capped. A saved 1200 becomes 1000, while 450 passes through
        // unchanged.
        bassBoostVal = bassBoostVal > equalizerBassBoostMaxVal ? equalizerBassBoostMaxVal : bassBoostVal;
        virtualizerVal = virtualizerVal > equalizerVirtualizerMaxVal ? equalizerVirtualizerMaxVal : virtualizerVal;

        /*
         * set values
		 */
        if (mBassBoost != null) {
            // A short holds every value up to the 1000 cap.
            mBassBoost.setStrength((short) bassBoostVal);
        }
        if (mVirtualizer != null) {
            mVirtualizer.setStrength((short) virtualizerVal);
        }

        // Applies either customVal or the chosen preset row band by band. It also saves the mode,
        // refreshes the preset widget and posts the first notification.
        changeEqualizerMode(currentEQMode);

        // Checked again after the effects are built, because a failed creation turns its flag off.
        // If all three failed or were off, the total ends up off.
        if (!isEqualizerEnable && !isBassBoostEnable && !isVirtualizerEnable) {
            totalEnable = false;
        }

        eqTitle = getApplicationContext().getResources().getStringArray(R.array.eq_title);


        // Listens for widget refresh requests and for the home screen closing. The receiver is
        // unregistered in onDestroy.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Widget2x2.TAG);
        mFilter.addAction(Widget4x2.TAG);
        mFilter.addAction(MusicEffectService.HOMEACTIVITY_EXIT_ACTION);
        this.registerReceiver(this.mReceiver, mFilter);

        createNotify();
    }

    /**
     * True until the first onStartCommand returns. It changes how the first total-switch press
     * behaves, and it keeps switchTotalEnable from stopping the service during that first call.
     */
    boolean isFirstTime = true;

    /**
     * Each widget TAG redraws only that widget. The exit action stops the service only when every
     * effect is off, so the service stays running while any effect is active.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Widget2x2.TAG)) {
                mWidget2x2.performUpdate(MusicEffectService.this);
            } else if (action.equals(Widget4x2.TAG)) {
                mWidget4x2.performUpdate(MusicEffectService.this);
            } else if (action.equals(MusicEffectService.HOMEACTIVITY_EXIT_ACTION)) {
                if (!totalEnable) {
                    stopSelf();
                }
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * A null intent, such as on a sticky restart, skips every action and only refreshes the two
     * widgets.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            /*
             * when effect total switch pressed
			 */
            if (MusicEffectService.WIDGET_TOTAL_SWITCH_ACTION.equals(action)) {
                // Forcing totalEnable to false means the toggle below always turns everything on
                // for the first command after start.
                if (isFirstTime) {
                    totalEnable = false;
                }
                switchTotalEnable();
            }
            /*
			 * when bass boost switch pressed
			 */
            else if (MusicEffectService.WIDGET_BASS_SWITCH_ACTION.equals(action)) {
                // Widget toggles invert the current flag and pass checkTotal=true, so totalEnable
                // follows. Turning the last effect off clears it, and turning one on sets it.
                switchBassBoostEnable(!isBassBoostEnable, true);
            }
            /*
			 * when equalizer switch pressed
			 */
            else if (MusicEffectService.WIDGET_EQUALIZER_SWITCH_ACTION.equals(action)) {
                switchEqualizerEnable(!isEqualizerEnable, true);
            }
			/*
			 * when Virtualizer/spacial switch pressed
			 */
            else if (MusicEffectService.WIDGET_VIRTUALIZER_SWITCH_ACTION.equals(action)) {
                switchVirtualizerEnable(!isVirtualizerEnable, true);
            }
            /*
			 * when widget equalizer preset picked
			 */
            else if (MusicEffectService.WIDGET_PICK_PRESET.equals(action)) {
                // Defaults to 0 (custom). Any value above 8 also falls back to 0, so 12 selects
                // the custom levels.
                int pos = intent.getIntExtra("pos", 0);

                if (pos > 8) {
                    pos = 0;
                }


                // The ids of the preset widgets to redraw come from the picking intent itself.
                int[] widgetIds = intent.getIntArrayExtra("widgetIds");


                PreferenceUtil.getInstance(getApplicationContext()).saveEqualizerMode(pos);

                mWidgetPreset.performUpdate(getApplicationContext(), widgetIds);

                // Picking a preset switches the equalizer on first, which also updates
                // totalEnable, before the new levels are applied.
                if (!isEqualizerEnable) {
                    switchEqualizerEnable(true, true);
                }
                // Tells any open UI which preset was picked through the "pos" extra.
                Intent intent1 = new Intent(MusicEffectService.PRESET_CHANGE_ACTION);
                intent1.putExtra("pos", pos);
                sendBroadcast(intent1);

                changeEqualizerMode(pos);
            }

        }

        // Every command ends by redrawing both widgets and clearing isFirstTime. START_STICKY asks
        // the system to recreate the service after it is killed.
        mWidget2x2.performUpdate(this);
        mWidget4x2.performUpdate(this);
        isFirstTime = false;
        return START_STICKY;
    }

    /**
     * band indexes customVal directly, so it must be below that array's length. The level is
     * stored in customVal and applied immediately, whatever the current mode; it is not persisted
     * here.
     */
    private void changeEqualizer(int band, int level) {
        Log.e("changeEqualizer", band + "==" + level);
        customVal[band] = level;
        setEqualizerVal(band, level);
    }

    /**
     * The hardware call for a single band. It is shared by changeEqualizer and by
     * changeEqualizerMode's preset loop.
     */
    private void setEqualizerVal(int band, int level) {
        if (mEqualizer != null) {
            Log.e("changeEqualizer", band + "==" + level);
            try {
                // Any failure here releases and discards the equalizer, marks it off and sets
                // equalizerError. Later calls then skip the hardware.
                mEqualizer.setBandLevel((short) band, (short) level);
            } catch (Exception e) {
                Log.e("setEqualizerVal", "==error");
                mEqualizer.release();
                mEqualizer = null;
                isEqualizerEnable = false;
                equalizerError = true;
            }
            if (isVibrator) {
                // Ticks only on multiples of 10. A level of 250 vibrates and 255 does not, and
                // every preset value vibrates. The tick still fires after a failure in this same
                // call.
                if (level % 10 == 0) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
        }
    }

    /**
     * Example: mode 3 sets bands 0 to 4 to 400, 100, 900, 300 and 0, then ticks once more, saves 3
     * and redraws the preset widget and the notification.
     */
    private void changeEqualizerMode(int mode) {
        Log.e("musicEffectService", "==" + mode);
        currentEQMode = mode;
        int[] val = null;
        // Out-of-range high modes reuse the custom levels instead of indexing past the nine preset
        // rows.
        if (mode == 0 || mode > 8) {
            val = customVal;
        } else {
            val = systemEqualizer[mode];
        }
        if (val != null) {
            for (int i = 0; i < val.length; i++) {
                setEqualizerVal(i, val[i]);
            }
        }
        if (isVibrator) {
            vb.vibrate(new long[]{0, 10}, -1);
        }
        PreferenceUtil.getInstance(getApplicationContext()).saveEqualizerMode(mode);
        mWidgetPreset.performUpdate(getApplicationContext(), appWidgetIds);
        createNotify();
    }

    /**
     * Example: 45% becomes strength 450. bassBoostVal is updated before the call, so the
     * notification shows the requested value even if setStrength fails. When the effect is null,
     * nothing is stored and no notification is posted.
     */
    private void changeBassBoost(int valInPercent) {
        if (mBassBoost != null) {
            bassBoostVal = valInPercent * 10;
            try {
                mBassBoost.setStrength((short) (valInPercent * 10));
            } catch (Exception e) {
                Log.e("changeBassBoost", "==error");
                mBassBoost.release();
                mBassBoost = null;
                isBassBoostEnable = false;
                bassBoostError = true;
            }
            if (isVibrator) {
                if (valInPercent % 10 == 0) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
            createNotify();
        }
    }

    /**
     * Like changeBassBoost, this redraws the notification with the new percent.
     */
    private void changeVirtualizer(int valInPercent) {
        // Example: 100% becomes strength 1000, the top of the capped range. The rest follows the
        // same steps as changeBassBoost: store, set, tick every 10%, redraw.
        if (mVirtualizer != null) {
            virtualizerVal = valInPercent * 10;
            try {
                mVirtualizer.setStrength((short) (valInPercent * 10));
            } catch (Exception e) {
                Log.e("changeVirtualizer", "==error");
                mVirtualizer.release();
                mVirtualizer = null;
                isVirtualizerEnable = false;
                virtualizerError = true;
            }
            if (isVibrator) {
                if (valInPercent % 10 == 0) {
                    vb.vibrate(new long[]{0, 10}, -1);
                }
            }
            createNotify();
        }
    }


    /**
     * is total effect enabled
     */
    public boolean isTotalEffectEnable() {
        return this.totalEnable;
    }

    /**
     * switch total effect to on or off
     */
    public void switchTotalEnable() {
        // Each effect is switched with checkTotal=false. Otherwise checkTotalEnable would reset
        // totalEnable to true after the first effect went off, because the other two would still
        // be on.
        totalEnable = !totalEnable;

        switchBassBoostEnable(totalEnable, false);

        switchEqualizerEnable(totalEnable, false);

        switchVirtualizerEnable(totalEnable, false);

        // This is a broadcast, not a start command. It carries the new state so listeners can
        // update their switches.
        Intent intent = new Intent(MusicEffectService.WIDGET_TOTAL_SWITCH_ACTION);
        intent.putExtra("totalEnable", totalEnable);
        sendBroadcast(intent);

        createNotify();
        // Stops the service once everything is off, except during the first start command and when
        // HomeActivity.mContext is non-null.
        if (!isFirstTime && !totalEnable && HomeActivity.mContext == null)
            stopSelf();
    }

    /**
     * With checkTotal=true, totalEnable is derived again from the three flags. switchTotalEnable
     * passes false to keep the value it has just set.
     */
    public void switchBassBoostEnable(boolean isEnable, boolean checkTotal) {
        isBassBoostEnable = isEnable;
        if (mBassBoost != null) {
            mBassBoost.setEnabled(isBassBoostEnable);
        }

        if (checkTotal) {
            checkTotalEnable();
        }
        createNotify();
    }

    public void switchEqualizerEnable(boolean isEnable, boolean checkTotal) {
        isEqualizerEnable = isEnable;
        if (mEqualizer != null) {
            mEqualizer.setEnabled(isEqualizerEnable);
        }
        // Sent on every call, for on and off alike, with no extras.
        Intent intent = new Intent(MusicEffectService.EQUALIZER_ENABLE_ACTION);
        sendBroadcast(intent);

        if (checkTotal) {
            checkTotalEnable();
        }
        createNotify();
    }

    public void switchVirtualizerEnable(boolean isEnable, boolean checkTotal) {
        isVirtualizerEnable = isEnable;
        if (mVirtualizer != null) {
            mVirtualizer.setEnabled(isVirtualizerEnable);
        }

        if (checkTotal) {
            checkTotalEnable();
        }
        createNotify();
    }

    /**
     * Example: the total is off and the user turns bass on, so the total becomes on and the
     * notification and both widgets are redrawn. When the total is already on and at least one
     * effect is on, nothing changes.
     */
    private void checkTotalEnable() {
        if (!totalEnable && (isBassBoostEnable
                || isEqualizerEnable
                || isVirtualizerEnable)) {
            totalEnable = true;
            createNotify();
            mWidget2x2.performUpdate(this);
            mWidget4x2.performUpdate(this);
        } else if (!isBassBoostEnable
                && !isEqualizerEnable
                && !isVirtualizerEnable) {
            totalEnable = false;
            createNotify();
            mWidget2x2.performUpdate(this);
            mWidget4x2.performUpdate(this);
        }
    }

    public boolean isEqualizerEnable() {
        return isEqualizerEnable;
    }

    public boolean isBassBoostEnable() {
        return isBassBoostEnable;
    }

    public boolean isVirtualizerEnable() {
        return isVirtualizerEnable;
    }

    /**
     * Builds a fresh RemoteViews on each call and posts it under notification id 2, replacing the
     * previous one. The text shows each enabled effect's percent or OFF, and the EQ line shows the
     * current preset title.
     */
    private void createNotify() {

        // create notification view
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_layout);


        String title = "";
        if (eqTitle != null) {
            title = eqTitle[0];
            // An out-of-range mode, such as 12, shows eqTitle[0].
            if (currentEQMode >= 0 && currentEQMode < eqTitle.length) {
                title = eqTitle[currentEQMode];
            }
        }

        String bass;
        if (isBassBoostEnable()) {
            // Integer division, so a strength of 455 shows as "Bass: 45%".
            bass = "Bass: " + bassBoostVal / 10 + "%";
        } else {
            bass = "Bass: OFF";
        }

        String virtualizer;
        if (isVirtualizerEnable()) {
            virtualizer = "Virtualizer: " + virtualizerVal / 10 + "%";
        } else {
            virtualizer = "Virtualizer: OFF";
        }

        views.setTextViewText(R.id.effectMsgText, bass + " - " + virtualizer);

        if (isEqualizerEnable()) {
            views.setTextViewText(R.id.eqTxt, "EQ: " + title);
        } else {
            views.setTextViewText(R.id.eqTxt, "EQ: OFF");
        }


        if (this.totalEnable) {
            views.setImageViewResource(R.id.switchBtn, R.mipmap.desktop_1and1_button02_on);
        } else {
            views.setImageViewResource(R.id.switchBtn, R.mipmap.desktop_1and1_button02_off);
        }


        // The notification's switch button starts this service with the total-switch action, which
        // leads to switchTotalEnable through onStartCommand.
        Intent intent = new Intent(getApplicationContext(), MusicEffectService.class);
        intent.setAction(MusicEffectService.WIDGET_TOTAL_SWITCH_ACTION);
        PendingIntent pIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        views.setOnClickPendingIntent(R.id.switchBtn, pIntent);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

        mBuilder.setSmallIcon(R.mipmap.logo);

        mBuilder.setContent(views);

        // Tapping the rest of the notification opens HomeActivity.
        Intent intent2 = new Intent(this, HomeActivity.class);
        pIntent = PendingIntent.getActivity(this, 0, intent2,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);

        Notification status = mBuilder.build();
        status.icon = R.mipmap.logo;

        // While any effect is active, the notification is ongoing and cannot be swiped away. When
        // all are off, it is marked auto-cancel.
        if (this.totalEnable) {
            status.flags = status.flags | Notification.FLAG_ONGOING_EVENT;
        } else {
            status.flags = status.flags | Notification.FLAG_AUTO_CANCEL;
        }

        // get NotificationManager
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // pass the Notification object to the system
        mNotificationManager.notify(2, status);

    }

    /**
     * Only the four enable flags are written here. The equalizer mode is saved by
     * changeEqualizerMode, and strengths are not saved in this file. The flags are saved before
     * the effects are released, so the next onCreate restores the same on/off state.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        instance = null;
        // save effect current state
        PreferenceUtil.getInstance(getApplicationContext()).saveBassBoostEnable(isBassBoostEnable);
        PreferenceUtil.getInstance(getApplicationContext()).saveEqualizerEnable(isEqualizerEnable);
        PreferenceUtil.getInstance(getApplicationContext()).saveVirtualizerEnable(isVirtualizerEnable);

        PreferenceUtil.getInstance(getApplicationContext()).saveTotalEnable(totalEnable);

        // release bass boost
        if (mBassBoost != null) {
            mBassBoost.release();
            mBassBoost = null;
        }

        // release equalizer
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }

        // release virtualizer
        if (mVirtualizer != null) {
            mVirtualizer.release();
            mVirtualizer = null;
        }
        super.onDestroy();
    }


    /**
     * Binder stub that holds the service only through a WeakReference. Each method dereferences it
     * and forwards the call to the matching member.
     */
    private static class ServiceStub extends IAudioEffectService.Stub {
        WeakReference<MusicEffectService> service = null;

        public ServiceStub(MusicEffectService musicEffectService) {
            service = new WeakReference<MusicEffectService>(musicEffectService);
        }

        @Override
        public void changeEqualizer(int band, int level) throws RemoteException {
            service.get().changeEqualizer(band, level);
        }

        @Override
        public void changeEqualizerMode(int mode) throws RemoteException {
            service.get().changeEqualizerMode(mode);
        }

        @Override
        public int getCurrentEqualizerMode() throws RemoteException {
            // Reads the field directly, with no copy and no locking.
            return service.get().currentEQMode;
        }

        @Override
        public void changeBassBoost(int valInPercent) throws RemoteException {
            service.get().changeBassBoost(valInPercent);
        }

        @Override
        public void changeVirtualizer(int valInPercent) throws RemoteException {
            service.get().changeVirtualizer(valInPercent);
        }

        @Override
        public boolean isEqualizerEnable() throws RemoteException {
            return service.get().isEqualizerEnable;
        }

        @Override
        public boolean isBassBoostEnable() throws RemoteException {
            return service.get().isBassBoostEnable;
        }

        @Override
        public boolean isVirtualizerEnable() throws RemoteException {
            return service.get().isVirtualizerEnable;
        }

        @Override
        public void switchBassBoostEnable(boolean isEnable) throws RemoteException {
            // Client switches always pass checkTotal=true, so totalEnable follows whatever the
            // client sets.
            service.get().switchBassBoostEnable(isEnable, true);
        }

        @Override
        public void switchEqualizerEnable(boolean isEnable) throws RemoteException {
            service.get().switchEqualizerEnable(isEnable, true);
        }

        @Override
        public void switchVirtualizerEnable(boolean isEnable) throws RemoteException {
            service.get().switchVirtualizerEnable(isEnable, true);
        }

        @Override
        public boolean isBassBoostError() throws RemoteException {
            return service.get().bassBoostError;
        }

        @Override
        public boolean isEqualizerError() throws RemoteException {
            return service.get().equalizerError;
        }

        @Override
        public boolean isVirtualizerError() throws RemoteException {
            return service.get().virtualizerError;
        }

        @Override
        public void createNotify() throws RemoteException {
            service.get().createNotify();
        }

        @Override
        public String getCustomVal() throws RemoteException {
            // Returns text, not an array. Custom levels of 5 and 3 stored in preferences come back
            // as "[500, 300, 0, 0, 0]".
            return Arrays.toString(service.get().customVal);
        }

    }


    /*
     * when virtualizer control state changed
     */
    class MyVirtualizerOnCtrolChangeListener implements AudioEffect.OnControlStatusChangeListener {

        /**
         * Loss of control turns the virtualizer off and shows a toast. A grant turns it on,
         * whatever the user's earlier switch, and either re-enables the existing effect or builds
         * a new one. The status broadcast is sent in both cases.
         */
        @Override
        public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
            if (!controlGranted) {
                isVirtualizerEnable = false;
                if (mVirtualizer != null) {
                    mVirtualizer.setEnabled(false);
                }
                Toast.makeText(getApplicationContext(), R.string.virtualizer_status_fail, Toast.LENGTH_SHORT).show();

            } else {
                isVirtualizerEnable = true;
                if (mVirtualizer != null) {
                    mVirtualizer.setEnabled(true);
                } else {
                    try {
                        // Rebuilding uses the same steps as onCreate, but without a toast. A
                        // failure is recorded through the null field, the flag and
                        // virtualizerError.
                        mVirtualizer = new Virtualizer(Integer.MAX_VALUE, audioID);
                        mVirtualizer.setEnabled(isVirtualizerEnable);
                        mVirtualizer.setControlStatusListener(new MyVirtualizerOnCtrolChangeListener());
                    } catch (Exception e) {
                        mVirtualizer = null;
                        isVirtualizerEnable = false;
                        virtualizerError = true;
                    }
                }
            }


            Intent intent = new Intent(VIRTUALIZER_STATUS_CHANGE);

            sendBroadcast(intent);
        }

    }

    /*
     * when equalizer control changed
     */
    class MyEqualizerOnCtrolChangeListener implements AudioEffect.OnControlStatusChangeListener {

        /**
         * Same steps as the virtualizer listener, applied to the equalizer and its error flag. It
         * ends with EQUALIZER_STATUS_CHANGE.
         */
        @Override
        public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
            if (!controlGranted) {
                isEqualizerEnable = false;
                if (mEqualizer != null) {
                    mEqualizer.setEnabled(false);
                }
                Toast.makeText(getApplicationContext(), R.string.eq_status_fail, Toast.LENGTH_SHORT).show();

            } else {
                isEqualizerEnable = true;
                if (mEqualizer != null) {
                    mEqualizer.setEnabled(true);
                } else {
                    try {
                        mEqualizer = new Equalizer(Integer.MAX_VALUE, audioID);
                        mEqualizer.setEnabled(isEqualizerEnable);
                        mEqualizer.setControlStatusListener(new MyEqualizerOnCtrolChangeListener());
                    } catch (Exception e) {
                        mEqualizer = null;
                        isEqualizerEnable = false;
                        equalizerError = true;
                    }
                }
            }


            Intent intent = new Intent(EQUALIZER_STATUS_CHANGE);

            sendBroadcast(intent);
        }

    }

    /*
     * when bass boost control state changed
     */
    class MyBassOnCtrolChangeListener implements AudioEffect.OnControlStatusChangeListener {

        /**
         * Same steps again for bass boost. It ends with BASS_BOOST_STATUS_CHANGE, sent whether
         * control was gained or lost.
         */
        @Override
        public void onControlStatusChange(AudioEffect effect, boolean controlGranted) {
            if (!controlGranted) {
                isBassBoostEnable = false;
                if (mBassBoost != null) {
                    mBassBoost.setEnabled(false);
                }
                Toast.makeText(getApplicationContext(), R.string.bass_status_fail, Toast.LENGTH_SHORT).show();

            } else {
                isBassBoostEnable = true;
                if (mBassBoost != null) {
                    mBassBoost.setEnabled(true);
                } else {
                    try {
                        mBassBoost = new BassBoost(Integer.MAX_VALUE, audioID);
                        mBassBoost.setEnabled(isBassBoostEnable);
                        mBassBoost.setControlStatusListener(new MyBassOnCtrolChangeListener());
                    } catch (Exception e) {
                        mBassBoost = null;
                        isBassBoostEnable = false;
                        bassBoostError = true;
                    }
                }
            }


            Intent intent = new Intent(BASS_BOOST_STATUS_CHANGE);

            sendBroadcast(intent);
        }

    }
}
