package com.lordavia.djmixer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lordavia.djmixerplayer.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Asks the name of a mix and whether to save it as MP3 or WAV. The name handed on carries the
 * chosen extension, which is what the saving code goes by.
 */
public class NameInputDialog extends Dialog {
    private NameInputCallback callback;

    public interface NameInputCallback {
        /** fileName ends in ".mp3" or ".wav"; mp3 tells which was chosen. */
        void onConfirm(String fileName, boolean mp3);

        void onCancel();
    }

    public NameInputDialog(Context context, Resources resources) {
        super(context);
        setContentView(R.layout.dialog_name_input);
        setTitle(resources.getString(R.string.save_mix));
        final EditText nameInput = (EditText) findViewById(R.id.et_name);
        final String defaultName = "mix_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        nameInput.setText(defaultName);
        final RadioButton mp3 = (RadioButton) findViewById(R.id.rb_mp3);
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    name = defaultName;
                }
                dismiss();
                if (callback != null) {
                    callback.onConfirm(name + (mp3.isChecked() ? ".mp3" : ".wav"), mp3.isChecked());
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void setCallback(NameInputCallback callback) {
        this.callback = callback;
    }
}
