package com.lordavia.djmixer.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lordavia.djmixerplayer.R;

/**
 * Shown after a save: says where the mix was saved and offers to delete it. Delete hands the path
 * to onActionComplete; keep calls onActionFailed.
 */
public class DeleteConfirmDialog extends Dialog {

    public interface DialogListener {
        void onActionComplete(String filePath);

        void onActionFailed();
    }

    /** type 1 is a saved mix, the only kind there is. */
    public DeleteConfirmDialog(Context context, int type, final String filePath, final DialogListener listener) {
        super(context);
        setContentView(R.layout.dialog_delete_confirm);
        setTitle(R.string.save_succeed);
        ((TextView) findViewById(R.id.tv_message)).setText(context.getString(R.string.saved_to, filePath));
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onActionComplete(filePath);
            }
        });
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onActionFailed();
            }
        });
    }
}
