/*
 * Lists the audio recordings that the media store has indexed under the app's recording directory,
 * newest first, and deletes a recording when its row is tapped. The media-store query runs on the
 * shared executor from MyApp. That worker builds a fresh list, copies it into audioList and posts
 * message 0 to RecordHandler, which then hands audioList to the adapter on the main thread.
 * initViews must run before loadAudio because it creates both audioList and the adapter that the
 * worker and the handler use. Leaving the screen asks the adapter to stop its playback.
 */
package com.lordavia.djmixer.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lordavia.djmixer.adapter.RecordAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.pad.RecordFiles;
import com.lordavia.djmixer.widget.WrapContentLinearLayoutManager;
import com.lordavia.djmixerplayer.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordListActivity extends AppCompatActivity {
	private RecyclerView recyclerView;
	private RecordAdapter adapter;
	private List<Audio> audioList;
	private Toolbar toolbar;
	String[] projection = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_ADDED,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
			MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.IS_RINGTONE,
			MediaStore.Audio.Media.IS_ALARM,
			MediaStore.Audio.Media.IS_NOTIFICATION,
			MediaStore.Audio.Media.IS_MUSIC,
			"\""+MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\"" };
	/**
	 * Newest first, because rows are sorted by the time the media store added them, descending.
	 */
	final String sortOrder = MediaStore.Audio.AudioColumns.DATE_ADDED
			+ " DESC";
	/**
	 * The pattern is wrapped in % on both sides, so any path containing the save directory
	 * matches, subfolders included; for example a directory "/x/rec" matches "/x/rec/a.mp3" and
	 * "/x/rec/old/b.mp3".
	 */
	String selection = "_data like ?";
	/**
	 * Built when the instance is created, from the application context rather than from this
	 * activity.
	 */
	String[] selectionArgs = { "%"+ RecordFiles.getSaveAudiosDir(MyApp.getContext()) +"%" };
	RecordHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_list);
		// Created before loadAudio so the worker always has a handler to post its result to.
		handler = new RecordHandler(this);
		initViews();
		loadAudio();
	}

	private void loadAudio() {
		MyApp.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the executor thread, so the UI thread never waits on the media-store
				// query or on the file checks below.
				Cursor cursor = getApplication().getContentResolver()
						.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
								projection, selection, selectionArgs, sortOrder);
				List<Audio> audios = new ArrayList<>();
				while (cursor.moveToNext()) {
					Audio audio = new Audio();
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					// A row whose file is no longer on disk is skipped, while a row with an empty
					// path is kept.
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						if(!file.exists())
							continue;
					}
					audio.setMediaStore_id(cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media._ID)));
					audio.setPath(path);
					audio.setAddTime(cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
					audio.setDuration(cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION)));
					audio.setOriginalFileSize(cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.SIZE)));
					audio.setTitle(cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE)));
					audio.setArtist(cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
					audio.setAlbum(cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
					// The media store keeps these flags as integers, so any nonzero value becomes
					// true.
					audio.setRingtone(cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)) != 0);
					audio.setNotification(cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)) != 0);
					audio.setMusic(cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) != 0);
					audio.setAlarm(cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media.IS_ALARM)) != 0);
					audios.add(audio);
				}
				cursor.close();
				// The same list instance is refilled in place, so the handler always reads the
				// field that initViews created.
				audioList.clear();
				audioList.addAll(audios);
				// Zero is the only message code that RecordHandler acts on.
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	protected void onPause() {
		// The adapter is null-checked before it is asked to stop any audio it is playing.
		if (adapter != null) {
			adapter.stopPlayback();
		}
		super.onPause();
	}

	private void initViews() {
		adapter = new RecordAdapter(this);
		audioList = new ArrayList<>();
		recyclerView = (RecyclerView) findViewById(R.id.recycle_recordlist);
		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
		layoutManager.setOrientation(WrapContentLinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Deletes the record file and removes it from the list
		adapter.setItemListener(new RecordAdapter.RecordItemListener() {
			@Override
			public void onItemClick(int pos) {
				// pos is the adapter position of the tapped row.
				File deleteFile=new File(adapter.getItem(pos).getPath());
				// The row goes, with its toast, only when the file is really gone.
				if (deleteFile.delete() || !deleteFile.exists()) {
					// The title is read before removeItem, because after removal pos no longer
					// points at this audio.
					Toast.makeText(RecordListActivity.this,
							getString(R.string.delete_succeed, adapter.getItem(pos).getTitle()), Toast.LENGTH_SHORT).show();
					adapter.removeItem(pos);
				}
			}
		});
		toolbar = (Toolbar) findViewById(R.id.toolbar_recordlist);
		toolbar.setTitle(R.string.musiclist);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setNavigationIcon(R.drawable.back);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Static, and holding the activity only weakly, so a queued message does not keep a finished
	 * activity alive; if the activity has been collected, the message is dropped.
	 */
	private static class RecordHandler extends Handler {
		WeakReference<RecordListActivity> activityRef;
		
		public RecordHandler(RecordListActivity activity) {
			activityRef = new WeakReference<RecordListActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			RecordListActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 0:
					activity.adapter.setData(activity.audioList);
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
}
