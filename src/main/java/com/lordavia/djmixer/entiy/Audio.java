/*
 * A plain data holder that the media-store reader fills one row at a time. Only some fields have
 * getters, so album, add time, original size and the ringtone, notification, music and alarm flags
 * can be set here but not read back by other code.
 */
package com.lordavia.djmixer.entiy;

/**
 * An audio file as the media store describes it. fastjson writes it into a group's JSON, where its
 * "title" key tells it apart from a VideoInfo.
 */
public class Audio {
    /**
     * The media store row id, read from column 0 of the reader's query.
     */
    private int mediaStore_id;
    private String path;
    private String title;
    private String artist;
    private String album;
    /**
     * In milliseconds, as the store's DURATION column gives it.
     */
    private long duration;
    /**
     * From DATE_ADDED, which the media store keeps in seconds since the epoch.
     */
    private long addTime;
    /**
     * From the store's SIZE column, in bytes.
     */
    private long originalFileSize;
    private boolean ringtone;
    private boolean notification;
    private boolean music;
    private boolean alarm;

    public int getMediaStore_id() {
        return mediaStore_id;
    }

    public void setMediaStore_id(int mediaStore_id) {
        this.mediaStore_id = mediaStore_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setOriginalFileSize(long originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    public void setRingtone(boolean ringtone) {
        this.ringtone = ringtone;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }
}
