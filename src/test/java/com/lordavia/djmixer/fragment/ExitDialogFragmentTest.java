/*
 * Launches PlayActivity through Device, presses back and checks the bottom exit sheet that
 * appears. With no rating saved, the sheet shows the rate prompt, and its confirm button opens the
 * store page without finishing the activity. Once the commented preference is true, only exit
 * remains, and pressing it finishes the activity.
 */
package com.lordavia.djmixer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.lordavia.djmixer.Device;
import com.lordavia.djmixer.PrefKeys;
import com.lordavia.djmixer.activity.PlayActivity;
import com.lordavia.djmixerplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogFragmentTest {
    private PlayActivity deck;

    @Before
    public void launch() throws Exception {
        Device.setUp();
        deck = Device.launch();
    }

    private View pressBack() {
        deck.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs the fragment transactions and main-looper tasks that the back press queued, so the
        // sheet is attached and has a view when it is looked up by tag.
        deck.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return deck.getFragmentManager().findFragmentByTag("BottomExitDialogFragment").getView();
    }

    @Test
    public void rateButtonOpensTheStoreAndKeepsTheAppOpen() {
        View sheet = pressBack();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        sheet.findViewById(R.id.btn_sure).performClick();
        assertEquals("market://details?id=com.lordavia.djmixerplayer", shadowOf(deck).getNextStartedActivity().getDataString());
        assertFalse(deck.isFinishing());
    }

    @Test
    public void afterRatingOnlyExitIsOffered() {
        // Written before the back press, so the sheet sees it when it is built.
        deck.getSharedPreferences(PrefKeys.preDefaultKey, Context.MODE_PRIVATE).edit().putBoolean(PrefKeys.commentedKey, true).commit();
        View sheet = pressBack();
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_sure).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.rate_prompt_layout).getVisibility());
        sheet.findViewById(R.id.btn_cancel).performClick();
        assertTrue(deck.isFinishing());
    }
}
