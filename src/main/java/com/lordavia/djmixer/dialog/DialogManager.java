/*
 * Keeps one shared DialogManager whose show method puts a fresh share dialog fragment on the given
 * FragmentManager under the caller's tag. The fragment builds an AlertDialog from the
 * share_content string filled with the app's share link. Its positive button passes the same text
 * to a system chooser as a plain-text ACTION_SEND, and cancel just closes the dialog.
 */
package com.lordavia.djmixer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.lordavia.common.util.ShareUtils;
import com.lordavia.djmixerplayer.R;

/**
 * Shows the app's dialogs; for now the share dialog.
 */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    public void show(FragmentManager fragmentManager, String tag) {
        // Each call creates a new fragment; the tag is what a caller can use to look it up later
        // through the FragmentManager.
        new ShareDialogFragment().show(fragmentManager, tag);
    }

    /** Offers the share text, sent through ACTION_SEND by its button. */
    public static class ShareDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Built inside onCreateDialog so that it is rebuilt from resources whenever the
            // fragment is recreated, and declared final so that the click listener can capture it.
            final String text = getString(R.string.share_content, ShareUtils.getShareLink(getActivity()));
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.share_app)
                    .setMessage(text)
                    .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                            startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
}
