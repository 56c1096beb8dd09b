/*
 * Base class for the encoders. Subclasses supply the MediaFormat and can hook in between configure
 * and start, and the shared code runs the MediaCodec lifecycle in asynchronous mode. The required
 * order is setCallback, then prepare, then buffer calls as events arrive, then stop and release.
 * Every codec event is passed on to a single Callback, which gets the encoder itself so one
 * listener can serve several encoders.
 */
package com.ELVILIA.aigxPractice.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder made by codec name and run in asynchronous mode: its events reach the
 * Callback on the looper of the thread that called prepare().
 */
abstract class BaseEncoder implements Encoder {
    private final String mCodecName;
    private MediaCodec mEncoder;
    private Callback mCallback;

    interface Callback extends Encoder.Callback {
        void onInputBufferAvailable(BaseEncoder encoder, int index);

        void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format);

        void onOutputBufferAvailable(BaseEncoder encoder, int index, MediaCodec.BufferInfo info);
    }

    BaseEncoder(String codecName) {
        mCodecName = codecName;
    }

    protected abstract MediaFormat createMediaFormat();

    /**
     * Runs between configure and start.
     */
    protected void onEncoderConfigured(MediaCodec encoder) {
    }

    @Override
    public void setCallback(Encoder.Callback callback) {
        // A null callback also fails this check. The callback must be set before prepare, because
        // the codec's events dereference mCallback.
        if (!(callback instanceof Callback)) {
            throw new IllegalArgumentException("callback must be a BaseEncoder.Callback");
        }
        mCallback = (Callback) callback;
    }

    @Override
    public void prepare() throws IOException {
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("prepare must run on a looper thread");
        }
        MediaFormat format = createMediaFormat();
        // Created by exact codec name rather than by MIME type, so the device codec chosen in the
        // config is the one used.
        mEncoder = MediaCodec.createByCodecName(mCodecName);
        // Set before configure, as MediaCodec requires for asynchronous mode.
        mEncoder.setCallback(mCodecCallback);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // VideoEncoder creates its input Surface here; this must happen after configure and before
        // start.
        onEncoderConfigured(mEncoder);
        mEncoder.start();
    }

    ByteBuffer getInputBuffer(int index) {
        return mEncoder.getInputBuffer(index);
    }

    ByteBuffer getOutputBuffer(int index) {
        return mEncoder.getOutputBuffer(index);
    }

    void queueInputBuffer(int index, int size, long presentationTimeUs, int flags) {
        // The offset is always 0: callers fill the buffer from its start.
        mEncoder.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    void releaseOutputBuffer(int index) {
        // False means the buffer is not rendered to any surface, only returned to the codec.
        mEncoder.releaseOutputBuffer(index, false);
    }

    @Override
    public void stop() {
        if (mEncoder != null) {
            // The reference is kept, so release can still free the codec. After release, stop does
            // nothing.
            mEncoder.stop();
        }
    }

    @Override
    public void release() {
        if (mEncoder != null) {
            mEncoder.release();
            // Clearing the reference makes a second release do nothing.
            mEncoder = null;
        }
    }

    /**
     * An exception thrown while handling an event is reported through onError.
     */
    private final MediaCodec.Callback mCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            try {
                mCallback.onInputBufferAvailable(BaseEncoder.this, index);
            } catch (RuntimeException e) {
                mCallback.onError(BaseEncoder.this, e);
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            try {
                mCallback.onOutputBufferAvailable(BaseEncoder.this, index, info);
            } catch (RuntimeException e) {
                mCallback.onError(BaseEncoder.this, e);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            // Codec errors are passed on directly and are not wrapped.
            mCallback.onError(BaseEncoder.this, e);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            try {
                mCallback.onOutputFormatChanged(BaseEncoder.this, format);
            } catch (RuntimeException e) {
                mCallback.onError(BaseEncoder.this, e);
            }
        }
    };
}
