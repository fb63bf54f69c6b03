/*
 * Lists the audio items returned by AudioConverter in a multi-select RecyclerView. Building the
 * view triggers loadAudios, which gathers the getAudios(1, ...) and getAudios(0, ...) results on
 * the shared executor. It posts the combined list as message 1 to AudioListHandler, which sets it
 * on the adapter on the main thread. The adapter is exposed through getAdapter, and its playback
 * is stopped whenever the fragment pauses.
 */
package com.lordavia.djmixer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.djmixer.adapter.MultiSelectAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.util.AudioConverter;
import com.lordavia.djmixer.widget.WrapContentLinearLayoutManager;
import com.lordavia.djmixerplayer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioListFragment extends Fragment {
    /**
     * filterKey and filterValue are only assigned here, so every load in this class uses a null
     * key and an empty value.
     */
    private String filterKey = null;
    private String filterValue = "";
    public AudioListHandler handler;
    private MultiSelectAdapter adapter;
    /**
     * Created on the first getInstance call and reused on later calls.
     */
    private static AudioListFragment instance;

    public static AudioListFragment getInstance() {
        if (instance == null) {
            instance = new AudioListFragment();
        }
        return instance;
    }

    public AudioListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created before initView so that the load started there has a live handler to post to.
        handler = new AudioListHandler(this);
        rootView = inflater.inflate(R.layout.recycle_list_audio_video, null);
        initView(rootView);
        return rootView;
    }

    View rootView;

    private void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycle_audiolist);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiSelectAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        loadAudios();
    }
    public MultiSelectAdapter getAdapter() {
        return adapter;
    }
    @Override
    public void onPause() {
        adapter.stopPlaying();
        super.onPause();
    }

    private void loadAudios() {
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Audio> audios = new ArrayList<>();
                // A null result from either call adds nothing, so two nulls still give an empty
                // list rather than null.
                List<Audio> localsongs = AudioConverter.getAudios(1, false, filterKey, filterValue);
                if (null != localsongs) {
                    audios.addAll(localsongs);
                }
                List<Audio> videos = AudioConverter.getAudios(0, false, filterKey, filterValue);
                if (null != videos) {
                    audios.addAll(videos);
                }

                Message message = handler.obtainMessage(1);
                message.obj = audios;
                message.sendToTarget();
            }
        });

    }

    /**
     * Holds the fragment weakly so that a finished load does not keep it alive; the result is
     * dropped if the fragment is gone.
     */
    private static class AudioListHandler extends Handler {
        private WeakReference<AudioListFragment> fragmentRef;

        public AudioListHandler(AudioListFragment fragment) {
            this.fragmentRef = new WeakReference<AudioListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The received list is copied into a new one, and a null obj still sets an
                    // empty list.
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
