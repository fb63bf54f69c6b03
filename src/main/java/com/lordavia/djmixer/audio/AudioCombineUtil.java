/*
 * Builds one mixed stereo 16-bit 44100 Hz PCM file from clips and encodes it as WAV or MP3.
 * addRecordElement decodes each clip range to a cached temp file on the app executor and appends a
 * PcmData tagged with a position code. mixTracks reads every clip file in 1024-byte blocks,
 * applies a gain for each position that follows the scrub points, sums the clips and writes the
 * mix. convert passes a PCM file to encodeWav or encodeMp3, which can fade both ends. The
 * singleton keeps the output list, scrub points, block counter and timing between reset and
 * stopTimer.
 */
package com.lordavia.djmixer.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.czt.mp3recorder.util.LameUtil;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.audio.decode.pcm.PcmDecoder;
import com.lordavia.djmixer.audio.wav.WavHeaderUtil;
import com.lordavia.djmixer.audio.convert.ShortByteConverter;
import com.lordavia.djmixer.audio.convert.exception.DecodeException;
import com.lordavia.djmixer.util.CacheDirs;
import com.lordavia.djmixer.pad.PcmData;
import com.lordavia.djmixer.pad.RecordElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AudioCombineUtil {
    /**
     * Created lazily on the first getInstance call and shared by every caller afterwards.
     */
    private static AudioCombineUtil instance;

    /**
     * Count of 1024-byte blocks handled by mixTracks, exposed for progress; reset sets it back to
     * 0.
     */
    private int processedBlocks = 0;
    /**
     * After reset this holds the wall-clock start in ms; after stopTimer it holds the elapsed ms.
     */
    private long cumulativeTime = 0;
    /**
     * Gain that sumSamples carries across samples and blocks. It drops below 1 when a sum clips
     * and eases back toward 1 afterwards.
     */
    private double scaleUp = 1.0;

    /**
     * Filled by addRecordElement tasks and by addOutputItem; cleared by reset.
     */
    private List<PcmData> outputItems = new ArrayList<>();

    public List<PcmData> getOutputItems() {
        return outputItems;
    }

    public int getProcessedBlocks() {
        return processedBlocks;
    }

    public long getCumulativeTime() {
        return cumulativeTime;
    }

    /**
     * Appended through addScrubPoint and cleared by reset together with outputItems.
     */
    private List<Float> drawScrubPoints = new ArrayList<>();

    public void addScrubPoint(float x) {
        if (drawScrubPoints != null) {
            drawScrubPoints.add(x);
        }
    }

    public List<Float> getDrawScrubPoints() {
        return drawScrubPoints;
    }

    public static AudioCombineUtil getInstance() {
        if (instance == null) {
            instance = new AudioCombineUtil();
        }
        return instance;
    }

    /**
     * Copy part of audio or record data into new PCM file.
     *
     * @param path        path to copy file
     * @param startMs start position in milliseconds
     * @param endMs   end position in milliseconds
     * @return path of the clip file, or null on failure
     */
    public static String createTempClip(String path, int startMs, int endMs, float insertTime) {

        // The decoder is fixed to 2 channels, 2 bytes per sample and 44100 Hz, the layout that
        // mixTracks and both encoders assume.
        PcmDecoder decoder = new PcmDecoder();//todo 这些信息可能会不一样
        decoder.setChannels(2);
        decoder.setBytesPerSample(2);
        decoder.setSampleRate(44100);
        String cropClipPath = null;
        try {
            // The cache name holds the source name, start and end and insert time. An
            // existing file with that name is returned without decoding again.
            cropClipPath = CacheDirs.getTempDir(MyApp.getContext()) + new File(path).getName() + "_" + startMs + "_" + endMs + "_" + insertTime + ".temp";

            if (!new File(cropClipPath).exists()) {
                Logger.info("AudioCombineUtil  finish decode  == " + path + " inserttime " + insertTime / 1000f + " s");
                // Decodes only the startMs to endMs range into the cache file; a false result
                // turns the returned path into null.
                if (!decoder.decode(path, cropClipPath, startMs, endMs)) cropClipPath = null;//todo 这里是否应该返回path?
            }
        } catch (DecodeException e) {
            Logger.error("AudioCombineUtil error =" + e.getMessage());
            e.printStackTrace();
            cropClipPath = null;
        }
        return cropClipPath;
    }

    /**
     * Set by addRecordElement. Its size is the item count that addOutputItem waits for.
     */
    private List<RecordElement> clips;

    /**
     * Blocks the calling thread until the background decodes have added at least as many items as
     * clips holds, then puts this path first with position 0. Returns true in every case.
     */
    public boolean addOutputItem(String path) {
        // Polls every 500 ms; an interrupt is logged and polling goes on.
        while(clips != null && getInstance().getOutputItems().size() < clips.size()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Position 0 gets a fixed 0.7 gain in applyVolume; index 0 places this item ahead of the
        // clip items.
        getInstance().getOutputItems().add(0, new PcmData(path, 0, 0));
        return true;
    }

    /**
     * Stores clips for addOutputItem, then decodes on the executor so the caller returns at once.
     * Each task appends when its decode finishes, so the list follows finish order, not call
     * order.
     */
    public void addRecordElement(List<RecordElement> clips, final RecordElement recordElement, final boolean isLeft, final FailureListener listener){
        this.clips = clips;
        Logger.info("MediaPlayerRecordElement  == " + recordElement.toString());

        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String path = createTempClip(recordElement.getMediaPath(), recordElement.getStartTime(), recordElement.getEndTime(), recordElement.getInsertTime());
                if(path == null) {
                    // Runs on the executor thread and passes the media path of the clip whose
                    // decode gave no file.
                    listener.onFailure(recordElement.getMediaPath());
                }
                // Positions 1 and 2 receive gains 1 - percent and percent in applyVolume, so the
                // two sides crossfade along the scrub points.
                if (isLeft) {
                    getOutputItems().add(new PcmData(path, recordElement.getInsertTime(), 1));
                } else {
                    getOutputItems().add(new PcmData(path, recordElement.getInsertTime(), 2));
                }

            }
        });

    }

    /**
     * Mixes the PCM files of clips into outFileLocation until every track is exhausted. Entries
     * with a null path are removed from the caller's list before any channel opens, so channel i
     * lines up with clips.get(i).
     */
    public void mixTracks(List<PcmData> clips, List<Float> scrubPoints, String outFileLocation) throws IOException {
        // Mode "rw" writes from offset 0 and does not truncate a file that is already there.
        RandomAccessFile outAccessFile = new RandomAccessFile(outFileLocation, "rw");
        FileChannel outChannel = outAccessFile.getChannel();
        List<RandomAccessFile> openAccessFiles = new ArrayList<>();
        List<FileChannel> openTrackFileChannels = new ArrayList<>();

        // Iterates over a copy so that removing from clips does not disturb the loop.
        List<PcmData> clipsList = new ArrayList<>();
        clipsList.addAll(clips);
        for(PcmData data : clipsList) {
            if(data.getPath() == null) {
                clips.remove(data);
            }else {
                RandomAccessFile randomAccessFile = new RandomAccessFile(data.getPath(), "r");
                openTrackFileChannels.add(randomAccessFile.getChannel());
                openAccessFiles.add(randomAccessFile);
            }
        }


        // Keyed by clip index, so each block gets the gain rule of its own clip.
        Map<Integer, byte[]> tracks = new TreeMap<>();
        // Channels that reached end of file; they are skipped on every later round.
        List<FileChannel> emptyChannels = new ArrayList<>();

        // 1024 bytes are 512 shorts, or 256 stereo frames, matching the 512 samples that
        // sumSamples produces.
        ByteBuffer outputBuffer = ByteBuffer.allocate(1024);
        ByteBuffer readBuffer = ByteBuffer.allocate(1024);

        int blocksRead = 0;
        while (true) {
            // Counts the final round too, the one that finds no data and stops.
            processedBlocks = ++blocksRead;
            for (int i = 0; i < openTrackFileChannels.size(); ++i) {
                if (emptyChannels.contains(openTrackFileChannels.get(i))) {

                } else {
                    readBuffer.clear();
                    // Tracks after the first stay silent until the bytes written pass their insert
                    // time. An insert time of 1700 ms is 1.7 × 44100 × 2 channels × 2 bytes = 299880
                    // bytes, about 293 blocks. Track 0 always starts at once.
                    if (i > 0 && blocksRead * 1024L < clips.get(i).getInsertTime() * 44100L * 2 * 2 / 1000) {

                    } else if(openTrackFileChannels.get(i).read(readBuffer) > 0) {
                        // A short last read leaves the rest of the block silent.
                        readBuffer.flip();
                        byte[] rawPcm = new byte[1024];
                        // Copies only the bytes actually read; the rest of the fresh array stays
                        // zero.
                        readBuffer.get(rawPcm, 0, readBuffer.limit());

                        tracks.put(i, rawPcm);
                    } else {
                        // A track that is still waiting for its insert time adds nothing to tracks
                        // but is not marked empty.
                        emptyChannels.add(openTrackFileChannels.get(i));
                    }
                }
            }

            //圆点位置，随时间变化
            int position = (int)(blocksRead * 1024f / 44100 / 2 / 2 * 20);//每秒画20个点
            // Past the end, the last scrub value is held. An empty list makes the index -1, and
            // get throws.
            if(position >= scrubPoints.size()) {
                position = scrubPoints.size() - 1;
            }
            float percent = scrubPoints.get(position);

            // No track gave a block this round, so everything opened here is closed and the loop
            // ends.
            if (tracks.size() == 0) {
                outChannel.close();
                outAccessFile.close();

                outputBuffer.clear();
                readBuffer.clear();

                for (FileChannel c : openTrackFileChannels) {
                    c.close();
                }
                for (RandomAccessFile randomAccessFile : openAccessFiles) {
                    randomAccessFile.close();
                }
                break;
            } else {
                // Writes exactly 1024 bytes into outputBuffer, because sumSamples always returns
                // 512 shorts.
                mixBlock(tracks, percent, outputBuffer, clips);
            }

            // Rewinds so that write sends the block from offset 0; the second rewind lets the next
            // mixBlock put start at 0 again.
            outputBuffer.rewind();
            outChannel.write(outputBuffer);

            outputBuffer.rewind();
            tracks.clear();
        }
    }

    /**
     * Converts byte pairs into shorts in the given byte order and scales them by the clip's
     * position gain: 0 → 0.7, 1 → 1 − percent, 2 → percent, 3 → 1, and any other code keeps 1.0.
     * With percent 0.25, position 1 plays at 0.75 and position 2 at 0.25. A null array gives null.
     */
    private static Short[] applyVolume(List<PcmData> clips, byte[] array, boolean isBigEndian, int index, float percent) {
        Short[] result = null;
        if (array == null) {
            result = null;
        } else {
            result = new Short[array.length / 2];
            float multiplier = 1.0f;
            for (int i = 0; i < result.length; i++) {
                switch (clips.get(index).getPosition()) {
                    case 0:
                        multiplier = 0.7f;
                        break;
                    case 1:
                        multiplier = 1 - percent;
                        break;
                    case 2:
                        multiplier = percent;  //percent 为画圆点是位置的百分比
                        break;
                    case 3:
                        multiplier = 1f;
                        break;
                    default:

                }

                // The cast truncates toward zero: 1001 × 0.7 = 700.7 becomes 700.
                result[i] = (short) (ShortByteConverter.toShort(array[i * 2], array[i * 2 + 1], isBigEndian) * multiplier);
            }
        }

        return result;
    }

    /**
     * The TreeMap hands over tracks in ascending clip index, and each index selects the gain rule
     * of its own clip.
     */
    private void mixBlock(Map<Integer, byte[]> tracks, float percent, ByteBuffer outputBuffer, List<PcmData> clips) {
        List<Short[]> resamples = new ArrayList<>();
        // Used only when tracks is empty; mixTracks never calls here in that case.
        byte[] silence = new byte[1024];
        boolean isBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

        for (Map.Entry<Integer, byte[]> track : tracks.entrySet()) {
            resamples.add(applyVolume(clips, track.getValue(), isBigEndian, track.getKey(), percent));
        }

        outputBuffer.put(resamples.size() > 0
                ? ShortByteConverter.shortsToBytes(sumSamples(resamples), ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN)
                : silence);
    }

    /**
     * Always yields 512 samples, so every input array needs at least 512 entries, which the
     * 1024-byte blocks provide.
     */
    private short[] sumSamples(List<Short[]> resamples) {
        short[] result = new short[512];
        for (int si = 0; si < 512; si++) {
            // A lone track passes through unscaled and leaves scaleUp untouched.
            if (resamples.size() == 1) {
                result[si] = resamples.get(0)[si];
                continue;
            }

            int samplemix = 0;
            for (Short[] samples : resamples) {
                // The running sum is multiplied by scaleUp each time a track is added. With
                // scaleUp 1, adding 30000 and 10000 gives 40000, so scaleUp becomes 32767 / 40000
                // ≈ 0.819 and the sample clamps to 32767.
                samplemix = (int) ((samplemix + samples[si]) * scaleUp);
                if (samplemix > 32767) {
                    scaleUp = 32767.0 / samplemix;
                    samplemix = 32767;
                }
                if (samplemix < -32768) {
                    scaleUp = -32768.0 / samplemix;
                    samplemix = -32768;
                }

                if (scaleUp < 1) {
                    // Closes 1/32 of the gap to 1 after each added track. From 0.819 it rises to
                    // about 0.825, and that value carries into the next sample.
                    scaleUp += (1.0 - scaleUp) / 32;
                }
            }

            result[si] = (short) samplemix;
        }
        return result;
    }

    /**
     * Picks the encoder by extension. The result is outputFile, or null when it is null or ends in
     * neither ".wav" nor ".mp3".
     */
    public String convert(String outputFile, String inputFile, boolean addEffects) throws IOException {
        if(outputFile != null) {
            if (outputFile.endsWith(".wav")) {
                encodeWav(new File(outputFile), new File(inputFile), addEffects);
            } else if (outputFile.endsWith(".mp3")) {
                encodeMp3(new File(outputFile), new File(inputFile), addEffects);
            } else {
                outputFile = null;
            }
        }else {
            outputFile = null;
        }

        return outputFile;
    }

    /**
     * Reads the PCM input in chunks, can fade both ends, splits the interleaved stereo into left
     * and right arrays for LAME and writes each encoded piece. It flushes the encoder after the
     * last chunk.
     */
    public void encodeMp3(File outputFile, File inputFile, boolean addEffects) throws IOException {
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        ByteBuffer pcmBuffer = null;
        try {
            outputStream = new FileOutputStream(outputFile);
            inputStream = new FileInputStream(inputFile);
            inputChannel = inputStream.getChannel();
            outputChannel = outputStream.getChannel();

            long fileSize = inputChannel.size();
            long position = 0;

            LameUtil.init(44100, 2, 44100, 128, 7);
            final byte[] mp3Buffer = new byte[8480];

            byte[] bytesArray = null;
            // At least 8960 bytes and always a multiple of 320, so chunks never split a 4-byte
            // stereo frame.
            int bufferSize = getBufferSize();
            pcmBuffer = ByteBuffer.allocate(bufferSize);
            bytesArray = new byte[bufferSize];
            // 2 s × 44100 × 2 channels × 2 bytes = 352800.
            // Files shorter than twice that (705600 bytes) fade a quarter of their length at each
            // end instead.
            int fadeByteCount = 44100 * 2 * 2 * 2;//淡入淡出各2秒
            if(fileSize < fadeByteCount * 2) {
                fadeByteCount = (int)fileSize / 4;
            }
            // Example: a 400000-byte file fades 100000 bytes at each end, and the fade-out starts
            // at byte 300000.
            long fadeOutStart = fileSize - fadeByteCount;

            // Index 0 counts fade-in shorts done and index 1 counts fade-out shorts done. Both
            // persist across chunks so each gain ramp carries on where it stopped.
            int[] fadeCounts = new int[]{0, 0};
            while (true) {
                pcmBuffer.clear();
                int bytesRead = inputChannel.read(pcmBuffer);

                if (bytesRead == -1) {
                    break;
                }

                pcmBuffer.flip();

                // A short final read gets an array of its exact size, so no stale bytes from the
                // previous chunk are encoded.
                if (pcmBuffer.remaining() < bytesArray.length) {
                    bytesArray = new byte[pcmBuffer.remaining()];
                    pcmBuffer.get(bytesArray);
                } else {
                    pcmBuffer.get(bytesArray);
                }

                long newPosition = position + bytesArray.length;

                if(addEffects) {
                    bytesArray = applyFade(position, newPosition, fadeOutStart, fadeCounts, fadeByteCount, bytesArray);
                }

                int mp3EncodedBufferSize = 0;
                // Even-numbered shorts go left and odd-numbered shorts go right, so each channel
                // receives numSamples / 2 samples.
                int numSamples = bytesArray.length / 2;
                short[] left = new short[numSamples/2];
                short[] right = new short[numSamples/2];
                for (int si = 0; si < numSamples; ++si) {
                    short sample = ShortByteConverter.toShort(bytesArray[si * 2], bytesArray[si * 2 + 1], ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
                    if (si % 2 == 0) {
                        left[si / 2] = sample;
                    } else {
                        right[si / 2] = sample;
                    }
                }
                mp3EncodedBufferSize = LameUtil.encode(left, right, numSamples / 2, mp3Buffer);

                // Only a positive byte count from the encoder is written out.
                if (mp3EncodedBufferSize > 0) {
                    ByteBuffer mp3EncodedByteBuffer = ByteBuffer.allocate(mp3EncodedBufferSize);
                    mp3EncodedByteBuffer.put(mp3Buffer, 0, mp3EncodedBufferSize);
                    mp3EncodedByteBuffer.flip();
                    outputChannel.write(mp3EncodedByteBuffer);
                }

                position = newPosition;
            }

            // Writes whatever the encoder still holds once the input is done.
            int flushResult = LameUtil.flush(mp3Buffer);

            if (flushResult > 0) {
                ByteBuffer mp3EncodedByteBuffer = ByteBuffer.allocate(flushResult);
                mp3EncodedByteBuffer.put(mp3Buffer, 0, flushResult);
                mp3EncodedByteBuffer.flip();
                outputChannel.write(mp3EncodedByteBuffer);
            }
        } finally {
            // Each resource is closed even when an earlier close fails. The last IOException seen
            // is rethrown after all of them, and it replaces any exception thrown from the try
            // block.
            IOException exception = null;

            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e1) {
                    exception = e1;
                }

                try {
                    outputStream.close();
                } catch (IOException e) {
                    exception = e;
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    exception = e;
                }
            }

            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }

            if (pcmBuffer != null) {
                pcmBuffer.clear();
            }

            // Deletes the PCM input only when the JVM exits, not immediately.
            inputFile.deleteOnExit();

            if (exception != null) {
                throw exception;
            }
        }
    }


    /**
     * Writes a WavHeaderUtil header for 44100 Hz, 2 channels and the input's frame count, then
     * copies the PCM one second at a time with optional fades. The finally block closes everything
     * as encodeMp3 does.
     */
    public void encodeWav(File outputFile, File inputFile, boolean addEffects) throws IOException {
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        ByteBuffer pcmBuffer = null;

        try {
            outputStream = new FileOutputStream(outputFile);
            inputStream = new FileInputStream(inputFile);
            inputChannel = inputStream.getChannel();
            outputChannel = outputStream.getChannel();

            long fileSize = inputChannel.size();
            long position = 0;

            // A 16-bit stereo frame is 4 bytes, so a 705600-byte input gives 176400 frames.
            int frameCount = (int) (fileSize / 4L);

            byte[] bytesArray = null;

            int bufferSize = 44100 * 2 * 2; // 44100Hz, stereo, 2 bytes per sample:
            // read one second at a time
            pcmBuffer = ByteBuffer.allocate(bufferSize);
            bytesArray = new byte[bufferSize];

            // The header goes out through pcmBuffer before the loop, so it has to fit within
            // 176400 bytes.
            pcmBuffer.put(WavHeaderUtil.createHeader(44100, 2, frameCount));
            pcmBuffer.flip();
            outputChannel.write(pcmBuffer);
            int fadeByteCount = 44100 * 2 * 2 * 2;
            if(fileSize < fadeByteCount * 2) {
                fadeByteCount = (int)fileSize / 4;
            }
            long fadeOutStart = fileSize - fadeByteCount;
            int[] fadeCounts = new int[]{0, 0};
            while (true) {
                pcmBuffer.clear();
                int bytesRead = inputChannel.read(pcmBuffer);

                if (bytesRead == -1) {
                    break;
                }

                pcmBuffer.flip();

                if (pcmBuffer.remaining() < bytesArray.length) {
                    bytesArray = new byte[pcmBuffer.remaining()];
                    pcmBuffer.get(bytesArray);
                } else {
                    pcmBuffer.get(bytesArray);
                }
                long newPosition = position + bytesArray.length;

                if(addEffects) {
                    bytesArray = applyFade(position, newPosition, fadeOutStart, fadeCounts, fadeByteCount, bytesArray);
                }

                // pcmBuffer is reused to write the bytes, which may now be faded, in place of the
                // raw chunk.
                pcmBuffer.clear();
                pcmBuffer.put(bytesArray);

                pcmBuffer.flip();
                outputChannel.write(pcmBuffer);
                position = newPosition;
            }
        } finally {
            IOException exception = null;

            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e1) {
                    exception = e1;
                }

                try {
                    outputStream.close();
                } catch (IOException e) {
                    exception = e;
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    exception = e;
                }
            }

            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (IOException e) {
                    exception = e;
                }
            }

            if (pcmBuffer != null) {
                pcmBuffer.clear();
            }
            inputFile.deleteOnExit();

            if (exception != null) {
                throw exception;
            }
        }
    }


    /**
     * Scales the part of a chunk that falls in the fade-in or fade-out range and returns the
     * chunk, replaced or changed in place. Gains follow counts kept in fadeCounts, so chunks must
     * arrive in file order.
     */
    private byte[] applyFade(long position, long newPosition, long fadeOutStart, int[] fadeCounts, int fadeByteCount, byte[] bytesArray) {

        byte[] fadeByteArray;

        // A chunk gets fade-in when it starts inside the first fadeByteCount bytes.
        if (position < fadeByteCount) {

            // Only the first fadeByteCount bytes of an oversized block are faded; the rest
            // passes through.
            if (bytesArray.length > fadeByteCount) {
                fadeByteArray = new byte[fadeByteCount];
                System.arraycopy(bytesArray, 0, fadeByteArray, 0, fadeByteCount);
            } else {
                fadeByteArray = bytesArray;
            }

            Short[] bytesTransformed = ShortByteConverter.toShorts(fadeByteArray, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
            short[] bytesFaded = new short[bytesTransformed.length];
            for (int i = 0; i < bytesTransformed.length; i++) {
                // Gain rises from 0.1 by 0.9 across fadeByteCount / 2 shorts, which spans
                // the whole fade in bytes. Halfway through 352800 bytes, 88200 shorts in, the gain
                // is 0.55.
                bytesFaded[i] = (short) ((0.1f + (float) fadeCounts[0] * 0.9f / (fadeByteCount / 2)) * bytesTransformed[i]);
                ++fadeCounts[0];
            }

            byte[] resampledBytes = ShortByteConverter.shortsToBytes(bytesFaded, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);//这后面大小端是否需要调整？
            // Equal sizes mean the whole chunk was faded; otherwise the faded shorts overwrite
            // only the head of the chunk.
            if (resampledBytes.length == bytesArray.length) {
                bytesArray = resampledBytes;
            } else {
                System.arraycopy(resampledBytes, 0, bytesArray, 0, resampledBytes.length);
            }

        } else {
            if (position >= fadeOutStart) {
                // A block already past fadeOutStart but longer than the fade has only its last
                // fadeByteCount bytes faded.
                if (bytesArray.length > fadeByteCount) {
                    fadeByteArray = new byte[fadeByteCount];
                    System.arraycopy(bytesArray, bytesArray.length - fadeByteCount, fadeByteArray, 0, fadeByteCount);
                } else {
                    fadeByteArray = bytesArray;
                }
            } else if (position < fadeOutStart && newPosition > fadeOutStart) {
                // the block crosses the start of the fade-out: only its tail is faded
                int fadeLength = (int) (newPosition - fadeOutStart);
                if (bytesArray.length <= fadeLength) {
                    fadeByteArray = bytesArray;
                } else {
                    fadeByteArray = new byte[fadeLength];
                    System.arraycopy(bytesArray, bytesArray.length - fadeLength, fadeByteArray, 0, fadeLength);
                }
            } else {
                // Chunks between the two fade ranges come back unchanged.
                fadeByteArray = null;
            }
            if (fadeByteArray != null) {
                Short[] bytesTransformed = ShortByteConverter.toShorts(fadeByteArray, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
                short[] bytesFaded = new short[bytesTransformed.length];
                for (int i = 0; i < bytesTransformed.length; i++) {
                    // With fadeByteCount 352800 the divisor is 176400 shorts. After 88200 shorts
                    // the gain is 0.5, and at 158760 shorts it reaches the 0.1 floor and stays
                    // there.
                    float multiplier = 1 - (float) fadeCounts[1] / (fadeByteCount / 2);
                    if(multiplier < 0.1) {
                        multiplier = 0.1f;
                    }
                    bytesFaded[i] = (short) (multiplier * bytesTransformed[i]);
                    ++fadeCounts[1];
                }

                byte[] resampledBytes = ShortByteConverter.shortsToBytes(bytesFaded, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);
                if (resampledBytes.length == bytesArray.length) {
                    bytesArray = resampledBytes;
                } else {
                    // Writes the faded shorts back over the end of the chunk and leaves its head
                    // untouched.
                    System.arraycopy(resampledBytes, 0, bytesArray, bytesArray.length - resampledBytes.length, resampledBytes.length);
                }
            }
        }

        return bytesArray;
    }

    /**
     * Gives the same result as AudioBufferUtil.getRecordBufferSize(44100, PCM_16BIT).
     */
    private int getBufferSize() {
        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioBufferUtil.PcmFormat.PCM_16BIT.getEncoding());
        if (bufferSize <= 44100 * AudioBufferUtil.PcmFormat.PCM_16BIT.getBytesPerSample() / 10) {
            bufferSize = 44100 * AudioBufferUtil.PcmFormat.PCM_16BIT.getBytesPerSample() / 10;
        }
        // round up to a whole multiple of 160 frames
        int bytesPerSample = AudioBufferUtil.PcmFormat.PCM_16BIT.getBytesPerSample();
        int frames = bufferSize / bytesPerSample;
        if (frames % 160 != 0) {
            frames = frames + (160 - frames % 160);
            bufferSize = frames * bytesPerSample;
        }
        return bufferSize;
    }

    /**
     * Clears both lists, zeroes the block counter and records the start time that stopTimer
     * subtracts, so it must run before stopTimer.
     */
    public void reset() {
        if (outputItems != null) {
            outputItems.clear();
            drawScrubPoints.clear();
        }
        processedBlocks = 0;
        cumulativeTime = Calendar.getInstance().getTimeInMillis();
    }

    public void stopTimer() {
        // Turns the stored start time into elapsed ms. A second call without a reset in between
        // subtracts an elapsed value from the clock, not a start time.
        cumulativeTime = Calendar.getInstance().getTimeInMillis() - cumulativeTime;
        Logger.info("MediaPlayerRecordElement whole time == " + cumulativeTime);
    }



    /**
     * Called on the executor thread with the media path of a clip whose decode produced no file.
     */
    public interface FailureListener {
        void onFailure(String path);
    }
}
