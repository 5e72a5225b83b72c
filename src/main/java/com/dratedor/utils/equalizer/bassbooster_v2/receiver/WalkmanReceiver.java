/*
 * Binds the base receiver to one player's package and name. Parsing uses the inherited default
 * keys track, artist, albumId and playing, whatever the intent's action.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.receiver;

public class WalkmanReceiver extends AbstractPlayerReceiver {
    /**
     * Public action names for the player's pause, skip, track-completed and track-started
     * broadcasts.
     */
    public static final String ACTION_PAUSED = "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED";

    public static final String ACTION_SKIPPED = "com.sonyericsson.music.playbackcontrol.ACTION_SKIPPED";

    public static final String ACTION_TRACK_COMPLETED = "com.sonyericsson.music.TRACK_COMPLETED";

    public static final String ACTION_TRACK_STARTED = "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED";

    public static final String PLAYER_NAME = "Walkman Sony Player";

    public static final String PACKAGE_NAME = "com.sonyericsson.music";

    public WalkmanReceiver() {
        super(PACKAGE_NAME, PLAYER_NAME);
    }

}
