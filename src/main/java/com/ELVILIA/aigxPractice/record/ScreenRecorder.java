/*
 * Records the screen, and optionally the microphone, into an MP4. start() creates a HandlerThread
 * and posts MSG_START. record() then prepares the encoders on that thread, so all of their events
 * arrive there too. The encoder events feed microphone PCM into the audio encoder, add muxer
 * tracks as output formats arrive, and write the encoded samples. quit() and encoder errors post
 * MSG_STOP or MSG_ERROR, and stopWith tears everything down once. mQuit and mHandler are the only
 * state shared with other threads.
 */
package com.ELVILIA.aigxPractice.record;

import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the virtual display (through the video encoder's input Surface) and, when an audio
 * config is given, the microphone into an MP4 at dstPath. All the work runs on a thread of its
 * own, which also calls the Callback.
 */
class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";
    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;
    private static final int MSG_ERROR = 2;
    /** 1024 samples of 16-bit PCM per channel: one AAC frame per input buffer. */
    private static final int SAMPLES_PER_READ = 1024;

    interface Callback {
        void onStart();

        void onRecording(long presentationTimeUs);

        void onStop(Throwable error);
    }

    private final VideoEncoder mVideoEncoder;
    private final AudioEncoder mAudioEncoder;
    private final AudioEncodeConfig mAudioConfig;
    private final VirtualDisplay mVirtualDisplay;
    private final String mDstPath;
    private Callback mCallback;

    /**
     * Lets record() notice a quit that arrived before the worker existed. For example, quit() and
     * then start() ends in stopWith(null), which reports "stopped before anything was recorded".
     */
    private final AtomicBoolean mQuit = new AtomicBoolean(false);
    private HandlerThread mWorker;
    /**
     * Volatile because quit() and onError read it from other threads; it stays null until start()
     * runs.
     */
    private volatile Handler mHandler;

    // Used on the worker thread only.
    private MediaMuxer mMuxer;
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mMuxerStarted;
    private boolean mStopped;
    /**
     * The pts of the first sample written to any track; onRecording reports time measured from it.
     */
    private long mFirstPtsUs = -1;
    private AudioRecord mMic;
    private byte[] mMicBuffer;
    private long mMicStartUs;
    private long mMicSamples;

    ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, VirtualDisplay display,
                   String dstPath) {
        mVideoEncoder = new VideoEncoder(video);
        mAudioEncoder = audio == null ? null : new AudioEncoder(audio);
        mAudioConfig = audio;
        mVirtualDisplay = display;
        mDstPath = dstPath;
    }

    void setCallback(Callback callback) {
        mCallback = callback;
    }

    String getSavedPath() {
        return mDstPath;
    }

    void start() {
        // The worker is never cleared, so a recorder can be started only once.
        if (mWorker != null) {
            throw new IllegalStateException("already started");
        }
        mWorker = new HandlerThread(TAG);
        mWorker.start();
        mHandler = new Handler(mWorker.getLooper(), this::handleMessage);
        mHandler.sendEmptyMessage(MSG_START);
    }

    /**
     * Stops the recording; onStop follows on the recorder's thread. Safe to call more than once.
     */
    void quit() {
        mQuit.set(true);
        Handler handler = mHandler;
        if (handler != null) {
            // Before start() there is no handler, so nothing is posted; only the flag records the
            // quit.
            handler.sendEmptyMessage(MSG_STOP);
        }
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                try {
                    record();
                    if (mQuit.get()) {
                        stopWith(null);
                    }
                } catch (Exception e) {
                    stopWith(e);
                }
                return true;
            case MSG_STOP:
            case MSG_ERROR:
                // MSG_STOP has no obj, so it stops with a null error; MSG_ERROR carries the
                // encoder exception.
                stopWith((Throwable) msg.obj);
                return true;
            default:
                return false;
        }
    }

    private void record() throws IOException {
        if (mVirtualDisplay == null) {
            throw new IllegalStateException("no virtual display");
        }
        // The muxer is created before any encoder starts, because onOutputFormatChanged adds
        // tracks to it.
        mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mVideoEncoder.setCallback(mEncoderCallback);
        mVideoEncoder.prepare();
        // getInputSurface is only valid here, after prepare, because VideoEncoder creates the
        // Surface while the codec is being configured.
        mVirtualDisplay.setSurface(mVideoEncoder.getInputSurface());
        if (mAudioEncoder != null) {
            mMic = createMic(mAudioConfig);
            // Holds one AAC frame of 16-bit samples, for example 1024 × 2 × 2 = 4096 bytes for
            // stereo.
            mMicBuffer = new byte[SAMPLES_PER_READ * 2 * mAudioConfig.channelCount];
            // The microphone starts and its start time is taken before the audio encoder asks for
            // input, so the first buffer gets data and a pts of mMicStartUs.
            mMic.startRecording();
            mMicStartUs = System.nanoTime() / 1000;
            mAudioEncoder.setCallback(mEncoderCallback);
            mAudioEncoder.prepare();
        }
        if (mCallback != null) {
            mCallback.onStart();
        }
    }

    private static AudioRecord createMic(AudioEncodeConfig config) {
        // A channel count of 2 selects stereo input, and any other count selects mono.
        int channelConfig = config.channelCount == 2
                ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize reports errors as negative values, and zero is treated as unsupported
        // too.
        if (minSize <= 0) {
            throw new IllegalStateException("unsupported audio input " + config.sampleRate + " Hz");
        }
        AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
        if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
            mic.release();
            throw new IllegalStateException("microphone could not be opened");
        }
        return mic;
    }

    private final BaseEncoder.Callback mEncoderCallback = new BaseEncoder.Callback() {
        @Override
        public void onError(Encoder encoder, Exception exception) {
            Log.e(TAG, "encoder error", exception);
            Handler handler = mHandler;
            if (handler != null) {
                // Stopping is posted as a message rather than done here, so teardown runs after
                // the codec callback has returned.
                handler.obtainMessage(MSG_ERROR, exception).sendToTarget();
            }
        }

        @Override
        public void onInputBufferAvailable(BaseEncoder encoder, int index) {
            // Only the audio encoder takes buffers; the video encoder reads its Surface.
            if (!mStopped && encoder == mAudioEncoder) {
                feedMic(index);
            }
        }

        @Override
        public void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format) {
            if (mStopped) {
                return;
            }
            if (mMuxerStarted) {
                throw new IllegalStateException("output format changed after the muxer started");
            }
            // Any encoder that is not the video encoder is taken to be the audio one.
            int track = mMuxer.addTrack(format);
            if (encoder == mVideoEncoder) {
                mVideoTrack = track;
            } else {
                mAudioTrack = track;
            }
            // The muxer starts only once every expected track is present: video alone when there
            // is no audio encoder, otherwise both tracks.
            if (mVideoTrack >= 0 && (mAudioEncoder == null || mAudioTrack >= 0)) {
                mMuxer.start();
                mMuxerStarted = true;
            }
        }

        @Override
        public void onOutputBufferAvailable(BaseEncoder encoder, int index, MediaCodec.BufferInfo info) {
            if (mStopped) {
                return;
            }
            writeSample(encoder, index, info);
        }
    };

    private void feedMic(int index) {
        ByteBuffer buffer = mAudioEncoder.getInputBuffer(index);
        // Reads no more than the buffer can take; this read blocks until microphone data arrives.
        int read = mMic.read(mMicBuffer, 0, Math.min(mMicBuffer.length, buffer.remaining()));
        // A negative value is an AudioRecord error code; the exception is reported through onError
        // by the BaseEncoder callback.
        if (read < 0) {
            throw new IllegalStateException("microphone read failed: " + read);
        }
        buffer.put(mMicBuffer, 0, read);
        // Timestamps on the same monotonic clock as the Surface frames.
        long ptsUs = mMicStartUs + mMicSamples * 1000000L / mAudioConfig.sampleRate;
        // Bytes are turned into frames of samples, for example 4096 / (2 × 2) = 1024 for stereo.
        mMicSamples += read / (2 * mAudioConfig.channelCount);
        mAudioEncoder.queueInputBuffer(index, read, ptsUs, 0);
    }

    /**
     * Samples that come before the muxer has all its tracks are dropped.
     */
    private void writeSample(BaseEncoder encoder, int index, MediaCodec.BufferInfo info) {
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Already passed to the muxer in the output format.
            info.size = 0;
        }
        if (info.size > 0 && mMuxerStarted) {
            ByteBuffer buffer = encoder.getOutputBuffer(index);
            // Narrows the buffer to the encoded bytes, as writeSampleData reads from position up
            // to limit.
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            mMuxer.writeSampleData(encoder == mVideoEncoder ? mVideoTrack : mAudioTrack, buffer, info);
            if (mFirstPtsUs < 0) {
                mFirstPtsUs = info.presentationTimeUs;
            }
            if (mCallback != null) {
                // For example, a first pts of 5,000,000 and a later one of 5,033,333 report 33,333
                // µs.
                mCallback.onRecording(info.presentationTimeUs - mFirstPtsUs);
            }
        }
        // Every output buffer goes back to the codec, written or dropped, or the codec would run
        // out of buffers.
        encoder.releaseOutputBuffer(index);
    }

    /**
     * Releases everything and reports once. A recording that never got its tracks, or whose
     * muxer fails to finish, is reported as an error.
     */
    private void stopWith(Throwable error) {
        // Messages after the first stop (a late MSG_STOP or a queued MSG_ERROR) end here.
        if (mStopped) {
            return;
        }
        mStopped = true;
        if (error == null && !mMuxerStarted) {
            error = new IllegalStateException("stopped before anything was recorded");
        }
        if (mVirtualDisplay != null) {
            // The display is detached before the video encoder stops, so it no longer draws into
            // the encoder's Surface.
            mVirtualDisplay.setSurface(null);
        }
        if (mMic != null) {
            error = attempt(error, mMic::stop);
            mMic.release();
            mMic = null;
        }
        error = attempt(error, mVideoEncoder::stop);
        mVideoEncoder.release();
        if (mAudioEncoder != null) {
            error = attempt(error, mAudioEncoder::stop);
            mAudioEncoder.release();
        }
        if (mMuxer != null) {
            // The muxer is stopped only if it was started; a muxer that never started is only
            // released.
            if (mMuxerStarted) {
                error = attempt(error, mMuxer::stop);
            }
            mMuxer.release();
            mMuxer = null;
        }
        // quitSafely lets the current message finish, so onStop still runs on this thread.
        mWorker.quitSafely();
        if (mCallback != null) {
            mCallback.onStop(error);
        }
    }

    /**
     * Keeps the first error; a failing step is logged and later failures do not replace it.
     */
    private static Throwable attempt(Throwable error, Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            Log.w(TAG, "release step failed", e);
            if (error == null) {
                return e;
            }
        }
        return error;
    }
}
