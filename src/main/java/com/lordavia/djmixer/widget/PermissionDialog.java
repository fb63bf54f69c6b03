/*
 * Shows a settable message with two buttons. Confirm opens the system's application details screen
 * for this package and then calls the callback, without dismissing. Cancel dismisses and then
 * calls the callback. The callback is optional and set after construction; messageView is looked
 * up once in the constructor for setMessage to reuse.
 */
package com.lordavia.djmixer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lordavia.djmixerplayer.R;

/**
 * Explains why permissions are needed. Confirm opens the app's settings page, where they can be
 * granted, and keeps the dialog up until the screen sees them granted; cancel closes it.
 */
public class PermissionDialog extends Dialog {
    private final TextView messageView;
    private PermissionCallback callback;

    public interface PermissionCallback {
        void onConfirm();

        void onCancel();
    }

    public PermissionDialog(final Context context) {
        super(context);
        setContentView(R.layout.dialog_permission);
        setTitle(R.string.permission_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "package" scheme with the app's own package name points the settings screen
                // at this app. The dialog stays shown, so it is still there when the user comes
                // back.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because dismiss runs first, the callback sees the dialog already closed.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }
}
