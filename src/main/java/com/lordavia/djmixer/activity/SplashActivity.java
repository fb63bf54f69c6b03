/*
 * Splash screen that holds the user until startup loading finishes and an ad has been shown or
 * given up on, then opens PlayActivity. onCreate starts either the permission path or the
 * native-ad path, and it loads PadManager on MyApp's executor. The flags adFailed, appLoaded and
 * permissionsDone are written from both threads and read by checkReadyToSkip, which schedules the
 * next step on SplashHandler. The handler's delayed messages drive the ad timeout, the countdown
 * and the move on, and the skipped flag makes startPlayActivity act at most once.
 */
package com.lordavia.djmixer.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.ad.base.AdHelper;
import com.lordavia.ad.base.BannerAd;
import com.lordavia.common.util.Logger;
import com.lordavia.ad.base.LordaviaMediaView;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.PrefKeys;
import com.lordavia.djmixer.manager.AdManager2;
import com.lordavia.djmixer.ad.BannerAdManager;
import com.lordavia.djmixer.pad.PadManager;
import com.lordavia.djmixer.widget.PermissionDialog;
import com.lordavia.djmixerplayer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

	// 开屏广告ContainerView

	private        ViewGroup      adContainer;

	/**
	 * Checked by callbacks and handler messages that may arrive after onDestroy, so that they do
	 * nothing then.
	 */
	private boolean destroyed = false;
	private long     startTime   = 0;
	private boolean  skipped     = false;
	// Set on the executor and the main thread alike, so each sees the other's writes.
	private volatile boolean  adFailed    = false;
	private volatile boolean  appLoaded   = false;
	private volatile boolean  permissionsDone = false;
	private PermissionDialog    permissionDialog;
	private ProgressBar         progressBar;
	private TextView            countdownView;
	private View                loadingView;
	private View                skipView;
	private SplashHandler       handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (MyApp.isCommentDisabled()) {
			getAppPreferences().edit().putBoolean(PrefKeys.commentedKey, true).apply();
		}
        handler = new SplashHandler(this);
        loadingView = findViewById(R.id.loading_ll);
        skipView = findViewById(R.id.tv_skip);
        countdownView = (TextView) findViewById(R.id.tv_count_time);
        skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayActivity();
			}
		});
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

		checkPermissions();
		// PadManager loads off the main thread; checkReadyToSkip is then called from the executor
		// thread and only posts messages to the main-thread handler.
		MyApp.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				PadManager.getInstance().load(SplashActivity.this);
				appLoaded = true;
				checkReadyToSkip();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is consumed; repeats from a held key reach the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 设置不能返回
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;

	}

	@Override
	public void onResume() {
		super.onResume();

		// While the denial dialog is up, each resume re-runs the check, so permissions granted
		// meanwhile dismiss it and continue.
		if (permissionDialog != null && permissionDialog.isShowing()) {
			checkPermissions();
		}
	}

	private void checkPermissions() {

		// On native-ad and no-permission channels nothing is requested, and permissionsDone stays
		// false.
		if (!MyApp.isNativeAdChannel() && !MyApp.isNativeAdOnlyChannel() && !MyApp.isNoPermissionChannel()) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestMissingPermissions();
			} else {
				// Below Android 6 permissions are granted at install, so the step counts as done.
				permissionsDone = true;
				loadFallbackAd();
			}
		} else {

			showNativeAd();
		}
	}

	/**
	 * Called on both the executor and the main thread. It passes when none of the four permission
	 * channel checks holds or the permission step is done. With the app loaded, a failed ad leads
	 * on after 500 ms. A pending ad gets a 3000 ms timeout that marks it failed and calls back
	 * here, so a missing ad costs about 3.5 s. A call before appLoaded does nothing, and the
	 * executor's later call supplies it.
	 */
	private void checkReadyToSkip() {
		if ((!MyApp.isPermissionChannel() && !MyApp.isPermissionFirstChannel() && !MyApp.isPermissionGatedChannel() && !MyApp.isPermissionRequiredChannel()) || permissionsDone) {

			if (adFailed && appLoaded) {
				handler.sendEmptyMessageDelayed(SplashHandler.MSG_GOTO_PLAY_ACTIVITY, 500);
			}
			if (appLoaded && !adFailed ){
				Logger.debug("app已加载好，广告还没加载完成");
				handler.sendEmptyMessageDelayed(SplashHandler.MSG_LOAD_AD_TIME_OUT, 3000);
			}
		}
	}

	private void startPlayActivity() {
		// Several timers and the skip button can all ask to leave; only the first request acts.
		if (skipped || destroyed) {
			return;
		}
		skipped = true;
		Intent intent = new Intent(SplashActivity.this, PlayActivity.class);
		Logger.debug("skip start PlayActivity");
		startActivity(intent);
		finish();
	}

	private void showNativeAd() {

		// 加载原生广告
		View view = AdManager2.getInstance().getAdView(AdManager2.SPLASH_AD, new AdHelper.AdListener() {
			@Override
			public boolean onAdLoaded(View view) {
				Logger.debug("showNativeAd onLoadAdView");
				if (destroyed) {
					return false;
				}
				showAdView(view);
				skipView.setVisibility(View.VISIBLE);
				bindMediaListener(view);
				return true;
			}

			@Override
			public void onAdFailed() {
				Logger.debug("showNativeAd onLoadFaildAdView");
				if (destroyed) {
					return;
				}
				adFailed = true;
				checkReadyToSkip();
			}
		});
		if (view != null) {
			showAdView(view);
			bindMediaListener(view);
		}

	}

	/**
	 * Once an ad video starts playing, the timeout, any pending navigation and the countdown are
	 * cancelled, which leaves the skip view as the way on.
	 */
	private void bindMediaListener(View view) {
		if (view instanceof LordaviaMediaView) {
			((LordaviaMediaView)view).setLordaviaMediaViewListener(new LordaviaMediaView.Listener() {
				@Override
				public void onMediaPlay() {
					skipView.setVisibility(View.VISIBLE);
					countdownView.setVisibility(View.GONE);
					handler.removeMessages(SplashHandler.MSG_PROGRESS);
					handler.removeMessages(SplashHandler.MSG_LOAD_AD_TIME_OUT);
					handler.removeMessages(SplashHandler.MSG_GOTO_PLAY_ACTIVITY);
				}
				@Override
				public void onMediaPause() {

				}

				@Override
				public void onMediaComplete() {

				}
			});
		}
	}

	private void showAdView(View view) {
		findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
        RelativeLayout adPlaceholderRl = (RelativeLayout) findViewById(R.id.fl_adplaceholder);
		adPlaceholderRl.removeAllViews();
		adPlaceholderRl.addView(view);
		// Any earlier timeout is replaced by one 16 s from now, matching the countdown's starting
		// value.
		handler.removeMessages(SplashHandler.MSG_LOAD_AD_TIME_OUT);
		handler.sendEmptyMessageDelayed(SplashHandler.MSG_LOAD_AD_TIME_OUT, 16000);
		startTime = System.currentTimeMillis();
		handler.sendEmptyMessageDelayed(SplashHandler.MSG_PROGRESS, 1000);
		countdownView.setVisibility(View.VISIBLE);
		countdownView.setText(getString(R.string.skip_time, 16L));
		progressBar.setVisibility(View.GONE);
	}

	private void loadFallbackAd() {
		adContainer = (ViewGroup) findViewById(R.id.ll_ad);
		BannerAdManager.getInstance().loadBanner(adContainer, new BannerAd.Listener() {
			
			@Override
			public void onAdFailed(String msg) {
				Logger.info("onAdFailed :" + msg);
				adFailed = true;
				checkReadyToSkip();
			}
		});
		// Every path that finishes the permission step comes here, so loading that ended before it
		// is picked up now.
		checkReadyToSkip();
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestMissingPermissions() {
		// Only permissions not yet granted are requested; the request code 1024 is matched again
		// in onRequestPermissionsResult.
		List<String> permissionsList = new ArrayList<String>();
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		if (permissionsList.size() == 0) {
			permissionsDone = true;
			//已经授权，关闭对话框
			if (permissionDialog != null && permissionDialog.isShowing()) {
				permissionDialog.dismiss();
			}
			loadFallbackAd();
		} else if (permissionDialog == null || !permissionDialog.isShowing()){
			//没有授权，去请求权限
			String[] permissions = new String[permissionsList.size()];
			permissionsList.toArray(permissions);
			requestPermissions(permissions, 1024);
		}
	}


	/**
	 * True when no entry is PERMISSION_DENIED, which includes an empty array.
	 */
	private boolean allPermissionsGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, which Android delivers when a request is interrupted, counts as
		// all granted.
		if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
			permissionsDone = true;
			loadFallbackAd();
		} else if (permissionDialog == null || !permissionDialog.isShowing()){
			// Builds an HTML message with a description for each denied permission, joined by <br>
			// breaks that Html.fromHtml renders.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
						sb.append(getString(R.string.desc_read_phone_state));
					}
					if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						sb.append(getString(R.string.desc_write_external_storage));
					}
					if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
						sb.append(getString(R.string.desc_access_fine_location));
					}

					if (i < permissions.length - 1) {
						sb.append(" <br> ");
					}
				}

			}
			permissionDialog = new PermissionDialog(SplashActivity.this);
			permissionDialog.setMessage(Html.fromHtml(sb.toString()));
			permissionDialog.setCallback(new PermissionDialog.PermissionCallback() {
				@Override
				public void onConfirm() {
				}

				@Override
				public void onCancel() {
					// Cancelling gives up on the permissions but still ends the step, so the
					// banner loads and the splash can move on.
					permissionsDone = true;
					loadFallbackAd();
				}
			});
			if (!destroyed) {
				permissionDialog.show();
			}
		}
	}

	/**
	 * Static and holding the activity only through a WeakReference, so delayed messages do not
	 * keep a finished activity alive; messages after onDestroy are dropped.
	 */
	private static class SplashHandler extends Handler{

		public static final int MSG_LOAD_AD_TIME_OUT = 1;
		public static final int MSG_GOTO_PLAY_ACTIVITY = 2;
		public static final int MSG_PROGRESS = 3;


		private WeakReference<SplashActivity> activityRef;

		public SplashHandler(SplashActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final SplashActivity activity = activityRef.get();
			if (activity == null || activity.destroyed) {
				return;
			}
			if (msg.what == MSG_LOAD_AD_TIME_OUT) {
				// 等待广告超时，直接进入
				activity.adFailed = true;
				activity.checkReadyToSkip();
			} else if (msg.what == MSG_GOTO_PLAY_ACTIVITY) {
				activity.startPlayActivity();
			} else if (msg.what == MSG_PROGRESS) {

				// Seconds left of the 16 shown by showAdView; e.g. 5.4 s elapsed gives 16 - 5 =
				// 11. Below 1 the countdown is hidden, but the message keeps re-posting every
				// second until the activity is destroyed.
				long time = 16 - (System.currentTimeMillis() - activity.startTime) / 1000;
				if (time >= 1) {
					activity.countdownView.setText(activity.getString(R.string.skip_time, time));
				} else {
					activity.countdownView.setVisibility(View.GONE);
				}
				activity.handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
			}
		}
	}
}
