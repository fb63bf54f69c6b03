/*
 * Lists device videos from MediaStore, newest first, so the user can pick one. Tapping a row
 * returns its path to the host activity as a result, and the play action opens the video in an
 * external viewer. onCreate makes the handler, and onCreateView inflates the layout and calls
 * initView, which sets the layout manager and calls loadVideos. loadVideos builds the adapter,
 * queries MediaStore on the shared executor and posts message 0, which VideoHandler turns into
 * adapter.setData on the main thread. onDestroyView drops any message 0 still queued.
 */
package com.lordavia.djmixer.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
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

import com.lordavia.djmixer.adapter.VideoListAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.entiy.VideoInfo;
import com.lordavia.djmixer.widget.WrapContentLinearLayoutManager;
import com.lordavia.djmixer.GenericFileProvider;
import com.lordavia.djmixerplayer.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment {

    /**
     * One shared instance, created on the first call to getInstance.
     */
    private static VideoListFragment instance;

    public static VideoListFragment getInstance() {
        if (instance == null) {
            instance = new VideoListFragment();
        }
        return instance;
    }


    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * Written by the background task and read by the handler once message 0 arrives.
     */
    List<VideoInfo> videos;

    private VideoHandler handler;

    /**
     * Bound to the main thread's Looper because onCreate builds it there. The weak reference and
     * the null check let a late message be dropped once the fragment has been collected.
     */
    private static class VideoHandler extends Handler {
        WeakReference<VideoListFragment> fragment;

        public VideoHandler(VideoListFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment == null) {
                return;
            }
            final VideoListFragment videoListFragment = fragment.get();
            if (videoListFragment == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    videoListFragment.adapter.setData(videoListFragment.videos);
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made in onCreate, before any view exists, so the handler is in place before loadVideos
        // can post to it.
        handler = new VideoHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated against the container with attachToRoot false, so layout parameters come from
        // the parent without the view being added twice.
        View rootView = inflater.inflate(R.layout.frag_video_list, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        loadVideos();
    }

    @Override
    public void onDestroyView() {
        // Removes a result still waiting in the queue, so the adapter of a view that is gone is
        // not updated by it.
        handler.removeMessages(0);
        super.onDestroyView();
    }

    private void loadVideos() {
        videos = new ArrayList<>();
        // The adapter is rebuilt on each load and attached before the query starts, so the list
        // shows empty until the data arrives.
        adapter = new VideoListAdapter(getActivity());
        adapter.setListener(new VideoListAdapter.OnVideoActionListener() {
            @Override
            public void onItemClick(int position) {
                VideoInfo videoInfo = (VideoInfo) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("intent_audioorvideo", 2);
                // The host receives the raw file path as the intent data, not a content URI, along
                // with the intent_audioorvideo extra.
                intent.setData(Uri.parse(videoInfo.getFilepath()));
                getActivity().setResult(Activity.RESULT_OK, intent);
                // The result set above reaches the activity that launched this one when this
                // activity finishes.
                getActivity().finish();
            }

            @Override
            public void onPlayClick(int position) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(((VideoInfo) adapter.getItem(position)).getFilepath());
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getActivity(),
                            GenericFileProvider.AUTHORITY, file);
                } else {
                    uri = Uri.fromFile(file);

                }
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Taken on the main thread, since the fragment may be detached when the task runs.
        final ContentResolver resolver = getActivity().getContentResolver();

        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String[] videoColumns = new String[]{
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE};
                // No selection is given, so every external video row is returned, newest first by
                // DATE_ADDED.
                Cursor cursor = resolver.query(videoUri, videoColumns,
                        null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                videos.clear();
                while (cursor.moveToNext()) {
                    // _ID is parsed from its string form, while the path, duration and title are
                    // passed as strings.
                    VideoInfo videoInfo = new VideoInfo(Integer.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID))),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
                    videos.add(videoInfo);
                }
                cursor.close();
                // Posts message 0 so the adapter is updated on the main thread rather than on this
                // worker thread.
                handler.sendEmptyMessage(0);
            }
        });
    }


}
