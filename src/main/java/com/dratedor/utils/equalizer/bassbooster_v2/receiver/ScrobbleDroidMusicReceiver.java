/*
 * Binds the base receiver to one player's package and name; it parses with the default keys track,
 * artist, albumId and playing.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.receiver;

public class ScrobbleDroidMusicReceiver extends AbstractPlayerReceiver {
	public static final String PLAYER_NAME = "ScrobbleDroid Player";
	public static final String PACKAGE_NAME = "net.jjc1138.android.scrobbler";
	public ScrobbleDroidMusicReceiver() {
		super(PACKAGE_NAME, PLAYER_NAME);
	}

}
