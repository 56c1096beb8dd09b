/*
 * Turns 16-bit little-endian PCM bytes into samples, reading whole byte pairs so an odd trailing
 * byte is dropped; byteArrayToFloatArray reuses that result and scales each sample.
 */
package com.example.aigxsoundengine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts 16-bit little-endian PCM bytes into samples.
 */
public class MyTool {
    public static short[] byteArray2ShortArray(byte[] data) {
        short[] samples = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /**
     * Samples scaled to -1..1 for aubio.
     */
    public static float[] byteArrayToFloatArray(byte[] data) {
        short[] samples = byteArray2ShortArray(data);
        float[] out = new float[samples.length];
        for (int i = 0; i < samples.length; i++) {
            // Dividing by 32768 maps -32768 to -1.0 and 32767 to about 0.99997, so the result
            // never reaches +1.
            out[i] = samples[i] / 32768f;
        }
        return out;
    }
}
