/*
 * Shows a live camera preview inside a fragment, using the camera2 API. onResume calls openCamera,
 * which picks a camera, sizes the preview from mFrame and opens the device. The device callback
 * and the TextureView listener both call startPreview, and whichever of the two arrives second
 * builds the single repeating preview session. All camera2 callbacks are given a null handler, so
 * they run on the looper of the thread that opened the camera. stop() and mWanted keep a camera
 * that opens late from staying open.
 */
package com.ELVILIA.aigxPractice.cameraView;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.ELVILIA.aigxPractice.cameraView.camera2.Camera2Listener;

import java.util.Collections;

/**
 * Camera window: the device camera's preview (the front camera when there is one) in a
 * TextureView that fills the frame screenRecord gives it. The camera is open while the fragment
 * is resumed; stop() closes it.
 */
public class cameraView extends Fragment implements Camera2Listener, TextureView.SurfaceTextureListener {
    private static final String TAG = "cameraView";

    /**
     * Stays all zeros until setFrame is called, so setFrame must come before onResume if it is to
     * affect the preview size.
     */
    private final Rect mFrame = new Rect();
    private TextureView mTextureView;
    /**
     * Chosen in openCamera and used in startPreview as the SurfaceTexture buffer size.
     */
    private Size mPreviewSize;
    private CameraDevice mCamera;
    private CameraCaptureSession mSession;
    /** True from openCamera until stop(); a camera that opens after stop() is closed at once. */
    private boolean mWanted;

    public static cameraView newInstance() {
        cameraView fragment = new cameraView();
        // The fragment gets an empty arguments Bundle, so getArguments() is not null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The window's place and size on screen in pixels; its size picks the preview size.
     */
    public void setFrame(int x, int y, int width, int height) {
        mFrame.set(x, y, x + width, y + height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The TextureView fills whatever container the fragment is placed in. The listener lets
        // onSurfaceTextureAvailable start the preview if the camera opened first.
        mTextureView = new TextureView(inflater.getContext());
        mTextureView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTextureView.setSurfaceTextureListener(this);
        return mTextureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera on every resume, because onPause has closed it through stop().
        openCamera();
    }

    @Override
    public void onPause() {
        stop();
        super.onPause();
    }

    public void stop() {
        // Clearing the flag first lets the next openCamera run, and makes a later onOpened close
        // its camera at once.
        mWanted = false;
        // The session is closed before the device it belongs to; both references are cleared so
        // startPreview and dropCamera see no camera.
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCamera != null) {
            mCamera.close();
            mCamera = null;
        }
    }

    private void openCamera() {
        // A second call while an open is pending or done does nothing, so only one device is
        // requested.
        if (mWanted) {
            return;
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            // The first id is taken, and then any front-facing id replaces it, so the last front
            // camera listed wins. For example, ids "0" (back) and "1" (front) give "1"; with only
            // a back camera, its id is used.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    cameraId = id;
                }
            }
            if (cameraId == null) {
                onCameraError(new IllegalStateException("no camera on this device"));
                return;
            }
            // The preview size is fixed here, at open time, from the frame that setFrame stored.
            mPreviewSize = choosePreviewSize(manager.getCameraCharacteristics(cameraId));
            // Set before openCamera so that onOpened, which can only come after this, accepts the
            // device.
            mWanted = true;
            manager.openCamera(cameraId, mStateCallback, null);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            // Resetting the flag lets a later resume try again after a failed open.
            mWanted = false;
            onCameraError(e);
        }
    }

    /**
     * The smallest output size that covers the frame's area, else the largest one.
     */
    private Size choosePreviewSize(CameraCharacteristics characteristics) {
        // An unset frame becomes 1x1, which makes the smallest output size the best match.
        Size frame = new Size(Math.max(1, mFrame.width()), Math.max(1, mFrame.height()));
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        if (sizes == null || sizes.length == 0) {
            return frame;
        }
        // Sizes are compared by pixel count only, not by shape. For a 1080x1920 frame, need is
        // 2,073,600: from 1280x720, 1920x1080 and 3840x2160 the result is 1920x1080, and if every
        // size were smaller, 3840x2160 (the largest) would be used.
        long need = (long) frame.getWidth() * frame.getHeight();
        Size best = null;
        Size largest = sizes[0];
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (area > (long) largest.getWidth() * largest.getHeight()) {
                largest = size;
            }
            if (area >= need && (best == null || area < (long) best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        // Returning largest when nothing covers the frame means the result is never null once
        // sizes is non-empty.
        return best != null ? best : largest;
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Catches a device that opens after stop() has run.
            if (!mWanted) {
                camera.close();
                return;
            }
            mCamera = camera;
            startPreview();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            onCameraClosed();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The current camera is released first, so the error report comes after the fields are
            // already clear.
            dropCamera(camera);
            onCameraError(new IllegalStateException("camera disconnected"));
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            dropCamera(camera);
            onCameraError(new IllegalStateException("camera error " + error));
        }
    };

    private void dropCamera(CameraDevice camera) {
        camera.close();
        // Only the current device clears the fields, so a late callback from an older camera
        // leaves a newer one in place.
        if (mCamera == camera) {
            mCamera = null;
            mSession = null;
        }
    }

    /**
     * Starts once both the camera is open and the TextureView has its SurfaceTexture.
     */
    private void startPreview() {
        // Called from both onOpened and onSurfaceTextureAvailable; this guard lets the first
        // caller return and the second one build the session. A non-null mSession stops a second
        // session from being built.
        if (mCamera == null || mSession != null || mTextureView == null || !mTextureView.isAvailable()) {
            return;
        }
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        // Without this the texture would keep the TextureView's own size, not the size chosen in
        // choosePreviewSize.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        Surface surface = new Surface(texture);
        final CameraDevice camera = mCamera;
        try {
            final CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            camera.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // If the camera was dropped or closed while the session was being configured,
                    // the new session is closed and not kept.
                    if (mCamera != camera) {
                        session.close();
                        return;
                    }
                    mSession = session;
                    try {
                        session.setRepeatingRequest(request.build(), null, null);
                    } catch (CameraAccessException | IllegalStateException e) {
                        onCameraError(e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    onCameraError(new IllegalStateException("preview session could not be configured"));
                }
            }, null);
        } catch (CameraAccessException | IllegalStateException e) {
            onCameraError(e);
        }
    }

    @Override
    public void onCameraError(Exception e) {
        Log.e(TAG, "onCameraError: ", e);
    }

    @Override
    public void onCameraClosed() {
        Log.d(TAG, "onCameraClosed: ");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Covers the case where the camera opened before the texture existed.
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
