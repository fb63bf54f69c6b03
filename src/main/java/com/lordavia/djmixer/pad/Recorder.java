/*
 * Builds the timeline of a recorded mix. Each time a side starts playing it opens a segment
 * holding the media path, the time since the session start and the media position. When the side
 * pauses or ends, the segment gets its end position and is appended to the shared list. Each
 * closed segment is then passed with the whole list to AudioCombineUtil, whose failure callback
 * reports a file path through the session's RecordSaveListener. Segments are only stored between
 * startRecording and stopRecording.
 */
package com.lordavia.djmixer.pad;

import android.media.MediaPlayer;

import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.activity.PlayActivity;
import com.lordavia.djmixer.audio.AudioCombineUtil;

import java.util.ArrayList;
import java.util.List;

public class Recorder {
    public static Recorder instance;
    private RecordElement leftRecord;
    private RecordElement rightRecord;
    /**
     * Closed segments of the current session, in the order they ended. The list is created by the
     * first startRecording and emptied by each later one.
     */
    private List<RecordElement> elements;
    private boolean recording;
    /**
     * Wall-clock time in milliseconds when the current session began; it is the base for every
     * insert time.
     */
    private long startTime = 0;
    private RecordSaveListener listener;
    private String leftPath;
    private String rightPath;

    public static Recorder getInstance() {
        if (instance == null) {
            instance = new Recorder();
        }
        return instance;
    }

    /**
     * Both sides get new open segments with an insert time near zero from the new start time, so
     * tracks already playing when recording begins are captured from their current position. The
     * list is emptied after that, which works because startRecord never touches it.
     */
    public void startRecording(MediaPlayer left, MediaPlayer right, String leftpath, String rightpath, RecordSaveListener listener) {
        recording = true;
        this.listener = listener;
        Logger.debug("MediaPlayerpads MediaStartRecord leftpath == " + leftpath);
        this.startTime = System.currentTimeMillis();
        startRecord(PlayActivity.Side.Left, left, leftpath);
        startRecord(PlayActivity.Side.Right, right, rightpath);
        if (elements == null) {
            elements = new ArrayList<>();
        } else {
            elements.clear();
        }
    }

    public void stopRecording() {
        recording = false;
    }

    // 左右侧音频播放暂停时调用该方法
    public void pauseRecord(PlayActivity.Side side, MediaPlayer player) {
        // Acts only while recording and while the side has an open segment. Clearing the segment
        // afterwards means a second pause without a new start adds nothing. For example, if left
        // starts 2000 ms into the session at position 5000 and pauses at position 9000, the
        // segment is insert 2000, start 5000, end 9000.
        if (recording) {
            switch (side) {
                case Left:
                    if (leftRecord != null) {
                        leftRecord.setEndTime(player.getCurrentPosition());
                        Logger.debug("MediaPlayerRecord PauseRecord normal recordElement_left=" + leftRecord.toString());
                        elements.add(leftRecord);
                        // true marks the left side for AudioCombineUtil and false the right. A
                        // reported failure path is forwarded to the listener given to
                        // startRecording.
                        AudioCombineUtil.getInstance().addRecordElement(elements, leftRecord, true, new AudioCombineUtil.FailureListener() {
                            @Override
                            public void onFailure(String filePath) {
                                listener.onRecordSaved(filePath);
                            }
                        });
                        leftRecord = null;
                    }
                    break;
                case Right:
                    if (rightRecord != null) {
                        rightRecord.setEndTime(player.getCurrentPosition());
                        elements.add(rightRecord);
                        Logger.debug("MediaPlayerRecord PauseRecord normal recordElement_right=" + rightRecord.toString());
                        AudioCombineUtil.getInstance().addRecordElement(elements, rightRecord, false, new AudioCombineUtil.FailureListener() {
                                    @Override
                                    public void onFailure(String filePath) {
                                        listener.onRecordSaved(filePath);
                                    }
                                }
                        );
                        rightRecord = null;
                    }
                    break;
            }
        }
    }

    // 左右侧音频播放结束时调用该方法
    public void completeRecord(PlayActivity.Side side, int endTime) {
        // Works like pauseRecord, except that the end is the media duration passed by the
        // completion callbacks rather than a position read from a player.
        if (recording) {
            switch (side) {
                case Left:
                    if (leftRecord != null) {
                        leftRecord.setEndTime(endTime);
                        Logger.debug("MediaPlayerRecord PauseRecord complete recordElement_left=" + leftRecord.toString());
                        elements.add(leftRecord);

                        AudioCombineUtil.getInstance().addRecordElement(elements, leftRecord, true, new AudioCombineUtil.FailureListener() {
                                    @Override
                                    public void onFailure(String filePath) {
                                        listener.onRecordSaved(filePath);
                                    }
                                }
                        );

                        leftRecord = null;
                    }
                    break;
                case Right:
                    if (rightRecord != null) {
                        rightRecord.setEndTime(endTime);
                        Logger.debug("MediaPlayerRecord PauseRecord complete recordElement_right=" + rightRecord.toString());
                        elements.add(rightRecord);
                        AudioCombineUtil.getInstance().addRecordElement(elements, rightRecord, false, new AudioCombineUtil.FailureListener() {
                                    @Override
                                    public void onFailure(String filePath) {
                                        listener.onRecordSaved(filePath);
                                    }
                                }
                        );

                        rightRecord = null;
                    }
                    break;
            }
        }
    }

    /*
    * 左右侧音频播放开始的时候调用该方法
    * 记录音频路径，相对录制开始的插入时间，播放进行中的毫秒数
    * */
    public void startRecord(PlayActivity.Side side, MediaPlayer player, String mediaPath) {
        // Runs whether or not a session is on, so every play replaces the side's open segment;
        // only a pause or completion during a session stores it. The insert time is the
        // milliseconds since startTime, cast to int.
        long now = System.currentTimeMillis();
        switch (side) {
            case Left:
                leftPath = mediaPath;
                leftRecord = new RecordElement(leftPath, 0, 0, 0);
                leftRecord.setMediaPath(leftPath);
                leftRecord.setInsertTime((int) (now - startTime));
                // If the player cannot report a position in its current state, the segment starts
                // at position 0 instead of failing.
                try {
                    leftRecord.setStartTime(player.getCurrentPosition());
                } catch (IllegalStateException e) {
                    Logger.warn("MediaPlayerRecord IllegalStateException left StartRecord " + e.toString());
                    leftRecord.setStartTime(0);
                }
                Logger.debug("MediaPlayerRecord StartRecord element left == " + leftRecord.toString());

                break;
            case Right:
                rightPath = mediaPath;
                rightRecord = new RecordElement(rightPath, 0, 0, 0);
                rightRecord.setMediaPath(rightPath);
                rightRecord.setInsertTime((int) (now - startTime));

                try {
                    rightRecord.setStartTime(player.getCurrentPosition());
                } catch (IllegalStateException e) {
                    rightRecord.setStartTime(0);
                    Logger.warn("MediaPlayerRecord IllegalStateException right StartRecord " + e.toString());
                }
                Logger.debug("MediaPlayerRecord StartRecord element right == " + rightRecord.toString());

                break;
        }
    }

    /**
     * Receives a file path reported through the AudioCombineUtil failure callback.
     */
    public interface RecordSaveListener {
        void onRecordSaved(String path);
    }
}
