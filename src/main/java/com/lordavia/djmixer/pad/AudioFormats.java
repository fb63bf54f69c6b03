/*
 * Records a pad session as a list of PadRecord plays and renders it offline to PCM. The
 * constructor seeds the list with plays still sounding at the start, and addRecord and stopRecord
 * keep it current while the user plays. startRecord snapshots the list, renders it on the shared
 * executor and posts the result to the main thread. Rendering mixes every play into an int buffer,
 * clips the result to 16 bits and writes a temp file named after the start time. Each pad's sound
 * is decoded from its raw MP3 resource and kept as a PCM file, so the decoding happens once.
 */
package com.lordavia.djmixer.pad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.audio.convert.ShortByteConverter;
import com.lordavia.djmixer.audio.convert.exception.DecodeException;
import com.lordavia.djmixer.audio.decode.pcm.PcmDecoder;
import com.lordavia.djmixer.util.CacheDirs;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PadManager's recording session: the pad plays from the session start on, rendered to one 44.1
 * kHz 16-bit stereo PCM file in the device's byte order.
 */
public class AudioFormats {
    private static final int RATE = 44100;
    private static final int CHANNELS = 2;
    private final long startTime;
    /**
     * Plays in the order they were added; startRecord copies this list, so later additions do not
     * reach a render that is already running.
     */
    private final List<PadRecord> records = new ArrayList<>();

    /** Told on the main thread of the rendered file's path, or of the failure. */
    public interface RecordCallback {
        void onSaved(String filepath);

        void onFailed();
    }

    /** A session from startTime on, holding the plays still sounding then. */
    public AudioFormats(long startTime, List<PadRecord> sounding) {
        this.startTime = startTime;
        records.addAll(sounding);
    }

    public void addRecord(PadRecord record) {
        records.add(record);
    }

    /** Ends the play on streamId that is still sounding. */
    public void stopRecord(int streamId, long time) {
        for (PadRecord record : records) {
            // Only a play still open can match, so when two plays share a stream id, an already
            // ended one is skipped and the first open one is closed.
            if (record.getStreamId() == streamId && record.getEndTime() == 0) {
                record.setEndTime(time);
                return;
            }
        }
    }

    /**
     * Renders the session up to endTime off the main thread: each play at its offset from the
     * session start and at its volume, a loop repeated until it was stopped or the session ends,
     * the sums clipped.
     */
    public void startRecord(final long endTime, final RecordCallback callback) {
        // The list is copied so that stop() or new plays during the render do not change what is
        // being mixed; the PadRecord objects themselves are still shared.
        final List<PadRecord> plays = new ArrayList<>(records);
        // Created from the main looper, so the callback runs on the main thread whichever thread
        // called startRecord.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final String path = render(plays, endTime);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path != null) {
                            callback.onSaved(path);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        });
    }

    public void stop() {
        records.clear();
    }

    private String render(List<PadRecord> plays, long endTime) {
        Context context = MyApp.getContext();
        // Session length in frames: 2500 ms gives 2500 * 44100 / 1000 = 110250 frames, so mix
        // holds 220500 ints. An end time before the start gives an empty file.
        int frames = (int) (Math.max(0, endTime - startTime) * RATE / 1000);
        int[] mix = new int[frames * CHANNELS];
        // Caches decoded samples per resource for this render, so a pad played many times is
        // loaded only once.
        Map<Integer, short[]> sounds = new HashMap<>();
        try {
            for (PadRecord play : plays) {
                if (!sounds.containsKey(play.getResId())) {
                    sounds.put(play.getResId(), load(context, play.getResId()));
                }
                short[] sound = sounds.get(play.getResId());
                int soundFrames = sound.length / CHANNELS;
                // Skipping an empty sound keeps the modulo below from dividing by zero.
                if (soundFrames == 0) {
                    continue;
                }
                // Offsets are in frames from the session start. A play begun before the session
                // starts gets a negative from value, so mixing begins at frame 0 with the sound
                // position counted from that earlier start.
                long from = (play.getStartTime() - startTime) * RATE / 1000;
                // An open play (end time 0) runs to the session end; a stopped play ends at its
                // end time, capped at the buffer length.
                long to = play.getEndTime() > 0 ? Math.min(frames, (play.getEndTime() - startTime) * RATE / 1000) : frames;
                if (!play.isLoop()) {
                    // A one-shot ends after a single pass of its sound, even if it was stopped
                    // later.
                    to = Math.min(to, from + soundFrames);
                }
                // Volume 0 to 100 becomes a gain: a volume of 80 gives 0.8, so a sample of 10000
                // adds 8000.
                float gain = play.getVolume() / 100f;
                for (long frame = Math.max(from, 0); frame < to; frame++) {
                    // The modulo repeats a loop: with a 44100-frame sound, the frame 50000 frames
                    // after from plays sound position 5900. For a one-shot, the limit on to keeps
                    // the position inside the sound.
                    int position = (int) ((frame - from) % soundFrames);
                    for (int c = 0; c < CHANNELS; c++) {
                        mix[(int) frame * CHANNELS + c] += (int) (sound[position * CHANNELS + c] * gain);
                    }
                }
            }
            short[] samples = new short[mix.length];
            for (int i = 0; i < mix.length; i++) {
                // Sums are kept as int in mix so that overlapping plays do not wrap around; here
                // they are clipped, so 40000 becomes 32767.
                samples[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[i]));
            }
            // Named after the session start, so a second render of the same session overwrites the
            // earlier file.
            String path = CacheDirs.getTempDir(context) + "pads_" + startTime + ".pcm";
            try (OutputStream out = new FileOutputStream(path)) {
                // Uses the device's byte order, as load and PcmDecoder do.
                out.write(ShortByteConverter.shortsToBytes(samples, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN));
            }
            return path;
        } catch (IOException | DecodeException e) {
            Logger.error("pad session not rendered", e);
            // A null result makes startRecord call onFailed.
            return null;
        }
    }

    /** A pad's raw sound as samples, decoded once to its file in the decoded cache. */
    private static short[] load(Context context, int resId) throws IOException, DecodeException {
        // When the decoded file already exists it is read as it is, so a resource is decoded only
        // while its file is missing.
        File pcm = new File(RecordFiles.getPcmPath(resId, context));
        if (!pcm.exists()) {
            // The decoder reads from a file path, so the raw resource is first copied to a temp
            // file.
            File raw = new File(CacheDirs.getTempDir(context) + "raw_" + resId);
            try (InputStream in = context.getResources().openRawResource(resId);
                 OutputStream out = new FileOutputStream(raw)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            PcmDecoder decoder = new PcmDecoder();
            decoder.setSampleRate(RATE);
            decoder.setChannels(CHANNELS);
            decoder.setBytesPerSample(2);
            boolean decoded = decoder.decode(raw.getPath(), pcm.getPath(), 0, -1);
            raw.delete();
            if (!decoded) {
                // An output with no audio is removed, so the next call tries again instead of
                // reading an empty sound.
                pcm.delete();
                throw new IOException("no audio in raw resource " + resId);
            }
        }
        // The file is read whole into memory; its length in bytes divided by 2 is the sample
        // count, so 176400 bytes give 88200 samples, one second of stereo at 44.1 kHz.
        byte[] bytes = new byte[(int) pcm.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(pcm))) {
            in.readFully(bytes);
        }
        short[] samples = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer().get(samples);
        return samples;
    }
}
