/*
 * Drives PlayActivity through its two decks, pads and group lists under Robolectric. Each test
 * starts from a fresh screen made by Device.setUp and Device.launch. Media is picked through the
 * AudiosAct round trip in pick. Time moves in two ways: through the paused main looper (idleFor,
 * idle) for timers and animations, and through Thread.sleep where real time is needed. Decks are
 * read with Device.deck, and their MediaPlayers are inspected through Robolectric shadows.
 */
package com.lordavia.djmixer.activity;

import static com.lordavia.djmixer.Device.addMedia;
import static com.lordavia.djmixer.Device.deck;
import static com.lordavia.djmixer.Device.external;
import static com.lordavia.djmixer.Device.row;
import static com.lordavia.djmixer.Device.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.lordavia.djmixer.Device;
import com.lordavia.djmixer.adapter.MediaListAdapter;
import com.lordavia.djmixer.dao.AudioGroupDao;
import com.lordavia.djmixer.dao.DatabaseHelper;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.entiy.AudioGroup;
import com.lordavia.djmixer.pad.PadManager;
import com.lordavia.djmixer.util.BroadcastHelper;
import com.lordavia.djmixerplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /**
     * This is the deck screen launched in launch(). Every test works on this one instance.
     */
    private PlayActivity play;

    @Before
    public void launch() throws Exception {
        Device.setUp();
        play = Device.launch();
    }

    /**
     * The main looper runs paused under Robolectric, so posted callbacks, animations and
     * completion timers only run when the clock is moved forward here.
     */
    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the picker from a deck's add button and hands its answer back to the deck screen. */
    private void pick(int addButton, Intent answer) {
        tap(play, addButton);
        // The add button must start AudiosAct for a result. The test fakes the picker's reply by
        // handing the answer back to the deck screen with RESULT_OK.
        ShadowActivity.IntentForResult request = shadowOf(play).getNextStartedActivityForResult();
        assertEquals(AudiosAct.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(play).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // onActivityResult's posted work only runs once the looper is idled, so asserts made right
        // after pick see the loaded deck.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSplashOpensTheDeckScreenWithPadsAndBothDecksLoaded() {
        // The pad sounds are loaded and both decks already hold a player before any file is
        // picked.
        assertTrue(PadManager.getInstance().isLoaded());
        assertTrue(deck(play, PlayActivity.Side.Left) != null && deck(play, PlayActivity.Side.Right) != null);
        assertEquals(View.VISIBLE, play.findViewById(R.id.leftPad).getVisibility());
    }

    @Test
    public void pickedAudioAndVideoLoadOnTheDeckThatAsked() throws Exception {
        File song = external("Music/song.mp3");
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 100);
        // An intent_audioorvideo value of 0 marks a single audio file given as the intent data. It
        // must land on the left deck because addMusic1 asked for it.
        pick(R.id.addMusic1, new Intent().putExtra("intent_audioorvideo", 0).setData(Uri.parse(song.getPath())));
        assertEquals(DataSource.toDataSource(play, Uri.parse(song.getPath())), shadowOf(deck(play, PlayActivity.Side.Left)).getDataSource());

        File clip = external("Movies/clip.mp4");
        // A value of 2 marks a video. It goes to the right VideoView because addMusic2 asked, and
        // the movie panel becomes visible.
        pick(R.id.addMusic2, new Intent().putExtra("intent_audioorvideo", 2).setData(Uri.parse(clip.getPath())));
        VideoView video = play.findViewById(R.id.surfaceview_right);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(clip.getPath(), shadowOf(video).getVideoURIString());
        View panel = play.findViewById(R.id.Movie_ScrollView2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Each tap of the show-movie button slides the panel. The first tap moves it out by its
        // own width, the second brings it back to 0. The 600 ms idle lets the slide animation
        // finish before translationX is read.
        tap(play, R.id.mbtn_showmovie_right);
        idleFor(600);
        assertEquals(panel.getWidth(), panel.getTranslationX(), 0.5f);
        tap(play, R.id.mbtn_showmovie_right);
        idleFor(600);
        assertEquals(0, panel.getTranslationX(), 0.5f);
    }

    @Test
    public void playPauseAndCrossfader() {
        // Play/pause toggles the right deck's player, its icon between pause and play, and an
        // animation on play2 that is set while playing and cleared on pause.
        tap(play, R.id.right_play_or_pause);
        assertTrue(deck(play, PlayActivity.Side.Right).isPlaying());
        assertEquals(R.drawable.pause, shadowOf(((ImageView) play.findViewById(R.id.right_play_or_pause)).getDrawable()).getCreatedFromResId());
        assertNotNull(play.findViewById(R.id.play2).getAnimation());
        tap(play, R.id.right_play_or_pause);
        assertFalse(deck(play, PlayActivity.Side.Right).isPlaying());
        assertEquals(R.drawable.play, shadowOf(((ImageView) play.findViewById(R.id.right_play_or_pause)).getDrawable()).getCreatedFromResId());
        assertNull(play.findViewById(R.id.play2).getAnimation());

        ((SeekBar) play.findViewById(R.id.sbPlayerVolume)).setProgress(30);
        // The crossfader at 30 of 100 gives the right deck 30/100 = 0.3 volume and the left deck 1
        // − 0.3 = 0.7.
        assertEquals(0.3f, shadowOf(deck(play, PlayActivity.Side.Right)).getLeftVolume(), 0.001f);
        assertEquals(0.7f, shadowOf(deck(play, PlayActivity.Side.Left)).getLeftVolume(), 0.001f);
    }

    /**
     * Builds a group entry whose duration is 61000 ms. The 61500 ms idles below are just past one
     * entry's length, so each idle ends one track.
     */
    private static Audio audio(File file) {
        Audio audio = new Audio();
        audio.setPath(file.getPath());
        audio.setTitle(file.getName());
        audio.setDuration(61000);
        return audio;
    }

    @Test
    public void aGroupListsItsEntriesAndRepeatsByListOrSingle() throws Exception {
        List<Object> entries = new ArrayList<>();
        for (String name : new String[]{"one.mp3", "two.mp3", "three.mp3"}) {
            File file = external("Music/" + name);
            addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, 100);
            entries.add(audio(file));
        }
        // The group is passed as JSON with intent_audioorvideo 1. Its three entries fill the left
        // deck's list, and playback starts on position 0.
        AudioGroup group = new AudioGroup(1, "now", "Party", "3", entries);
        pick(R.id.addMusic1, new Intent().putExtra("intent_audioorvideo", 1).putExtra("intent_group", JSON.toJSONString(group)));

        RecyclerView list = play.findViewById(R.id.recycle_list_left);
        assertEquals(View.VISIBLE, play.findViewById(R.id.eqScrollView1).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 2);
        MediaListAdapter adapter = (MediaListAdapter) list.getAdapter();
        // Fetching row 2 must not change the playing entry, which stays 0.
        assertEquals(0, adapter.getPlayingPosition());

        // After one tap of the mode button the list repeats as a whole. Each track's end moves on
        // one row, 0→1→2, and then wraps back to 0.
        tap(play, R.id.mbtn_musiclist_leftmode);
        tap(play, R.id.left_play_or_pause);
        for (int expected : new int[]{1, 2, 0}) {
            idleFor(61500);
            assertEquals(expected, adapter.getPlayingPosition());
        }

        // A second tap switches to repeating one entry. After a full track the position stays 0,
        // and the same MediaPlayer keeps playing instead of a new one being made.
        tap(play, R.id.mbtn_musiclist_leftmode);
        MediaPlayer player = deck(play, PlayActivity.Side.Left);
        idleFor(61500);
        assertEquals(0, adapter.getPlayingPosition());
        assertSame(player, deck(play, PlayActivity.Side.Left));
        assertTrue(player.isPlaying());
    }

    @Test
    public void padsPlayStopAndKeepOneLoopAGroup() throws Exception {
        // The pool is read from PadManager's private field so the shadow can report which raw
        // resources were played.
        SoundPool pool = ReflectionHelpers.getField(PadManager.getInstance(), "soundPool");
        View loop3 = play.findViewById(R.id.leftPad).findViewById(R.id.loop3);
        View bass3 = play.findViewById(R.id.leftPad).findViewById(R.id.bass3);
        // A bass pad plays its sound and toggles its selected state, so the second click deselects
        // it.
        bass3.performClick();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.bass3));
        assertTrue(bass3.isSelected());
        bass3.performClick();
        assertFalse(bass3.isSelected());

        // Loop pads form a group with at most one selected. Starting loop4 deselects loop3.
        loop3.performClick();
        View loop4 = play.findViewById(R.id.leftPad).findViewById(R.id.loop4);
        loop4.performClick();
        assertFalse(loop3.isSelected());
        assertTrue(loop4.isSelected());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.loop4));

        // Synth and vocal pads play once and never stay selected. Thread.sleep spaces the taps in
        // wall-clock time, which the paused looper does not advance.
        tap(play, R.id.synth3);
        Thread.sleep(250);
        tap(play, R.id.vocal0);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.synth3));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.vocal0));
        assertFalse(play.findViewById(R.id.synth3).isSelected() || play.findViewById(R.id.vocal0).isSelected());
    }

    @Test
    public void videoHelpOpensItsYoutubeVideo() {
        tap(play, R.id.mbtn_videohelper);
        // The help button opens the video as a vnd.youtube URI holding the video id.
        assertEquals("vnd.youtube:Roc15oSW7qs", shadowOf(play).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNewFileLetsTheOldPlayerGoAndAnUnreadableOneLeavesTheDeckEmpty() throws Exception {
        // This is the player the deck holds before any pick. Loading a new file must release it,
        // which the shadow shows as the END state.
        MediaPlayer bundled = deck(play, PlayActivity.Side.Left);
        File song = external("Music/song.mp3");
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 100);
        pick(R.id.addMusic1, new Intent().putExtra("intent_audioorvideo", 0).setData(Uri.parse(song.getPath())));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bundled).getState());

        File broken = external("Music/broken.mp3");
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, broken, 200);
        // Makes setDataSource throw IOException for the broken file. The deck is then left with no
        // player, and tapping play on the empty deck must not throw.
        ShadowMediaPlayer.addException(DataSource.toDataSource(play, Uri.parse(broken.getPath())), new IOException("unreadable"));
        pick(R.id.addMusic1, new Intent().putExtra("intent_audioorvideo", 0).setData(Uri.parse(broken.getPath())));
        assertNull(deck(play, PlayActivity.Side.Left));
        tap(play, R.id.left_play_or_pause);
    }

    @Test
    public void aGroupEditReloadsOnlyTheDeckStillOnItAndNoneOnceTheScreenIsGone() throws Exception {
        List<Object> entries = new ArrayList<>();
        for (String name : new String[]{"one.mp3", "two.mp3"}) {
            File file = external("Music/" + name);
            addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, 100);
            entries.add(audio(file));
        }
        // The group is stored through the DAO, so the JSON passed to both decks carries the stored
        // row's values.
        AudioGroupDao dao = new AudioGroupDao(DatabaseHelper.getInstance(play));
        dao.insert(new AudioGroup(0, "now", "Party", "2", entries));
        Intent group = new Intent().putExtra("intent_audioorvideo", 1).putExtra("intent_group", JSON.toJSONString(dao.queryAll().get(0)));
        pick(R.id.addMusic1, group);
        pick(R.id.addMusic2, group);
        File song = external("Music/song.mp3");
        addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 100);
        // The left deck now holds a single song instead of the group, so only the right deck still
        // shows "Party".
        pick(R.id.addMusic1, new Intent().putExtra("intent_audioorvideo", 0).setData(Uri.parse(song.getPath())));

        MediaPlayer left = deck(play, PlayActivity.Side.Left);
        MediaPlayer right = deck(play, PlayActivity.Side.Right);
        // A group-changed broadcast names the edited group. Only a deck still on that group
        // reloads: left keeps its player and right gets a new one.
        Intent edited = new Intent(BroadcastHelper.ACTION_GROUP_CHANGED).putExtra("intent_groupname", "Party");
        BroadcastHelper.sendBroadcast(edited);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(left, deck(play, PlayActivity.Side.Left));
        assertNotSame(right, deck(play, PlayActivity.Side.Right));

        right = deck(play, PlayActivity.Side.Right);
        // Once the screen is destroyed, the same broadcast must leave the right deck's player
        // untouched.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(play);
        BroadcastHelper.sendBroadcast(edited);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(right, deck(play, PlayActivity.Side.Right));
    }
}
