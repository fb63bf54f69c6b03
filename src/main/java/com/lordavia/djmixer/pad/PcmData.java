/*
 * Holds one PCM mix clip: its audio file path, the mix time at which it is inserted and its
 * position value. All three are set once in the constructor and then only read through getters or
 * printed by toString for logging.
 */
package com.lordavia.djmixer.pad;

public class PcmData {
    /*
    * 混音片段pcm音频的位置
    * 起始混音时间
    * 音频文件路径
    * */
    private String path;
    private int inserttime;
    private int position;

    public PcmData(String path, int inserttime, int position) {
        this.path = path;
        this.inserttime = inserttime;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "MediaPlayerPcmData{" +
                "pcmdata='" + path + '\'' +
                ", inserttime=" + inserttime +
                ", position=" + position +
                '}';
    }

    public String getPath() {
        return path;
    }

    public int getInsertTime() {
        return inserttime;
    }
}
