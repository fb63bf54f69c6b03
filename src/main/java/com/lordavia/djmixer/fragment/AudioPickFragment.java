/*
 * Presents device audio for single selection and returns the chosen item's path to the host
 * activity as its result. onCreate creates PickHandler and then either requests storage read
 * permission or starts loadAudios directly. loadAudios queries AudioConverter on the shared
 * executor and sends the list as message 1, which PickHandler puts into the adapter on the main
 * thread. The loaded and destroyed flags, together with removing pending messages in
 * onDestroyView, decide when a load starts and when a late result is discarded.
 */
package com.lordavia.djmixer.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.adapter.AudioAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.util.AudioConverter;
import com.lordavia.djmixer.widget.WrapContentLinearLayoutManager;
import com.lordavia.djmixerplayer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioPickFragment extends Fragment {

    private String filterKey = null;
    private AudioAdapter adapter;
    private PickHandler handler;
    /**
     * Set to true in onCreate whether or not a load actually started there. The first branch of
     * onHiddenChanged therefore fires only if it is called while this is still false.
     */
    private boolean loaded = false;
    private String filterValue = "";
    /**
     * Set in onDestroy and checked by PickHandler so that results arriving afterwards are ignored.
     */
    private boolean destroyed = false;

    public static AudioPickFragment newInstance() {
        AudioPickFragment fragment = new AudioPickFragment();
        Bundle args = new Bundle();
        // The bundle is empty; it only gives the fragment a non-null arguments object.
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaded = true;
        handler = new PickHandler(this);
        // On API 23 and above without READ_EXTERNAL_STORAGE, permission is requested through the
        // activity with request code 11 and no load starts here. Otherwise the list loads
        // immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
        } else {
            loadAudios();
            Logger.log("GetAllAudioTask getSystemAudio execute onCreate");
        }


    }
    @Override
    public void onPause() {
        super.onPause();
        adapter.stopPlayback();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_audil_list, container, false);
        initView(view);
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AudioAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setItemListener(new AudioAdapter.AudioItemListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                // A value of 0 under intent_audioorvideo marks a single audio result, carried as a
                // Uri parsed from the audio's path; AudioGroupFragment uses 1 for groups.
                intent.putExtra("intent_audioorvideo", 0);
                Audio audio = adapter.getItem(position);
                // A null item shows a toast and leaves the activity open.
                if (audio == null) {
                    Toast.makeText(getActivity(), "请选择一个音乐", Toast.LENGTH_SHORT).show();
                } else {
                    intent.setData(Uri.parse(audio.getPath()));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }


        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!loaded && !hidden) {
            loaded = true;
            Logger.log("GetAllAudioTask getSystemAudio execute onHiddenChanged 1");
            loadAudios();
        }
        // Hiding the fragment while a filter is set clears the filter and reloads, so the list is
        // unfiltered when it next appears.
        if (hidden && !TextUtils.isEmpty(filterValue)) {
            filterValue = "";
            Logger.log("GetAllAudioTask getSystemAudio execute onHiddenChanged 2");
            loadAudios();
        }
    }

    public void loadAudios() {
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Results from getAudios(1, ...) come first, then getAudios(0, ...). A null from
                // either is skipped, so the message carries a non-null list, possibly empty.
                List<Audio> audios = new ArrayList<>();
                List<Audio> localsongs = AudioConverter.getAudios(1, false, filterKey, filterValue);
                if (null != localsongs) {
                    audios.addAll(localsongs);
                }
                List<Audio> videos = AudioConverter.getAudios(0, false, filterKey, filterValue);
                if (null != videos) {
                    audios.addAll(videos);
                }

                // obtainMessage binds the message to this handler, so sendToTarget delivers it on
                // the main thread, where the handler was created in onCreate.
                Message message = handler.obtainMessage(1);
                message.obj = audios;
                message.sendToTarget();
            }
        });

    }

    @Override
    public void onDestroyView() {

        // Drops a queued result so it is not applied after the view is gone. A load still running
        // can post again later, and the destroyed and isDetached checks cover that once the
        // fragment is destroyed.
        handler.removeMessages(1);
        super.onDestroyView();
    }

    private static class PickHandler extends Handler {
        private WeakReference<AudioPickFragment> fragmentRef;

        public PickHandler(AudioPickFragment fragment) {
            this.fragmentRef = new WeakReference<AudioPickFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPickFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached() || fragment.destroyed) {
                return;
            }
            switch (msg.what) {
                case 1:
                    List<Audio> audios = new ArrayList<>();
                    List<Audio> received = null;
                    if (null != msg.obj) {
                        received = (List<Audio>) msg.obj;
                    }
                    if (null != received) {
                        audios.addAll(received);
                    }
                    fragment.adapter.setData(audios);
                    break;
            }
        }
    }

}
