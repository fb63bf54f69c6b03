/*
 * Shows saved audio groups in a RecyclerView and lets the user return one as the activity result,
 * open it for editing, or delete it. The list is loaded from AudioGroupDao on the main thread when
 * the view is built. After that, refresh and group-changed broadcasts reload it on the shared
 * executor, and deletions also run there. Background work hands its results to GroupHandler as
 * message 1 (rebind groupList) or message 2 (remove one row), which applies them on the main
 * thread. The receiver is registered in onCreateView and unregistered in onDestroyView, where
 * pending messages are also dropped.
 */
package com.lordavia.djmixer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.activity.AudioListActivity;
import com.lordavia.djmixer.adapter.AudioGroupAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.dao.AudioGroupDao;
import com.lordavia.djmixer.dao.DatabaseHelper;
import com.lordavia.djmixer.entiy.AudioGroup;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixer.widget.WrapContentLinearLayoutManager;
import com.lordavia.djmixerplayer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioGroupFragment extends Fragment {
    private RecyclerView recyclerView;
    private AudioGroupAdapter adapter;
    AudioGroupDao audioGroupDao;
    private List<AudioGroup> groupList;
    public GroupHandler handler;

    /**
     * Single instance handed out by getInstance. It is created on the first call and reused
     * afterwards, including when the view is recreated.
     */
    private static AudioGroupFragment instance;

    public static AudioGroupFragment getInstance() {
        if (instance == null) {
            instance = new AudioGroupFragment();
        }
        return instance;
    }

    public AudioGroupFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated with each view so its weak reference points at this fragment before the
        // receiver or delete tasks can post to it.
        handler = new GroupHandler(this);
        rootView = inflater.inflate(R.layout.frag_audio_group, null);
        initView(rootView);
        registerReceiver();
        return rootView;
    }

    GroupReceiver receiver;

    private void registerReceiver() {
        receiver = new GroupReceiver();
        IntentFilter intentFilter = new IntentFilter(BroadcastHelper.ACTION_REFRESH_GROUP);
        intentFilter.addAction(BroadcastHelper.ACTION_GROUP_CHANGED);
        BroadcastHelper.registerReceiver(receiver, intentFilter);


    }

    @Override
    public void onDestroyView() {
        // Messages 1 and 2 both change the adapter; removing them stops queued updates from
        // reaching a view that is being torn down.
        handler.removeMessages(1);
        handler.removeMessages(2);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void initView(View view) {

        // DatabaseHelper.getInstance keeps one helper for the app, so this DAO and the one built
        // in onGroupRemove share the same database.
        audioGroupDao = new AudioGroupDao(DatabaseHelper.getInstance(getActivity()));
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_group);
        groupList = new ArrayList<>();

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AudioGroupAdapter(getActivity());
        groupList.clear();
        // This first load runs synchronously on the main thread, unlike the reloads driven by
        // broadcasts.
        groupList.addAll(audioGroupDao.queryAll());
        Logger.log("FragmentAudioGroup  list.size() == " + groupList.size());
        adapter.setData(groupList);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new AudioGroupAdapter.OnGroupClickListener() {
            @Override
            public void onGroupClick(int position) {
                Intent i = new Intent();
                AudioGroup audioGroup = adapter.getItem(position);
                // A value of 1 under intent_audioorvideo marks a group result; AudioPickFragment
                // returns 0 under the same key, with the audio path as the intent data.
                i.putExtra("intent_audioorvideo", 1);
                if (audioGroup == null) {
                    Toast.makeText(getActivity(), R.string.needgroup, Toast.LENGTH_SHORT).show();
                } else {
                    // A group with no audios is refused with a toast, and the activity stays open.
                    if (audioGroup.getAudiolists().size() == 0) {
                        Toast.makeText(getActivity(), R.string.needone, Toast.LENGTH_SHORT).show();

                    } else {
                        i.putExtra("intent_group", JSON.toJSONString(audioGroup));
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onGroupEdit(int position) {
                Intent intent = new Intent(getActivity(), AudioListActivity.class);
                // The edit screen receives the whole group serialized to JSON under the
                // intent_audioorvideo key.
                intent.putExtra("intent_audioorvideo", JSON.toJSONString(adapter.getItem(position)));
                startActivity(intent);
            }

            @Override
            public void onGroupRemove(final int position) {
                // The group is resolved at the tap, so a later refresh or removal can't shift it.
                final AudioGroup group = adapter.getItem(position);
                MyApp.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The delete runs off the main thread.
                        AudioGroupDao dao = new AudioGroupDao(DatabaseHelper.getInstance(getActivity()));
                        dao.deleteById(group.getId() + "");
                        Message message = new Message();
                        message.what = 2;
                        // The database delete uses the group resolved at the tap, but the row is
                        // removed by the tapped position; message 2 makes GroupHandler call
                        // removeItem on the main thread.
                        message.arg1 = position;
                        handler.sendMessage(message);
                    }
                });

            }
        });

    }

    /**
     * Static and holding the fragment weakly, so a queued message does not keep a destroyed
     * fragment alive; once the fragment is collected, messages are ignored.
     */
    private static class GroupHandler extends Handler {

        private WeakReference<AudioGroupFragment> fragmentRef;

        public GroupHandler(AudioGroupFragment fragment) {
            this.fragmentRef = new WeakReference<AudioGroupFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null) {
                AudioGroupFragment fragment = fragmentRef.get();
                if (fragment == null) {
                    return;
                }

                switch (msg.what) {
                    case 1:
                        Logger.log("FragmentAudioGroup handler" + fragment.groupList.size());
                        // Rebinds the list that the receiver refilled in the background.
                        fragment.adapter.setData(fragment.groupList);
                        break;
                    case 2:
                        fragment.adapter.removeItem(msg.arg1);
                        break;
                }
            }
        }
    }

    class GroupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("intent " + intent.getAction());

            MyApp.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Clears and refills the shared groupList on the executor thread, then asks
                    // the handler to push it to the adapter. The first queryAll call only feeds
                    // the log line.
                    groupList.clear();
                    Logger.log("FragmentAudioGroup dao.queryall.size " + audioGroupDao.queryAll().size());
                    groupList.addAll(audioGroupDao.queryAll());
                    Logger.log("FragmentAudioGroup  brocast" + groupList.size());
                    handler.sendEmptyMessage(1);
                }
            });

        }
    }
}
