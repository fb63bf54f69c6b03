/*
 * Hosts three tabs, device audio, videos and groups, in a ViewPager, and returns one chosen media
 * file to its caller. The tab strip and the pager drive each other. Each page change marks every
 * fragment hidden or shown and rebuilds the options menu to fit the page. A result from the system
 * picker (request 1) or from request 1001 is turned into a file path. The activity then finishes
 * with RESULT_OK, puts the path in the data Uri and sets "intent_audioorvideo" to 0 for audio or 2
 * for video. It also handles storage permission request 11 and an optional ad menu item.
 */
package com.lordavia.djmixer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lordavia.djmixer.adapter.FragmentTabAdapter;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.fragment.AudioGroupFragment;
import com.lordavia.djmixer.fragment.AudioPickFragment;
import com.lordavia.djmixer.fragment.VideoListFragment;
import com.lordavia.djmixer.manager.AdManager;
import com.lordavia.djmixer.manager.Analytics;
import com.lordavia.util.media.FileUtils;
import com.lordavia.djmixer.widget.CreateGroupDialog;
import com.lordavia.djmixer.widget.PermissionDialog;
import com.lordavia.djmixerplayer.R;

public class AudiosAct extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private AudioPickFragment audioFragment;
    private VideoListFragment videoFragment;
    private AudioGroupFragment groupFragment;
    FragmentTabAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Index of the tab last moved to, starting at 0. A swipe to page 2 calls tab.select(), which
     * reaches onTabSelected; that tab differs from tab 0, so currentTab becomes 2.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audios);

        initToolbar();
        initTabs();
        initData();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolBar_audioact);
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toolbar menu clicks go to menuItemListener, which switches on the item id.
        toolbar.setOnMenuItemClickListener(menuItemListener);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_audioact, menu);
        // The ad item starts hidden and is shown only when MyApp.isAdEnabled() is true.
        menu.findItem(R.id.action_ad).setVisible(false);
        if(MyApp.isAdEnabled()) {
            menu.findItem(R.id.action_ad).setVisible(true);
        }
        // Which items show depends on the page: page 0 (audio) shows open-file, page 2 (groups)
        // shows create-folder, and page 1 (video) shows neither. onPageSelected calls
        // invalidateOptionsMenu, which reruns this method.
        switch (viewPager.getCurrentItem()) {
            case 0:
                menu.findItem(R.id.action_openfile).setVisible(true);
                menu.findItem(R.id.action_createfloder).setVisible(false);

                break;
            case 1:
                menu.findItem(R.id.action_openfile).setVisible(false);
                menu.findItem(R.id.action_createfloder).setVisible(false);
                break;
            case 2:
                menu.findItem(R.id.action_openfile).setVisible(false);
                menu.findItem(R.id.action_createfloder).setVisible(true);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            Intent intent = new Intent();
            switch (menuItem.getItemId()) {
                // The system content picker returns its choice to onActivityResult with request
                // code 1.
                case R.id.action_openfile:
                    intent.setType("audio/*"); //选择音频
                    intent.setAction(Intent.ACTION_GET_CONTENT); //使用Intent.ACTION_GET_CONTENT这个action
                    startActivityForResult(intent, 1);
                    break;
                case R.id.action_createfloder:
                    // Uses the framework fragment manager, not the support one that the pager
                    // uses.
                    CreateGroupDialog createGroupDialog = new CreateGroupDialog();
                    createGroupDialog.show(getFragmentManager(), "addgroup");
                    break;
                case R.id.action_ad://请求广告
                    AdManager.getInstance().showAd(AudiosAct.this);
                    break;
            }
            // Returning false leaves the click to normal menu handling as well.
            return false;
        }
    };

    private void initData() {

    }

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.audio_list));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.video));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.audiogroup));
        viewPager = (ViewPager) findViewById(R.id.audio_viewpager);
        audioFragment = AudioPickFragment.newInstance();
        groupFragment = AudioGroupFragment.getInstance();
        videoFragment = VideoListFragment.getInstance();
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        // There are only three pages, so a limit of 3 keeps every page's fragment attached while
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        // The order of addFragment calls must match the order of tabs added above, because both
        // are looked up by the same index.
        pagerAdapter.addFragment(audioFragment, getString(R.string.audio_list));
        pagerAdapter.addFragment(videoFragment, getString(R.string.video));
        pagerAdapter.addFragment(groupFragment, getString(R.string.audiogroup));


        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    tab.select();
                }
                //让fragment的menu不被调用
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = pagerAdapter.getItem(i);
                    // Only the page at position gets onHiddenChanged(false); every other page gets
                    // true.
                    if (fragment != null) if (i == position)
                        fragment.onHiddenChanged(false);
                    else fragment.onHiddenChanged(true);

                }
                //改变menu
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tap on the tab that is already current does nothing. This also stops the call
                // made from onPageSelected from moving the pager again.
                if (tab == tabLayout.getTabAt(currentTab)) { //重复点击
                    return;
                }
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (tabLayout.getTabAt(i) == tab) {
                        viewPager.setCurrentItem(i, true);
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 11 expects READ_EXTERNAL_STORAGE as the first permission. On grant the audio tab
        // reloads its list. Otherwise an explanation dialog is built: cancel closes this screen,
        // and confirm does nothing. An interrupted request comes back with empty arrays.
        if (requestCode == 11) {
            // Only the first permission and its result are checked. On grant, the audio tab loads
            // its list.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                audioFragment.loadAudios();
            }else{
                PermissionDialog permissionDialog = new PermissionDialog(this);
                permissionDialog.setMessage(Html.fromHtml(getString(R.string.desc_read_external_storage)));
                permissionDialog.setCallback(new PermissionDialog.PermissionCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
                permissionDialog.show();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The page is reported with a fixed name on every start.
        Analytics.getInstance().trackPage("音频选择");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled pick falls through to super.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri uri = data.getData(); //得到的是uri
                // FileUtils turns the content Uri into a file path, which goes back to the caller
                // parsed as a Uri.
                String path = FileUtils.getPath(this, uri, FileUtils.MediaKind.Audio);
                Intent intent = new Intent();
                intent.putExtra("intent_audioorvideo", 0); //这里只用来区别打开的是音频还是视频
                intent.setData(Uri.parse(path));
                setResult(RESULT_OK, intent);
                finish();
                // Request 1 returns without calling super. Request 1001 still reaches
                // super.onActivityResult after finish().
                return;
            } else if (requestCode == 1001) {
                Uri uri = data.getData();
                String path = FileUtils.getPath(this, uri, FileUtils.MediaKind.Video);
                Intent intent = new Intent();
                intent.putExtra("intent_audioorvideo", 2); //这里只用来区别打开的是音频还是视频
                intent.setData(Uri.parse(path));
                setResult(RESULT_OK, intent);
                finish();
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }
}
