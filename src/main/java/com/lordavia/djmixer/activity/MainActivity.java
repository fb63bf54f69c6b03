/*
 * Runs a two-deck mixing screen with tappable sample pads, a crossfader seek bar and session
 * recording that mixes deck segments, pad output and an optional microphone track into one saved
 * file. Deck play and pause clicks go through handleRecordPlayback. While recording, it turns each
 * play-to-pause span into a RecordElement timed against recordStartTime and passes it to
 * AudioCombineUtil. A MainHandler on the main thread samples the crossfader every 50 ms while
 * recording, and it carries the mixed file path back from the background mix as message 3, which
 * opens the naming dialog in saveRecordingAs. The crossfader value volume is shared by the seek
 * bar listener and the handler: the left deck plays at 1 - volume and the right deck at volume.
 */
package com.lordavia.djmixer.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.lordavia.ad.base.AdHelper;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.PrefKeys;
import com.lordavia.djmixer.adapter.MediaListAdapter;
import com.lordavia.djmixer.adapter.PadPagerAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.audio.AudioCombineUtil;
import com.lordavia.djmixer.audio.AudioRecorder;
import com.lordavia.djmixer.dao.AudioGroupDao;
import com.lordavia.djmixer.dao.DatabaseHelper;
import com.lordavia.djmixer.entiy.AudioGroup;
import com.lordavia.djmixer.fragment.ExitDialogFragment;
import com.lordavia.djmixer.fragment.ProgressDialogFragment;
import com.lordavia.djmixer.fragment.RecordDialogFragment;
import com.lordavia.djmixer.pad.AudioFormats;
import com.lordavia.djmixer.pad.PadManager;
import com.lordavia.djmixer.pad.PadPlayer;
import com.lordavia.djmixer.pad.PcmData;
import com.lordavia.djmixer.pad.RecordElement;
import com.lordavia.djmixer.pad.RecordFiles;
import com.lordavia.djmixer.manager.AdManager;
import com.lordavia.djmixer.manager.Analytics;
import com.lordavia.djmixer.util.AudioConverter;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixer.util.CacheDirs;
import com.lordavia.djmixer.widget.CirclePageIndicator;
import com.lordavia.djmixer.widget.DeleteConfirmDialog;
import com.lordavia.djmixer.widget.NameInputDialog;
import com.lordavia.djmixer.widget.PermissionDialog;
import com.lordavia.djmixerplayer.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * Implements RecordDialogFragment.RecordListener, so the record dialog's choice of microphone or
 * plain recording arrives here as onMicRecord or onNormalAudioRecord, and both lead to
 * toggleRecording.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RecordDialogFragment.RecordListener {

    private ImageView leftCover, rightCover, leftPlayButton, rightPlayButton;
    private View leftEqPanel, rightEqPanel, leftMoviePanel, rightMoviePanel;
    private ImageView rightVideoIcon, leftVideoIcon;
    private ImageButton rightMovieButton, leftMovieButton;
    private ImageButton recordButton, recordListButton, leftModeButton, rightModeButton;
    private SeekBar volumeSeekBar;
    /**
     * Audio players for the two decks. The crossfader, whether moved by hand or by handler
     * messages 1 and 2, sets their volumes as a complementary pair, and onDestroy releases both.
     */
    private MediaPlayer leftPlayer, rightPlayer;
    private VideoView leftVideoView, rightVideoView;
    /**
     * Video players for the two decks. The seek bar listener adjusts the right one if it is set
     * and only otherwise the left one.
     */
    private MediaPlayer rightVideoPlayer, leftVideoPlayer;
    /**
     * Closed segments of the current recording session. Created on the first recording start,
     * cleared at every start, and appended to by handleRecordPlayback each time a deck stops.
     */
    private List<RecordElement> recordElements;
    private RecyclerView leftRecycler, rightRecycler;
    private RecordDialogFragment recordDialog;
    MediaListAdapter leftListAdapter, rightListAdapter;
    /**
     * Playlist group chosen for each deck in the picker. Set to null when a single audio file or a
     * video is picked instead. GroupUpdateReceiver only refreshes a deck whose group is non-null.
     */
    private AudioGroup leftGroup, rightGroup;
    private LinearLayout adContainer;
    private AdHelper adHelper;
    private MainHandler mainHandler;
    private ViewPager padPager;


    /**
     * Bound to the looper of the thread that constructs it, which is the main thread in onCreate,
     * so every branch may touch views. Message codes: 1 and 2 step the crossfader, 3 opens the
     * save dialog with a mixed file path, and 4 samples the crossfader during recording.
     */
    private static class MainHandler extends Handler {
        /**
         * A soft reference keeps a queued or self-rescheduling message from holding the activity
         * in memory on its own.
         */
        private SoftReference<MainActivity> activityRef;

        private MainHandler(MainActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, so any callback or handleMessage behaviour still
            // happens before the custom switch below.
            super.dispatchMessage(msg);
            MainActivity activity = activityRef.get();
            // Once the activity is collected or onDestroy has set isDestroyed, the message is
            // dropped and not rescheduled, which ends the repeating loops of codes 1, 2 and 4.
            if (activity == null || activity.isDestroyed) return;

            switch (msg.what) {
                // Moves the crossfader one step towards the left deck until it reaches the end
                case 1:
                    // Each tick moves the fader 0.05 towards the left and clamps at 0. Starting
                    // from 0.5, it reaches 0 after about ten ticks, roughly 1.5 s at the 150 ms
                    // interval below, with the seek bar following at volume * 100.
                    activity.volume -= 0.05f;
                    activity.volume = activity.volume > 0 ? activity.volume : 0;
                    activity.leftPlayer.setVolume(1 - activity.volume, 1 - activity.volume);
                    activity.rightPlayer.setVolume(activity.volume, activity.volume);
                    activity.volumeSeekBar.setProgress((int) (100 * activity.volume));

                    // The left deck is started, and its cover set spinning, as soon as the fade
                    // towards it begins, so the deck being faded in is actually audible.
                    if (!activity.leftPlayer.isPlaying()) {
                        activity.leftPlayer.start();
                        activity.startLeftSpin();
                    }
                    Logger.info("currentVoume:" + activity.volume);

                    // Reaching the end stops the loop by returning before the 150 ms reschedule at
                    // the bottom. Without this return the message would keep firing at the clamped
                    // value.
                    if (activity.volume == 0) {
                        return;
                    }
                    break;
                // Moves the crossfader one step towards the right deck until it reaches the end
                case 2:
                    activity.volume += 0.05f;
                    activity.volume = activity.volume < 1 ? activity.volume : 1;
                    activity.leftPlayer.setVolume(1 - activity.volume, 1 - activity.volume);
                    activity.rightPlayer.setVolume(activity.volume, activity.volume);
                    activity.volumeSeekBar.setProgress((int) (100 * activity.volume));

                    Logger.info("currentVoume:" + activity.volume);

                    if (!activity.rightPlayer.isPlaying()) {
                        activity.rightPlayer.start();
                        activity.startRightSpin();
                    }
                    if (activity.volume == 1) {
                        return;
                    }
                    break;
                // Delivered from the background mixing thread in combineAndSave with the mixed
                // temp file path in obj. It hides the progress dialog and asks for a name on the
                // main thread, and is never rescheduled.
                case 3: {
                    String filePath = (String) msg.obj;
                    activity.savingDialog.dismiss();
                    activity.saveRecordingAs(filePath);
                    return;
                }
                // Samples the crossfader position while recording
                case 4:
                    // Records the current fader position (progress 0..100 scaled to 0..1) as a
                    // scrub point for the mix. It repeats every 50 ms only while isRecording is
                    // true, so toggleRecording clearing the flag ends the loop on the next tick.
                    float level = activity.volumeSeekBar.getProgress() / 100.0f;
                    AudioCombineUtil.getInstance().addScrubPoint(level);
                    if (activity.isRecording)
                        sendEmptyMessageDelayed(msg.what, 50);
                    return;
                default:
                    break;
            }
            // Codes 1 and 2, and any unlisted code, reach this shared reschedule and repeat every
            // 150 ms until an early return above or the destroyed check stops them.
            sendEmptyMessageDelayed(msg.what, 150);
        }
    }

    /**
     * Crossfader position from 0 to 1. At 0.5 both decks play at 0.5. At 0.3 the left deck plays
     * at 0.7 and the right deck at 0.3.
     */
    private float volume = 0.5f;

    /**
     * Each list filled by setupPads holds the three pad views of one category, and those six lists
     * are also collected into padGroups for group-wide deselection.
     */
    private List<View> bassPads = new ArrayList<View>();

    private List<View> drumPads = new ArrayList<View>();

    private List<View> loopPads = new ArrayList<View>();

    private List<View> synthPads = new ArrayList<View>();

    private List<View> extraPads = new ArrayList<View>();

    private List<View> unusedPads = new ArrayList<View>();

    private List<View> leadPads = new ArrayList<View>();

    private List<View> vocalPads = new ArrayList<View>();

    private List<View> sparePads = new ArrayList<View>();

    /**
     * Created when the pad recording is saved in combineAndSave, then dismissed either by handler
     * message 3 or by the failure runnable if mixing throws.
     */
    ProgressDialogFragment savingDialog;

    /**
     * Filled in the order bass, drum, loop, synth, lead, vocal. deselectGroup and
     * clearPadSelection walk these groups.
     */
    private List<List<View>> padGroups = new ArrayList<>();

    /**
     * Set when onCreate bails out to the splash screen, so onDestroy does not release PadManager,
     * which the splash path still relies on.
     */
    private boolean needsSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pads must be loaded before this screen is usable. If they are not, the activity closes
        // and starts the splash screen, and returns before any view, receiver or handler is set
        // up.
        if (!PadManager.getInstance().isLoaded()) {
            needsSplash = true;
            finish();
            startActivity(new Intent(this, SplashActivity.class));
            Logger.info("ElectronicMusicPads not init,start SplashActivity");
            return;
        }

        // Views must exist before the channel checks and bindViews below, since they all call
        // findViewById.
        setContentView(R.layout.activity_main);
        // On the Xiaomi channel the settings and award icons are hidden, and the ad row and seek
        // bar placement are changed further down.
        if (MyApp.isXiaomiChannel()) {
            findViewById(R.id.ivSetting).setVisibility(View.GONE);
            findViewById(R.id.ivAward).setVisibility(View.INVISIBLE);
        }

        // The pro package also hides the award icon.
        if (getPackageName().equals("com.lordavia.djmixerplayer.pro")) {
            findViewById(R.id.ivAward).setVisibility(View.INVISIBLE);
        }

        // The ad row is picked before initLayout, because AdHelper is built directly into
        // adContainer.
        if (MyApp.isXiaomiChannel()) {
            adContainer = (LinearLayout) findViewById(R.id.lvAdsXiaomi);
        } else {
            adContainer = (LinearLayout) findViewById(R.id.lvAds);
        }
        initLayout();

        SharedPreferences prefs = getSharedPreferences(PrefKeys.preDefaultKey, MODE_PRIVATE);
        boolean hasCommented = prefs.getBoolean(PrefKeys.commentedKey, false);
        refreshAudioState();
        // One receiver handles both the audio refresh broadcast and the hide-ad broadcast;
        // onDestroy unregisters it.
        BroadcastHelper.registerAudioReceiver(statusReceiver);
        BroadcastHelper.registerAdReceiver(statusReceiver);

        // Created here on the main thread so its messages run on the UI thread.
        mainHandler = new MainHandler(this);


        bindViews();
        // Both decks of the pad player are given a null source before any pad is tapped.
        PadPlayer.getInstance(this).loadSource(null, false, PlayActivity.Side.Right);
        PadPlayer.getInstance(this).loadSource(null, false, PlayActivity.Side.Left);
        // Listens for group edits so a loaded deck playlist can be reloaded from the database.
        registerGroupReceiver();

    }

    /**
     * Builds the banner helper into the ad row chosen in onCreate.
     */
    private void initLayout() {
        adHelper = new AdHelper(this, adContainer);
    }

    /**
     * Finds the controls, routes most clicks to this activity's onClick, wires the crossfader, and
     * finally builds the pads.
     */
    private void bindViews() {
        recordButton = (ImageButton) findViewById(R.id.mbtn_record);
        recordButton.setOnClickListener(this);
        leftCover = (ImageView) findViewById(R.id.play1);
        rightCover = (ImageView) findViewById(R.id.play2);

        leftEqPanel = findViewById(R.id.eqScrollView1);
        rightEqPanel = findViewById(R.id.eqScrollView2);
        rightMoviePanel = findViewById(R.id.Movie_ScrollView2);
        leftMoviePanel = findViewById(R.id.Movie_ScrollView1);
        leftMoviePanel.setOnClickListener(this);
        rightMoviePanel.setOnClickListener(this);

        leftVideoIcon = (ImageView) findViewById(R.id.iv_videoplay_left);
        rightVideoIcon = (ImageView) findViewById(R.id.iv_videoplay_right);
        leftModeButton = (ImageButton) findViewById(R.id.mbtn_musiclist_leftmode);
        rightModeButton = (ImageButton) findViewById(R.id.mbtn_musiclist_rightmode);
        recordListButton = (ImageButton) findViewById(R.id.record_list);
        recordListButton.setOnClickListener(this);

        leftRecycler = (RecyclerView) findViewById(R.id.recycle_list_left);
        rightRecycler = (RecyclerView) findViewById(R.id.recycle_list_right);
        rightVideoView = (VideoView) findViewById(R.id.surfaceview_right);
        leftVideoView = (VideoView) findViewById(R.id.surfaceview_left);
        leftVideoView.setOnClickListener(this);
        rightVideoView.setOnClickListener(this);

        leftPlayButton = (ImageView) findViewById(R.id.left_play_or_pause);
        rightPlayButton = (ImageView) findViewById(R.id.right_play_or_pause);
        leftPlayButton.setOnClickListener(this);
        rightPlayButton.setOnClickListener(this);
        findViewById(R.id.eq1).setOnClickListener(this);
        findViewById(R.id.eq2).setOnClickListener(this);
        findViewById(R.id.addMusic1).setOnClickListener(this);
        findViewById(R.id.addMusic2).setOnClickListener(this);
        findViewById(R.id.ad).setOnClickListener(this);
        findViewById(R.id.ivSetting).setOnClickListener(this);
        findViewById(R.id.ivAward).setOnClickListener(this);

        rightMovieButton = (ImageButton) findViewById(R.id.mbtn_showmovie_right);
        rightMovieButton.setOnClickListener(this);
        leftMovieButton = (ImageButton) findViewById(R.id.mbtn_showmovie_left);
        leftMovieButton.setOnClickListener(this);

        rightModeButton.setOnClickListener(this);
        leftModeButton.setOnClickListener(this);


        volumeSeekBar = (SeekBar) findViewById(R.id.sbPlayerVolume);
        // On the Xiaomi channel the seek bar is pinned to the bottom of its RelativeLayout parent.
        if (MyApp.isXiaomiChannel()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) volumeSeekBar.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            volumeSeekBar.setLayoutParams(params);
        }
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touches by the user are handled here. The handler's setProgress calls
                // arrive with fromUser false, so they do not feed back into the volumes.
                if (fromUser) {


                    // Progress 0..100 becomes the shared crossfader value. For example, progress
                    // 30 gives volume 0.3.
                    volume = progress / 100f;
                    // A video player can throw IllegalStateException when it is not prepared. That
                    // exception is logged and the audio decks are still updated below.
                    try {
                        if (rightVideoPlayer != null) {
                            Logger.info("volume videoright  == " + volume);
                            rightVideoPlayer.setVolume(volume, volume);
                        } else if (leftVideoPlayer != null) {
                            Logger.info("volume videoleft  == " + (1 - volume));
                            leftVideoPlayer.setVolume(1 - volume, 1 - volume);
                        }
                    } catch (IllegalStateException ie) {
                        Logger.debug("IllegalStateException  volume " + ie.toString());

                    }

                    // Complementary gains: with progress 30, the left deck gets 0.7 and the right
                    // deck 0.3.
                    leftPlayer.setVolume(1 - volume, 1 - volume);
                    rightPlayer.setVolume(volume, volume);


                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Pads are wired last, once the rest of the view references are in place.
        setupPads();
    }

    /**
     * Swaps in the recording drawable and starts it. The cast requires that drawable to be an
     * AnimationDrawable; resetRecordIcon swaps the static icon back.
     */
    private void startRecordAnimation() {
        recordButton.setImageResource(R.drawable.recording_icon);
        AnimationDrawable animDrawable = (AnimationDrawable) recordButton.getDrawable();
        animDrawable.start();
    }

    private void resetRecordIcon() {
        recordButton.setImageResource(R.drawable.record);
    }

    /**
     * Builds a two-page pad pager, with drum and bass pads on the first page and loop and lead
     * pads on the second. Each category gets the shared pad click listener and is registered in
     * padGroups.
     */
    private void setupPads() {
        padPager = (ViewPager) findViewById(R.id.leftPad);
        LayoutInflater inflater = getLayoutInflater();
        View drumPage = inflater.inflate(R.layout.layout_pads_drum, null);
        View leadPage = inflater.inflate(R.layout.layout_pads_lead, null);

        List<View> pages = new ArrayList<>();
        pages.add(drumPage);
        pages.add(leadPage);
        // Pages are handed to the adapter in display order, so index 0 is the drum page selected
        // just below.
        padPager.setAdapter(new PadPagerAdapter(pages));
        padPager.setCurrentItem(0);
        padPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The dot indicator tracks the pager's current page.
        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.leftPadIndicator);
        indicator.setViewPager(padPager);

        // Bass and drum pads are looked up inside the inflated drum page, because the pages are
        // not part of the activity layout.
        bassPads.add(drumPage.findViewById(R.id.bass3));
        bassPads.add(drumPage.findViewById(R.id.bass4));
        bassPads.add(drumPage.findViewById(R.id.bass5));
        for (View view : bassPads) {
            view.setOnClickListener(padClickListener);
        }
        padGroups.add(bassPads);

        drumPads.add(drumPage.findViewById(R.id.drum0));
        drumPads.add(drumPage.findViewById(R.id.drum1));
        drumPads.add(drumPage.findViewById(R.id.drum2));
        for (View view : drumPads) {
            view.setOnClickListener(padClickListener);
        }
        padGroups.add(drumPads);

        loopPads.add(leadPage.findViewById(R.id.loop3));
        loopPads.add(leadPage.findViewById(R.id.loop4));
        loopPads.add(leadPage.findViewById(R.id.loop5));
        for (View view : loopPads) {
            view.setOnClickListener(padClickListener);
        }
        padGroups.add(loopPads);

        // Synth and vocal pads are found through the activity layout, not inside either pager
        // page.
        synthPads.add(findViewById(R.id.synth3));
        synthPads.add(findViewById(R.id.synth4));
        synthPads.add(findViewById(R.id.synth5));
        for (View view : synthPads) {
            view.setOnClickListener(padClickListener);
        }
        padGroups.add(synthPads);

        leadPads.add(leadPage.findViewById(R.id.lead0));
        leadPads.add(leadPage.findViewById(R.id.lead1));
        leadPads.add(leadPage.findViewById(R.id.lead2));
        for (View view : leadPads) {
            view.setOnClickListener(padClickListener);
        }
        padGroups.add(leadPads);

        vocalPads.add(findViewById(R.id.vocal0));
        vocalPads.add(findViewById(R.id.vocal1));
        vocalPads.add(findViewById(R.id.vocal2));
        for (View view : vocalPads) {
            view.setOnClickListener(padClickListener);
        }
        padGroups.add(vocalPads);
    }

    private long lastClickTime;

    /**
     * Toggles a pad. A selected pad stops its sample and clears its highlight. Otherwise the
     * sample plays. Synth and vocal pads act as one-shots that never stay selected, while every
     * other category keeps at most one selected pad per group.
     */
    private View.OnClickListener padClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Selection marks a pad whose sample is still playing, so a second tap on it stops
            // playback.
            if (view.isSelected()) {
                PadManager.getInstance().stopSample(view.getId());
                view.setSelected(false);
            } else {
                // Synth and vocal pads are one-shots; ignore rapid repeated taps
                if ((synthPads.contains(view) || vocalPads.contains(view))) {
                    // One timestamp is shared by all synth and vocal pads: a synth tap followed by
                    // a vocal tap within 200 ms also drops the second tap.
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 200) {
                        return;
                    }
                    lastClickTime = now;
                }
                // PadManager identifies samples by the pad view's resource id.
                PadManager.getInstance().play(view.getId());
                // For looping categories, the rest of the group is cleared before this pad is
                // highlighted, so tapping another bass pad moves the highlight to it.
                if (!(synthPads.contains(view) || vocalPads.contains(view))) {
                    deselectGroup(view);
                    view.setSelected(true);
                }
            }
        }
    };

    /**
     * Clears the highlight on every pad in the first group that contains the view; the other
     * groups keep their selection.
     */
    private void deselectGroup(View view) {
        for (List<View> views : padGroups) {
            if (views.contains(view)) {
                for (View v : views) {
                    v.setSelected(false);
                }
                break;
            }
        }
    }

    /**
     * The back key first closes an open left EQ panel, then an open right one, and only then
     * offers the exit dialog. Auto-repeat events are ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (leftEqPanel.getVisibility() == View.VISIBLE) {
                leftEqPanel.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.left_out));
                leftEqPanel.setVisibility(View.GONE);
                findViewById(R.id.eq1).setSelected(false);
            } else if (rightEqPanel.getVisibility() == View.VISIBLE) {
                rightEqPanel.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.right_out));
                rightEqPanel.setVisibility(View.GONE);
                findViewById(R.id.eq2).setSelected(false);
            } else {
                showExitDialog();
            }
            // The back press is consumed in every case, so the activity is never finished directly
            // from here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackPage("主界面");
    }

    /**
     * Re-evaluates ad visibility on each return to the screen, because the no-ad window or a
     * purchase may have changed while the app was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pre = getSharedPreferences(PrefKeys.preDefaultKey, MODE_PRIVATE);
        // A stored expiry in epoch milliseconds suspends ads until it passes. The default -1 means
        // no window was stored.
        long untilNoAd = pre.getLong("KEY_NO_AD_EXPIRE", -1);
        // Ads show only when the helper exists, the no-ad window is absent or over, and removal
        // was not bought. An expiry one hour in the future therefore hides the row.
        if (adHelper != null && (untilNoAd == -1 || System.currentTimeMillis() >= untilNoAd)
                && !pre.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        if (adHelper != null) {
            adHelper.resume();
        }
    }

    /**
     * Read by MainHandler so queued or repeating messages stop acting on a destroyed screen.
     */
    private boolean isDestroyed = false;

    /**
     * Tears down in this order: mark destroyed, drop the receivers, release pads unless the splash
     * path ran, then release both audio decks and the ad helper.
     */
    @Override
    protected void onDestroy() {
        Logger.info("onDestroy");
        // Set first so any handler message handled afterwards bails out before touching released
        // players.
        isDestroyed = true;
        BroadcastHelper.unregisterReceiver(statusReceiver);
        // After a splash redirect the pads were never loaded by this screen and are still needed
        // by the splash flow, so they are left alone.
        if (!needsSplash) {
            PadManager.getInstance().release();
        }
        if (leftPlayer != null) {
            leftPlayer.release();
        }
        if (rightPlayer != null) {
            rightPlayer.release();
        }
        BroadcastHelper.unregisterReceiver(groupUpdateReceiver);

        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroy();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.pause();
        }
    }


    private GroupUpdateReceiver groupUpdateReceiver;

    /**
     * Registers through BroadcastHelper for group-changed actions only; onDestroy unregisters the
     * same receiver.
     */
    private void registerGroupReceiver() {
        groupUpdateReceiver = new GroupUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter(BroadcastHelper.ACTION_GROUP_CHANGED);
        BroadcastHelper.registerReceiver(groupUpdateReceiver, intentFilter);
    }

    /**
     * Dispatches on the action string, so an intent without an action would fail on the equals
     * call.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastHelper.ACTION_REFRESH_AUDIO)) {
                refreshAudioState();
            } else if (intent.getAction().equals(BroadcastHelper.ACTION_HIDE_AD)) {
                adContainer.setVisibility(View.GONE);
            }
        }
    };

    PermissionDialog permissionDialog;

    /**
     * Request code 1 loads the left deck and 2 the right deck, matching the codes used by the
     * add-music buttons. The intent_audioorvideo extra selects a single audio file (0, also the
     * default), a group sent as JSON (1) or a video (2).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed picks change nothing and fall straight through to the base
        // implementation.
        if (resultCode == RESULT_OK) {
            String group;
            switch (requestCode) {
                case 1:
                    // An absent extra reads as 0 and is treated as a single audio file.
                    switch (data.getIntExtra("intent_audioorvideo", 0)) {
                        case 0:
                            // A missing data URI returns early and skips the base onActivityResult
                            // call at the end.
                            if (data.getData() != null) {
                                Logger.info("MainActivity" + data.getData().getPath());
                                leftGroup = null;
                            } else {
                                return;
                            }
                            break;
                        case 1:
                            // The group arrives as a JSON string and is parsed into an AudioGroup
                            // with fastjson.
                            group = data.getStringExtra("intent_group");
                            AudioGroup audioGroup = JSON.parseObject
                                    (group, AudioGroup.class);
                            leftGroup = audioGroup;
                            // Reverses the list in place on the object just stored in leftGroup,
                            // so the deck keeps the reversed order. GroupUpdateReceiver reverses
                            // reloaded lists the same way.
                            Collections.reverse(audioGroup.getAudiolists());
                            Logger.info("MainActivity  " + audioGroup.toString());
                            break;
                        case 2:
                            if (data.getData() != null) {
                                leftMovieButton.setSelected(true);
                                leftGroup = null;
                            } else {
                                return;
                            }
                            break;
                    }
                    break;
                // Same handling as the left deck, applied to the right deck's group and movie
                // button.
                case 2:
                    switch (data.getIntExtra("intent_audioorvideo", 0)) {
                        case 0:
                            if (data.getData() != null) {
                                rightGroup = null;
                            } else {
                                return;
                            }
                            break;
                        case 1:
                            group = data.getStringExtra("intent_group");
                            AudioGroup audioGroup = JSON.parseObject
                                    (group, AudioGroup.class);
                            Collections.reverse(audioGroup.getAudiolists());
                            rightGroup = audioGroup;
                            Logger.info("MainActivity  " + audioGroup.toString());
                            break;
                        case 2:
                            if (data.getData() != null) {
                                rightMovieButton.setSelected(true);
                                rightGroup = null;
                            } else {
                                return;
                            }
                            break;
                    }
                    break;
            }
        }
        // Reached for every result except the early returns on a missing data URI.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Selects which play and pause branch in onClick and which position source
     * handleRecordPlayback reads for each deck.
     */
    private boolean leftIsVideo = false;
    private boolean rightIsVideo = false;
    /**
     * Wall-clock start of the current recording. Segment insert times are measured from it in
     * milliseconds.
     */
    private long recordStartTime;
    private boolean isRecording = false;

    private String leftAudioPath, rightAudioPath;
    /**
     * Loop mode per deck, cycling 0 then 1 in cycleMode. The icons show single-track loop for 0
     * and list loop for 1.
     */
    private int leftModeIndex, rightModeIndex;
    /**
     * Segment opened when a deck starts during recording. It stays non-null until the matching
     * stop closes it and hands it to AudioCombineUtil.
     */
    private RecordElement leftRecordElement;
    private RecordElement rightRecordElement;

    /**
     * True when the deck's movie panel has been slid off screen. animateMovie reads and flips
     * these flags.
     */
    boolean rightMovieHidden = false;
    boolean leftMovieHidden = false;

    private void refreshAudioState() {


    }

    /**
     * Routes every click registered in bindViews by view id. Deck play and pause toggles also
     * notify handleRecordPlayback with side 1 for left or 2 for right, so a recording captures
     * each play span.
     */
    @Override
    public void onClick(View v) {
        Logger.debug(" AndPermission.with onClick");
        // In video mode the play button drives the VideoView, while the null check is on
        // leftVideoPlayer. The icon overlay is shown whenever the video is paused.
        if (v.getId() == R.id.left_play_or_pause && leftIsVideo) {
            if (leftVideoPlayer != null) {
                if (leftVideoView.isPlaying()) {
                    leftVideoView.pause();
                    stopLeftSpin();
                    leftVideoIcon.setVisibility(View.VISIBLE);
                    handleRecordPlayback(1, false);
                } else {
                    handleRecordPlayback(1, true);
                    leftVideoView.start();
                    leftVideoIcon.setVisibility(View.GONE);
                    startLeftSpin();
                }
            }
        } else if (v.getId() == R.id.left_play_or_pause && !leftIsVideo) {
            // Audio mode: pausing before closing the segment means the recorded end time is the
            // position where playback actually stopped.
            if (leftPlayer != null) {
                if (leftPlayer.isPlaying()) {
                    leftPlayer.pause();
                    handleRecordPlayback(1, false);
                    stopLeftSpin();

                } else {
                    leftPlayer.start();
                    handleRecordPlayback(1, true);
                    startLeftSpin();

                }
            }
        } else if (v.getId() == R.id.right_play_or_pause && rightIsVideo) {
            if (rightVideoPlayer != null) {
                if (rightVideoView.isPlaying()) {
                    stopRightSpin();
                    handleRecordPlayback(2, false);
                    rightVideoIcon.setVisibility(View.VISIBLE);
                    rightVideoView.pause();
                } else {
                    handleRecordPlayback(2, true);
                    rightVideoView.start();
                    rightVideoIcon.setVisibility(View.GONE);
                    startRightSpin();
                }
            }
        } else if (v.getId() == R.id.right_play_or_pause && !rightIsVideo) {
            if (rightPlayer != null) {
                if (rightPlayer.isPlaying()) {
                    rightPlayer.pause();
                    handleRecordPlayback(2, false);
                    stopRightSpin();

                } else {
                    rightPlayer.start();
                    handleRecordPlayback(2, true);
                    startRightSpin();
                }
            }
        } else if (v.getId() == R.id.eq1) {
            // Hiding the EQ panel also disables clicks in the deck list and hides the loop-mode
            // button. Showing it does the reverse and brings the panel above sibling views.
            if (leftEqPanel.getVisibility() == View.VISIBLE) {
                if (leftListAdapter != null) {
                    leftListAdapter.setClickable(false);
                }

                leftModeButton.setVisibility(View.GONE);
                leftEqPanel.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.left_out));
                leftEqPanel.setVisibility(View.GONE);
                findViewById(R.id.eq1).setSelected(false);
            } else {
                if (leftListAdapter != null) {
                    leftListAdapter.setClickable(true);
                }

                leftEqPanel.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.left_in));
                leftEqPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.eq1).setSelected(true);
                leftModeButton.setVisibility(View.VISIBLE);
                leftEqPanel.bringToFront();
            }
        } else if (v.getId() == R.id.eq2) {
            if (rightEqPanel.getVisibility() == View.VISIBLE) {
                if (rightListAdapter != null) {
                    rightListAdapter.setClickable(false);
                }
                rightEqPanel.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.right_out));
                rightEqPanel.setVisibility(View.GONE);
                findViewById(R.id.eq2).setSelected(false);
                rightModeButton.setVisibility(View.GONE);
            } else {
                if (rightListAdapter != null) {
                    rightListAdapter.setClickable(true);
                }

                rightEqPanel.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.right_in));
                rightEqPanel.setVisibility(View.VISIBLE);
                findViewById(R.id.eq2).setSelected(true);
                rightModeButton.setVisibility(View.VISIBLE);
                rightEqPanel.bringToFront();
            }
        } else if (v.getId() == R.id.mbtn_showmovie_right) {
            animateMovie(2, rightMovieHidden, rightMoviePanel);
        } else if (v.getId() == R.id.mbtn_showmovie_left) {
            animateMovie(1, leftMovieHidden, leftMoviePanel);
        } else if (v.getId() == R.id.addMusic1) {
            // Storage permission is requested first. Only on success does the picker open with
            // request code 1, which onActivityResult maps to the left deck.
            AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    Intent intent = new Intent(MainActivity.this, AudiosAct.class);

                    startActivityForResult(intent, 1);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    showPermissionDialog();
                }
            }).start();
        } else if (v.getId() == R.id.addMusic2) {
            AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    Intent intent = new Intent(MainActivity.this, AudiosAct.class);
                    startActivityForResult(intent, 2);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    showPermissionDialog();
                }
            }).start();
        } else if (v.getId() == R.id.ad) {
            AdManager.getInstance().showAd(this);
        } else if (v.getId() == R.id.ivAward) {
            startActivity(new Intent(this, LuckyRollerAct.class));
        } else if (v.getId() == R.id.ivSetting) {

            startActivity(new Intent(this, SettingActivity.class));
        } else if (v.getId() == R.id.surfaceview_left || v.getId() == R.id.Movie_ScrollView1) {
            // Tapping the left video surface or its panel toggles playback the same way as the
            // play button, including the recording notification.
            if (leftVideoPlayer != null) {
                if (leftVideoPlayer.isPlaying()) {
                    leftVideoPlayer.pause();
                    leftVideoIcon.setVisibility(View.VISIBLE);
                    stopLeftSpin();
                    handleRecordPlayback(1, false);

                } else {
                    leftVideoPlayer.start();
                    startLeftSpin();
                    leftVideoIcon.setVisibility(View.GONE);
                    handleRecordPlayback(1, true);

                }
            }
        } else if (v.getId() == R.id.record_list) {
            Logger.info(" AndPermission.with record_list");
            // The recordings list also needs storage permission. A denial shows the explanation
            // dialog.
            AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    Logger.info(" AndPermission.with onSucceed");
                    Intent intent = new Intent(MainActivity.this, RecordListActivity.class);
                    startActivity(intent);

                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    showPermissionDialog();
                    Logger.info(" AndPermission.with onFailed");
                }
            }).start();
        } else if (v.getId() == R.id.surfaceview_right || v.getId() == R.id.Movie_ScrollView2) {
            if (rightVideoPlayer != null) {
                if (rightVideoPlayer.isPlaying()) {
                    rightVideoPlayer.pause();
                    stopRightSpin();
                    rightVideoIcon.setVisibility(View.VISIBLE);
                    handleRecordPlayback(2, false);

                } else {
                    rightVideoPlayer.start();
                    startRightSpin();
                    rightVideoIcon.setVisibility(View.GONE);
                    handleRecordPlayback(2, true);

                }
            }
        } else if (v.getId() == R.id.mbtn_record) {
            // Stopping a recording needs no permission check. Starting one resets useMicrophone,
            // because this button always records without the microphone.
            if (isRecording) {
                toggleRecording();
            } else {
                useMicrophone = false;
                AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        // Pad tracks are copied before recording starts. Afterwards the record
                        // dialog, if one exists, is dismissed.
                        PadManager.getInstance().copyTracks(MainActivity.this);
                        toggleRecording();
                        if (recordDialog != null) {
                            recordDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        showPermissionDialog();
                        Logger.info(" AndPermission.with onFailed");
                    }
                }).start();

            }
        } else if (v.getId() == R.id.mbtn_musiclist_leftmode) {
            cycleMode(1);
        } else if (v.getId() == R.id.mbtn_musiclist_rightmode) {
            cycleMode(2);
        }
    }

    /**
     * Advances the deck's loop mode, wrapping 1 back to 0. From the initial 0, the first tap
     * selects list loop. The left deck's toasts use string resources, while the right deck's
     * toasts use literal text.
     */
    private void cycleMode(int side) {
        if (side == 1) {
            leftModeIndex += 1;
            if (leftModeIndex == 2) {
                leftModeIndex = 0;
            }
            switch (leftModeIndex) {
                case 0:
                    leftModeButton.setImageResource(R.drawable.icon_single_recycle);
                    Toast.makeText(this, R.string.singglerecycle, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    leftModeButton.setImageResource(R.drawable.icon_list_recycle);
                    Toast.makeText(this, R.string.listrecycle, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            rightModeIndex += 1;
            if (rightModeIndex == 2) {
                rightModeIndex = 0;
            }
            switch (rightModeIndex) {
                case 0:
                    rightModeButton.setImageResource(R.drawable.icon_single_recycle);
                    Toast.makeText(this, "单曲循环", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    rightModeButton.setImageResource(R.drawable.icon_list_recycle);
                    Toast.makeText(this, "列表循环", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Turns deck play and pause events into timed segments, and does nothing unless recording.
     * Example: recording starts at T and the left deck plays at T + 3000 ms from position 12000
     * ms, then pauses at 20000 ms, giving insert time 3000, start 12000 and end 20000.
     */
    private void handleRecordPlayback(int side, boolean isPlaying) {
        Logger.info("MediaPlayerRecordElement " + side + "---" + isPlaying);
        if (!isRecording) return;
        long now = System.currentTimeMillis();
        if (side == 1) {
            if (isPlaying) {
                // Opening a new segment replaces any segment still open for that deck without
                // recording it.
                leftRecordElement = new RecordElement(leftAudioPath, 0, 0, 0);
                leftRecordElement.setMediaPath(leftAudioPath);
                // The offset from the recording start is cast to int milliseconds.
                leftRecordElement.setInsertTime((int) (now - recordStartTime));
                if (leftIsVideo) {
                    // A video player that is not in a valid state throws IllegalStateException, in
                    // which case the segment position falls back to 0.
                    try {
                        leftRecordElement.setStartTime(leftVideoPlayer.getCurrentPosition());
                    } catch (IllegalStateException e) {
                        leftRecordElement.setStartTime(0);
                    }
                } else {
                    leftRecordElement.setStartTime(leftPlayer.getCurrentPosition());
                }

            } else {
                // A stop with no open segment, for example when playback began before isRecording
                // was set and no segment was created, is ignored.
                if (leftRecordElement == null) return;
                if (leftIsVideo) {
                    try {
                        leftRecordElement.setEndTime(leftVideoPlayer.getCurrentPosition());
                    } catch (IllegalStateException e) {
                        leftRecordElement.setEndTime(0);
                    }
                } else {
                    leftRecordElement.setEndTime(leftPlayer.getCurrentPosition());
                }
                recordElements.add(leftRecordElement);
                // The full list and the new segment are passed together. The boolean marks the
                // left deck as true and the right deck as false. A failure report aborts the whole
                // session through onRecordFailure.
                AudioCombineUtil.getInstance().addRecordElement(recordElements, leftRecordElement, true, new AudioCombineUtil.FailureListener() {

                    @Override
                    public void onFailure(String filePath) {
                        onRecordFailure();
                    }
                });
                // Clearing the field means a later pause event cannot add the same segment twice.
                leftRecordElement = null;
            }
        } else {
            if (isPlaying) {
                rightRecordElement = new RecordElement(rightAudioPath, 0, 0, 0);
                rightRecordElement.setMediaPath(rightAudioPath);
                rightRecordElement.setInsertTime((int) (now - recordStartTime));
                if (rightIsVideo) {
                    try {
                        rightRecordElement.setStartTime(rightVideoPlayer.getCurrentPosition());
                    } catch (IllegalStateException e) {
                        rightRecordElement.setStartTime(0);
                    }
                } else {
                    rightRecordElement.setStartTime(rightPlayer.getCurrentPosition());
                }
            } else {
                if (rightRecordElement == null) return;
                if (rightIsVideo) {
                    try {
                        rightRecordElement.setEndTime(rightVideoPlayer.getCurrentPosition());
                    } catch (IllegalStateException e) {
                        rightRecordElement.setEndTime(0);
                    }
                } else {
                    rightRecordElement.setEndTime(rightPlayer.getCurrentPosition());
                }
                Logger.info("MediaPlayerRecordElement right == " + rightRecordElement.toString());
                recordElements.add(rightRecordElement);

                AudioCombineUtil.getInstance().addRecordElement(recordElements, rightRecordElement, false, new AudioCombineUtil.FailureListener() {

                    @Override
                    public void onFailure(String filePath) {
                        onRecordFailure();
                    }
                });
                rightRecordElement = null;
            }

        }
    }

    /**
     * Abandons the session after AudioCombineUtil reports a failure. It pauses everything and
     * closes open segments, then clears recording state without mixing or saving.
     */
    private void onRecordFailure() {
        Toast.makeText(this, R.string.alert_title_failure, Toast.LENGTH_SHORT).show();
        resetRecordIcon();
        // Pauses happen while isRecording is still true, so handleRecordPlayback still closes each
        // open segment.
        if (leftVideoPlayer != null && leftVideoPlayer.isPlaying()) {
            leftVideoPlayer.pause();
            handleRecordPlayback(1, false);
        }
        if (rightVideoPlayer != null && rightVideoPlayer.isPlaying()) {
            rightVideoPlayer.pause();
            handleRecordPlayback(2, false);
        }
        if (leftPlayer.isPlaying()) {
            leftPlayer.pause();
            handleRecordPlayback(1, false);

        }
        stopLeftSpin();
        if (rightPlayer.isPlaying()) {
            rightPlayer.pause();
            handleRecordPlayback(2, false);
        }
        stopRightSpin();
        // Clearing the flag also ends the 50 ms crossfader sampling loop in MainHandler.
        isRecording = false;
        AudioCombineUtil.getInstance().reset();
        if (useMicrophone) {
            AudioRecorder.getInstance().stopRecording();
        }
        // Pad highlights are cleared, since the session they belonged to is over.
        clearPadSelection();
    }

    /**
     * Slides a deck's movie panel in or out over 500 ms. isGone is the caller's current hidden
     * flag: true slides the panel back to translation 0, false slides it off screen by its own
     * width.
     */
    private void animateMovie(int side, boolean isGone, View view) {
        Logger.info("animation  chuli");
        ObjectAnimator animator;
        if (isGone) {
            if (2 == side) {
                rightMovieButton.setSelected(true);
                // The right panel enters from its own width to the right. For a 300 px wide panel
                // it animates from 300 to 0.
                animator = ObjectAnimator.ofFloat(view, "translationX", view.getWidth(), 0);
                rightMovieHidden = false;
                rightMoviePanel.bringToFront();
            } else {
                leftMovieButton.setSelected(true);
                animator = ObjectAnimator.ofFloat(view, "translationX", -view.getWidth(), 0);
                leftMovieHidden = false;
                leftMoviePanel.bringToFront();
            }
            // The hidden flag flips when the animation starts, not when it ends, so a quick second
            // tap reverses direction using the new state.
            animator.setDuration(500);
            animator.start();
        } else {
            if (1 == side) {
                leftMovieButton.setSelected(false);
                // The left panel leaves towards negative X. A 300 px panel moves from 0 to -300.
                animator = ObjectAnimator.ofFloat(view, "translationX", 0, -view.getWidth());
                leftMovieHidden = true;
            } else {
                rightMovieButton.setSelected(false);
                Logger.info("animation  goneright");
                animator = ObjectAnimator.ofFloat(view, "translationX", 0, view.getWidth());
                rightMovieHidden = true;
            }
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Asks for a name for the mixed temp file and converts it into the saved-audio directory. The
     * dialog cannot be dismissed by back or outside taps, so the user must confirm or cancel.
     */
    private void saveRecordingAs(String filePath) {
        final NameInputDialog nameInputDialog = new NameInputDialog(this, getResources());
        nameInputDialog.setCancelable(false);
        nameInputDialog.setCanceledOnTouchOutside(false);
        // The pad session is cleared before the user chooses. onCancel also ends the session.
        PadManager.getInstance().clearSession();
        nameInputDialog.setCallback(new NameInputDialog.NameInputCallback() {

            @Override
            public void onConfirm(String name, boolean hasInput) {
                // The chosen name is joined directly to the save directory and is used as given.
                final String audioPath = RecordFiles.getSaveAudiosDir(MainActivity.this) + File.separator + name;

                final String tmpPath;
                try {
                    // AudioCombineUtil writes the named output from the temp mix. The MP3
                    // conversion then uses its cumulative time. An IOException from either step is
                    // only printed, and no dialog follows.
                    tmpPath = AudioCombineUtil.getInstance().convert(audioPath, filePath, false);
                    AudioConverter.convert(new File(tmpPath), AudioCombineUtil.getInstance().getCumulativeTime(), AudioConverter.AudioFormat.MP3);
                    // After a successful save, a confirm dialog of type 1 offers the new path. Its
                    // completion callback deletes the file it is given and toasts only when the
                    // delete succeeds.
                    DeleteConfirmDialog nameSaveDialog = new DeleteConfirmDialog(MainActivity.this, 1, audioPath, new DeleteConfirmDialog.DialogListener() {

                        @Override
                        public void onActionComplete(String filePathName) {
                            File file = new File(filePathName);
                            if (file.delete()) {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.delete_succeed, file.getName()), Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onActionFailed() {
                        }
                    });
                    nameSaveDialog.setCanceledOnTouchOutside(false);
                    nameSaveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    nameSaveDialog.show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                // Cancelling also ends the pad session and shows an ad when ads are enabled.
                PadManager.getInstance().endSession();
                if (MyApp.isAdEnabled()) {
                    AdManager.getInstance().showAd(MainActivity.this);
                }

            }
        });
        nameInputDialog.show();
    }

    /**
     * Clears the highlight on every pad in all groups, unlike deselectGroup, which clears one
     * group.
     */
    private void clearPadSelection() {
        for (List<View> views : padGroups) {
            for (View v : views) v.setSelected(false);
        }
    }

    /**
     * Second half of stopping a recording. PadManager writes the pad output file. Then, on the app
     * executor, that file, an optional microphone track and the scrub points are mixed into a temp
     * file, and handler message 3 delivers its path to the main thread.
     */
    private void combineAndSave() {
        Logger.info("AudioCombineUtil 刚停止录音的时候的数据 size==" + AudioCombineUtil.getInstance().getOutputItems().size() + "===");
        PadManager.getInstance().stopAllAndRecord(new AudioFormats.RecordCallback() {
            @Override
            public void onSaved(final String filePath) {
                // The progress dialog is shown before the background mix starts, and is dismissed
                // by message 3 or by the failure runnable.
                savingDialog = new ProgressDialogFragment();
                savingDialog.show(getFragmentManager(), "addialog");
                Logger.info("AudioCombineUtil filepath == " + filePath);
                MyApp.getExecutor().shutdown();

                MyApp.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The pad recording joins the deck segments already collected as output
                        // items.
                        AudioCombineUtil.getInstance().addOutputItem(filePath);
                        Logger.info("AudioCombineUtil.getinstance().getPcms()==" + AudioCombineUtil.getInstance().getOutputItems().size());
                        // With the microphone on, the encoded recording is wrapped in a temp clip
                        // and added as one more PcmData item.
                        if (useMicrophone) {
                            AudioCombineUtil.getInstance().getOutputItems().add(new PcmData(AudioCombineUtil.createTempClip(AudioRecorder.getInstance().encodeRecording(), 0, -1, 0), 0, 3));
                        }
                        // The timestamp is appended straight onto the temp directory string,
                        // giving each mix a distinct name.
                        String tmpPath = CacheDirs.getTempDir(MyApp.getContext()) + "_" + System.currentTimeMillis() + ".temp";
                        try {
                            // Mixes every output item, using the crossfader points sampled every
                            // 50 ms during recording, into tmpPath.
                            AudioCombineUtil.getInstance().mixTracks(AudioCombineUtil.getInstance().getOutputItems(), AudioCombineUtil.getInstance().getDrawScrubPoints(), tmpPath);
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = tmpPath;
                            // The path goes through the handler because this code runs on a worker
                            // thread, and the dialog and save prompt need the main thread.
                            mainHandler.sendMessage(msg);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed mix is reported on the UI thread, because dismissing the
                            // dialog and showing a toast are view operations.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    savingDialog.dismiss();
                                    Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                // If the pad recording could not be written, no dialog was shown, so only a toast
                // is needed.
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showExitDialog() {
        new ExitDialogFragment().show(getFragmentManager(), "BottomExitDialogFragment");
    }

    /**
     * Shows the pause icon and starts the cover rotation. Clearing the animation first prevents
     * stacked rotations when start is called twice, and the linear interpolator keeps the spin
     * speed constant.
     */
    private void startLeftSpin() {
        leftPlayButton.setImageResource(R.drawable.pause);
        leftCover.clearAnimation();
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.cd_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        leftCover.startAnimation(operatingAnim);
    }

    private void startRightSpin() {
        rightPlayButton.setImageResource(R.drawable.pause);
        rightCover.clearAnimation();
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.cd_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
        rightCover.startAnimation(operatingAnim);
    }

    /**
     * Shows the play icon and stops the cover rotation.
     */
    private void stopLeftSpin() {
        leftPlayButton.setImageResource(R.drawable.play);
        leftCover.clearAnimation();
    }

    private void stopRightSpin() {
        rightPlayButton.setImageResource(R.drawable.play);
        rightCover.clearAnimation();
    }

    /**
     * Chosen per session: onMicRecord sets it, while the record button and onNormalAudioRecord
     * clear it. It decides whether the recorder is started and stopped and whether its track is
     * mixed in.
     */
    boolean useMicrophone = false;

    /**
     * Microphone recording requires a wired headset, presumably so deck audio is not picked up
     * through the speaker. Without a headset the user only gets a toast, though useMicrophone has
     * already been set to true.
     */
    @Override
    public void onMicRecord() {
        useMicrophone = true;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean isHeadsetOn = audioManager.isWiredHeadsetOn();
        if (isHeadsetOn) {
            // The record dialog is dismissed before the permission request, which needs both
            // storage and audio-record permissions.
            recordDialog.dismiss();
            AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO).callback(new PermissionListener() {

                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    toggleRecording();
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    showPermissionDialog();
                }
            }).start();
        } else {
            Toast.makeText(this, R.string.needmicdevice, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Plain recording needs only storage permission. The dialog is closed after recording has been
     * toggled on.
     */
    @Override
    public void onNormalAudioRecord() {
        useMicrophone = false;
        AndPermission.with(MainActivity.this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                toggleRecording();
                recordDialog.dismiss();
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                showPermissionDialog();
                Logger.info(" AndPermission.with onFailed");
            }
        }).start();
    }

    /**
     * Flips recording on or off. Stopping pauses both decks while isRecording is still true, so
     * their segments close, then clears the flag and mixes. Starting sets the flag, opens segments
     * for decks already playing, and starts the 50 ms sampling message.
     */
    private void toggleRecording() {
        if (isRecording) {
            resetRecordIcon();
            clearPadSelection();
            // Each deck that is playing is paused, then its segment is closed. Decks that are
            // already paused add nothing.
            if (leftVideoPlayer != null && leftVideoPlayer.isPlaying()) {
                leftVideoPlayer.pause();
                handleRecordPlayback(1, false);
            }
            if (rightVideoPlayer != null && rightVideoPlayer.isPlaying()) {
                rightVideoPlayer.pause();
                handleRecordPlayback(2, false);
            }
            if (leftPlayer != null && leftPlayer.isPlaying()) {
                leftPlayer.pause();
                handleRecordPlayback(1, false);
            }
            stopLeftSpin();

            if (rightPlayer != null && rightPlayer.isPlaying()) {
                rightPlayer.pause();
                handleRecordPlayback(2, false);
            }
            stopRightSpin();

            // Cleared only after the pauses above, because handleRecordPlayback ignores events
            // once this flag is false.
            isRecording = false;
            AudioCombineUtil.getInstance().reset();
            if (useMicrophone) {
                AudioRecorder.getInstance().stopRecording();
            }

            Logger.info("AudioCombineUtil = " + recordElements.toString());
            // Mixing and saving run only on a user stop; onRecordFailure skips this step.
            combineAndSave();
        } else {
            startRecordAnimation();
            // Set before message 4 is sent, because the handler reschedules the sampling only
            // while this is true.
            isRecording = true;
            PadManager.getInstance().startSession();
            if (useMicrophone) {
                AudioRecorder.getInstance().startRecording();
            }
            // Insert times of later segments are measured from this instant.
            recordStartTime = System.currentTimeMillis();
            // A deck already playing gets an open segment here, so its later pause has a segment
            // to close.
            if ((leftPlayer != null && leftPlayer.isPlaying()) || (leftIsVideo && leftVideoPlayer.isPlaying())) {
                leftRecordElement = new RecordElement(leftAudioPath, 0, 0, 0);
                leftRecordElement.setStartTime(leftPlayer.getCurrentPosition());
            }
            if ((rightPlayer != null && rightPlayer.isPlaying()) || (rightIsVideo && rightVideoPlayer.isPlaying())) {
                rightRecordElement = new RecordElement(rightAudioPath, 0, 0, 0);
                rightRecordElement.setStartTime(rightPlayer.getCurrentPosition());
            }
            // The list is created once and cleared at each start, so segments never carry over
            // between sessions.
            if (recordElements == null) {
                recordElements = new ArrayList<>();
            }
            AudioCombineUtil.getInstance().stopTimer();
            recordElements.clear();
            // Starts the crossfader sampling loop: the first sample is taken immediately, then one
            // every 50 ms until recording stops.
            final Message msg = new Message();
            msg.what = 4;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Shows the storage permission explanation, built from an HTML string resource. Both callbacks
     * are empty, so the dialog only informs the user.
     */
    private void showPermissionDialog() {
        permissionDialog = new PermissionDialog(this);
        permissionDialog.setMessage(Html.fromHtml(getString(R.string.desc_write_external_storage)));
        permissionDialog.setCallback(new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {

            }
        });
        permissionDialog.show();

    }

    /**
     * Reloads a deck's playlist when the edited group, named in the intent_groupname extra, is the
     * one currently loaded on that deck.
     */
    class GroupUpdateReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            AudioGroupDao groupDao = new AudioGroupDao(DatabaseHelper.getInstance(MainActivity.this));
            Logger.info("GroupUpdateBroadCast receiver update");

            // Groups are matched by name, then reloaded from the database by id.
            if (leftGroup != null && leftGroup.getGroup_name().equals(intent.getStringExtra("intent_groupname"))) {
                AudioGroup update = groupDao.queryById(leftGroup.getId());
                // Reversed in place to match the order applied when the group was first loaded in
                // onActivityResult.
                Collections.reverse(update.getAudiolists());
                leftListAdapter.setItems(update.getAudiolists());
                // The playing position is reset to -1 because the old index may no longer point at
                // the same track after the edit.
                leftListAdapter.setPlayingPosition(-1);
            }

            if (rightGroup != null && rightGroup.getGroup_name().equals(intent.getStringExtra("intent_groupname"))) {
                AudioGroup update = groupDao.queryById(rightGroup.getId());
                Collections.reverse(update.getAudiolists());
                rightListAdapter.setPlayingPosition(-1);
                rightListAdapter.setItems(update.getAudiolists());
            }
        }
    }
}
