package com.ELVILIA.aigxPractice.cameraView.camera2;

/**
 * Camera2状态监听
 */
public interface Camera2Listener {

    /**
     * 打开相机错误
     *
     * @param e 错误信息
     */
    void onCameraError(Exception e);

    /**
     * 相机关闭
     */
    void onCameraClosed();

}
