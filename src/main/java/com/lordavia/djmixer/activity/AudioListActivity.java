/*
 * Shows the items of one stored group, audio tracks and videos, and lets the user delete them or
 * open a picker to add more. onCreate parses the group from the JSON extra "intent_audioorvideo"
 * and, if that worked, builds the views. reloadAudioList runs on the shared executor: it re-reads
 * the group by id, reverses its order and drops entries whose files are gone. It then posts
 * message 1 so ActivityHandler gives the list to the adapter on the main thread. Deletes also run
 * on the executor, post message 2, save the group and broadcast ACTION_GROUP_CHANGED, which
 * RefreshReceiver answers with a fresh reload.
 */
package com.lordavia.djmixer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.adapter.GroupAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.dao.AudioGroupDao;
import com.lordavia.djmixer.dao.DatabaseHelper;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.entiy.AudioGroup;
import com.lordavia.djmixer.entiy.VideoInfo;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixer.widget.WrapContentLinearLayoutManager;
import com.lordavia.djmixerplayer.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioListActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private GroupAdapter groupAdapter;
    private Toolbar toolbar;
    /**
     * Raw list that mixes Audio and VideoInfo objects in reversed group order. Background tasks
     * fill it, and the adapter gets it only through message 1.
     */
    private List audioList;
    private AudioGroup audioGroup;
    /**
     * Created in a field initializer, so the no-argument Handler constructor binds it to the main
     * looper of the thread that builds the activity. It holds only a weak reference to the
     * activity.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        initObject();
        // finish() in initObject does not end onCreate, so this return is what keeps initViews
        // from dereferencing a null group.
        if (audioGroup == null) {
            return;
        }
        initViews();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_groupdetail, menu);
        MenuItem item = menu.findItem(R.id.action_addmusic);
        // Passes the group as JSON under "intent_group". The list here is refreshed by the
        // ACTION_GROUP_CHANGED broadcast that the picker sends after saving.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent intent = new Intent(AudioListActivity.this, GroupSelectAudioActivity.class);
                intent.putExtra("intent_group", JSON.toJSONString(audioGroup));
                startActivityForResult(intent, 2001);
                // Returning false leaves the click to the normal menu handling as well.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    private void initObject() {
        String groupJson = getIntent().getStringExtra("intent_audioorvideo");
        audioGroup = JSON.parseObject(groupJson, AudioGroup.class);

        if (audioGroup == null) {
            Logger.d("AudioListActivity initObject AudioGroup error  nullpoint");
            finish();
        }


    }


    @Override
    protected void onPause() {

        groupAdapter.stopPlayback();

        super.onPause();
    }


    /**
     * Called only from executor threads. It replaces audioGroup with the database copy, so edits
     * saved by other screens show up here.
     */
    private void reloadAudioList() {
        audioList.clear();
        AudioGroupDao audioGroupDao = new AudioGroupDao(DatabaseHelper.getInstance(this));
        audioGroup = audioGroupDao.queryById(audioGroup.getId());
        audioList.addAll(audioGroup.getAudiolists());
        // Stored order is reversed for display. For example, stored [A, B, C] is shown as C, B, A.
        Collections.reverse(audioList);

        //判断文件是否存在
        List removelist = new ArrayList();
        // Any entry that is not an Audio is cast to VideoInfo, so the group list must hold only
        // these two types.
        for (Object object : audioList) {
            if (object instanceof Audio) {
                File file = new File(((Audio) object).getPath());
                if (!file.exists()) {
                    removelist.add(object);
                }
            } else {
                File file = new File(((VideoInfo) object).getFilepath());
                if (!file.exists()) {
                    removelist.add(object);
                }
            }
        }

        // The group is rewritten only when something is missing. If B's file is gone, the group is
        // saved as [A, C] and the list is rebuilt as C, A. This save sends no broadcast.
        if (removelist.size() > 0) {
            audioGroup.getAudiolists().removeAll(removelist);
            new AudioGroupDao(DatabaseHelper.getInstance(this)).update(audioGroup);
            audioList.clear();
            audioList.addAll(audioGroup.getAudiolists());
            Collections.reverse(audioList);
        }

    }

    private void initViews() {

        // The list must exist before the executor task starts, because reloadAudioList clears and
        // fills it.
        audioList = new ArrayList();

        groupAdapter = new GroupAdapter(this);
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                reloadAudioList();
                handler.sendEmptyMessage(1);
            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.recycle_audiolist);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(groupAdapter);

        toolbar = (Toolbar) findViewById(R.id.toolbar_audiolist);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitle(audioGroup.getGroup_name());
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);
        // 导航按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A tap on an item deletes it straight away, using the adapter position of the tap.
        groupAdapter.setItemListener(new GroupAdapter.GroupItemListener() {
            @Override
            public void onItemClick(final int position) {
                deleteItem(groupAdapter.getItem(position), position);
            }
        });
        // Registered only after the views and adapter exist, because the receiver's reload ends in
        // a call on groupAdapter.
        registerRefreshReceiver();
    }

    //删除列表项
    private void deleteItem(final Object object, final int position) {
        // The object is removed by equality from both the group and the visible list. The UI
        // message goes out before the database write, so the row disappears without waiting for
        // the write.
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                audioGroup.getAudiolists().remove(object);
                audioList.remove(object);
                Message message = handler.obtainMessage(2);
                if (object instanceof Audio)
                    message.obj = ((Audio) object).getTitle();
                else
                    message.obj = ((VideoInfo) object).getFilename();
                message.arg1 = position;
                handler.sendMessage(message);


                // The broadcast that follows also reaches this activity's RefreshReceiver, which
                // reloads the list from the saved group.
                new AudioGroupDao(DatabaseHelper.getInstance(AudioListActivity.this)).update(audioGroup);

                Intent intent = new Intent();
                intent.setAction(BroadcastHelper.ACTION_GROUP_CHANGED);
                intent.putExtra("intent_groupname", audioGroup.getGroup_name());
                BroadcastHelper.sendBroadcast(intent);


            }
        });

    }

    /**
     * Runs on the main thread. Message 1 hands audioList to the adapter. Message 2 removes the row
     * at arg1 and, if obj carries a name, shows the delete toast.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<AudioListActivity> activityRef;

        public ActivityHandler(AudioListActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                final AudioListActivity activity = activityRef.get();
                switch (msg.what) {
                    case 1: {
                        activity.groupAdapter.setData(activity.audioList);
                    }
                    break;
                    case 2: {
                        activity.groupAdapter.removeItem(msg.arg1);
                        if (msg.obj != null)
                            Toast.makeText(activity, activity.getString(R.string.delete_succeed, (String) msg.obj), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        }
    }

    private RefreshReceiver refreshReceiver;

    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshReceiver();
        BroadcastHelper.registerReceiver(refreshReceiver, new IntentFilter(BroadcastHelper.ACTION_GROUP_CHANGED));
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Reloads off the main thread, then posts message 1 so the adapter update happens on the main
     * thread.
     */
    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyApp.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    reloadAudioList();
                    handler.sendEmptyMessage(1);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
