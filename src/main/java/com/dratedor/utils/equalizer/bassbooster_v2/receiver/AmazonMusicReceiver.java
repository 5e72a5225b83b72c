/*
 * Reads one player's broadcast with its own fixed extra keys instead of the base keys, and maps
 * its integer play state to a playing flag.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.receiver;

import android.os.Bundle;
import android.util.Log;

import com.dratedor.utils.equalizer.bassbooster_v2.entity.MusicInfo;

public class AmazonMusicReceiver extends AbstractPlayerReceiver {
    public static final String PLAYER_NAME = "Amazon Music";
    public static final String PACKAGE_NAME = "com.amazon.mp3";
    public static final String ID_PLAYING_AMAZON = "previous_playstate";

    public AmazonMusicReceiver() {
        super(PACKAGE_NAME, PLAYER_NAME);
    }

    @Override
    protected MusicInfo parseMusic(String action, Bundle bundle) {
        Log.e(PLAYER_NAME, "Will read data from intent");
        // A null return makes onReceive send nothing.
        if (bundle == null) {
            return null;
        }
        MusicInfo music = new MusicInfo();
        music.setArtist(bundle.getString("com.amazon.mp3.artist"));
        music.setTrack(bundle.getString("com.amazon.mp3.track"));
        music.setAlbumID(bundle.getLong("com.amazon.mp3.albumId"));
        int playstate = bundle.getInt(ID_PLAYING_AMAZON);
        // Only state 3 maps to not playing. Every other value, including 0 when the extra is
        // absent, maps to playing.
        if (playstate == 3)
            music.setStatePlayer(false);
        else
            music.setStatePlayer(true);
        return music;
    }

}
