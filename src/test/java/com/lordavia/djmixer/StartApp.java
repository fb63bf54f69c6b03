package com.lordavia.djmixer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.djmixer.activity.PlayActivity;
import com.lordavia.djmixer.pad.PadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would (mvn -q test -Dtest=StartApp): Robolectric hosts it, Device
 * plays the device's part, and the screen the splash leads to is printed with its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        PlayActivity deck = Device.launch();
        StringBuilder screen = new StringBuilder("Screen: " + deck.getClass().getSimpleName() + "\nButtons:");
        listButtons(deck.getWindow().getDecorView(), screen);
        screen.append("\nDecks loaded: ").append(PadManager.getInstance().getLoadedFiles());
        System.out.println(screen);
    }

    private static void listButtons(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable() && view.getId() != View.NO_ID) {
            out.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
            if (view instanceof TextView) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                listButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
