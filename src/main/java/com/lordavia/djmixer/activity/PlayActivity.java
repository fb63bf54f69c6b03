/*
 * Runs a two-deck mixer screen with a sample-pad grid and mix recording. Each side, Left or Right,
 * holds a single audio file, a reversed audio-group list, or a video, picked in AudiosAct and
 * delivered to onActivityResult. Playback and volume go through the shared PadPlayer singleton,
 * pads fire samples through PadManager, and recording feeds AudioCombineUtil. Starting a recording
 * begins a PadManager session and a 50 ms volume-sampling loop in PlaybackHandler. Stopping it
 * pauses every player, mixes off the main thread, and returns the temp file to a naming dialog
 * through handler message 3. onCreate needs PadManager to be loaded first; if it is not, the
 * screen hands over to SplashActivity.
 */
package com.lordavia.djmixer.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.lordavia.common.util.Logger;
import com.lordavia.util.media.YoutubeLauncher;
import com.lordavia.djmixer.adapter.MediaListAdapter;
import com.lordavia.djmixer.adapter.PadPagerAdapter;
import com.lordavia.djmixer.manager.AdManager;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.audio.AudioCombineUtil;
import com.lordavia.djmixer.dao.AudioGroupDao;
import com.lordavia.djmixer.dao.DatabaseHelper;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.entiy.AudioGroup;
import com.lordavia.djmixer.entiy.VideoInfo;
import com.lordavia.djmixer.fragment.ExitDialogFragment;
import com.lordavia.djmixer.fragment.ProgressDialogFragment;
import com.lordavia.djmixer.pad.AudioFormats;
import com.lordavia.djmixer.pad.PadManager;
import com.lordavia.djmixer.pad.Recorder;
import com.lordavia.djmixer.pad.PadPlayer;
import com.lordavia.djmixer.pad.RecordFiles;
import com.lordavia.djmixer.util.AudioConverter;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixer.util.CacheDirs;
import com.lordavia.djmixer.widget.CirclePageIndicator;
import com.lordavia.djmixer.widget.DeleteConfirmDialog;
import com.lordavia.djmixer.widget.NameInputDialog;
import com.lordavia.djmixer.widget.PermissionDialog;
import com.lordavia.djmixer.widget.WrapContentLinearLayoutManager;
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
 * Serves as the click listener for every deck, record and settings button; the pads use
 * padClickListener instead.
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton rightModeButton;
	private ImageButton rightEqButton;
	private ImageButton rightAddMusic;
	private ImageButton rightShowMovieButton;
	private ImageView rightPlayPause;
	private ImageButton leftModeButton;
	private SeekBar volumeSeekBar;
	private ImageButton recordButton;
	private View leftEqPanel;
	private View rightEqPanel;
	private View leftMoviePanel;
	private View rightMoviePanel;
	private ImageButton leftShowMovieButton;
	private ImageButton leftAddMusic;
	private ImageView leftPlayPause;
	private ImageButton leftEqButton;
	private ImageButton settingButton;
	private ImageButton recordListButton;
	private VideoView leftVideo, rightVideo;
	private ImageView leftDisc, rightDisc;
	/**
	 * Both start false, meaning the movie panel is on screen; only animateMovie flips them.
	 */
	private boolean leftMovieHidden, rightMovieHidden;
	private RecyclerView leftList, rightList;
	/**
	 * Each stays null until loadGroup builds it for that side from a non-empty list; toggleEqPanel
	 * checks for null before using it.
	 */
	private MediaListAdapter leftAdapter, rightAdapter;
	private ImageView leftVideoPlayIcon;
	private ImageView rightVideoPlayIcon;
	/**
	 * True from the start branch of toggleRecording until its stop branch ends; PlaybackHandler
	 * reads it to decide whether to keep sampling volume.
	 */
	private boolean recording;
	/**
	 * Set first in onDestroy so PlaybackHandler ignores any message that is still queued after
	 * teardown.
	 */
	private boolean destroyed;
	/**
	 * Created only on the loaded path of onCreate, after the views and listeners are set up.
	 */
	private PlaybackHandler playbackHandler;
	/**
	 * Shown by startCombine; dismissed either by handler message 3 or by showSaveFailed.
	 */
	private ProgressDialogFragment recordingDialog;
	/** 左右两边对应的歌曲列表的对应的播放模式 */
	private RepeatMode rightRepeatMode = RepeatMode.Single, leftRepeatMode = RepeatMode.Single;// 默认为单曲循环
	/**
	 * True only when onCreate redirected to SplashActivity, so that onDestroy does not release a
	 * PadManager that was never loaded.
	 */
	private boolean finishing = false;

	/**
	 * List moves to the next item on completion and wraps to the first; Single replays the source
	 * that is already loaded.
	 */
	public enum RepeatMode {
		List, Single
	}

	/**
	 * Holds the group shown on each side. It is null while that side plays a single file or a
	 * video, so GroupUpdateReceiver reloads only sides whose group name matches the broadcast.
	 */
	private AudioGroup leftGroup;
	private AudioGroup rightGroup;
	/**
	 * Installed on PadPlayer in onCreate. While switchingRecord is set, both callbacks return at
	 * once, so the pauses and stops made when a recording ends cannot advance or replay a list.
	 */
	private PadPlayer.PlayerCompletionListener completeListener = new PadPlayer.PlayerCompletionListener() {

		@Override
		public void onRightCompleted() {
			if (switchingRecord) {
				return;
			}
			Logger.log("OnCompleteListener RightComplete");
			switch (rightRepeatMode) {
			case List:
				// Worked example: with 3 items and playing position 2, position becomes 0; with
				// playing position 1, it becomes 2. The new item is then loaded with autoplay.
				int position = rightAdapter.getPlayingPosition();
				if (position == rightAdapter.getItems().size() - 1) {
					position = 0;
				} else {
					position = position + 1;
				}
				rightAdapter.setPlayingPosition(position);
				loadSource(rightAdapter.getItems().get(position), true, Side.Right);
				break;
			case Single:
				// Replays the source already loaded on this side without reloading it.
				PadPlayer.getInstance(PlayActivity.this).play(Side.Right);

				break;
			}
		}

		@Override
		public void onLeftCompleted() {
			if (switchingRecord) {
				return;
			}
			Logger.log("OnCompleteListener LeftComplete");
			switch (leftRepeatMode) {
			case List:
				int position = leftAdapter.getPlayingPosition();
				if (position == leftAdapter.getItems().size() - 1) {
					position = 0;
				} else {
					position = position + 1;
				}
				leftAdapter.setPlayingPosition(position);
				loadSource(leftAdapter.getItems().get(position), true, Side.Left);
				break;
			case Single:
				PadPlayer.getInstance(PlayActivity.this).play(Side.Left);

				break;
			}
		}
	};

	/**
	 * Must run after setContentView because every lookup is by id. Besides caching views, it
	 * builds the pad pages and registers the group-change receiver.
	 */
	private void bindViews() {
		rightPlayPause = (ImageView) findViewById(R.id.right_play_or_pause);
		rightDisc = (ImageView) findViewById(R.id.play2);
		rightAddMusic = (ImageButton) findViewById(R.id.addMusic2);
		rightEqPanel = findViewById(R.id.eqScrollView2);
		rightModeButton = (ImageButton) findViewById(R.id.mbtn_musiclist_rightmode);
		rightList = (RecyclerView) findViewById(R.id.recycle_list_right);
		rightVideo = (VideoView) findViewById(R.id.surfaceview_right);
		rightEqButton = (ImageButton) findViewById(R.id.eq2);
		rightMoviePanel = findViewById(R.id.Movie_ScrollView2);
		rightShowMovieButton = (ImageButton) findViewById(R.id.mbtn_showmovie_right);
		leftPlayPause = (ImageView) findViewById(R.id.left_play_or_pause);
		leftDisc = (ImageView) findViewById(R.id.play1);
		leftAddMusic = (ImageButton) findViewById(R.id.addMusic1);
		leftEqPanel = findViewById(R.id.eqScrollView1);
		leftModeButton = (ImageButton) findViewById(R.id.mbtn_musiclist_leftmode);
		leftList = (RecyclerView) findViewById(R.id.recycle_list_left);
		leftEqButton = (ImageButton) findViewById(R.id.eq1);
		leftMoviePanel = findViewById(R.id.Movie_ScrollView1);
		leftShowMovieButton = (ImageButton) findViewById(R.id.mbtn_showmovie_left);
		leftVideo = (VideoView) findViewById(R.id.surfaceview_left);
		leftVideoPlayIcon = (ImageView) findViewById(R.id.iv_videoplay_left);
		rightVideoPlayIcon = (ImageView) findViewById(R.id.iv_videoplay_right);
		recordButton = (ImageButton) findViewById(R.id.mbtn_record);
		volumeSeekBar = (SeekBar) findViewById(R.id.sbPlayerVolume);
		settingButton = (ImageButton) findViewById(R.id.ivSetting);
		recordListButton = (ImageButton) findViewById(R.id.record_list);
		initPads();
		registerGroupReceiver();
		initCommonViews();

		if (MyApp.shouldHideVideoHelper()) {
			findViewById(R.id.mbtn_videohelper).setVisibility(View.GONE);
		}
	}

	/**
	 * num 0 is a single audio file, 1 is an audio-group list and 2 is a video, matching
	 * intent_audioorvideo in onActivityResult. Every case resets that side's repeat mode to Single
	 * along with its icon. Any other num changes nothing.
	 */
	public void setSourceType(Side side,int num){
		if(side==Side.Right){
		switch (num) {
        case 0:
            // A single file has no list, so the EQ/list panel, the movie panel and the repeat
            // button are all hidden.
            rightShowMovieButton.setVisibility(View.GONE);
            rightMoviePanel.setVisibility(View.GONE);
            rightEqButton.setVisibility(View.GONE);
            rightEqPanel.setVisibility(View.GONE);
        	rightRepeatMode = RepeatMode.Single;
            rightModeButton.setImageResource(R.drawable.icon_single_recycle);
            rightModeButton.setVisibility(View.GONE);
        	break;
        case 1:
        	rightShowMovieButton.setVisibility(View.GONE);
        	// A group shows its list panel and the repeat-mode button; the movie controls stay
        	// hidden.
        	rightEqButton.setVisibility(View.VISIBLE);
        	rightMoviePanel.setVisibility(View.GONE);
        	rightEqPanel.setVisibility(View.VISIBLE);
        	rightRepeatMode = RepeatMode.Single;
            rightModeButton.setImageResource(R.drawable.icon_single_recycle);
            rightModeButton.setVisibility(View.VISIBLE);
        	break;
        case 2:
        	// A video shows the movie panel and its toggle; the list controls are hidden.
        	rightMoviePanel.setVisibility(View.VISIBLE);
        	rightModeButton.setVisibility(View.GONE);
        	rightShowMovieButton.setVisibility(View.VISIBLE);
        	rightEqButton.setVisibility(View.GONE);
        	rightEqPanel.setVisibility(View.GONE);
        	rightRepeatMode = RepeatMode.Single;
            rightModeButton.setImageResource(R.drawable.icon_single_recycle);
            rightModeButton.setVisibility(View.GONE);
        	break;

		}
		}
		else {
			switch (num) {
            case 0:
                leftShowMovieButton.setVisibility(View.GONE);
                leftMoviePanel.setVisibility(View.GONE);
                leftEqButton.setVisibility(View.GONE);
                leftEqPanel.setVisibility(View.GONE);
            	leftRepeatMode = RepeatMode.Single;
                leftModeButton.setImageResource(R.drawable.icon_single_recycle);
                leftModeButton.setVisibility(View.GONE);
            	break;
            case 1:
            	leftShowMovieButton.setVisibility(View.GONE);
            	leftMoviePanel.setVisibility(View.GONE);
        		leftEqButton.setVisibility(View.VISIBLE);
        		leftEqPanel.setVisibility(View.VISIBLE);
            	leftRepeatMode = RepeatMode.Single;
                leftModeButton.setImageResource(R.drawable.icon_single_recycle);
                leftModeButton.setVisibility(View.VISIBLE);
            	break;
            case 2:
            	leftMoviePanel.setVisibility(View.VISIBLE);
            	leftShowMovieButton.setVisibility(View.VISIBLE);
            	leftEqButton.setVisibility(View.GONE);
            	leftEqPanel.setVisibility(View.GONE);
            	leftRepeatMode = RepeatMode.Single;
                leftModeButton.setImageResource(R.drawable.icon_single_recycle);
                leftModeButton.setVisibility(View.GONE);
            	break;
	
            }
		}
	}
	/**
	 * Wires every deck button to onClick. The one volume bar drives both sides with the same
	 * value.
	 */
	private void setListeners() {
		rightPlayPause.setOnClickListener(this);
		rightAddMusic.setOnClickListener(this);
		rightEqButton.setOnClickListener(this);
		rightModeButton.setOnClickListener(this);
		rightShowMovieButton.setOnClickListener(this);
		rightMoviePanel.setOnClickListener(this);
		leftPlayPause.setOnClickListener(this);
		leftAddMusic.setOnClickListener(this);
		leftEqButton.setOnClickListener(this);
		leftModeButton.setOnClickListener(this);
		leftShowMovieButton.setOnClickListener(this);
		leftMoviePanel.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		recordListButton.setOnClickListener(this);
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The same progress and fromUser flag go to both sides, so the two decks always
				// share one volume level; onCreate seeds both at 50.
				PadPlayer.getInstance(PlayActivity.this).setVolume(progress, fromUser, Side.Right);
				PadPlayer.getInstance(PlayActivity.this).setVolume(progress, fromUser, Side.Left);
			}
		});
	}

	/**
	 * Sets destroyed before anything else so queued handler messages are dropped. It then pauses
	 * all players and unregisters the group receiver before the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		Logger.log("onDestroy");
		destroyed = true;
		if (!finishing) {
			PadManager.getInstance().release();
		}
		PadPlayer.getInstance(PlayActivity.this).pauseAll();
		BroadcastHelper.unregisterReceiver(groupUpdateReceiver);
		super.onDestroy();
	}

	private GroupUpdateReceiver groupUpdateReceiver;

	/**
	 * Listens for ACTION_GROUP_CHANGED through BroadcastHelper; onDestroy unregisters the same
	 * instance.
	 */
	private void registerGroupReceiver() {
		groupUpdateReceiver = new GroupUpdateReceiver();
		BroadcastHelper.registerReceiver(groupUpdateReceiver, new IntentFilter(BroadcastHelper.ACTION_GROUP_CHANGED));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the pads are not loaded, no layout is set and no views are bound; the activity
		// finishes and opens SplashActivity instead.
		if (!PadManager.getInstance().isLoaded()) {
			finishing = true;
			finish();
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			Logger.log("ElectronicMusicPads not init,start SplashActivity");
		} else {
			setContentView(R.layout.activity_play);
			bindViews();
			setListeners();
			// Loads a null source on both sides before the completion listener is attached.
			// setSourceType 0 then puts both decks into single-file mode with Single repeat.
			PadPlayer.getInstance(PlayActivity.this).loadSource(null, false, Side.Left);
			PadPlayer.getInstance(PlayActivity.this).loadSource(null, false, Side.Right);
			PadPlayer.getInstance(this).setListener(completeListener);
			
			
			setSourceType(Side.Left, 0);
			setSourceType(Side.Right, 0);
			PadPlayer.getInstance(this).setVolume(50, true, Side.Left);
			PadPlayer.getInstance(this).setVolume(50, true, Side.Right);
			// Created last; toggleRecording posts to it, so it must exist before any record click.
			playbackHandler = new PlaybackHandler(this);
		}
	}

	/**
	 * Pauses a side only when its VideoView reports playing, and resets that side's disc and play
	 * icon.
	 */
	@Override
	protected void onPause() {
		if (rightVideo.isPlaying()) {
			stopSpin(Side.Right);
			PadPlayer.getInstance(PlayActivity.this).pause(Side.Right);
		}
		if (leftVideo.isPlaying()) {
			stopSpin(Side.Left);
			PadPlayer.getInstance(PlayActivity.this).pause(Side.Left);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		// Pauses the VideoView directly rather than through PadPlayer, and resets the spin so the
		// icons match the paused video.
		if (leftVideo.isPlaying()) {
			leftVideo.pause();
			Logger.log("onResume left pause");
			stopSpin(Side.Left);
		}
		if (rightVideo.isPlaying()) {
			stopSpin(Side.Right);
			Logger.log("onResume right pause");
			rightVideo.pause();
		}
		// 若已获得写存储权限，则关闭权限提示对话框
		if (permissionDialog != null && permissionDialog.isShowing()) {
			// checkSelfPermission exists only from API 23; on older releases the dialog is left as
			// it is.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int hasWriteExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
					permissionDialog.dismiss();
				}
			}
		}
		super.onResume();
	}

	/**
	 * Only the first back press counts (repeat count 0). It closes the left EQ panel first, then
	 * the right one, and only then shows the exit dialog; the event is consumed in every case.
	 * Repeated presses from a held key go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (leftEqPanel.getVisibility() == View.VISIBLE) {
				toggleEqPanel(Side.Left);
			} else if (rightEqPanel.getVisibility() == View.VISIBLE) {
				toggleEqPanel(Side.Right);
			} else
				showExitDialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		ExitDialogFragment exitDialog = new ExitDialogFragment();
		exitDialog.show(getFragmentManager(), "BottomExitDialogFragment");
	}

	/**
	 * Routes clicks by view id. Tapping a movie panel toggles that side's playback. Adding music,
	 * recording and opening the record list are all gated on WRITE_EXTERNAL_STORAGE through
	 * AndPermission; a denial shows the explanation dialog.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mbtn_showmovie_left:
			animateMovie(Side.Left, leftMovieHidden, leftMoviePanel);
			break;

		case R.id.mbtn_showmovie_right:
			animateMovie(Side.Right, rightMovieHidden, rightMoviePanel);
			break;

		case R.id.right_play_or_pause:
			togglePlayPause(Side.Right);
			break;
		case R.id.Movie_ScrollView1:
			togglePlayPause(Side.Left);
			break;
		case R.id.Movie_ScrollView2:
			togglePlayPause(Side.Right);
			break;
		case R.id.mbtn_musiclist_rightmode:
			toggleRepeatMode(Side.Right);
			break;
		case R.id.mbtn_musiclist_leftmode:
			toggleRepeatMode(Side.Left);
			break;
		case R.id.left_play_or_pause:
			togglePlayPause(Side.Left);
			break;
		case R.id.addMusic2:
			AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
				@Override
				public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
					Intent intent = new Intent(PlayActivity.this, AudiosAct.class);
					// Request code 2002 marks the right deck and 2001 the left; onActivityResult
					// routes on these codes.
					startActivityForResult(intent, 2002);
				}

				@Override
				public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
					showWritePermissionDialog();
				}
			}).start();

			break;
		case R.id.addMusic1:
			AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
				@Override
				public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
					Intent intent = new Intent(PlayActivity.this, AudiosAct.class);
					startActivityForResult(intent, 2001);
				}

				@Override
				public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
					showWritePermissionDialog();
				}
			}).start();
			break;

		case R.id.eq1:
			toggleEqPanel(Side.Left);
			break;
		case R.id.eq2:
			toggleEqPanel(Side.Right);
			break;
		case R.id.mbtn_record:
			AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
				@Override
				public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
					// Copies tracks before toggling, on both start and stop presses; the start
					// branch of toggleRecording copies them once more.
					PadManager.getInstance().copyTracks(PlayActivity.this);
					toggleRecording();
				}

				@Override
				public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
					showWritePermissionDialog();
				}
			}).start();

			break;

		case R.id.ivSetting:
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;

		case R.id.record_list:
			AndPermission.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
				@Override
				public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
					Intent intent = new Intent(PlayActivity.this, RecordListActivity.class);

					startActivity(intent);
				}

				@Override
				public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
					showWritePermissionDialog();
				}
			}).start();
			break;
		}
	}
	
	/**
	 * Stopping runs in a fixed order. switchingRecord is set before the players are paused, so
	 * completion callbacks are ignored. The pads are deselected, both players paused and stopped,
	 * the discs stilled, and the timer frozen before mixing. recording becomes false last, which
	 * ends the sampling loop at its next tick.
	 */
	private void toggleRecording() {
		if (recording) {
			switchingRecord = true;
			showRecordIcon();
			clearPadSelection();
			PadPlayer.getInstance(this).pause(Side.Right);
			PadPlayer.getInstance(this).pause(Side.Left);

			stopSpin(Side.Right);
			stopSpin(Side.Left);
			// The timer stops before mixing so getCumulativeTime stays fixed for the MP3 conversion
			// in showSaveDialog.
			AudioCombineUtil.getInstance().stopTimer();
			PadPlayer.getInstance(this).stopAll();
			startCombine();
			recording = false;
		} else {
			
			// Starting runs in this order: copy tracks, start the button animation, open a
			// PadManager session, clear AudioCombineUtil, start PadPlayer recording, then begin
			// volume sampling.
			PadManager.getInstance().copyTracks(this);
			showRecordingAnimation();
			PadManager.getInstance().startSession();
			AudioCombineUtil.getInstance().reset();
			PadPlayer.getInstance(this).startRecording(new Recorder.RecordSaveListener() {

				@Override
				public void onRecordSaved(String filepath) {
					Logger.log("MediaPlayerPads error filepath == " + filepath);
				}
			});

			// Message 4 starts the PlaybackHandler sampling loop. The handler runs on the main
			// thread, so this message is handled only after this method returns, by which time
			// recording is already true and the loop keeps going.
			Message msg = new Message();
			msg.what = 4;
			playbackHandler.sendMessage(msg);
			recording = true;
		}
	}

	/**
	 * Shows a non-cancelable progress dialog and asks PadManager to stop the pads and save their
	 * recording. On success, the saved path joins the output items and all items are mixed, with
	 * the recorded volume points, into a temp file on the app executor. The dialog is closed by
	 * message 3 or by showSaveFailed.
	 */
	private void startCombine() {
		Logger.log("AudioCombineUtil 刚停止录音的时候的数据 size==" + AudioCombineUtil.getInstance().getOutputItems().size() + "===");
		recordingDialog = new ProgressDialogFragment();
		recordingDialog.setCancelable(false);
		recordingDialog.show(getFragmentManager(), "addialog");
		PadManager.getInstance().stopAllAndRecord(new AudioFormats.RecordCallback() {

			@Override
			public void onSaved(final String filepath) {
				Logger.log("AudioCombineUtil filepath == " + filepath);
				MyApp.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						AudioCombineUtil.getInstance().addOutputItem(filepath);
						Logger.log("AudioCombineUtil.getinstance().getPcms()==" + AudioCombineUtil.getInstance().getOutputItems().toString());
						// The name is the temp dir string, then an underscore, the current
						// millisecond count and ".temp", so each mix gets its own file.
						String tempPcmName = CacheDirs.getTempDir(MyApp.getContext()) + "_" + System.currentTimeMillis() + ".temp";
						try {
							AudioCombineUtil.getInstance().mixTracks(AudioCombineUtil.getInstance().getOutputItems(),
									AudioCombineUtil.getInstance().getDrawScrubPoints(), tempPcmName);
							Message msg = new Message();
							msg.what = 3;
							msg.obj = tempPcmName;
							// The temp path is sent through the handler so that dismissing the
							// progress dialog and opening the name dialog both happen on the main
							// thread.
							playbackHandler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
							// Dialogs and toasts must be shown on the UI thread, while this code
							// runs on the executor.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showSaveFailed();
								}
							});
						}
						// Reached after the try and the catch alike, so completion callbacks start
						// working again whether or not mixing succeeded.
						switchingRecord = false;
					}
				});
			}

			@Override
			public void onFailed() {
				// Clears the guard here too, since no mixing runs when the pad recording fails to
				// save.
				switchingRecord = false;
				showSaveFailed();
			}
		});
	}

	/** Closes the progress dialog of a mix that could not be made, and says so. */
	private void showSaveFailed() {
		recordingDialog.dismiss();
		Toast.makeText(PlayActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the PadManager session as soon as the dialog opens. On confirm, the temp mix is
	 * converted into the chosen name under the save directory and then to MP3, using the
	 * cumulative time frozen in toggleRecording. A confirm dialog for that path follows, and an
	 * IOException shows the save-failed toast. Cancel ends the session and may show an ad.
	 */
	private void showSaveDialog(final String tempPcmName) {
		NameInputDialog nameDialog = new NameInputDialog(this, getResources());
		nameDialog.setCancelable(false);
		nameDialog.setCanceledOnTouchOutside(false);
		PadManager.getInstance().clearSession();

		nameDialog.setCallback(new NameInputDialog.NameInputCallback() {

			@Override
			public void onConfirm(String inputName, boolean saveChecked) {
				// The user's name is joined to the save directory with File.separator; the convert
				// call returns the name actually written.
				String saveFilePath = RecordFiles.getSaveAudiosDir(PlayActivity.this) + File.separator + inputName;
				try {
					String savedName = AudioCombineUtil.getInstance().convert(saveFilePath, tempPcmName, false);

					AudioConverter.convert(new File(savedName), AudioCombineUtil.getInstance().getCumulativeTime(), AudioConverter.AudioFormat.MP3);
					// The dialog is built with mode 1 and the saved path. Its completion callback
					// deletes whatever path it is handed, and the success toast appears only when
					// File.delete returns true.
					DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(PlayActivity.this, 1, saveFilePath,
							new DeleteConfirmDialog.DialogListener() {

								@Override
								public void onActionComplete(String filePath) {
									File toDeleteConfirm = new File(filePath);
									if (toDeleteConfirm.delete()) {
										Toast.makeText(PlayActivity.this, getResources().getString(R.string.delete_succeed, toDeleteConfirm.getName()),
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onActionFailed() {
								}
							});
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
						}
					});
					confirmDialog.show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(PlayActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel() {
				PadManager.getInstance().endSession();
				if (MyApp.isAdEnabled()) {
					AdManager.getInstance().showAd(PlayActivity.this);
				}
			}
		});
		nameDialog.show();
	}

	/**
	 * Shows or hides one side's list panel with a slide animation. The adapter's clickability and
	 * the repeat button's visibility follow the panel. bringToFront lifts the opened panel above
	 * its siblings, such as the movie panel, which animateMovie also brings forward.
	 */
	private void toggleEqPanel(Side side) {
		switch (side) {
		case Left:
			if (leftEqPanel.getVisibility() == View.VISIBLE) {
				if (leftAdapter != null) {
					leftAdapter.setClickable(false);
				}
				
				leftModeButton.setVisibility(View.GONE);
				// The animation starts before the view is set to GONE, so the exit slide still
				// plays.
				leftEqPanel.startAnimation(AnimationUtils.loadAnimation(PlayActivity.this, R.anim.left_out));
				leftEqPanel.setVisibility(View.GONE);
				findViewById(R.id.eq1).setSelected(false);
			} else {
				if (leftAdapter != null) {
					leftAdapter.setClickable(true);
				}
				leftEqPanel.startAnimation(AnimationUtils.loadAnimation(PlayActivity.this, R.anim.left_in));
				leftEqPanel.setVisibility(View.VISIBLE);
				findViewById(R.id.eq1).setSelected(true);
				leftModeButton.setVisibility(View.VISIBLE);
				leftEqPanel.bringToFront();
			}
			break;
		case Right:
			
			if (rightEqPanel.getVisibility() == View.VISIBLE) {
				if (rightAdapter!=null) {
					rightAdapter.setClickable(false);
				}
				rightEqPanel.startAnimation(AnimationUtils.loadAnimation(PlayActivity.this, R.anim.right_out));
				rightEqPanel.setVisibility(View.GONE);
				findViewById(R.id.eq2).setSelected(false);
				rightModeButton.setVisibility(View.GONE);
			} else {
				if (rightAdapter!=null) {
					rightAdapter.setClickable(true);
				}
				rightEqPanel.startAnimation(AnimationUtils.loadAnimation(PlayActivity.this,R.anim.right_in));
				rightEqPanel.setVisibility(View.VISIBLE);
				findViewById(R.id.eq2).setSelected(true);
				rightModeButton.setVisibility(View.VISIBLE);
				
				rightEqPanel.bringToFront();
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK skips straight to super. Request code 2001 is the left
		// deck and 2002 the right. intent_audioorvideo picks the source: 0 is an audio URI, 1 is a
		// group in JSON under intent_group, and 2 is a video URI. A null URI returns early, also
		// skipping super.onActivityResult.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2001:
				switch (data.getIntExtra("intent_audioorvideo", 0)) {
				case 0:
					Uri uri = data.getData();
					if (uri != null) {
						stopSpin(Side.Left);
						setSourceType(Side.Left, 0);
						// Clearing the group stops GroupUpdateReceiver from reloading a list this
						// side no longer shows.
						leftGroup = null;
						PadPlayer.getInstance(PlayActivity.this).loadSource(uri, false, Side.Left);
					} else {
						return;
					}
					break;
				case 1:
					setSourceType(Side.Left, 1);
					String groupJSON = data.getStringExtra("intent_group");
					final AudioGroup audioGroup = JSON.parseObject(groupJSON, AudioGroup.class);
					// The parsed list is reversed in place before loading. GroupUpdateReceiver
					// applies the same reversal, so reloads keep this order.
					Collections.reverse(audioGroup.getAudiolists());
					loadGroup(Side.Left, audioGroup);
					leftGroup = audioGroup;
					break;
				case 2:
					Uri videoUri = data.getData();
					if (videoUri != null) {
						setSourceType(Side.Left, 2);
						leftGroup = null;
						PadPlayer.getInstance(this).loadVideo(Side.Left, leftVideo, videoUri, false);
					} else {
						return;
					}
					break;
				}
				break;
			case 2002:
				switch (data.getIntExtra("intent_audioorvideo", 0)) {
				case 0:
					Uri uri = data.getData();
					if (uri != null) {
						stopSpin(Side.Right);
						setSourceType(Side.Right, 0);
						rightGroup = null;
						PadPlayer.getInstance(PlayActivity.this).loadSource(uri, false, Side.Right);
					} else {
						return;
					}

					break;
				case 1:
					setSourceType(Side.Right, 1);
					String groupJSON = data.getStringExtra("intent_group");
					final AudioGroup audioGroup = JSON.parseObject(groupJSON, AudioGroup.class);
					Collections.reverse(audioGroup.getAudiolists());
					
					loadGroup(Side.Right, audioGroup);
					Logger.log("MainActivity  " + audioGroup.toString());
					rightGroup = audioGroup;
					break;
				case 2:
					Uri videoUri = data.getData();
					if (videoUri != null) {
						setSourceType(Side.Right, 2);
						rightGroup = null;
						PadPlayer.getInstance(this).loadVideo(Side.Right, rightVideo, videoUri, false);
					} else {
						return;
					}
				}
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a fresh adapter on every call, replacing the old one. Item 0 is loaded without
	 * autoplay and marked as playing. A null or empty list leaves the side's list as it was. Item
	 * taps load the tapped entry with autoplay and start the disc spin.
	 */
	private void loadGroup(final Side side, final AudioGroup group) {
		final List audios = group.getAudiolists();
		switch (side) {
		case Left:
			if (audios != null && audios.size() > 0) {
				leftAdapter = new MediaListAdapter(this);
				leftAdapter.setItems(audios);
				leftAdapter.setListener(new MediaListAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						loadSource(audios.get(position), true, side);
						startSpin(Side.Left);
					}
				});
				WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				leftList.setLayoutManager(layoutManager);
				leftList.setAdapter(leftAdapter);
				// Preloads the first entry so the play button has a source without starting
				// playback.
				loadSource(audios.get(0), false, side);
				leftAdapter.setPlayingPosition(0);
			}
			break;
		case Right:
			if (audios != null && audios.size() > 0) {
				rightAdapter = new MediaListAdapter(this);
				rightAdapter.setItems(audios);
				rightAdapter.setListener(new MediaListAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						loadSource(audios.get(position), true, side);
						startSpin(Side.Right);

					}
				});
				WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				rightList.setLayoutManager(layoutManager);
				rightList.setAdapter(rightAdapter);
				loadSource(audios.get(0), false, side);
				rightAdapter.setPlayingPosition(0);
			}
			break;
		}
	}

	/**
	 * Anything that is not an Audio is treated as a VideoInfo: the movie controls are shown and
	 * the video is sent to that side's VideoView. Any other type fails the cast. Audio paths and
	 * video file paths are both parsed as URIs.
	 */
	private void loadSource(Object audio, boolean toAutoPlay, Side side) {
		switch (side) {
		case Left:
			if (audio instanceof Audio) {
				Audio a = (Audio) audio;
				leftShowMovieButton.setVisibility(View.GONE);
				leftMoviePanel.setVisibility(View.GONE);
				PadPlayer.getInstance(PlayActivity.this).loadSource(Uri.parse(a.getPath()), toAutoPlay, side);
			} else {
				leftShowMovieButton.setVisibility(View.VISIBLE);
				leftMoviePanel.setVisibility(View.VISIBLE);
				VideoInfo video = (VideoInfo) audio;
				PadPlayer.getInstance(this).loadVideo(Side.Left, leftVideo, Uri.parse(video.getFilepath()), toAutoPlay);
			}
			break;
		case Right:
			if (audio instanceof Audio) {
				Audio a = (Audio) audio;
				rightShowMovieButton.setVisibility(View.GONE);
				rightMoviePanel.setVisibility(View.GONE);
				PadPlayer.getInstance(PlayActivity.this).loadSource(Uri.parse(a.getPath()), toAutoPlay, side);
			} else {
				rightShowMovieButton.setVisibility(View.VISIBLE);
				rightMoviePanel.setVisibility(View.VISIBLE);
				VideoInfo video = (VideoInfo) audio;
				PadPlayer.getInstance(this).loadVideo(Side.Right, rightVideo, Uri.parse(video.getFilepath()), toAutoPlay);
			}
			break;
		}
	}

	/**
	 * The disc spin and play icon follow whatever PadPlayer reports for the side before the
	 * toggle.
	 */
	private void togglePlayPause(Side side) {
		if (PadPlayer.getInstance(PlayActivity.this).isPlaying(side)) {
			Logger.log("PlayOrPause  MediaPlayerPads.getInstance(this).isPlaying(positon)==" + PadPlayer.getInstance(PlayActivity.this).isPlaying(side));
			PadPlayer.getInstance(PlayActivity.this).pause(side);
			if (side == Side.Left) {
				stopSpin(Side.Left);
			} else {
				stopSpin(Side.Right);
			}
		} else {
			PadPlayer.getInstance(PlayActivity.this).play(side);
			if (side == Side.Left) {
				startSpin(Side.Left);
			} else {
				startSpin(Side.Right);
			}
		}
	}

	/**
	 * isMovieHidden is passed in by value from the side's field, and that field flips as soon as
	 * the animation starts. The panel slides by its own width over 500 ms. For example, hiding a
	 * right panel 300 px wide animates translationX from 0 to 300, and showing it animates from
	 * 300 back to 0. The left side uses -300.
	 */
	private void animateMovie(Side side, boolean isMovieHidden, View moviePanel) {
		ObjectAnimator objectAnimator;
		Logger.log("animation  chuli");
		if (isMovieHidden) {
			if (side == Side.Right) {
				rightShowMovieButton.setSelected(true);
				objectAnimator = ObjectAnimator.ofFloat(moviePanel, "translationX", moviePanel.getWidth(), 0);
				rightMovieHidden = false;
				rightMoviePanel.bringToFront();
			} else {
				leftShowMovieButton.setSelected(true);
				objectAnimator = ObjectAnimator.ofFloat(moviePanel, "translationX", -moviePanel.getWidth(), 0);
				leftMovieHidden = false;
				leftMoviePanel.bringToFront();
			}
			objectAnimator.setDuration(500);
			objectAnimator.start();
		} else {
			if (side == Side.Left) {
				leftShowMovieButton.setSelected(false);
				objectAnimator = ObjectAnimator.ofFloat(moviePanel, "translationX", 0, -moviePanel.getWidth());
				leftMovieHidden = true;
			} else {
				rightShowMovieButton.setSelected(false);
				Logger.log("animation  goneright");
				objectAnimator = ObjectAnimator.ofFloat(moviePanel, "translationX", 0, moviePanel.getWidth());
				rightMovieHidden = true;
			}
			objectAnimator.setDuration(500);
			objectAnimator.start();
		}
	}

	/**
	 * Loads cd_rotate on each call and gives it a linear interpolator so the disc turns at a
	 * constant speed. It also swaps in the pause icon and hides the video play overlay.
	 */
	private void startSpin(Side side) {
		Animation spinningAnimation = AnimationUtils.loadAnimation(this, R.anim.cd_rotate);
		switch (side) {
		case Right:
			rightPlayPause.setImageResource(R.drawable.pause);
			spinningAnimation.setInterpolator(new LinearInterpolator());
			rightDisc.startAnimation(spinningAnimation);
			rightVideoPlayIcon.setVisibility(View.GONE);
			break;
		case Left:
			leftPlayPause.setImageResource(R.drawable.pause);
			spinningAnimation.setInterpolator(new LinearInterpolator());
			leftDisc.startAnimation(spinningAnimation);
			leftVideoPlayIcon.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Undoes startSpin: shows the play icon, clears the disc animation and shows the video overlay
	 * again.
	 */
	private void stopSpin(Side side) {
		switch (side) {
		case Right:
			rightPlayPause.setImageResource(R.drawable.play);
			rightDisc.clearAnimation();
			rightVideoPlayIcon.setVisibility(View.VISIBLE);
			break;
		case Left:
			leftPlayPause.setImageResource(R.drawable.play);
			leftDisc.clearAnimation();
			leftVideoPlayIcon.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Flips between Single and List, updating the icon and showing a toast. completeListener reads
	 * the mode when a track ends.
	 */
	private void toggleRepeatMode(Side side) {
		switch (side) {
		case Left:
			if (leftRepeatMode == RepeatMode.Single) {
				leftRepeatMode = RepeatMode.List;
				leftModeButton.setImageResource(R.drawable.icon_list_recycle);
				Toast.makeText(PlayActivity.this, R.string.listrecycle, Toast.LENGTH_SHORT).show();
			} else {
				leftRepeatMode = RepeatMode.Single;
				leftModeButton.setImageResource(R.drawable.icon_single_recycle);
				Toast.makeText(PlayActivity.this, R.string.singglerecycle, Toast.LENGTH_SHORT).show();
			}
			break;
		case Right:
			if (rightRepeatMode == RepeatMode.Single) {
				rightRepeatMode = RepeatMode.List;
				rightModeButton.setImageResource(R.drawable.icon_list_recycle);
				Toast.makeText(PlayActivity.this, R.string.listrecycle, Toast.LENGTH_SHORT).show();
			} else {
				rightRepeatMode = RepeatMode.Single;
				rightModeButton.setImageResource(R.drawable.icon_single_recycle);
				Toast.makeText(PlayActivity.this, R.string.singglerecycle, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private List<View> bassPads = new ArrayList<View>();
	private List<View> drumPads = new ArrayList<View>();
	private List<View> loopPads = new ArrayList<View>();
	private List<View> synthPads = new ArrayList<View>();
	private List<View> extraPads = new ArrayList<View>();
	private List<View> spareGroupPads = new ArrayList<View>();
	private List<View> leadPads = new ArrayList<View>();
	private List<View> vocalPads = new ArrayList<View>();
	private List<View> otherPads = new ArrayList<View>();
	/**
	 * Each inner list is a group in which only one pad can be selected at a time; selectPad and
	 * clearPadSelection walk these lists.
	 */
	private List<List<View>> allPadGroups = new ArrayList<List<View>>();

	/**
	 * Inflates two pager pages from the drum and lead layouts. Bass and drum pads live on the
	 * first page and loop and lead pads on the second, while synth and vocal pads are found in the
	 * activity layout. Every pad shares padClickListener, and each view id is the key that
	 * PadManager plays or stops.
	 */
	private void initPads() {
		padPager = (ViewPager) findViewById(R.id.leftPad);
		LayoutInflater layoutInflater = getLayoutInflater();
		View bassPadView = layoutInflater.inflate(R.layout.layout_pads_drum, null);
		View synthPadView = layoutInflater.inflate(R.layout.layout_pads_lead, null);
		final List<View> pads = new ArrayList<View>();
		pads.add(bassPadView);
		pads.add(synthPadView);
		PadPagerAdapter padPagerAdapter = new PadPagerAdapter(pads);
		padPager.setAdapter(padPagerAdapter);
		padPager.setCurrentItem(0);
		padPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			
	
		});

		// The indicator follows the pager's two pages.
		CirclePageIndicator padIndicator = (CirclePageIndicator) findViewById(R.id.leftPadIndicator);
		padIndicator.setViewPager(padPager);

		bassPads.add(bassPadView.findViewById(R.id.bass3));
		bassPads.add(bassPadView.findViewById(R.id.bass4));
		bassPads.add(bassPadView.findViewById(R.id.bass5));
		for (View v : bassPads) {
			v.setOnClickListener(padClickListener);
		}
		allPadGroups.add(bassPads);
		drumPads.add(bassPadView.findViewById(R.id.drum0));
		drumPads.add(bassPadView.findViewById(R.id.drum1));
		drumPads.add(bassPadView.findViewById(R.id.drum2));
		for (View v : drumPads) {
			v.setOnClickListener(padClickListener);
		}
		allPadGroups.add(drumPads);
		loopPads.add(synthPadView.findViewById(R.id.loop3));
		loopPads.add(synthPadView.findViewById(R.id.loop4));
		loopPads.add(synthPadView.findViewById(R.id.loop5));
		for (View v : loopPads) {
			v.setOnClickListener(padClickListener);
		}
		allPadGroups.add(loopPads);

		// These are looked up in the activity layout, not in an inflated page, unlike the groups
		// above.
		synthPads.add(findViewById(R.id.synth3));
		synthPads.add(findViewById(R.id.synth4));
		synthPads.add(findViewById(R.id.synth5));
		for (View v : synthPads) {
			v.setOnClickListener(padClickListener);
		}
		allPadGroups.add(synthPads);

		leadPads.add(synthPadView.findViewById(R.id.lead0));
		leadPads.add(synthPadView.findViewById(R.id.lead1));
		leadPads.add(synthPadView.findViewById(R.id.lead2));
		for (View v : leadPads) {
			v.setOnClickListener(padClickListener);
		}
		allPadGroups.add(leadPads);

		vocalPads.add(findViewById(R.id.vocal0));
		vocalPads.add(findViewById(R.id.vocal1));
		vocalPads.add(findViewById(R.id.vocal2));
		for (View v : vocalPads) {
			v.setOnClickListener(padClickListener);
		}
		allPadGroups.add(vocalPads);

	}

	private long lastPadClickTime;
	/**
	 * A selected pad is stopped and deselected. Synth and vocal pads are one-shot: they play but
	 * are never marked selected. Any other pad plays, clears its group's selection, and becomes
	 * the only selected pad in that group.
	 */
	private View.OnClickListener padClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.isSelected()) {
				PadManager.getInstance().stopSample(view.getId());
				view.setSelected(false);
			} else {

				// synth 与 vocal 为单次触发，200ms 内的重复点击忽略
				if (synthPads.contains(view) || vocalPads.contains(view)) {
					// One timestamp is shared by all synth and vocal pads. For example, a tap at
					// 1000 ms plays, a tap at 1150 ms on any of them is dropped, and a tap at 1250
					// ms plays.
					long currMillis = System.currentTimeMillis();
					if (currMillis - lastPadClickTime < 200) {
						return;
					}
					lastPadClickTime = currMillis;
				}
				// Playing is requested before the selection changes; selection only drives the
				// highlight.
				PadManager.getInstance().play(view.getId());
				if (!synthPads.contains(view) && !vocalPads.contains(view)) {
					selectPad(view);
					view.setSelected(true);
				}
			}
		}
	};

	/**
	 * Deselects every pad in the first group that contains the given pad. Other groups keep their
	 * selection, and no sample is stopped here.
	 */
	private void selectPad(View padToSelect) {
		for (List<View> group : allPadGroups) {
			if (group.contains(padToSelect)) {
				for (View v : group) {
					v.setSelected(false);
				}
				break;
			}
		}

	}

	/**
	 * Removes only the highlight from every pad in every group; toggleRecording calls it when a
	 * recording ends.
	 */
	private void clearPadSelection() {
		for (List<View> group : allPadGroups) {
			for (View v : group) {
				v.setSelected(false);
			}
		}
	}

	private void showRecordingAnimation() {
		recordButton.setImageResource(R.drawable.recording_icon);
		// The cast assumes recording_icon is a frame animation; start() runs it until
		// showRecordIcon swaps the drawable.
		AnimationDrawable frameAnimation = (AnimationDrawable) recordButton.getDrawable();
		frameAnimation.start();
	}

	private void showRecordIcon() {
		recordButton.setImageResource(R.drawable.record);
	}

	/**
	 * Takes a View so it can serve as a click handler; it opens a fixed video through
	 * YoutubeLauncher.
	 */
	public void gotoVideo(View view) {
		YoutubeLauncher.openVideo(this, "Roc15oSW7qs");
	}

	/**
	 * 显示写存储权限的说明对话框
	 */
	private void showWritePermissionDialog() {
		// Opens at most one dialog at a time. Both callbacks are empty, so the dialog only
		// explains the permission; onResume closes it once the permission has been granted.
		if (permissionDialog == null || !permissionDialog.isShowing()) {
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
	}

	/**
	 * Reacts to a changed group by its name in intent_groupname. Each side whose current group
	 * matches is re-read from the database by id, reversed like in onActivityResult, and rebuilt
	 * by loadGroup, which preloads item 0 without autoplay. That side's spin is then stopped.
	 */
	class GroupUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AudioGroupDao dao = new AudioGroupDao(DatabaseHelper.getInstance(PlayActivity.this));
			Logger.log("GroupUpdateBroadCast receiver update");
			if (leftGroup != null && leftGroup.getGroup_name().equals(intent.getStringExtra("intent_groupname"))) {
				AudioGroup update = dao.queryById(leftGroup.getId());
				Collections.reverse(update.getAudiolists());
				loadGroup(Side.Left, update);
				stopSpin(Side.Left);
			}
			if (rightGroup != null && rightGroup.getGroup_name().equals(intent.getStringExtra("intent_groupname"))) {
				AudioGroup update = dao.queryById(rightGroup.getId());
				Collections.reverse(update.getAudiolists());
				loadGroup(Side.Right, update);
				stopSpin(Side.Right);
			}
		}
	}
	
	/**
	 * Both decks use it for every per-side choice, from PadPlayer calls to view selection.
	 */
	public enum Side {
		Right, Left
	};//左右混音的标记

	/**
	 * Set while a recording is being stopped and mixed, so that completion callbacks fired by
	 * pausing and stopping the players do not advance or replay either list. It is cleared on the
	 * executor thread once mixing has run, whether or not it threw, or when the pads fail to save.
	 */
	boolean switchingRecord = false;
	/**
	 * Holds the activity through a SoftReference and does nothing once the activity is gone or
	 * destroyed. Message 3 carries the temp mix path and opens the name dialog. Message 4 samples
	 * volume while recording, and any other code re-posts itself every 150 ms.
	 */
	private static class PlaybackHandler extends Handler {
		private SoftReference<PlayActivity> activityRef;

		private PlaybackHandler(PlayActivity activity) {
			activityRef = new SoftReference<>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// super runs first, so handleMessage and callbacks behave as usual before the codes
			// below are checked.
			super.dispatchMessage(msg);
			PlayActivity activity = activityRef.get();
			if (activity != null && !activity.destroyed) {
				switch (msg.what) {
				case 3:
					String filepath = (String) msg.obj;
					activity.recordingDialog.dismiss();
					activity.showSaveDialog(filepath);
					break;
				case 4:
					// 录音期间每 50ms 记录一次当前音量
					AudioCombineUtil.getInstance().addScrubPoint(activity.volumeSeekBar.getProgress() / 100f);
					if (activity.recording) {
						// The loop stops at the first tick that finds recording false, and that
						// tick has already added its point.
						sendEmptyMessageDelayed(msg.what, 50);
					}
					break;
				default:
					sendEmptyMessageDelayed(msg.what, 150);
					break;
				}
			}
		}
	}
	
	
	private ViewPager padPager;
	/**
	 * Reused by showWritePermissionDialog and checked in onResume.
	 */
	PermissionDialog permissionDialog;
}
