/*
 * Holds one track's playback details: id, title, artist, album id, audio session id, player
 * package name and a playing-state flag. It implements Parcelable, so it can be passed through
 * Intents and Bundles. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR uses that constructor to rebuild instances.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfo implements Parcelable {

    private int id;
    private int sessionID;
    private String track;
    private String artist;
    private long albumID;
    private String playerPackageName;
    private boolean mStatePlayer;

    public MusicInfo() {
    }

    /**
     * Read order must match writeToParcel field by field. Swapping two reads of the same type,
     * such as the two Strings, would silently exchange their values.
     */
    public MusicInfo(Parcel in) {
        id = in.readInt();
        track = in.readString();
        artist = in.readString();
        albumID = in.readLong();
        sessionID = in.readInt();
        playerPackageName = in.readString();
        // The boolean travels as a single byte: 1 for true, 0 for false.
        mStatePlayer = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(track);
        dest.writeString(artist);
        dest.writeLong(albumID);
        dest.writeInt(sessionID);
        dest.writeString(playerPackageName);
        dest.writeByte((byte) (mStatePlayer ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public MusicInfo createFromParcel(Parcel source) {
            return new MusicInfo(source);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }

    public void setPlayerPackageName(String playerPackageName) {
        this.playerPackageName = playerPackageName;
    }

    public void setStatePlayer(boolean statePlayer) {
        mStatePlayer = statePlayer;
    }

    public int getSessionID() {
        return sessionID;
    }

    public String getPlayerPackageName() {
        return playerPackageName;
    }

    public boolean isStatePlayer() {
        return mStatePlayer;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    public int getId() {
        return id;
    }

    public String getTrack() {
        return track;
    }

    public String getArtist() {
        return artist;
    }

    public long getAlbumID() {
        return albumID;
    }
}
