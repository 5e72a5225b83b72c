/*
 * Binds the base receiver to one player's package and name; it parses with the default keys track,
 * artist, albumId and playing.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.receiver;

public class PlayerProReceiver extends AbstractPlayerReceiver {

    public static final String PLAYER_NAME = "PlayerPro";
    public static final String PACKAGE_NAME = "com.tbig.playerprotrial";

    public PlayerProReceiver() {
        super(PACKAGE_NAME, PLAYER_NAME);
    }

}
