/*
 * Tests SettingActivity's entries. Each tap runs the looper and returns the intent the activity
 * started, or null when a dialog comes first. Share shows a confirmation before a chooser wrapping
 * ACTION_SEND. Remove-ad depends on Billing's test flag and, once paid, updates the row, stores
 * the purchase in preferences and broadcasts it.
 */
package com.lordavia.djmixer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lordavia.billing.Billing;
import com.lordavia.djmixer.PrefKeys;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixerplayer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * JUnit makes a new test object per test, so each test gets a freshly set-up activity.
     */
    private final SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);

    @After
    public void unpaid() {
        // Resets the paid flag so a paid test cannot leak into the next one.
        Billing.setPaidForTest(false);
    }

    /**
     * Runs the click's posted work, then returns the next started intent. This is null if the tap
     * only opened a dialog.
     */
    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void everyEntryStartsItsIntent() {
        // The rate and get-pro entries open store pages by package id, the second with the .pro
        // suffix.
        assertEquals("market://details?id=com.lordavia.djmixerplayer", tap(R.id.tv_comment).getDataString());
        assertEquals("market://details?id=com.lordavia.djmixerplayer.pro", tap(R.id.llPGetPro).getDataString());
        assertEquals(Intent.ACTION_VIEW, tap(R.id.tv_protips).getAction());
        assertTrue(tap(R.id.tv_moreapp).getDataString().contains("pub%3ALordavia"));
        Intent mail = tap(R.id.tv_advice_problem);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The feedback mail carries device details in its body, including an ANDROID_VERSION=
        // line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("ANDROID_VERSION="));

        // Share first asks for confirmation. Its positive button starts a chooser whose
        // EXTRA_INTENT is the ACTION_SEND carrying the store link.
        assertEquals(null, tap(R.id.tv_shareapp));
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lordavia.djmixerplayer"));
    }

    @Test
    public void removeAdStaysUnpaid() {
        // Without a paid flag the row keeps its purchase label and no purchase is stored.
        tap(R.id.ll_removeAd);
        assertEquals(activity.getString(R.string.purchase), ((TextView) activity.findViewById(R.id.tvBuyRemoveAd)).getText().toString());
        assertFalse(activity.getAppPreferences().getBoolean("KEY_IS_BUY_REMOVE_AD", false));
    }

    @Test
    public void paidRemoveAdMarksTheRowAndAnnouncesIt() {
        final List<String> received = new ArrayList<>();
        // The receiver is registered before paying so it catches the purchase broadcast sent
        // during the tap.
        BroadcastHelper.registerAdReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        });
        Billing.setPaidForTest(true);
        tap(R.id.tvBuyRemoveAd);
        assertEquals(BroadcastHelper.AD_PURCHASED_ACTION, received.get(0));
        TextView row = activity.findViewById(R.id.tvBuyRemoveAd);
        assertEquals(activity.getString(R.string.mall_purchased), row.getText().toString());
        assertFalse(row.isClickable());
        // The purchase is stored under KEY_IS_BUY_REMOVE_AD in the preferences named by
        // PrefKeys.preDefaultKey.
        assertTrue(activity.getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE).getBoolean("KEY_IS_BUY_REMOVE_AD", false));
    }
}
