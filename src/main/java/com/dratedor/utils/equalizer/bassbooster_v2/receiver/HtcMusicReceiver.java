/*
 * Uses the base parsing, but with "isplaying" as the play-state key.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.receiver;

public class HtcMusicReceiver extends AbstractPlayerReceiver {

	public static final String PACKAGE_NAME = "com.htc.music";
	public static final String PLAYER_NAME = "HTC Player";

	/**
	 * These hide the base fields. Initializers run after super() returns, so init copies these
	 * values into the keys parseMusic reads.
	 */
	public String ID_TRACK = "track";
	public String ID_ARTIST = "artist";
	public String ID_PLAYING = "isplaying";
	public String ID_ALBUM = "albumId";

	public HtcMusicReceiver() {
		super(PACKAGE_NAME, PLAYER_NAME);
		super.init(ID_TRACK, ID_ARTIST, ID_ALBUM, ID_PLAYING);
	}

}
