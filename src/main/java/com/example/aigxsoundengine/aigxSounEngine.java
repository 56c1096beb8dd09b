package com.example.aigxsoundengine;

/**
 * Callbacks the host implements to receive SoundEngine results as text.
 */
public interface aigxSounEngine {
    void AigxRealTimeDateCallback(String data);

    void AigxAudioFileCallback(String data);

    void AigxDataFileAnalysisCallback(String data);
}
