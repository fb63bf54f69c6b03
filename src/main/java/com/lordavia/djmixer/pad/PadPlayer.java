/*
 * Drives the two decks of a pad mixer. Each side plays either an audio file through a MediaPlayer
 * or a video through a VideoView, and a per-side flag records which of the two is active. Loading,
 * playing and pausing all branch on the side, and each real start or pause is reported to the
 * Recorder singleton so the recorded mix gets a timed segment. A single shared volume value works
 * as a crossfader between the sides and is reapplied when a player is prepared. When a side
 * completes, its segment is closed before the registered PlayerCompletionListener is told.
 */
package com.lordavia.djmixer.pad;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.activity.PlayActivity;
import com.lordavia.djmixerplayer.R;

public class PadPlayer {

    /**
     * Set while a video load is waiting for its prepared callback. Autoplay only happens if the
     * flag is still true at that point, so clearing it from code in this package before
     * preparation ends keeps a pending video from starting on its own.
     */
    boolean rightVideoPending;
    boolean leftVideoPending;
    private String rightPath;
    private String leftPath;
    /**
     * True while the side plays audio through its MediaPlayer and false once a video has been
     * prepared there. play, pause, isPlaying, setVolume and startRecording all pick the side's
     * player from this flag.
     */
    private boolean rightIsAudio = true;
    private boolean leftIsAudio = true;
    private MediaPlayer rightAudioPlayer;
    private MediaPlayer leftAudioPlayer;
    private MediaPlayer leftVideoPlayer;
    private MediaPlayer rightVideoPlayer;
    private VideoView rightVideoView;
    private VideoView leftVideoView;
    private PlayerCompletionListener listener;
    /**
     * Lazily created shared instance. appContext holds whichever context was passed to the latest
     * getInstance call and is used to create players and read video metadata.
     */
    private static PadPlayer instance;
    private static Context appContext;
    /**
     * Crossfader position from 0 to 1, kept so that a newly prepared player can be given the
     * current balance.
     */
    private float volume = 0.5f;

    /**
     * Starts a recording session with the player each side is currently using, so both sides open
     * a segment at the session start.
     */
    public void startRecording(Recorder.RecordSaveListener listener) {
        Recorder.getInstance().startRecording(leftIsAudio ? leftAudioPlayer : leftVideoPlayer, rightIsAudio ? rightAudioPlayer : rightVideoPlayer, leftPath, rightPath, listener);
    }

    /**
     * Both sides are paused before recording is switched off because pauseRecord only stores a
     * segment while recording is on. In the reverse order the last open segment of each side would
     * be dropped.
     */
    public void stopAll() {
        pause(PlayActivity.Side.Right);
        pause(PlayActivity.Side.Left);
        Recorder.getInstance().stopRecording();
    }

    /**
     * Unlike stopAll, recording stays on here, so the paused segments are stored and later plays
     * open new ones.
     */
    public void pauseAll() {
        pause(PlayActivity.Side.Right);
        pause(PlayActivity.Side.Left);
    }

    /**
     * 调节音量
     *
     * @param percent 音量百分比
     */
    public void setVolume(int percent, boolean setVideoAudio, PlayActivity.Side side) {
        // Turns the percent into one crossfader value: the left side gets 1 minus it and the right
        // side gets it. So 30 gives left 0.7 and right 0.3, and 50 gives 0.5 to both. The value is
        // stored even when the chosen side has no player yet.
        volume = percent / 100f;
        switch (side) {
            case Left:
                if (leftIsAudio) {
                    try {
                        if (leftAudioPlayer != null) {
                            // Each player call has its own try, so an error from a player in a bad
                            // state is only logged and the method still returns normally.
                            leftAudioPlayer.setVolume(1 - volume, 1 - volume);
                        }
                    } catch (Exception e) {
                        Logger.error("ControlVolume AudioPlayer_Left ", e);
                    }
                } else {

                    try {
                        if (leftVideoPlayer != null) {
                            Logger.debug("setVolume left");
                            leftVideoPlayer.setVolume(1 - volume, 1 - volume);
                        }
                    } catch (Exception e) {
                        Logger.error("ControlVolume VideoPlayer_Left ", e);
                    }
                }

                break;
            case Right:
                if (rightIsAudio) {
                    try {
                        if (rightAudioPlayer != null) {
                            rightAudioPlayer.setVolume(volume, volume);
                        }
                    } catch (Exception e) {
                        Logger.error("ControlVolume AudioPlayer_Right ", e);
                    }
                } else {
                    try {
                        if (rightVideoPlayer != null) {
                            Logger.debug("setVolume right");
                            rightVideoPlayer.setVolume(volume, volume);
                        }
                    } catch (Exception e) {
                        Logger.error("ControlVolume VideoPlayer_Right ", e);
                    }
                }

                break;
        }

    }

    public void setListener(PlayerCompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the instance on first use. The context is replaced on every call, so the context
     * passed last is the one later used to create players.
     */
    public static PadPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new PadPlayer();
        }
        appContext = context;
        return instance;
    }

    /**
     * 加载音频
     *
     * @param uri      音频的路径
     * @param toAutoPlay   是否自动播放
     * @param side 加载在哪一侧
     */
    public void loadSource(final Uri uri, final boolean toAutoPlay, PlayActivity.Side side) {
        // Before the new audio is loaded, any video view on the side is paused and hidden, and a
        // playing audio player is paused and reset.
        switch (side) {
            case Right:
                if (rightVideoView != null) {
                    pause(PlayActivity.Side.Right);
                    rightVideoView.setVisibility(View.GONE);
                }

                if (rightAudioPlayer != null && rightAudioPlayer.isPlaying()) {
                    pause(PlayActivity.Side.Right);
                    rightAudioPlayer.reset();
                }
                // The old player is let go before the new one replaces it.
                if (rightAudioPlayer != null) {
                    rightAudioPlayer.release();
                }

                // With no uri the side falls back to a bundled track. Its path for recording then
                // comes from the PadManager list of loaded files, index 0 for the right side and 1
                // for the left.
                if (uri == null) {
                    rightAudioPlayer = MediaPlayer.create(appContext, R.raw.hey_now);
                    rightPath = PadManager.getInstance().getLoadedFiles().get(0);
                } else {
                    rightAudioPlayer = MediaPlayer.create(appContext, uri);
                    rightPath = uri.getPath();
                }
                // create gives null for a file the platform can't open; the side is left empty.
                if (rightAudioPlayer == null) {
                    break;
                }

                // When invoked, this marks the side as an audio side, gives the player the current
                // crossfader volume and starts it if autoplay was requested.
                rightAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        rightAudioPlayer = mp;
                        rightIsAudio = true;

                        setVolume((int) (volume * 100), true, PlayActivity.Side.Right);

                        if (toAutoPlay) {
                            play(PlayActivity.Side.Right);
                        }
                    }
                });

                // On completion the side's open segment is closed, with the full duration as its
                // end, before the UI listener is notified.
                rightAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        Recorder.getInstance().completeRecord(PlayActivity.Side.Right, mp.getDuration());

                        if (listener != null) {
                            listener.onRightCompleted();
                        }

                    }
                });

                break;
            case Left:
                // Mirrors the right side, using the other bundled track and loaded-file index 1.
                if (leftVideoView != null) {
                    pause(PlayActivity.Side.Left);
                    leftVideoView.setVisibility(View.GONE);
                }
                if (leftAudioPlayer != null && leftAudioPlayer.isPlaying()) {
                    pause(PlayActivity.Side.Left);
                    leftAudioPlayer.reset();
                }
                if (leftAudioPlayer != null) {
                    leftAudioPlayer.release();
                }
                if (uri == null) {
                    leftAudioPlayer = MediaPlayer.create(appContext, R.raw.four_on_the_dancefloor);
                    leftPath = PadManager.getInstance().getLoadedFiles().get(1);
                    Logger.debug("MediaPlayerpads initplayer leftpath == " + leftPath);

                } else {
                    leftAudioPlayer = MediaPlayer.create(appContext, uri);
                    leftPath = uri.getPath();
                }
                if (leftAudioPlayer == null) {
                    break;
                }

                leftAudioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        leftAudioPlayer = mp;
                        leftIsAudio = true;
                        setVolume((int) (volume * 100), true, PlayActivity.Side.Left);
                        if (toAutoPlay) {
                            play(PlayActivity.Side.Left);
                        }
                    }
                });
                leftAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Recorder.getInstance().completeRecord(PlayActivity.Side.Left, mp.getDuration());

                        if (listener != null) {
                            listener.onLeftCompleted();
                        }
                    }
                });

                break;
        }
    }

    /*
     * 加载视频
     */
    public void loadVideo(PlayActivity.Side side, VideoView videoView, final Uri uri, final boolean toAutoPlay) {
        // Shows the given VideoView, stops whatever was playing on that side, points the view at
        // the uri and sizes it. The side only becomes a video side once preparation supplies the
        // player.
        switch (side) {
            case Right:

                rightVideoView = videoView;
                rightVideoView.setVisibility(View.VISIBLE);
                if (rightAudioPlayer != null && rightAudioPlayer.isPlaying()) {
                    pause(PlayActivity.Side.Right);
                    rightAudioPlayer.reset();
                }
                if (rightVideoView != null && rightVideoView.isPlaying()) {
                    pause(PlayActivity.Side.Right);
                    rightVideoPlayer.reset();
                }
                rightVideoView.setVideoURI(uri);
                rightPath = uri.getPath();
                fitVideoLayout(rightVideoView, uri);

                // Marked pending before the listener is installed, so the prepared callback can
                // tell that this load is still wanted.
                rightVideoPending = true;
                rightVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The VideoView's internal MediaPlayer is kept so that volume, recording
                        // positions and durations can be read from it.
                        rightVideoPlayer = mp;
                        rightIsAudio = false;

                        setVolume((int) (volume * 100), true, PlayActivity.Side.Right);
                        Logger.debug("MediaPlayerPads videoprepare toAutoPlay ==" + toAutoPlay);
                        // Autoplay needs both the request and the pending flag. The flag is then
                        // cleared, so a later prepare does not start playback unless loadVideo
                        // sets it again.
                        if (toAutoPlay && rightVideoPending) {
                            play(PlayActivity.Side.Right);
                        }
                        rightVideoPending = false;
                    }
                });

                rightVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger.debug("complete right");
                        // Closes the side's segment with the video's full duration as its end
                        // time.
                        Recorder.getInstance().completeRecord(PlayActivity.Side.Right, mp.getDuration());
                        listener.onRightCompleted();
                    }
                });
                break;
            case Left:
                // Mirrors the right side.
                leftVideoView = videoView;
                leftVideoView.setVisibility(View.VISIBLE);
                if (leftAudioPlayer != null && leftAudioPlayer.isPlaying()) {
                    pause(PlayActivity.Side.Left);
                    leftAudioPlayer.reset();
                }
                if (leftVideoView != null && leftVideoView.isPlaying()) {
                    pause(PlayActivity.Side.Left);
                    leftVideoPlayer.reset();
                }
                leftVideoView.setVideoURI(uri);
                leftPath = uri.getPath();
                fitVideoLayout(leftVideoView, uri);
                leftVideoPending = true;
                leftVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        leftVideoPlayer = mp;
                        leftIsAudio = false;
                        Logger.debug("MediaPlayerPads videoprepare toAutoPlay ==" + toAutoPlay);

                        setVolume((int) (volume * 100), true, PlayActivity.Side.Left);
                        if (toAutoPlay && leftVideoPending) {
                            play(PlayActivity.Side.Left);
                        }
                        leftVideoPending = false;
                    }
                });
                leftVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Logger.debug("complete right");
                        Recorder.getInstance().completeRecord(PlayActivity.Side.Left, mp.getDuration());
                        listener.onLeftCompleted();
                    }
                });
                break;
        }
    }

    /**
     * Reads the video's width and height to choose a layout. A landscape video such as 1920 by
     * 1080 gets match-parent params centred in a RelativeLayout parent, while a portrait or square
     * video keeps its current params. Any failure, such as missing metadata making the integer
     * parse throw, leaves the layout unchanged.
     */
    private void fitVideoLayout(final VideoView view, Uri uri) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(appContext, uri);

            // the rotation is read but not used
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // The retriever is released before parsing, so a bad width or height value does not
            // skip the release.
            retriever.release();

            int vWidth = Integer.valueOf(width);
            int vHeight = Integer.valueOf(height);

            if (vWidth > vHeight) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                view.setLayoutParams(params);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Reports the state of the player chosen by the side's mode flag; for video the VideoView is
     * asked. A missing player counts as not playing.
     */
    public boolean isPlaying(PlayActivity.Side side) {
        switch (side) {
            case Left:
                if (leftIsAudio) {
                    if (leftAudioPlayer != null && leftAudioPlayer.isPlaying()) {
                        return true;
                    }
                } else {
                    if (leftVideoView != null && leftVideoView.isPlaying()) {
                        return true;
                    }
                }
                break;
            case Right:
                if (rightIsAudio) {
                    if (rightAudioPlayer != null && rightAudioPlayer.isPlaying()) {
                        return true;
                    }
                } else {
                    if (rightVideoView != null && rightVideoView.isPlaying()) {
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Starts a side only if it is not already playing, so repeated calls do not open a second
     * segment. Each real start opens a segment in Recorder with the side's current player and
     * path.
     */
    public void play(PlayActivity.Side side) {
        switch (side) {
            case Left:
                if (leftIsAudio) {
                    if (leftAudioPlayer != null && !leftAudioPlayer.isPlaying()) {
                        leftAudioPlayer.start();
                        Logger.debug("MediaPlayerPads start audio Left");
                        Recorder.getInstance().startRecord(side, leftAudioPlayer, leftPath);
                    }
                } else {
                    if (leftVideoView != null) {
                        if (!leftVideoView.isPlaying()) {
                            leftVideoView.start();
                            Logger.debug("MediaPlayerPads start video Left");
                            // For a video side the player passed on is the one captured when the
                            // video was prepared.
                            Recorder.getInstance().startRecord(side, leftVideoPlayer, leftPath);

                        }
                    }
                }
                break;
            case Right:
                if (rightIsAudio) {
                    if (rightAudioPlayer != null && !rightAudioPlayer.isPlaying()) {
                        rightAudioPlayer.start();
                        Logger.debug("MediaPlayerPads start audio right");
                        Recorder.getInstance().startRecord(side, rightAudioPlayer, rightPath);

                    }
                } else {
                    if (rightVideoView != null) {
                        if (!rightVideoView.isPlaying()) {
                            rightVideoView.start();
                            Logger.debug("MediaPlayerPads start video right");
                            Recorder.getInstance().startRecord(side, rightVideoPlayer, rightPath);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Only a playing side is paused, so Recorder closes a segment once per real pause and never
     * for an idle side.
     */
    public void pause(PlayActivity.Side side) {
        switch (side) {
            case Left:
                if (leftIsAudio) {
                    if (leftAudioPlayer != null && leftAudioPlayer.isPlaying()) {
                        leftAudioPlayer.pause();
                        Logger.debug("MediaPlayerPads  pause audioleft");
                        Recorder.getInstance().pauseRecord(side, leftAudioPlayer);

                    }
                } else {
                    if (leftVideoView != null && leftVideoView.isPlaying()) {
                        leftVideoView.pause();
                        Logger.debug("MediaPlayerPads  pause videoleft");
                        Recorder.getInstance().pauseRecord(side, leftVideoPlayer);

                    }
                }
                break;
            case Right:
                if (rightIsAudio) {
                    if (rightAudioPlayer != null && rightAudioPlayer.isPlaying()) {
                        rightAudioPlayer.pause();
                        Logger.debug("MediaPlayerPads  pause audioright");
                        Recorder.getInstance().pauseRecord(side, rightAudioPlayer);

                    }
                } else {
                    if (rightVideoView != null && rightVideoView.isPlaying()) {
                        rightVideoView.pause();
                        Logger.debug("MediaPlayerPads  pause videoright");
                        Recorder.getInstance().pauseRecord(side, rightVideoPlayer);

                    }
                }
                break;
        }
    }

    /**
     * UI callback for when a side reaches the end of its media. It is called after that side's
     * recording segment has been closed.
     */
    public interface PlayerCompletionListener {
        void onRightCompleted();

        void onLeftCompleted();
    }

}
