/*
 * Decodes an MP3 file frame by frame with the JLayer decoder and writes interleaved PCM to a
 * target file, converting the source's rate and channel count to the ones set through the setters.
 * The setters must be called before decode, which reads the fields once per call. startMs and
 * endMs become output frame numbers at the target rate, and output frames are counted across the
 * whole file so that the requested span lines up with the source's timeline.
 */
package com.lordavia.djmixer.audio.decode.pcm;

import com.lordavia.djmixer.audio.convert.exception.DecodeException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an MP3 file to raw PCM in the rate, channel count and sample size set on it, in the
 * device's byte order.
 */
public class PcmDecoder {
    private int sampleRate = 44100;
    private int channels = 2;
    private int bytesPerSample = 2;

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setBytesPerSample(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }

    /**
     * Writes the span from startMs to endMs (-1: to the end) of source to target. False when the
     * source holds no audio this decoder reads; DecodeException when it cannot be read.
     */
    public boolean decode(String source, String target, int startMs, int endMs) throws DecodeException {
        boolean bigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
        // Times become output frame indexes at the target rate: at 44100 Hz, a startMs of 1500
        // gives 1500 * 44100 / 1000 = 66150.
        long startFrame = (long) startMs * sampleRate / 1000;
        // Any negative endMs, such as -1, lets the loop run until the bitstream is exhausted.
        long endFrame = endMs < 0 ? Long.MAX_VALUE : (long) endMs * sampleRate / 1000;
        boolean decoded = false;
        try (InputStream in = new BufferedInputStream(new FileInputStream(source));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            long sourceFrame = 0;
            long outFrame = 0;
            Header header;
            // Stops once the end frame is written, without reading the rest of the file; readFrame
            // returns null at the end of the stream.
            while (outFrame < endFrame && (header = bitstream.readFrame()) != null) {
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                int sourceChannels = decoder.getOutputChannels();
                long sourceRate = decoder.getOutputFrequency();
                short[] samples = buffer.getBuffer();
                // The buffer is interleaved, so its length divided by the source channel count is
                // the frame count: 2304 shorts in stereo are 1152 frames.
                int frames = buffer.getBufferLength() / sourceChannels;
                decoded |= frames > 0;
                // Upsampling repeats source frames: from 22050 Hz to 44100 Hz, each source frame
                // yields two output frames. Downsampling skips source frames whenever the inner
                // loop runs zero times.
                for (int i = 0; i < frames; i++, sourceFrame++) {
                    // Nearest-sample resampling: each output frame takes the source frame it falls in.
                    while (outFrame < endFrame && outFrame * sourceRate < (sourceFrame + 1) * sampleRate) {
                        // Frames before startFrame still advance outFrame, so the output timeline
                        // stays aligned with the source, but nothing is written for them.
                        if (outFrame++ < startFrame) {
                            continue;
                        }
                        for (int c = 0; c < channels; c++) {
                            // Output channels beyond the source's reuse its last channel, so a
                            // mono source fills both sides of a stereo output; surplus source
                            // channels are dropped.
                            short sample = samples[i * sourceChannels + Math.min(c, sourceChannels - 1)];
                            if (bytesPerSample == 1) {
                                // 8-bit output keeps the high byte and makes it unsigned by adding
                                // 128: -32768 becomes 0 and 0 becomes 128.
                                out.write((sample >> 8) + 128);
                            } else if (bigEndian) {
                                out.write(sample >> 8);
                                out.write(sample);
                            } else {
                                // OutputStream.write keeps only the low 8 bits of its int, so this
                                // writes the low byte first and then the high byte.
                                out.write(sample);
                                out.write(sample >> 8);
                            }
                        }
                    }
                }
                // Releases the current frame so that the next readFrame can advance.
                bitstream.closeFrame();
            }
        } catch (IOException | JavaLayerException e) {
            throw new DecodeException("cannot decode " + source, e);
        }
        // True once any frame produced samples, even if none of them fell inside the requested
        // span.
        return decoded;
    }
}
