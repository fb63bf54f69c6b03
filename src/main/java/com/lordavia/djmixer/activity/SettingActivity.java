/*
 * Settings screen with links to rating, the pro version, a coupon page, feedback mail, more apps,
 * sharing and buying ad removal. The purchased state for ad removal arrives by three routes: the
 * saved preference read in initViews, the broadcast receiver, and onPurchaseItemResult. Each route
 * shows the purchased text and makes both buy controls unclickable, and the last two also hide the
 * ad area. The receiver is registered in onCreate and unregistered in onDestroy. An ad can arrive
 * either at once from getAdView or later through the listener, and the destroyed flag keeps a late
 * one off a screen that has been torn down.
 */
package com.lordavia.djmixer.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.common.util.ShareUtils;
import com.lordavia.ad.base.AdHelper;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.PurchaseItems;
import com.lordavia.djmixer.PrefKeys;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.manager.AdManager2;
import com.lordavia.djmixer.manager.Analytics;
import com.lordavia.djmixer.dialog.DialogManager;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixerplayer.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private View adView;
	private LinearLayout adsLayout, buyLayout;
	private View adsLineView;
	private TextView commentText, proTipsText;
	private View proBanner;
	private View removeAdView;
	private TextView buyRemoveAdText;
	private View proTipsLine, settingLabel;
	private SharedPreferences prefs;
	/**
	 * Set in onDestroy and read by the ad listener, so an ad that finishes loading after the
	 * screen closes is not attached.
	 */
	private boolean destroyed=false;
	/**
	 * Besides the changes made in onPurchaseItemResult, this receiver also hides proBanner, which
	 * it null-checks first.
	 */
	private BroadcastReceiver adPurchasedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadcastHelper.AD_PURCHASED_ACTION)) {
				buyRemoveAdText.setText(R.string.mall_purchased);
				buyRemoveAdText.setClickable(false);
				removeAdView.setClickable(false);
				adsLayout.setVisibility(View.GONE);
				if (proBanner != null) {
					proBanner.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The purchase flag checked in initViews is read from this private preferences file.
		prefs=getSharedPreferences(PrefKeys.preDefaultKey, MODE_PRIVATE);
		initViews();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Paired with the unregister call in onDestroy.
		BroadcastHelper.registerAdReceiver(adPurchasedReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastHelper.unregisterReceiver(adPurchasedReceiver);
		destroyed=true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Tracked on every start, so coming back to this screen is counted again.
		Analytics.getInstance().trackPage("设置界面");
	}

	private void initViews() {
		loadAds();
		adsLayout=(LinearLayout)findViewById(R.id.lvAds);
		adsLineView=findViewById(R.id.lvAdsLine);
		// The call may return a ready view at once or null, in which case the view comes later
		// through onAdLoaded; both routes show the ad layout and its divider before adding the
		// view.
		adView = AdManager2.getInstance().getAdView(AdManager2.SETTING_AD_KEY, new AdHelper.AdListener() {
			@Override
			public boolean onAdLoaded(View adView) {
				// Returns false, attaching nothing, if the screen is already destroyed or no view
				// was given.
				if(destroyed || adView==null)
					return false;
				adsLayout.setVisibility(View.VISIBLE);
				adsLineView.setVisibility(View.VISIBLE);
				adsLayout.addView(adView);
				return true;
			}

			@Override
			public void onAdFailed() {
			}
		});

		if(adView!=null) {
			adsLayout.setVisibility(View.VISIBLE);
			adsLineView.setVisibility(View.VISIBLE);
			adsLayout.addView(adView);
		}

		buyLayout=(LinearLayout)findViewById(R.id.ll_buy);
		commentText = (TextView) findViewById(R.id.tv_comment);
		proTipsText = (TextView) findViewById(R.id.tv_protips);
		proTipsLine = findViewById(R.id.line_protips);
		settingLabel = findViewById(R.id.tvSettingLabel);
		buyRemoveAdText = (TextView) findViewById(R.id.tvBuyRemoveAd);
		buyRemoveAdText.setOnClickListener(this);
		removeAdView = findViewById(R.id.ll_removeAd);
		removeAdView.setOnClickListener(this);
		// Reflects an earlier purchase on startup; the key is a string literal here and is not
		// taken from PrefKeys.
		if (prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)){
			buyRemoveAdText.setText(R.string.mall_purchased);
			buyRemoveAdText.setClickable(false);
			removeAdView.setClickable(false);
		}
		commentText.setOnClickListener(this);
		View getProVersionView = findViewById(R.id.llPGetPro);
		getProVersionView.setOnClickListener(this);
		proTipsText.setOnClickListener(this);

		View moreAppView=findViewById(R.id.tv_moreapp);
		moreAppView.setOnClickListener(this);
		View shareAppView=findViewById(R.id.tv_shareapp);
		shareAppView.setOnClickListener(this);

		View sendMailView=findViewById(R.id.tv_advice_problem);

		sendMailView.setOnClickListener(this);
		if(MyApp.isStoreLinksHidden()){
			moreAppView.setVisibility(View.GONE);
			findViewById(R.id.line_moreapp).setVisibility(View.GONE);
			shareAppView.setVisibility(View.GONE);
		}

		// A pro build, or one with store links hidden, hides every upsell entry: the label, the
		// coupon tip and its divider, the buy row and the get-pro row.
		if(MyApp.isPro() || MyApp.isStoreLinksHidden()){
			settingLabel.setVisibility(View.GONE);
			proTipsLine.setVisibility(View.GONE);
			proTipsText.setVisibility(View.GONE);
			buyLayout.setVisibility(View.GONE);
			getProVersionView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Handles clicks by view id; the remove-ad row and its text share one purchase path.
		if (v.getId() == R.id.tv_comment) {
			ShareUtils.rateApp(this);
			Analytics.getInstance().logEvent("点击","去评论-设置","");
		} else if(v.getId() == R.id.llPGetPro) {
			Analytics.getInstance().logEvent("点击","设置-Pro下载","");
			ShareUtils.openAppStore(this, "com.lordavia.djmixerplayer.pro");
		}else if(v.getId() == R.id.tv_protips) {
			Analytics.getInstance().logEvent("点击","设置-获取优惠码","");
			ShareUtils.openCouponPage(this);
		} else if(v.getId() == R.id.tv_advice_problem) {
			sendFeedbackEmail();
		} else if(v.getId() == R.id.tv_moreapp) {
			Analytics.getInstance().logEvent("点击","设置-其他APP","");
			ShareUtils.moreApps(this);
		} else if(v.getId() == R.id.tv_shareapp) {
			if(MyApp.isStoreLinksHidden()){
				// A plain-text send intent whose body carries the share link; otherwise the share
				// dialog fragment is shown.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_content,ShareUtils.getShareLink(this)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}else			 {
				DialogManager.getInstance().show(getSupportFragmentManager(),"ShareDialogFragment");
			}
		}else if(v.getId() == R.id.ll_removeAd || v.getId()==R.id.tvBuyRemoveAd) {
			purchaseItem(PurchaseItems.PurchaseItem.REMOVE_AD);
			Analytics.getInstance().logEvent("点击","设置-移除ad","");
		}
	}

	@Override
	protected void onPurchaseItemResult(PurchaseItems.PurchaseItem item) {
		super.onPurchaseItemResult(item);
		// Only REMOVE_AD changes this screen; any other item is left to the base class.
		if(item==PurchaseItems.PurchaseItem.REMOVE_AD) {
			buyRemoveAdText.setText(R.string.mall_purchased);
			buyRemoveAdText.setClickable(false);
			removeAdView.setClickable(false);
			adsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * ACTION_SENDTO with a mailto URI offers only mail apps; if none is installed, the error is
	 * logged and the user sees nothing.
	 */
	private void sendFeedbackEmail() {
		// 建议与问题
		Uri uri = Uri.parse("mailto:" +
				"feedback@mail.example");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.advice_problem));
		// The mail body starts with the device details, followed by the prompt asking the user to
		// describe the issue.
		intent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo()
				+ getString(R.string.prease_describe_adviceandproblem));

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException anf) {
			Logger.error("mailToQuestion error." , anf);
		}
	}

	/**
	 * Builds one key=value line per fact. If the package lookup fails, the version and app-name
	 * values are left out, so the text reads "APP_VERSION_NAME=" followed directly by a newline
	 * and then "BRAND=...".
	 */
	private String buildDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("ANDROID_VERSION=");
		sb.append(Build.VERSION.RELEASE);
		sb.append("\n");
		sb.append("APP_VERSION_NAME=");
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			sb.append(info.versionName);
			sb.append("\n");
			sb.append("APP_NAME=");
			// The app name comes from the label resource id in the application info.
			sb.append(getString(info.applicationInfo.labelRes));
		} catch (PackageManager.NameNotFoundException e) {
		}
		sb.append("\n");
		sb.append("BRAND=");
		sb.append(Build.BRAND);
		sb.append("\n");
		sb.append("PHONE_MODEL=");
		sb.append(Build.MODEL);
		sb.append("\n");

		return sb.toString();
	}

}
