/*
 * Dialog showing the progress of AudioCombineUtil's work. While running is true, a task on the
 * shared executor computes a percentage every 100 ms and sends it to ProgressHandler.
 * ProgressHandler updates the NumberProgressBar on the main thread, and dismissing the dialog
 * clears running, which ends the loop.
 */
package com.lordavia.djmixer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.audio.AudioCombineUtil;
import com.lordavia.djmixer.view.NumberProgressBar;
import com.lordavia.djmixerplayer.R;

public class ProgressDialogFragment extends DialogFragment {
    private NumberProgressBar progressBar;
    /**
     * Inner, non-static handler created in onCreateDialog on the main thread, so it handles
     * messages there and can reach progressBar directly.
     */
    class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setProgress(msg.arg1);
            super.handleMessage(msg);
        }
    }
    ProgressHandler progressHandler;
    boolean running;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressHandler = new ProgressHandler();
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_ad_pressbar, null);
        progressBar = (NumberProgressBar) view.findViewById(R.id.number_progress_bar);
        running = true;
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    // 按 44100 采样率由已处理块数估算进度
                    int value = (int) ((AudioCombineUtil.getInstance().getProcessedBlocks() * 1024.0f * 100.0f * 1000.0f
                            / 44100.0f / AudioCombineUtil.getInstance()
                            .getCumulativeTime() / 2.0f / 2.0f));

                    Message msg = new Message();
                    msg.arg1 = value;
                    progressHandler.sendMessage(msg);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.setView(view);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The loop checks running only between sleeps, so the executor task ends within about 100
        // ms after dismissal.
        running = false;
        super.onDismiss(dialog);
    }
}
