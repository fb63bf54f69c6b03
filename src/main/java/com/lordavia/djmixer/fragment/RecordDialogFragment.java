/*
 * Dialog offering two recording choices, whose clicks are forwarded to the hosting activity
 * through RecordListener.
 */
package com.lordavia.djmixer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.lordavia.djmixerplayer.R;

public class RecordDialogFragment extends DialogFragment implements View.OnClickListener{

	private View normalAudioButton,micButton;
	/**
	 * Stays null when the activity does not implement RecordListener, and clicks then do nothing.
	 */
	private RecordListener listener;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The hosting activity takes the choice when it implements RecordListener.
		if (getActivity() instanceof RecordListener) {
			listener = (RecordListener) getActivity();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog_ask_record,null);
		bindViews(view);
		builder.setView(view);
		return builder.create();
	}

	private void bindViews(View v) {
		normalAudioButton = v.findViewById(R.id.mbtn_record_normalaudio);
		micButton = v.findViewById(R.id.mbtn_recordmic);
		normalAudioButton.setOnClickListener(this);
		micButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button id maps to one callback: the normal-audio button to onNormalAudioRecord and
		// the mic button to onMicRecord.
		switch (v.getId()) {
			case R.id.mbtn_record_normalaudio:
				if (null != listener) {
					listener.onNormalAudioRecord();
				}
				break;
			case R.id.mbtn_recordmic:
				if (null != listener) {
					listener.onMicRecord();
				}
				break;
		}
	}

	/**
	 * Implemented by the hosting activity to learn which of the two buttons was pressed.
	 */
	public interface RecordListener {
		public void onNormalAudioRecord();
		public void onMicRecord();
	}
}
