/*
 * Holds the video encoder settings and builds the MediaFormat that VideoEncoder configures its
 * codec with. codecName picks the codec and mimeType goes into the format. The profile and level
 * are optional and are written only as a pair.
 */
package com.ELVILIA.aigxPractice.record;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

class VideoEncodeConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    final String codecName;
    final String mimeType;
    final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    /**
     * Height comes before width. codecProfileLevel may be null for the encoder's default.
     */
    VideoEncodeConfig(int height, int width, int bitrate, int framerate, int iframeInterval,
                      String codecName, String mimeType,
                      MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        // The fields are stored under their own names, so only the constructor's argument order is
        // swapped.
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    /**
     * Format for an encoder fed through its input Surface.
     */
    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // Both values must be non-zero. A CodecProfileLevel from
        // Utils.toProfileLevel("AVCLevel31") has only its level set, so neither key is written and
        // the encoder keeps its default.
        if (codecProfileLevel != null && codecProfileLevel.profile != 0
                && codecProfileLevel.level != 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
        }
        return format;
    }
}
