/*
 * Records microphone audio to a raw PCM temp file on external storage, then on request encodes it
 * to MP3 and plays it back. A worker thread, started from the record button or startrecorder, runs
 * recordAudio until the volatile recording flag is cleared by a second tap or by endrecorder. play
 * calls encodeFile on the calling thread. encodeFile posts percent progress through handler to the
 * progress bar, and the MP3 then goes to a MediaPlayer. tempFile links the two halves: recordAudio
 * sets it, and playEncoded does nothing until a recording has begun. Both sides use
 * computeBufferSize and the native byte order, so chunk sizes and sample layout match.
 */
package com.lordavia.djmixer.activity;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.util.LameUtil;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.audio.PcmConverter;
import com.lordavia.djmixer.fragment.ProgressDialogFragment;
import com.lordavia.djmixer.view.NumberProgressBar;
import com.lordavia.djmixerplayer.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SoundTestActivity extends AppCompatActivity {
    /**
     * Raw capture of the last recording; it stays null until recordAudio has run, which is how
     * playEncoded knows there is nothing to encode.
     */
    private File          tempFile;
    /**
     * volatile because the UI thread clears it while the worker thread polls it in its read loop.
     */
    private volatile boolean recording;
    private Button recordButton;
    private TextView musicNameView;

    NumberProgressBar progressBar;
    /**
     * Built when the activity is constructed, so it is bound to the main thread's looper and may
     * touch views; encodeFile sends what 0 with the percent done in arg1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("test" + msg.what);
            if (msg.what == 0) {
                progressBar.setProgress(msg.arg1);

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_test);
        recordButton = (Button) findViewById(R.id.record);
        musicNameView = (TextView) findViewById(R.id.tv_firstmusicname);
        progressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
        // recording turns true before the worker starts, so a second tap stops it. Clearing it
        // here ends the worker's read loop, which then stops the recorder and flushes the file.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    recordButton.setText("停止录制");
                    musicNameView.setText("录制中……");
                    recording = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            recordAudio();
                        }
                    }).start();
                } else {
                    recordButton.setText("开始录制");
                    musicNameView.setText("");
                    recording = false;
                }
            }
        });

        findViewById(R.id.btn_testnum).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioManager audioManager =
                        (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                Logger.debug("耳机是否插入 == " + audioManager.isWiredHeadsetOn());

            }
        });

        new ProgressDialogFragment().show(getFragmentManager(), "adpro");
    }


    /**
     * Starts a capture as the record button does but leaves the button and label text unchanged;
     * endrecorder is its stop counterpart.
     */
    public void startrecorder(View view) {

        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordAudio();
            }
        }).start();

    }

    private void recordAudio() {
        // The file is deleted and made again, so each recording replaces the previous one.
        tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/reverseme.temp");
        if (tempFile.exists()) tempFile.delete();
        try {
            tempFile.createNewFile();
            Log.i("SoundTestActivity", "创建文件");
        } catch (IOException e) {
            // Ended here on the worker thread, where a throw would end the process; the button
            // goes back to its start state.
            Log.i("SoundTestActivity", "未能创建" + tempFile.toString(), e);
            recording = false;
            recordButton.post(new Runnable() {
                @Override
                public void run() {
                    recordButton.setText("开始录制");
                    musicNameView.setText("");
                }
            });
            return;
        }
        AudioRecord audioRecord = null;
        BufferedOutputStream bos = null;
        try {
            FileOutputStream os = new FileOutputStream(tempFile);
            bos = new BufferedOutputStream(os);
            // The same value sizes the AudioRecord buffer in bytes and the short array in samples.
            int bufferSize = computeBufferSize();
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, pcmFormat.getEncoding(), computeBufferSize());
            short[] buffer = new short[bufferSize];
            audioRecord.startRecording();
            Log.i("SoundTestActivity", "开始录音");
            while (recording) {
                // read blocks until samples arrive and returns the count read or a negative error
                // code, which the check below skips.
                int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);

                if (bufferReadResult > 0) {
                    attenuate(buffer, 0, bufferSize);
                    if (bos != null) {
                        try {
                            // Only the samples actually read are converted, in the device's native
                            // byte order; encodeFile decodes with the same flag, so the two stay
                            // in step.
                            bos.write(PcmConverter.toBytesWithCount(buffer, bufferReadResult, ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Reached only after recording turns false; the flush pushes buffered bytes into the
            // file before finally closes it.
            audioRecord.stop();

            bos.flush();
        } catch (Throwable t) {
            Logger.error("录音失败 ", t);
        } finally {
            // The microphone and the file are let go on every path.
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Logger.error("录音失败 ", e);
                }
            }
        }

    }

    /**
     * Divides each sample in place by four with an arithmetic shift of two, about 12 dB quieter;
     * e.g. 20000 becomes 5000, and -3 becomes -1 because the shift rounds toward negative
     * infinity.
     */
    void attenuate(short[] buffer, int indexFrom, int indexToExclusive) {
        for (int i = 0; i < indexToExclusive; i++) {
            //衰减
            buffer[i + indexFrom] = (short) (buffer[i + indexFrom] >> 2);
        }
    }

    public void endrecorder(View view) {
        recording = false;
    }

    private MediaPlayer mediaPlayer;

    public void play(View view) {
        playEncoded();
    }

    private void playEncoded() {
        if (tempFile == null) return;
        // The MP3 always goes to the same fixed name on external storage and is overwritten on
        // each press.
        File mp3File = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "DJ mixer palyer test" + ".mp3");
        try {
            // Encoding runs on the caller's thread, here the UI thread, so progress messages
            // queued meanwhile are handled only after the whole file is done.
            encodeFile(mp3File, tempFile, true);
            Toast.makeText(this, mp3File.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            // A player left from an earlier press is let go first.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mp3File.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.info("player onPrepared");
                    mediaPlayer.start();
                }
            });
            // The record button doubles as a status line, showing the path while playing; the
            // completion listener clears it.
            recordButton.setText(mp3File.getAbsolutePath() + "   播放中……");
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    recordButton.setText("");
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.info("player onError: what= " + what + " extra=" + extra);
                    // Returning false makes MediaPlayer go on to call the completion listener,
                    // which clears the status text.
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a sample width in bytes with the matching AudioFormat encoding constant; within this
     * class only PCM_16BIT is referenced, through pcmFormat and computeBufferSize.
     */
    public enum SampleFormat {

        PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
        PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

        private int bytesPerSample;
        private int encoding;

        private SampleFormat(int bytesPerSample, int encoding) {
            this.bytesPerSample = bytesPerSample;
            this.encoding = encoding;
        }

        /**
         * Get number of bytes used per sample
         *
         * @return int
         */
        public int getBytesPerSample() {
            return bytesPerSample;
        }

        /**
         * Get encoding as used by android's media system
         *
         * @return int
         */
        public int getEncoding() {
            return encoding;
        }
    }

    public static final SampleFormat pcmFormat = SampleFormat.PCM_16BIT;

    /**
     * Returns the capture and read chunk size in bytes. It takes the larger of the platform
     * minimum and 8820 bytes (a tenth of a second of 16-bit mono at 44100 Hz), then rounds up so
     * the sample count is a multiple of 160. If the minimum is below 8820, frames is 4410, and
     * 4410 % 160 is 90. frames then becomes 4480, and the result is 8960 bytes.
     */
    private int computeBufferSize() {
        int audioMinBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, SampleFormat.PCM_16BIT.getEncoding());
        int minFrames = 44100 * SampleFormat.PCM_16BIT.getBytesPerSample() / 10;
        int minBufferLimit = Math.max(audioMinBufferSize, minFrames);
        int frames = minBufferLimit / SampleFormat.PCM_16BIT.getBytesPerSample();

        // round the frame count up to a multiple of 160
        if (frames % 160 != 0) {
            frames = (160 - frames % 160 + frames);
            minBufferLimit = frames * SampleFormat.PCM_16BIT.getBytesPerSample();
        }
        return minBufferLimit;
    }

    /**
     * Reads the raw PCM file in chunks of computeBufferSize() bytes and appends each encoded chunk
     * to saveFile, which is truncated first. deleteRawFile is never read.
     */
    private void encodeFile(File saveFile, File rawPcmFile, boolean deleteRawFile) throws IOException {
        //LAME编码
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        ByteBuffer byteBuffer = null;

        try {
            outputStream = new FileOutputStream(saveFile);
            inputStream = new FileInputStream(rawPcmFile);
            inChannel = inputStream.getChannel();
            outChannel = outputStream.getChannel();
            long size = inChannel.size();
            // Output scratch buffer that LameUtil.encode and flush write into; each call's return
            // value says how many of its bytes are valid.
            byte[] mp3Buffer = new byte[8480];


            LameUtil.init(44100, 1, 44100, 128, 7);//初始化LAME库
            int bufferSize = computeBufferSize();
            byteBuffer = ByteBuffer.allocate(bufferSize);
            byte[] buffer = new byte[bufferSize];
            long totalByteRead = 0;
            while (true) {
                byteBuffer.clear();
                // read returns -1 only at end of file, and an empty file goes straight to the
                // flush branch, so size is never zero in the division below.
                int bufferReadResult = inChannel.read(byteBuffer);
                byteBuffer.flip();
                if (bufferReadResult == -1) {

                    // Once input ends, flush drains the frames still held by the encoder, and they
                    // are written before the loop exits.
                    int outputBufferLength = LameUtil.flush(mp3Buffer);

                    if (outputBufferLength > 0) {
                        ByteBuffer outputBuffer = ByteBuffer.allocate(outputBufferLength);
                        outputBuffer.put(mp3Buffer, 0, outputBufferLength);
                        outputBuffer.flip();

                        outChannel.write(outputBuffer);
                    }

                    break;

                }

                // A short last read gets an array of exactly the bytes remaining, so no bytes from
                // the previous chunk are encoded again.
                if (byteBuffer.remaining() < buffer.length) {
                    buffer = new byte[byteBuffer.remaining()];
                    byteBuffer.get(buffer);
                } else {
                    byteBuffer.get(buffer);
                }
                totalByteRead += buffer.length;
                // Percent of the raw file consumed so far; with an 89600-byte file and 8960-byte
                // chunks, the first message carries 10 and the last 100.
                handler.obtainMessage(0, (int) (totalByteRead * 100 / size), 0).sendToTarget();

                //convert data from byte[] to short[]
                short[] tempData = new short[buffer.length / 2];


                for (int i = 0; i < tempData.length; i++) {
                    tempData[i] = PcmConverter.toShort(buffer[i * 2], buffer[i * 2 + 1], ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);


                }

                // The mono samples are passed as both the left and the right input.
                int outputBufferLength = LameUtil.encode(tempData, tempData, tempData.length, mp3Buffer);
                if (outputBufferLength > 0) {
                    ByteBuffer outputBuffer = ByteBuffer.allocate(outputBufferLength);
                    outputBuffer.put(mp3Buffer, 0, outputBufferLength);
                    outputBuffer.flip();

                    outChannel.write(outputBuffer);
                }
            }
        } finally {
            // Every stream and channel is closed even if an earlier close fails; the last
            // IOException seen is rethrown after cleanup, replacing any exception thrown from the
            // loop.
            IOException ioe = null;
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    ioe = e;
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    ioe = e;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    ioe = e;
                }
            }
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException e) {
                    ioe = e;
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException e) {
                    ioe = e;
                }
            }
            if (byteBuffer != null) {
                byteBuffer.clear();
            }
            // deleteOnExit only marks the raw file for removal when the VM exits, so it stays on
            // disk and can be encoded again by a later press.
            rawPcmFile.deleteOnExit();

            if (ioe != null) {
                throw ioe;
            }
        }
    }
}
