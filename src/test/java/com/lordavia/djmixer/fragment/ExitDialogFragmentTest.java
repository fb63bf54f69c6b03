package com.lordavia.djmixer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.lordavia.djmixer.PrefKeys;
import com.lordavia.djmixerplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogFragmentTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private View showSheet() {
        ExitDialogFragment sheet = new ExitDialogFragment();
        sheet.show(activity.getFragmentManager(), "exit");
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.getView();
    }

    @Test
    public void rateButtonOpensTheStoreAndKeepsTheAppOpen() {
        View sheet = showSheet();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        sheet.findViewById(R.id.btn_sure).performClick();
        assertEquals("market://details?id=com.lordavia.djmixerplayer", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void afterRatingOnlyExitIsOffered() {
        activity.getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE).edit().putBoolean(PrefKeys.commentedKey, true).commit();
        View sheet = showSheet();
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_sure).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        sheet.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
