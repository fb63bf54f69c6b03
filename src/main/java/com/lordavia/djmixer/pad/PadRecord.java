package com.lordavia.djmixer.pad;

/**
 * One play of a pad: its raw sound, the SoundPool stream it plays on, when it started (wall-clock
 * ms), whether it loops, its volume (0 to 100) and, once stopped, when it ended (0 while sounding).
 */
public class PadRecord {
    private final int resId;
    private final int streamId;
    private final long startTime;
    private final boolean loop;
    private final int volume;
    private long endTime;

    public PadRecord(int resId, int streamId, long startTime, boolean loop, int volume) {
        this.resId = resId;
        this.streamId = streamId;
        this.startTime = startTime;
        this.loop = loop;
        this.volume = volume;
    }

    public int getResId() {
        return resId;
    }

    /** The SoundPool stream id, which tells the plays apart. */
    public int getStreamId() {
        return streamId;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isLoop() {
        return loop;
    }

    public int getVolume() {
        return volume;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
