/*
 * Holds one pad's playback settings: its type, SoundPool sound id, raw resource and pad ids,
 * current stream id, loop mode and volume. Loop mode follows from the type, and volume starts at
 * 100.
 */
package com.lordavia.djmixer.pad;

public class PadSample {
    public enum PadType{
        TYPE_BASS,TYPE_DRUM,TYPE_LOOP,TYPE_LEAD,TYPE_MELODIC,TYPE_PERCISSION,TYPE_SYNTH,TYPE_VOCAL
    }
    private PadType type;
    private int soundId;
    /**
     * -1 means no stream is playing; PadManager sets this from SoundPool.play and resets it to -1
     * on stop.
     */
    private int streamId=-1;
    private int loopMode;
    private int resId;

    private int padId;

    public int getVolume() {
        return volume;
    }
//音量0~100,0表示静音
    private int volume;

    public PadSample(PadType type, int soundId,int resId,int padId) {
        this.type = type;
        this.soundId = soundId;
        this.resId = resId;
        this.padId = padId;
        // PadManager reads loopMode -1 as the loop flag when it makes a play record.
        if (type==PadType.TYPE_SYNTH||type==PadType.TYPE_VOCAL){
            loopMode=0;
        }else{
            loopMode=-1;//Synth,Vocal:不循环；其他:无限循环
        }
        volume=100;
    }

    public PadType getType() {
        return type;
    }

    public int getSoundId() {
        return soundId;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public int getResId() {
        return resId;
    }
}
