/*
 * Audio encoder that gives BaseEncoder the config's codec name and builds its MediaFormat from
 * that same config.
 */
package com.ELVILIA.aigxPractice.record;

import android.media.MediaFormat;

class AudioEncoder extends BaseEncoder {
    private final AudioEncodeConfig mConfig;

    AudioEncoder(AudioEncodeConfig config) {
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }
}
