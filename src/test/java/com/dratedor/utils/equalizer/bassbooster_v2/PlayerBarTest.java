/*
 * Robolectric tests cover the home screen's player bar, which is fed by broadcasts of the kind
 * music players send. Each broadcast's extras fill the track, artist and play icon. The previous,
 * play and next buttons dispatch media key events through AudioManager, and the open-player
 * buttons launch a player. The broadcast helper sends and then settles, so each assert sees the
 * bar already updated. Each player's action prefix is read with its own extra keys, and a field
 * absent from a broadcast leaves the bar's shown value alone.
 */
package com.dratedor.utils.equalizer.bassbooster_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The player bar: players' broadcasts, media keys and the open-player buttons. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBarTest {
    private final AppHost host = new AppHost();

    private void broadcast(String action, Object... extras) {
        Intent intent = new Intent(action);
        // Extras come as key and value pairs, so their count must be even, and an odd count runs
        // past the array's end.
        for (int i = 0; i < extras.length; i += 2) {
            // The value's type picks the putExtra overload, and anything that is not a Boolean or
            // an Integer is cast to String, which throws ClassCastException for other types.
            if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            } else if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        host.app.sendBroadcast(intent);
        host.settle();
    }

    private String text(int id) {
        return ((TextView) host.activity.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        // Returns the resource id the play button's drawable was made from: the stop icon while a
        // player plays and the play icon while it is paused.
        return shadowOf(((ImageButton) host.activity.findViewById(R.id.playBtn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerBroadcastFillsTheBarAndItsButtonsSendMediaKeys() {
        HomeActivity activity = host.start();
        // Track, artist and isplaying true fill both names and show the stop icon.
        broadcast("com.htc.music.metachanged", "track", "Song", "artist", "Singer", "isplaying", true);
        assertEquals("Song", text(R.id.trackName));
        assertEquals("Singer", text(R.id.artistName));
        assertEquals(R.mipmap.home_icon_music_stop, playIcon());
        // A recognised player swaps the open-player layout for the control layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerControlLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.openPlayerLayout).getVisibility());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        activity.findViewById(R.id.previousBtn).performClick();
        activity.findViewById(R.id.playBtn).performClick();
        activity.findViewById(R.id.nextBtn).performClick();
        List<Integer> keys = new ArrayList<Integer>();
        for (KeyEvent event : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            // Each event is packed into one number, the key code times ten plus the action;
            // ACTION_DOWN is 0 and ACTION_UP is 1, so every click must yield a down and then an up
            // for its key, in click order.
            keys.add(event.getKeyCode() * 10 + event.getAction());
        }
        assertEquals(java.util.Arrays.asList(
                KeyEvent.KEYCODE_MEDIA_PREVIOUS * 10, KeyEvent.KEYCODE_MEDIA_PREVIOUS * 10 + 1,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE * 10, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE * 10 + 1,
                KeyEvent.KEYCODE_MEDIA_NEXT * 10, KeyEvent.KEYCODE_MEDIA_NEXT * 10 + 1), keys);
    }

    @Test
    public void eachPlayerIsReadWithItsOwnKeysAndMissingFieldsKeepTheBar() {
        host.start();
        // A play-state broadcast fills the bar just as a meta change does.
        broadcast("com.htc.music.playstatechanged", "track", "Song", "artist", "Singer", "isplaying", true);
        // Samsung uses the default keys; a missing track keeps the title shown.
        broadcast("com.samsung.music.metachanged", "artist", "Band", "playing", false);
        assertEquals("Song", text(R.id.trackName));
        assertEquals("Band", text(R.id.artistName));
        // playing false switches the icon to play.
        assertEquals(R.mipmap.home_icon_music_play, playIcon());
        // Amazon's play state 3 is paused, any other is playing.
        broadcast("com.amazon.mp3.metachanged", "com.amazon.mp3.track", "Tune", "previous_playstate", 2);
        // The track here comes from the player's own prefixed key, not from the plain track key.
        assertEquals("Tune", text(R.id.trackName));
        // Play state 2 counts as playing, so the stop icon shows.
        assertEquals(R.mipmap.home_icon_music_stop, playIcon());
        broadcast("com.amazon.mp3.playstatechanged", "previous_playstate", 3);
        assertEquals(R.mipmap.home_icon_music_play, playIcon());
        // A broadcast with no extras is dropped.
        broadcast("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
        assertEquals("Tune", text(R.id.trackName));
    }

    @Test
    public void openPlayerStartsTheLastPlayerElseTheMusicPlayerElseSaysNoPlayer() {
        HomeActivity activity = host.start();
        // checkActivities(true) makes startActivity throw for an intent that no installed activity
        // handles, as a device would.
        shadowOf(host.app).checkActivities(true);
        activity.findViewById(R.id.openPlayerLayout).performClick();
        // With no player installed, the tap shows this toast and starts nothing.
        assertEquals("No music player found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A player that handles the MUSIC_PLAYER action in the default category is registered
        // next.
        ComponentName generic = new ComponentName("org.example.player", "org.example.player.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(generic);
        IntentFilter musicPlayer = new IntentFilter("android.intent.action.MUSIC_PLAYER");
        musicPlayer.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(generic, musicPlayer);
        activity.findViewById(R.id.openPlayerBtn).performClick();
        // With no player heard from yet, the button falls back to the MUSIC_PLAYER action.
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(activity).getNextStartedActivity().getAction());

        ComponentName amazon = new ComponentName("com.amazon.mp3", "com.amazon.mp3.Player");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(amazon);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(amazon, launcher);
        // After a broadcast from a player whose package has a launcher activity, the button
        // launches that package's launcher activity instead.
        broadcast("com.amazon.mp3.metachanged", "com.amazon.mp3.track", "Tune");
        activity.findViewById(R.id.openPlayerBtn).performClick();
        assertEquals(amazon, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
