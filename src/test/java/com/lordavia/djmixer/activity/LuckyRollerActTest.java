package com.lordavia.djmixer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lordavia.djmixerplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuckyRollerActTest {

    @Test
    public void showsTheDrawAndGoesBack() {
        LuckyRollerAct activity = Robolectric.setupActivity(LuckyRollerAct.class);
        TextView draw = (TextView) activity.getSupportFragmentManager().findFragmentByTag("LucyRollerFgt").getView();
        assertEquals(activity.getString(R.string.no_draw), draw.getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
