/*
 * Lets the user pick audio and videos from two tabs and add them to an existing group. onCreate
 * parses the group from the "intent_group" JSON extra and builds the toolbar, which also builds
 * the tabs. It then re-reads the group by id on the executor so the stored item list is current.
 * The add menu item merges the selections of both fragments into the group and skips items whose
 * path is already present. It then saves the group, broadcasts ACTION_GROUP_CHANGED with the group
 * name, shows a toast and finishes. AudioListActivity reloads when it gets that broadcast.
 */
package com.lordavia.djmixer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.adapter.FragmentTabAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.dao.AudioGroupDao;
import com.lordavia.djmixer.dao.DatabaseHelper;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.entiy.AudioGroup;
import com.lordavia.djmixer.entiy.VideoInfo;
import com.lordavia.djmixer.fragment.AudioListFragment;
import com.lordavia.djmixer.fragment.AudioListFragment2;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixerplayer.R;

public class GroupSelectAudioActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private AudioGroup audioGroup;
    private AudioListFragment audioSelectFragment;
    private AudioListFragment2 videoSelectFragment;
    FragmentTabAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private int currentTab;
    private String keyword = null;
    private String filterText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_select_audio);

        String groupJson = getIntent().getStringExtra("intent_group");
        audioGroup = JSON.parseObject(groupJson, AudioGroup.class);
        Logger.log("GroupSelectAudioActivityzzzz  " + audioGroup.toString());
        // initToolbar reads the group name for the title, and it is also where initTabs is called.
        initToolbar();//一定要放后面
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AudioGroupDao audioGroupDao = new AudioGroupDao(DatabaseHelper.getInstance(GroupSelectAudioActivity.this));
                // Replaces the JSON copy with the database copy. Until this finishes, the add
                // handler works on the parsed copy.
                audioGroup = audioGroupDao.queryById(audioGroup.getId());
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_groupaudioselect, menu);
        MenuItem item = menu.findItem(R.id.action_add);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                //获取被选中的音频，然后添加到分组中
                for(Audio audio: audioSelectFragment.getAdapter().getSelectedAudios()){
                    // notInGroup is true when the item is not yet in the group. Audio matches by path
                    // and video by file path, so items already present are skipped.
                    boolean notInGroup = true;
                    // For example, if the group holds /a.mp3, a selected /a.mp3 is skipped and a
                    // selected /b.mp3 is added.
                    for(Object object : audioGroup.getAudiolists()) {
                        if(object instanceof Audio){
                            if(((Audio) object).getPath().equals(audio.getPath())){
                                notInGroup = false;
                                break;
                            }
                        }
                    }
                    if(notInGroup){
                        // New items go to the end of the stored list. AudioListActivity reverses
                        // that list, so they show at the top there.
                        audioGroup.getAudiolists().add(audio);
                    }
                }

                // Videos are compared by file path, and only against VideoInfo entries.
                for(VideoInfo video : videoSelectFragment.getAdapter().getSelectedVideos()){
                    boolean notInGroup = true;
                    for(Object object : audioGroup.getAudiolists()){
                        if(object instanceof VideoInfo){
                            if(((VideoInfo) object).getFilepath().equals(video.getFilepath())){
                                notInGroup =false;
                                break;
                            }
                        }
                    }
                    if(notInGroup){
                        audioGroup.getAudiolists().add(video);
                    }
                }
                // One save after both loops writes all added items together.
                new AudioGroupDao(DatabaseHelper.getInstance(GroupSelectAudioActivity.this)).update(audioGroup);
                //通知刷新数据
                Intent intent= new Intent();
                intent.setAction(BroadcastHelper.ACTION_GROUP_CHANGED);
                intent.putExtra("intent_groupname",audioGroup.getGroup_name());
                BroadcastHelper.sendBroadcast(intent);

                Toast.makeText(GroupSelectAudioActivity.this,R.string.save_succeed,Toast.LENGTH_SHORT).show();
                finish();
                // Returning false leaves the click to normal menu handling; the activity is
                // already finishing.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }



    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_groupselect);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getString(R.string.addmusiclist) + "  " + audioGroup.getGroup_name());
        setSupportActionBar(toolbar);
        // 导航按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tabs are built here, so they exist once the toolbar is set up in onCreate.
        initTabs();
    }

    private void initTabs() {

        tabLayout = (TabLayout) findViewById(R.id.tabLayout_select);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.audio_list));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.video));
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager_select);
        audioSelectFragment = AudioListFragment.getInstance();
        videoSelectFragment = AudioListFragment2.getInstance();
        // Two pages, added in the same order as the two tabs.
        pagerAdapter.addFragment(audioSelectFragment,getString(R.string.audio_list));
        pagerAdapter.addFragment(videoSelectFragment,getString(R.string.video));

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) tab.select();

                //让fragment的menu不被调用
                for (int i = 0;i<pagerAdapter.getCount();i++){
                    Fragment fragment = pagerAdapter.getItem(i);
                    // Only the selected page gets onHiddenChanged(false); the other page gets
                    // true.
                    if (fragment!=null) if(i==position) fragment.onHiddenChanged(false);
                    else fragment.onHiddenChanged(true);

                }

                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tap on the current tab is ignored. This also stops the select() call in
                // onPageSelected from moving the pager again.
                if (tab==tabLayout.getTabAt(currentTab)){
                    return;
                }
                for (int i=0;i<tabLayout.getTabCount();i++){
                    if (tabLayout.getTabAt(i)==tab){
                        viewPager.setCurrentItem(i,true);
                        currentTab = i;
                        return;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
}
