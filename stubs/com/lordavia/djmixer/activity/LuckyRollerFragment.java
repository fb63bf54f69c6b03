/*
 * Stand-in for the maker's prize-draw promotion (not rebuilt): says that no draw is available.
 */
package com.lordavia.djmixer.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.djmixerplayer.R;

/**
 * Builds a centred TextView in code showing the no_draw string, with no layout inflated.
 */
public class LuckyRollerFragment extends Fragment {

    public static LuckyRollerFragment newInstance() {
        return new LuckyRollerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.no_draw);
        return text;
    }
}
