package com.lordavia.djmixer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lordavia.billing.Billing;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.PrefKeys;
import com.lordavia.djmixer.PurchaseItems;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.manager.AdManager;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixerplayer.R;

/**
 * Shared by the app's screens: its preferences, the ad and award buttons of the deck screen, and
 * in-app purchases.
 */
public class BaseActivity extends AppCompatActivity {

    public SharedPreferences getAppPreferences() {
        return getSharedPreferences(PrefKeys.preDefaultKey, MODE_PRIVATE);
    }

    /**
     * The ad button shows an ad and the award icon opens the prize draw, which the Xiaomi channel
     * and the pro app do not offer.
     */
    protected void initCommonViews() {
        findViewById(R.id.ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.getInstance().showAd(BaseActivity.this);
            }
        });
        View award = findViewById(R.id.ivAward);
        award.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, LuckyRollerAct.class));
            }
        });
        if (MyApp.isXiaomiChannel() || MyApp.isPro()) {
            award.setVisibility(View.INVISIBLE);
        }
    }

    protected void loadAds() {
        if (MyApp.isAdEnabled()) {
            AdManager.getInstance().loadAd(this);
        }
    }

    /**
     * A paid item is stored under its pref key and announced; an unpaid one changes nothing.
     */
    protected void purchaseItem(PurchaseItems.PurchaseItem item) {
        if (!Billing.purchase(item.getFunctionKey())) {
            Logger.info("purchase not completed: " + item.getFunctionKey());
            return;
        }
        getAppPreferences().edit().putBoolean(item.getPrefKey(), true).apply();
        BroadcastHelper.sendBroadcast(new Intent(BroadcastHelper.AD_PURCHASED_ACTION));
        onPurchaseItemResult(item);
    }

    protected void onPurchaseItemResult(PurchaseItems.PurchaseItem item) {
    }
}
