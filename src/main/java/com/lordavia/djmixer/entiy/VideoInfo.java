package com.lordavia.djmixer.entiy;

/**
 * A video file from the media store. It has no "title" key in JSON, which is how a group's list
 * tells it from an Audio.
 */
public class VideoInfo {
    private int id;
    private String filepath;
    private String duration;
    private String filename;

    public VideoInfo() {
    }

    public VideoInfo(int id, String filepath, String duration, String filename) {
        this.id = id;
        this.filepath = filepath;
        this.duration = duration;
        this.filename = filename;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    /** Milliseconds, as the media store gives them. */
    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
