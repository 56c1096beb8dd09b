package com.ELVILIA.aigxPractice.record;

/**
 * Outcome of an FFmpeg run started by PermissionResultFragment.cutVideo. onFinish follows either
 * onSuccess or onFailure.
 */
public interface VideoCompressListener {
    void onSuccess(String message);

    void onFailure(String message);

    default void onFinish() {
    }
}
