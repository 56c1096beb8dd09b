/*
 * Video side of BaseEncoder: configures the codec from VideoEncodeConfig and exposes the input
 * Surface that ScreenRecorder gives the virtual display.
 */
package com.ELVILIA.aigxPractice.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

/**
 * Encodes what is drawn on its input Surface, which the virtual display renders into.
 */
class VideoEncoder extends BaseEncoder {
    private final VideoEncodeConfig mConfig;
    private Surface mSurface;

    VideoEncoder(VideoEncodeConfig config) {
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }

    @Override
    protected void onEncoderConfigured(MediaCodec encoder) {
        // The Surface can only be created between configure and start, which is when BaseEncoder
        // calls this hook.
        mSurface = encoder.createInputSurface();
    }

    Surface getInputSurface() {
        // Null until prepare has run, and again after release.
        return mSurface;
    }

    @Override
    public void release() {
        if (mSurface != null) {
            // The input Surface is released before the codec it belongs to.
            mSurface.release();
            mSurface = null;
        }
        super.release();
    }
}
