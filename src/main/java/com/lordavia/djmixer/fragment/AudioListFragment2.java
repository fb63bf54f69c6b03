/*
 * Shows the device's videos from MediaStore in a list and opens a tapped one in an external
 * viewer. onCreateView creates the handler and inflates the view, and initView sets up the
 * RecyclerView and adapter before calling loadVideos. loadVideos queries MediaStore on the shared
 * executor, fills videoList newest first and posts message 0. AudioHandler receives that message
 * on the main thread and hands videoList to the adapter. One instance is kept in a static field
 * and reused by getInstance.
 */
package com.lordavia.djmixer.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.djmixer.adapter.VideoSelectAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.entiy.VideoInfo;
import com.lordavia.djmixer.widget.WrapContentLinearLayoutManager;
import com.lordavia.djmixer.GenericFileProvider;
import com.lordavia.djmixerplayer.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioListFragment2 extends Fragment {

    /**
     * Created lazily by getInstance and never cleared here, so every caller receives the same
     * fragment object.
     */
    private static AudioListFragment2 instance;

    public VideoSelectAdapter getAdapter() {
        return adapter;
    }

    public static AudioListFragment2 getInstance() {
        if (instance == null) {
            instance = new AudioListFragment2();
        }
        return instance;
    }

    private RecyclerView recyclerView;
    private VideoSelectAdapter adapter;
    /**
     * A new list is made on each load; the background task fills it and the handler reads it after
     * message 0.
     */
    List<VideoInfo> videoList;
    View rootView;
    public AudioHandler handler;

    /**
     * Uses the Looper of the thread that built it, which is the main thread in onCreateView, so
     * adapter updates run there. The weak reference keeps a queued message from holding on to the
     * fragment.
     */
    private static class AudioHandler extends Handler {
        WeakReference<AudioListFragment2> fragment;

        public AudioHandler(AudioListFragment2 fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment == null) {
                return;
            }
            final AudioListFragment2 videoListFragment = fragment.get();
            // Message 0 is the only code handled, and it means the query has finished and
            // videoList is complete.
            switch (msg.what) {
                case 0:
                    videoListFragment.adapter.setData(videoListFragment.videoList);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created before initView because the task started by loadVideos posts to this handler
        // when it finishes.
        handler = new AudioHandler(this);
        // Inflated with no parent, so the layout_ attributes of the root view in the XML have no
        // parent to apply against.
        rootView = inflater.inflate(R.layout.recycle_list_audio_video, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_audiolist);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new VideoSelectAdapter(getActivity());
        adapter.setListener(new VideoSelectAdapter.OnVideoClickListener() {
            @Override
            public void onItemClick(int position) {
                // The viewer receives a content URI with a read grant instead of the file path, so
                // it can open the file through the provider.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The stored file path goes out through the app's FileProvider, as in VideoListFragment.
                File file = new File(((VideoInfo) adapter.getItem(position)).getFilepath());
                intent.setDataAndType(FileProvider.getUriForFile(getActivity(),
                        GenericFileProvider.AUTHORITY, file), "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        loadVideos();
    }

    private void loadVideos() {
        videoList = new ArrayList<>();
        final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Taken on the main thread, since the fragment may be detached when the task runs.
        final ContentResolver resolver = getActivity().getContentResolver();

        // The query runs off the main thread, and its results reach the UI only through the
        // handler.
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String[] videoColumns = new String[]{
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE};
                // No selection is given, so every external video row is returned, and DATE_ADDED
                // descending puts the newest first.
                Cursor cursor = resolver.query(videoUri, videoColumns
                        , null, null,
                        MediaStore.Video.Media.DATE_ADDED + " DESC");
                // Cleared before filling so that running this task again on the same list does not
                // duplicate entries.
                videoList.clear();
                while (cursor.moveToNext()) {
                    // _ID arrives as a string and is parsed to an int, then DATA (the file path),
                    // DURATION and TITLE are passed as strings in that order.
                    VideoInfo videoInfo = new VideoInfo(Integer.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID))),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
                    videoList.add(videoInfo);
                }
                // The cursor is closed on the worker thread once every row has been copied into
                // VideoInfo objects.
                cursor.close();
                handler.sendEmptyMessage(0);

            }
        });
    }

}
