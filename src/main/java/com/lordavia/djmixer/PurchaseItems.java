/*
 * Defines the in-app products as an enum, each constant pairing a function key, a preference key
 * and a display title.
 */
package com.lordavia.djmixer;

import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixerplayer.R;

/**
 * 应用内产品定义
 */
public class PurchaseItems {
	public enum PurchaseItem {
		/**
		 * The title is read from resources when the enum class first loads, so MyApp's instance
		 * must already exist before PurchaseItem is first touched.
		 */
		REMOVE_AD("function_application_remove_ad","KEY_IS_BUY_REMOVE_AD",MyApp.getInstance().getResources().getString(R.string.remove_ad_forever));
		private String functionKey,prefKey,title;
		PurchaseItem(String functionKey,String prefKey,String title){
			this.functionKey = functionKey;
			this.prefKey = prefKey;
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public String getFunctionKey() {
			return functionKey;
		}

		public String getPrefKey() {
			return prefKey;
		}
	}
}
