/*
 * Decodes AAC frames into raw output bytes with an Android MediaCodec and passes each decoded
 * chunk to the listener. start creates and configures the codec, and decode works only after that
 * succeeds: it queues one input frame, then drains the output buffers that are ready at once. stop
 * releases the codec and clears the started flag so start can run again. The codec, buffer info
 * and flag are shared across these calls.
 */
package com.bramenex.mimc.decode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.bramenex.mimc.callback.DataCallback;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioDecoder {
    /**
     * Set only after codec.start succeeds; it guards against a double start and against decoding
     * before start.
     */
    private boolean started = false;
    private MediaCodec codec;
    private MediaCodec.BufferInfo bufferInfo;
    private DataCallback listener;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void releaseCodec() {
        // A codec that failed in configureAndStart was already released and nulled there, so this
        // early return never touches it.
        if (!started) {
            return;
        }
        // If stop or release throws, the exception is swallowed and the codec is still released.
        try {
            codec.stop();
        } catch (Exception e) {
        }
        try {
            codec.release();
        } catch (Exception e) {
        }
        // Nulling and clearing the flag let a later start build a fresh codec.
        codec = null;
        started = false;
    }

    public void setListener(DataCallback listener) {
        this.listener = listener;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stop() {
        releaseCodec();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public boolean start() {
        // This value is used as the sample rate. The minimum mono 16-bit capture buffer times four
        // becomes the max input size: a minimum of 4096 gives 16384.
        int bitrate = 44100;
        int channel = 2;
        int bufferSize = AudioRecord.getMinBufferSize(bitrate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        return configureAndStart(bitrate, channel, bufferSize * 4);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private boolean configureAndStart(int bitrate, int channel, int bufferSize) {
        if (started) {
            Log.i(AudioDecoder.class.getSimpleName(), "Decoder has started.");
            return true;
        }
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channel);
            format.setInteger(MediaFormat.KEY_SAMPLE_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            codec.configure(format, null, null, 0);
            bufferInfo = new MediaCodec.BufferInfo();
            codec.start();
            started = true;
        } catch (Exception e) {
            // releaseCodec would return early here because started is still false, so the codec is
            // released directly.
            if (codec != null) {
                codec.release();
                codec = null;
            }
            return false;
        }
        Log.i(AudioDecoder.class.getSimpleName(), "Start decoder success.");
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean decode(byte[] data) {
        if (!started) {
            Log.w(AudioDecoder.class.getSimpleName(), "Decoder is not started.");
            return false;
        }

        try {
            // A timeout of -1 blocks until an input buffer is free.
            int inputBufferId = codec.dequeueInputBuffer(-1);

            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(data);
                ((Buffer) inputBuffer).limit(data.length);
                // The timestamp is wall-clock microseconds, not a position in the stream.
                codec.queueInputBuffer(inputBufferId, 0, data.length, System.nanoTime() / 1000, 0);
            }

            // A timeout of 0 polls. Any negative status ends the loop, so late output is delivered
            // on a later decode call.
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);

            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferIndex);
                ((Buffer) outputBuffer).position(bufferInfo.offset);
                ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                byte[] out = new byte[bufferInfo.size];
                outputBuffer.get(out);
                if (listener != null) {
                    listener.onData(out);
                }
                codec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            }
            return true;
        } catch (Exception e) {
            // Any exception, including data too large for the input buffer, is reported only as
            // false, and the codec stays started.
            return false;
        }
    }
}
