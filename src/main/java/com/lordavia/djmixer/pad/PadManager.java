/*
 * A singleton that plays pad samples through one SoundPool and keeps a history of what is
 * sounding. load builds the pool, registers eighteen raw samples keyed by pad view id, and records
 * the paths of two bundled tracks. play and stopSample start and stop a pad by that id; for
 * sustain types, play first stops the other pads of the same type. Each start and stop is written
 * either to playHistory or to the AudioFormats session, which exists between startSession and
 * endSession or clearSession. stopAllAndRecord tells that session to begin recording, and release
 * frees the pool and drops the singleton.
 */
package com.lordavia.djmixer.pad;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.util.media.FileUtils;
import com.lordavia.djmixerplayer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PadManager {
    private SoundPool soundPool;
    /**
     * Keyed by pad view id, and a LinkedHashMap keeps the order in which load registered the pads,
     * which is the order stopType walks.
     */
    private Map<Integer,PadSample> samples;
    /**
     * Holds records of streams started outside a session; cleanExpired prunes the one-shot records
     * once they are more than 8 seconds old.
     */
    private List<PadRecord> playHistory;//播放记录
    private List<String> loadedFiles;
    /**
     * Non-null only between startSession and endSession or clearSession, and while it is set, play
     * and stop events go to it instead of playHistory.
     */
    private AudioFormats session;
    public List<String> getLoadedFiles() {
        return loadedFiles;
    }

    public void load(Context context){
        // Once samples and both track paths are in place, further calls do nothing.
        if (isLoaded()){
            return;
        }
        // A pool left by an earlier load is let go before it is replaced.
        if (soundPool != null) {
            soundPool.release();
        }
        // From Lollipop (API 21), SoundPool.Builder replaces the deprecated constructor, and both
        // paths create a music-stream pool allowing up to 1000 streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(
                    AudioManager.STREAM_MUSIC).build();

            soundPool = (new SoundPool.Builder()).setMaxStreams(1000).setAudioAttributes(attributes)
                    .build();
        } else {
            soundPool = new SoundPool(1000, AudioManager.STREAM_MUSIC, 0);
        }

        // Each pad maps to a PadSample holding its type, the SoundPool sound id returned by load,
        // the raw resource id and the pad id. SoundPool.load is asynchronous, so a sound becomes
        // playable only after the pool finishes decoding it.
        samples.put(R.id.drum0,new PadSample(PadSample.PadType.TYPE_DRUM,soundPool.load(context, R.raw.drum0,1),R.raw.drum0,R.id.drum0));
        samples.put(R.id.drum1,new PadSample(PadSample.PadType.TYPE_DRUM,soundPool.load(context, R.raw.drum1,1),R.raw.drum1,R.id.drum1));
        samples.put(R.id.drum2,new PadSample(PadSample.PadType.TYPE_DRUM,soundPool.load(context, R.raw.drum2,1),R.raw.drum2,R.id.drum2));

        samples.put(R.id.bass3,new PadSample(PadSample.PadType.TYPE_BASS,soundPool.load(context, R.raw.bass3,1),R.raw.bass3,R.id.bass3));
        samples.put(R.id.bass4,new PadSample(PadSample.PadType.TYPE_BASS,soundPool.load(context, R.raw.bass4,1),R.raw.bass4,R.id.bass4));
        samples.put(R.id.bass5,new PadSample(PadSample.PadType.TYPE_BASS,soundPool.load(context, R.raw.bass5,1),R.raw.bass5,R.id.bass5));

        samples.put(R.id.loop3,new PadSample(PadSample.PadType.TYPE_LOOP,soundPool.load(context, R.raw.loop3,1),R.raw.loop3,R.id.loop3));
        samples.put(R.id.loop4,new PadSample(PadSample.PadType.TYPE_LOOP,soundPool.load(context, R.raw.loop4,1),R.raw.loop4,R.id.loop4));
        samples.put(R.id.loop5,new PadSample(PadSample.PadType.TYPE_LOOP,soundPool.load(context, R.raw.loop5,1),R.raw.loop5,R.id.loop5));

        samples.put(R.id.synth3,new PadSample(PadSample.PadType.TYPE_SYNTH,soundPool.load(context, R.raw.synth3,1),R.raw.synth3,R.id.synth3));
        samples.put(R.id.synth4,new PadSample(PadSample.PadType.TYPE_SYNTH,soundPool.load(context, R.raw.synth4,1),R.raw.synth4,R.id.synth4));
        samples.put(R.id.synth5,new PadSample(PadSample.PadType.TYPE_SYNTH,soundPool.load(context, R.raw.synth5,1),R.raw.synth5,R.id.synth5));

        samples.put(R.id.lead0,new PadSample(PadSample.PadType.TYPE_LEAD,soundPool.load(context, R.raw.lead0,1),R.raw.lead0,R.id.lead0));
        samples.put(R.id.lead1,new PadSample(PadSample.PadType.TYPE_LEAD,soundPool.load(context, R.raw.lead1,1),R.raw.lead1,R.id.lead1));
        samples.put(R.id.lead2,new PadSample(PadSample.PadType.TYPE_LEAD,soundPool.load(context, R.raw.lead2,1),R.raw.lead2,R.id.lead2));

        samples.put(R.id.vocal0,new PadSample(PadSample.PadType.TYPE_VOCAL,soundPool.load(context, R.raw.vocal0,1),R.raw.vocal0,R.id.vocal0));
        samples.put(R.id.vocal1,new PadSample(PadSample.PadType.TYPE_VOCAL,soundPool.load(context, R.raw.vocal1,1),R.raw.vocal1,R.id.vocal1));
        samples.put(R.id.vocal2,new PadSample(PadSample.PadType.TYPE_VOCAL,soundPool.load(context, R.raw.vocal2,1),R.raw.vocal2,R.id.vocal2));
        Logger.log("ElectronicMusicPads:init() end");

        // Only the paths are recorded here; copyTracks writes the files themselves.
        loadedFiles = new ArrayList<>();
        String filepath =RecordFiles.getRecordTempDir(context)+ File.separator+"hey_now.mp3";
        String filepath2 = RecordFiles.getRecordTempDir(context)+ File.separator+"four_on_the_dancefloor.mp3";
        loadedFiles.add(filepath);
        loadedFiles.add(filepath2);
    }

    /**
     * Copies the two bundled tracks into the record temp dir. The raw streams are opened on the
     * caller's thread and copied on the executor. A file that already exists is not overwritten,
     * and its path is appended to loadedFiles unless it is listed there already.
     */
    public void copyTracks(final Context context){

        final String filepath =RecordFiles.getRecordTempDir(context)+ File.separator+"hey_now.mp3";
        final String filepath2 = RecordFiles.getRecordTempDir(context)+ File.separator+"four_on_the_dancefloor.mp3";
        final InputStream inputStream1 = context.getResources().openRawResource(R.raw.hey_now);
        final InputStream inputStream2 = context.getResources().openRawResource(R.raw.four_on_the_dancefloor);
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.exists(filepath)){
                    if (!loadedFiles.contains(filepath)) {
                        loadedFiles.add(filepath);
                    }
                }else{
                    try {
                        FileOutputStream out = new FileOutputStream(filepath);
                        int byteread;
                        byte[] datas = new byte[1024];
                        while ((byteread = inputStream1.read(datas)) != -1) {
                            out.write(datas, 0, byteread);
                        }
                        inputStream1.close();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (FileUtils.exists(filepath2)){
                    if (!loadedFiles.contains(filepath2)) {
                        loadedFiles.add(filepath2);
                    }
                }else{
                    try {
                        FileOutputStream out = new FileOutputStream(filepath2);
                        int byteread;
                        byte[] datas = new byte[1024];
                        while ((byteread = inputStream2.read(datas)) != -1) {
                            out.write(datas, 0, byteread);
                        }
                        inputStream2.close();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * True only when loadedFiles holds exactly two paths, the two that load lists. Before load,
     * samples is empty and the check stops there, so loadedFiles is never read while null.
     */
    public boolean isLoaded(){
        return samples!=null&&samples.size()>0&&loadedFiles.size()==2;
    }

    public void play(int id){
        PadSample sample= samples.get(id);
        if (sample!=null){
            // Sustain types stop the pads of their own type before starting, so one pad of that
            // type sounds at a time. Synth and vocal are not sustain types, so their pads can
            // overlap.
            if (isSustainType(sample.getType())){
                stopType(sample.getType());
            }
            // Volume 0 to 100 maps to the 0.0 to 1.0 range SoundPool expects, so 100 gives 1.0 and
            // 50 gives 0.5.
            float volume = sample.getVolume() / 100f;
            // Plays with priority 0 and rate 1.0, where loop mode -1 repeats until stopped and 0
            // plays once. The returned stream id is kept so stopSample can stop this stream.
            sample.setStreamId(soundPool.play(sample.getSoundId(), volume, volume, 0, sample.getLoopMode(), 1.0f));
            // The record is flagged as a loop when loop mode is -1, and it carries the start time
            // that cleanExpired later compares against.
            addRecord(new PadRecord(sample.getResId(),sample.getStreamId(),System.currentTimeMillis(),sample.getLoopMode()==-1,sample.getVolume()));
        }
    }

    public void stopSample(int id){
        PadSample sample=samples.get(id);
        // A stream id of -1 marks a pad that is not playing, so stopping it a second time does
        // nothing.
        if (sample!=null&&sample.getStreamId()!=-1){
            soundPool.stop(sample.getStreamId());
            removeRecord(sample.getStreamId());
            sample.setStreamId(-1);
        }
    }

    public void release(){
        if (soundPool!=null){
            soundPool.release();
        }
        // With the singleton cleared, the next getInstance builds a new manager with empty
        // samples, and load must fill it again.
        instance=null;
    }

    public void startSession(){
        cleanExpired();
        // Expired one-shot records are pruned first, so the new session is given the loops and
        // recent one-shots still in playHistory.
        session=new AudioFormats(System.currentTimeMillis(),playHistory);
    }

    public void stopAllAndRecord(AudioFormats.RecordCallback callback){
        // Every pad is stopped and marked idle, the history is cleared, and then the session is
        // told to record from this moment.
        for (PadSample sp:samples.values()){
            soundPool.stop(sp.getStreamId());
            sp.setStreamId(-1);
        }
        playHistory.clear();
        long timer=System.currentTimeMillis();
        session.startRecord(timer,callback);
    }

    /**
     * Stops the session before dropping it, whereas clearSession drops it without calling stop.
     */
    public void endSession(){
        if (session!=null){
            session.stop();
        }
        session=null;
    }

    public void clearSession(){
        session=null;
    }

    private static PadManager instance;

    /**
     * Synchronized so that two threads calling at the same moment get the same instance.
     */
    public static synchronized PadManager getInstance(){
        if (instance==null){
            instance=new PadManager();
        }
        return instance;
    }

    private PadManager(){
        samples=new LinkedHashMap<>();
        playHistory =new ArrayList<>();
    }

    /**
     * Without a session, removes the first history record whose getStreamId() equals the given value.
     * With a session, the record gets an end time instead.
     */
    private void removeRecord(int streamId){
        if (session==null){
            // Matches are collected and removed after the loop, because removing inside a for-each
            // loop would throw ConcurrentModificationException.
            List<PadRecord> tobeRemovedList=new ArrayList<>();
            for (PadRecord pr: playHistory){
                if (pr.getStreamId()==streamId){
                    tobeRemovedList.add(pr);
                    break;
                }
            }
            playHistory.removeAll(tobeRemovedList);
        }else{
            session.stopRecord(streamId,System.currentTimeMillis());
        }
    }

    private void addRecord(PadRecord padRecord){
        if (session==null){
            playHistory.add(padRecord);
            // Only one-shot plays trigger pruning, and a loop record stays until its stream is
            // stopped.
            if (!padRecord.isLoop()){
                cleanExpired();
            }
        }else{
            session.addRecord(padRecord);
        }
    }

    private void cleanExpired(){
        List<PadRecord> tobeRemovedList=new ArrayList<>();
        for (PadRecord pr: playHistory){
            // One-shot records are kept for 8000 ms after they start, so a record started at
            // t=1000 is removed by a call at t=9001 or later.
            if (!pr.isLoop()&& System.currentTimeMillis()- pr.getStartTime()>8000){
                tobeRemovedList.add(pr);
            }
        }
        playHistory.removeAll(tobeRemovedList);
    }

    private void stopType(PadSample.PadType type){
        // count counts every pad of this type seen, whether stopped or not, and the loop ends
        // after the sixth one.
        int count=0;
        for (PadSample sp:samples.values()){
            if (sp.getType()==type){
                if (sp.getStreamId()!=-1){
                    soundPool.stop(sp.getStreamId());
                    removeRecord(sp.getStreamId());
                    sp.setStreamId(-1);
                }
                count++;
            }
            if (count>5){
                break;
            }
        }
    }

    /**
     * TYPE_SYNTH and TYPE_VOCAL are the only types left out, and they are also the ones PadSample
     * makes non-looping.
     */
    private boolean isSustainType(PadSample.PadType type){
        return type== PadSample.PadType.TYPE_BASS||type== PadSample.PadType.TYPE_DRUM
                ||type== PadSample.PadType.TYPE_LOOP||type== PadSample.PadType.TYPE_LEAD
                ||type== PadSample.PadType.TYPE_MELODIC||type== PadSample.PadType.TYPE_PERCISSION;
    }

}
