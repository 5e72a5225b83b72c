/*
 * Turns a player's broadcast into a MusicInfo and rebroadcasts it under RECEIVE_MUSIC_ACTION, with
 * the player's package name attached. onReceive drops intents without extras. parseMusic reads
 * four extras by the keys held in ID_TRACK, ID_ARTIST, ID_ALBUM and ID_PLAYING, which a subclass
 * can replace through init or by overriding parseMusic.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dratedor.utils.equalizer.bassbooster_v2.entity.MusicInfo;

public abstract class AbstractPlayerReceiver extends BroadcastReceiver {
	public static final String RECEIVE_MUSIC_ACTION = "net.coocent.music.receive.action";
	protected final String mPlayerPackageName;
	protected final String mPlayerName;
	public String ID_TRACK = "track";
	public String ID_ARTIST = "artist";
	public String ID_ALBUM = "albumId";
	public String ID_PLAYING = "playing";

	public AbstractPlayerReceiver(String packageName, String playerName) {
		mPlayerPackageName = packageName;
		mPlayerName = playerName;
	}
	/**
	 * Replaces all four keys at once. parseMusic reads these fields on every intent, so they must
	 * be set before broadcasts arrive.
	 */
	public void init(String _ID_TRACK, String _ID_ARTIST, String _ID_ALBUM,String _ID_PLAYING) {
		ID_TRACK = _ID_TRACK;
		ID_ARTIST = _ID_ARTIST;
		ID_ALBUM = _ID_ALBUM;
		ID_PLAYING= _ID_PLAYING;
	}
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		final Bundle dataBundle = intent.getExtras();

		if (dataBundle != null) {
			MusicInfo music = parseMusic(action, dataBundle);

			if (music != null) {
				// Nothing is sent when parseMusic returns null.
				Intent broadcaseIntent = new Intent(RECEIVE_MUSIC_ACTION);
				broadcaseIntent.putExtra("music", music);
				broadcaseIntent.putExtra("packageName", mPlayerPackageName);

				context.sendBroadcast(broadcaseIntent);
			}
		}
	}

	protected MusicInfo parseMusic(String action, Bundle bundle) {
		// Missing extras take Bundle defaults: false for playing, null for the strings, 0 for the
		// album id. This version never returns null.
		boolean isPlaying = bundle.getBoolean(ID_PLAYING);
		String artist = bundle.getString(ID_ARTIST);
		String track = bundle.getString(ID_TRACK);
		long albumId = bundle.getLong(ID_ALBUM);
		MusicInfo music = new MusicInfo();
		music.setTrack(track);
		music.setArtist(artist);
		music.setStatePlayer(isPlaying);
		music.setAlbumID(albumId);
		return music;
	}
}
