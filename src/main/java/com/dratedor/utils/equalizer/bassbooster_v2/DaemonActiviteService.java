/*
 * Polls AudioUtil.isPlayerActive on the main thread and sends the result as an ordinary broadcast
 * under PLAYER_STATUS_ACTION, with the boolean in the "isPlaying" extra. The runnable schedules
 * itself again each time it runs, so the single post in onCreate keeps the loop going until
 * onDestroy removes it.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dratedor.utils.equalizer.bassbooster_v2.util.AudioUtil;

/**
 * While running, broadcasts whether music is playing once a second, starting at once in onCreate.
 * HomeActivity starts it and stops it.
 */
public class DaemonActiviteService extends Service {

    static final String PLAYER_STATUS_ACTION = "bass.booster.equalizer.virtualizerBASSBOOSTV2_PLYAER_STATUS_ACTION";

    private static final long INTERVAL = 1000;

    /**
     * Bound to the main looper, so status checks and broadcasts run on the UI thread whatever
     * thread builds the service.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(PLAYER_STATUS_ACTION);
            intent.putExtra("isPlaying", AudioUtil.isPlayerActive(DaemonActiviteService.this));
            sendBroadcast(intent);
            // Posting again from inside run keeps exactly one pending callback, which is why the
            // single removeCallbacks in onDestroy is enough to end the loop.
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.post(statusRunnable);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(statusRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface, so clients get the playing state only through the
        // broadcast.
        return null;
    }
}
