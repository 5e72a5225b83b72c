/*
 * Binds the base receiver to one player's package and name; it parses with the default keys track,
 * artist, albumId and playing.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.receiver;

public class SamsungMusicReceiver extends AbstractPlayerReceiver {

    public static final String PLAYER_NAME = "Samsung Player";
    public static final String PACKAGE_NAME = "com.samsung.music";

    public SamsungMusicReceiver() {
        super(PACKAGE_NAME, PLAYER_NAME);
    }
}
