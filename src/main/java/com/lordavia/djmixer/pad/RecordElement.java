/*
 * Holds one recorded segment of a side: the media path, when playback began relative to the
 * recording session, and the start and end positions within the media. Recorder fills in all times
 * in milliseconds.
 */
package com.lordavia.djmixer.pad;

public class RecordElement {
    /**
     * Milliseconds from the session start to the moment the side started playing.
     */
    private int insertTime;
    /**
     * Media position in milliseconds when playback started. endTime is the position at the pause,
     * or the full duration when the media finished.
     */
    private int startTime;
    private int endTime;
    private String media;

    public RecordElement(String media, int inserttime, int starttime, int endtime) {
        this.media = media;
        this.insertTime = inserttime;
        this.startTime = starttime;
        this.endTime = endtime;
    }

    public String getMediaPath() {
        return media;
    }

    public void setMediaPath(String media) {
        this.media = media;
    }

    public int getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(int inserttime) {
        this.insertTime = inserttime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int starttime) {
        this.startTime = starttime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endtime) {
        this.endTime = endtime;
    }

    @Override
    public String toString() {
        return "MediaPlayerRecordElement{" +
                "mediapath='" + media + '\'' +
                ", inserttime=" + insertTime +
                ", starttime=" + startTime +
                ", endtime=" + endTime +
                '}';
    }
}
