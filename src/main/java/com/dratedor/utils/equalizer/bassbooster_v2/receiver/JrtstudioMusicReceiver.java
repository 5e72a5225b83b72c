/*
 * Binds the base receiver to one player's package and name; it parses with the default keys track,
 * artist, albumId and playing.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.receiver;

public class JrtstudioMusicReceiver extends AbstractPlayerReceiver {

	public static final String PACKAGE_NAME = "com.jrtstudio.music";
	public static final String PLAYER_NAME = "Player Blue Note";

	public JrtstudioMusicReceiver() {
		super(PACKAGE_NAME, PLAYER_NAME);
	}

}
