/*
 * Checks that tapping the award icon on the deck screen opens LuckyRollerAct, that the draw screen
 * shows its no-draw text, and that its back button finishes the activity.
 */
package com.lordavia.djmixer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.lordavia.djmixer.Device;
import com.lordavia.djmixerplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuckyRollerActTest {

    @Test
    public void theAwardIconOpensTheDrawScreen() throws Exception {
        Device.setUp();
        PlayActivity deck = Device.launch();
        deck.findViewById(R.id.ivAward).performClick();
        // Robolectric does not start the next activity itself, so the test builds LuckyRollerAct
        // from the intent the deck screen recorded as started.
        LuckyRollerAct activity = Robolectric.buildActivity(LuckyRollerAct.class, shadowOf(deck).getNextStartedActivity()).setup().get();
        // The fragment tagged "LucyRollerFgt" has a TextView as its root view. With no draw set
        // up, that view carries the no_draw string.
        TextView draw = (TextView) activity.getSupportFragmentManager().findFragmentByTag("LucyRollerFgt").getView();
        assertEquals(activity.getString(R.string.no_draw), draw.getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
