package com.example.aigxsoundengine;

/**
 * MP3 encoding and decoding through LAME in the native-lib library, which SoundEngine loads.
 */
public class SimpleLame {
    public static native void createLame(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality);

    /**
     * Encodes samples from left and right into mp3buf and returns the bytes written.
     */
    public static native int encode(short[] left, short[] right, int samples, byte[] mp3buf);

    /**
     * Decodes an MP3 file into a 16-bit PCM WAV file; false if either file cannot be used.
     */
    public static native boolean nmp3ToWav(String mp3Path, String wavPath);
}
