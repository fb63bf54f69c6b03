/*
 * Bottom-sheet exit dialog whose layout depends on whether the user has already rated the app. If
 * the commented preference is set or rating is disabled, only an exit button and an ad slot are
 * shown. Otherwise the user can go and rate the app, which logs an analytics event and dismisses
 * the dialog. The user can also exit, which dismisses the dialog and finishes the activity.
 */
package com.lordavia.djmixer.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordavia.ad.base.AdHelper;
import com.lordavia.common.util.ShareUtils;
import com.lordavia.djmixer.PrefKeys;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.manager.AdManager2;
import com.lordavia.djmixer.manager.Analytics;
import com.lordavia.djmixerplayer.R;

public class ExitDialogFragment extends DialogFragment {


	LinearLayout adContainer;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
		adContainer = (LinearLayout) rootView.findViewById(R.id.lvAds);

		Button btnSure = (Button) rootView.findViewById(R.id.btn_sure);
		Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		SharedPreferences preferences = getActivity().getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE);
		// Defaults to false when the preference has never been written, so a user without it sees
		// the rating prompt.
		boolean commented = preferences.getBoolean(PrefKeys.commentedKey, false);

		if (commented || MyApp.isRatingDisabled()) {
			btnCancel.setText(R.string.sure_exit_app);
			btnSure.setVisibility(View.GONE);
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					getActivity().finish();
				}
			});
			rootView.findViewById(R.id.rate_prompt_layout).setVisibility(View.GONE);
			// The ad is handled both when getAdView returns a ready view at once and when one
			// arrives later through onAdLoaded; either path adds it to adContainer and shows the
			// container.
			View ad = AdManager2.getInstance().getAdView(AdManager2.EXIT_POSITION, new AdHelper.AdListener() {
				@Override
				public boolean onAdLoaded(View ad) {
					// A detached dialog refuses the late ad by returning false instead of adding
					// it.
					if (ExitDialogFragment.this.isDetached()) {
						return false;
					}
					adContainer.addView(ad);
					adContainer.setVisibility(View.VISIBLE);

					return true;
				}

				@Override
				public void onAdFailed() {

				}
			});
			if (ad != null) {
				adContainer.setVisibility(View.VISIBLE);
				adContainer.addView(ad);
			}
		} else {
			btnSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareUtils.rateApp(ExitDialogFragment.this.getActivity());
					Analytics.getInstance().logEvent("点击", "去评论-退出", "");
					// Rating only dismisses the dialog; the activity keeps running.
					dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					getActivity().finish();
				}
			});
			adContainer.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			// Applied in onStart, once the dialog and its window exist, to anchor the window at
			// the bottom at full width and content height.
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public int getTheme() {
		return R.style.ActionSheetDialogStyle;
	}
}
