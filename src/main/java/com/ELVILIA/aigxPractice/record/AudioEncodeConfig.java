/*
 * Holds the audio encoder settings and turns them into a MediaFormat for BaseEncoder. The profile
 * is always written under the AAC profile key, whatever mimeType is.
 */
package com.ELVILIA.aigxPractice.record;

import android.media.MediaFormat;

class AudioEncodeConfig {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;
    final int profile;

    AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate,
                      int channelCount, int profile) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.profile = profile;
    }

    MediaFormat toFormat() {
        // Sample rate and channel count go into the format; ScreenRecorder reuses the same two
        // fields to set up the microphone, so the encoder input and the PCM read from the
        // microphone agree.
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }
}
