/*
 * Records the device screen to an MP4 through MediaProjection and reports each start and stop to a
 * screenRecord object as small JSON strings whose errorCode is "0" for success and "1" for
 * failure. initF must run first: it stores that reporter, gets the projection manager and starts
 * async lookups of AVC and AAC encoders. start() checks permissions, asks the user for a
 * projection through onActivityResult when none is held, and then startCapturing builds the
 * configs, a virtual display and a ScreenRecorder, which startRecorder launches after the chosen
 * delay. end() quits the recorder, and its stop callback either tells the media scanner about the
 * file or, when tranValue is "true", first rotates it with FFmpeg.
 */
package com.ELVILIA.aigxPractice.record;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ELVILIA.aigxPractice.rtcsdk.DCloudApplicationManager;
import com.ELVILIA.aigxPractice.screenRecord.screenRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class PermissionResultFragment extends Fragment{
    /**
     * Both are read from DCloudApplicationManager when the fragment object is built, so that
     * manager must already hold a context and an activity by then; appActivity is later used for
     * permission checks, broadcasts and UI-thread posts.
     */
    Context applicationContext = DCloudApplicationManager.getInstance().getApplicationContext();
    Activity appActivity = DCloudApplicationManager.getActivity();

    /**
     * Set by start(); the stop callback compares it with "true" to choose between the FFmpeg
     * rotation path and a plain media-scan path, so start() must have run before any recording
     * stops.
     */
    public String tranValue;
    private static final String TAG = "PermissionResultFragmen";
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;//渲染

    private MediaCodecInfo[] mAvcCodecInfos; // avc codecs
    private MediaCodecInfo[] mAacCodecInfos; // aac codecs

    private ScreenRecorder mRecorder;//录制
    private screenRecord myScreenRecord;
    /**
     * Milliseconds that startRecorder waits before calling ScreenRecorder.start(); overwritten on
     * every start() call.
     */
    private int delay = 0;
    /**
     * Attaches an empty argument bundle; the fragment's state comes later from initF and start().
     */
    public static PermissionResultFragment newInstance() {
        Bundle args = new Bundle();
        PermissionResultFragment fragment = new PermissionResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before start(): it sets the reporter used by every recBack call and the
     * manager used for the projection request. The encoder lists arrive later on callbacks, and
     * startCapturing reads them, so they need to have arrived before the first capture.
     */
    public void initF(screenRecord _screen) {
        myScreenRecord = _screen;
        Log.d(TAG, "initF: 11111");

        mMediaProjectionManager = (MediaProjectionManager) applicationContext
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Log.d(TAG, "initF: 2222");
        Utils.findEncodersByTypeAsync("video/avc", infos -> {
            Log.d(TAG, "initFvv: "+infos+infos.length);
            PermissionResultFragment.this.mAvcCodecInfos = infos;
            Log.d(TAG, "initFvv mAvcCodecInfos : "+PermissionResultFragment.this.mAvcCodecInfos+PermissionResultFragment.this.mAvcCodecInfos.length);
            Log.d(TAG, "initF:info.getName()info.getName()  "+PermissionResultFragment.this.mAvcCodecInfos[0].getName());

        });
        Log.d(TAG, "initF: 3333");
        Utils.findEncodersByTypeAsync("audio/mp4a-latm", infos -> {
            Log.d(TAG, "initFaaa: "+infos+infos);
            PermissionResultFragment.this.mAacCodecInfos = infos;
        });
        Log.d(TAG, "initF: 4444");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult onActivityResult: 1111111");
        if (requestCode == REQUEST_MEDIA_PROJECTION ) {
            // A refused or cancelled consent dialog gives a null projection here, which is
            // reported as a failed start without touching the recorder.
            MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection == null) {
                myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"1\"}");
                Log.e("@@", "media projection is null");
                return;
            }
            mMediaProjection = mediaProjection;
            // Handler() binds to the calling thread's looper. When the system ends the projection,
            // the callback stops the recorder and drops the projection and its display, so the
            // next start asks for a new one.
            mMediaProjection.registerCallback(mProjectionCallback, new Handler());
            startCapturing(mediaProjection);
        }else{
            myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"1\"}");
        }
    }

    /**
     * When the projection ends, this clears the projection and its display, so the next start()
     * goes back through requestMediaProjection.
     */
    private MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            if (mRecorder != null) {
                stopRecorder();
            }
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            mMediaProjection = null;
        }
    };

    /**
     * quit() asks the recorder to finish; the file outcome is reported later through the
     * ScreenRecorder callback's onStop, not here. Clearing mRecorder lets start() build a new
     * recorder next time.
     */
    private void stopRecorder() {
        if (mRecorder != null) {
            mRecorder.quit();
        }
        mRecorder = null;
    }

    /**
     * Fails the start when no video config can be built or no folder can be made. The file name
     * carries month, day, hour, minute and second, so two recordings begun in the same second get
     * the same name. The recorder is built before the permission check, and cancelRecorder
     * discards it if that check fails.
     */
    private void startCapturing(MediaProjection mediaProjection) {
        VideoEncodeConfig video = createVideoConfig();
        AudioEncodeConfig audio = createAudioConfig(); // audio can be null

        if (video == null) {
            myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"1\"}");
            return;
        }
        File dir = getSavingDir();
        if (!dir.exists() && !dir.mkdirs()) {
            cancelRecorder();
            myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"1\"}");
            return;
        }
        final SimpleDateFormat format = new SimpleDateFormat("MMdd-HHmmss", Locale.US);
        final File file = new File(dir, "Shots" + format.format(new Date()) + ".mp4");
        mRecorder = newRecorder(mediaProjection, video, audio, file);
        if (hasPermissions()) {
            startRecorder();
        } else {
            myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"1\"}");
            cancelRecorder();
        }
    }

    /**
     * Width, height, frame rate, key-frame interval and bitrate are fixed values here; the profile
     * level is null.
     */
    private VideoEncodeConfig createVideoConfig() {
        final String codec = getSelectedVideoCodec();
        if (codec == null) {
            // no selected codec ??
            return null;
        }
        final int[] selectedWithHeight = getSelectedWithHeight();
        final int height = selectedWithHeight[1];
        final int width =  selectedWithHeight[0];
        final int framerate = getSelectedFramerate();
        final int iframe = getSelectedIFrameInterval();
        final int bitrate = getSelectedVideoBitrate();

        MediaCodecInfo.CodecProfileLevel profileLevel = getSelectedProfileLevel();
        return new VideoEncodeConfig(height, width, bitrate,
                framerate, iframe, codec, "video/avc", profileLevel);
    }

    private AudioEncodeConfig createAudioConfig() {
        final String codec = getSelectedAudioCodec();
        if (codec == null) {
            // audio disabled
            return null;
        }
        final int bitrate = getSelectedAudioBitrate();
        final int samplerate = getSelectedAudioSampleRate();
        final int channelCount = getSelectedAudioChannelCount();
        final int profile = getSelectedAudioProfile();
        return new AudioEncodeConfig(codec, "audio/mp4a-latm", bitrate, samplerate, channelCount, profile);
    }
    private String getSelectedVideoCodec() {
        // Takes the first AVC encoder found by initF; when the list is empty it falls back to a
        // fixed encoder name.
        if (mAvcCodecInfos.length > 0) {
            return mAvcCodecInfos[0].getName();
        }
        return "OMX.qcom.video.encoder.avc";
    }

    private int[] getSelectedWithHeight() {
        // Index 0 is read as the width and index 1 as the height by createVideoConfig.
        int[] arr = {1960,1080};
        return arr;
    }

    private int getSelectedVideoBitrate() {
        return 1300000;
    }

    private int getSelectedFramerate() {
        return 25;
    }
    private int getSelectedIFrameInterval() {
        return 1;
    }

    private MediaCodecInfo.CodecProfileLevel getSelectedProfileLevel() {
        return null;
    }


    private String getSelectedAudioCodec() {
        // With no AAC encoder found this returns null, and createAudioConfig then returns null
        // too, so startCapturing goes on without an audio config.
        if (mAacCodecInfos.length > 0) {
            return mAacCodecInfos[0].getName();
        }
        return null;
    }

    private int getSelectedAudioBitrate() {
        return 128000;
    }

    private int getSelectedAudioSampleRate() {
        return 44100;
    }

    private int getSelectedAudioChannelCount() {
        return 1;
    }

    private int getSelectedAudioProfile() {
        // Falls back to the AAC Main profile constant when the name lookup returns null, so both
        // branches aim at the same profile.
        MediaCodecInfo.CodecProfileLevel aacProfileLevel = Utils.toProfileLevel("AACObjectMain");
        return aacProfileLevel == null ? MediaCodecInfo.CodecProfileLevel.AACObjectMain : aacProfileLevel.profile;
    }

    /**
     * Uses DCIM/Camera when that folder exists and plain DCIM otherwise; it never creates Camera
     * itself, and startCapturing makes the returned folder when it is missing.
     */
    private static File getSavingDir() {
        File mFile =new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
        Log.d(TAG, "getSavingDir:mFilemFilemFile 11"+mFile);
        if (!mFile.exists()){
            Log.d(TAG, "getSavingDir11: 不存在");
            mFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }else{
            Log.d(TAG, "getSavingDir11: 存在");

        }
        Log.d(TAG, "getSavingDir:mFilemFilemFile 22"+mFile);
        return mFile;
    }

    /**
     * Does nothing when no recorder exists; otherwise it shows a short toast and then stops and
     * clears the recorder.
     */
    private void cancelRecorder() {
        if (mRecorder == null) {
            return;
        }
        Toast.makeText(applicationContext, "23", Toast.LENGTH_SHORT).show();
        stopRecorder();
    }

    private ScreenRecorder newRecorder(MediaProjection mediaProjection, VideoEncodeConfig video,
                                       AudioEncodeConfig audio, final File output) {
        // The virtual display is kept in a field and reused across recordings, so only the first
        // recording on a projection creates it.
        final VirtualDisplay display = getOrCreateVirtualDisplay(mediaProjection, video);
        ScreenRecorder r = new ScreenRecorder(video, audio, display, output.getAbsolutePath());
        r.setCallback(new ScreenRecorder.Callback() {
            @Override
            public void onStop(Throwable error) {
                Log.d(TAG, "onStop: onStoponStoponStoponStoponStoponStoponStoponStoponStoponStop");
                appActivity.runOnUiThread(() -> stopRecorder());
                if (error != null) {
                    error.printStackTrace();
                    output.delete();
                    Log.d(TAG, "onStop:errorerrorerrorerrorerrorerrorerrorerror ");
                    myScreenRecord.recBack("{\"action\":\"stop\",\"errorCode\":\"1\"}");
                } else {
                    Log.d(TAG, "onStop: onStoponStoponStoponStoponStoponStoponStoponStoponStoponStopsuccess");
                    Log.d(TAG, "onStop: stop1"+tranValue);

                    // In the plain path the file is handed to the media scanner and success is
                    // reported at once; in the "true" path the report waits for the FFmpeg result
                    // in dealTrans.
                    if(!tranValue.equals("true")){
                        Log.d(TAG, "onStop: stop1");
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .setData(Uri.fromFile(output));
                        appActivity.sendBroadcast(intent);
                        myScreenRecord.recBack("{\"action\":\"stop\",\"errorCode\":\"0\"}");
                    }else{
                        Log.d(TAG, "onStop: stop2");

                        TimerTask tt = new TimerTask() {
                            @Override
                            public void run() {
                                dealTrans(output);
                            }
                        };

                        Timer timer = new Timer();
                        // dealTrans runs on this Timer's own thread after 2000 ms.
                        timer.schedule(tt,2000);//2秒后执行tt中的代码
                    }
                }
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart: onStartonStartonStartonStartonStartonStart11222333");
                // A success start is also sent by startRecorder before the deferred start, so a
                // normal start can produce two success reports.
                myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"0\"}");
            }

            @Override
            public void onRecording(long presentationTimeUs) {
                Log.d(TAG, "onRecording: onRecording:onRecording:onRecording:onRecording:");
            }
        });
        return r;
    }


    private VirtualDisplay getOrCreateVirtualDisplay(MediaProjection mediaProjection,
                                                     VideoEncodeConfig video) {
        if (mVirtualDisplay == null) {
            // Created without a surface and at 1 dpi; the display is handed to ScreenRecorder,
            // which is built with it in newRecorder.
            mVirtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecorder-display0",
                    video.width, video.height, 1 /*dpi*/,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    null /*surface*/, null, null);
        } else {
            // resize if size not matched
            Point size = new Point();
            mVirtualDisplay.getDisplay().getSize(size);
            // A reused display is resized only when its current size differs from the requested
            // width and height.
            if (size.x != video.width || size.y != video.height) {
                mVirtualDisplay.resize(video.width, video.height, 1);
            }
        }
        return mVirtualDisplay;
    }

    private boolean hasPermissions() {
        PackageManager pm = appActivity.getPackageManager();
        String packageName = appActivity.getPackageName();
        int granted_a = pm.checkPermission(RECORD_AUDIO, packageName);
        int granted_b = pm.checkPermission(WRITE_EXTERNAL_STORAGE, packageName);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR is 0 only when both are
        // granted; for example 0 | -1 gives -1, which returns false.
        return (granted_a | granted_b)==PackageManager.PERMISSION_GRANTED;
    }

    private void startRecorder() {
        if (mRecorder == null) {
            // Reached only when no recorder was built; the caller is told the start failed.
            myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"1\"}");
            return;
        }
        myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"0\"}");

        Log.d(TAG, "startRecorder: 111111111111111");

        // Start is deferred by delay milliseconds on a Timer thread. mRecorder is read once and
        // checked then, because end() or a projection stop may clear it on the UI thread.
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                ScreenRecorder recorder = mRecorder;
                if(recorder!=null){
                    recorder.start();

                }
                Log.d(TAG, "startRecorder: 2222222222222222");
            }
        };

        Timer timer = new Timer();
        timer.schedule(tt,delay);
    }


    /**
     * With a recorder already present it just reports success and leaves it running. With
     * permissions granted it reuses a held projection or asks for one. Below API 23 (M) it cannot
     * request permissions at runtime, so it reports failure.
     */
    public void start(int delayTime , String trans) {

        delay = delayTime;
        tranValue = trans;
        Log.d(TAG, "start delayTime + trans: "+delayTime+trans);

        if (mRecorder != null) {
            myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"0\"}");

        }
        else if (hasPermissions()) {
            Log.d(TAG, "start: 222");
            if (mMediaProjection == null) {
                requestMediaProjection();
            } else {
                startCapturing(mMediaProjection);
            }
        }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "start: 333");
            requestPermissions();
        }  else {
            myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"1\"}");
        }
    }

    /**
     * Does nothing when no recorder exists; otherwise the stop result arrives later through the
     * ScreenRecorder callback.
     */
    public void end() {
        if (mRecorder != null) {
            stopRecordingAndOpenFile();
        }
    }

    private void stopRecordingAndOpenFile() {
        stopRecorder();
    }

    private void requestMediaProjection() {
        // The user's answer comes back in onActivityResult with REQUEST_MEDIA_PROJECTION.
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        Log.d(TAG, "onActivityResult   requestMediaProjection: 000000");

    }

    private void requestPermissions() {
        // The OR makes showRationale true if any one permission wants a rationale.
        String[] permissions = new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO};
        boolean showRationale = false;
        for (String perm : permissions) {
            showRationale |= shouldShowRequestPermissionRationale(perm);
            Log.d(TAG, "requestPermissions: 1111");

        }
        // A failed start is reported in both branches; the system permission dialog is shown only
        // when no rationale is wanted, and the caller has to call start() again afterwards.
        if (!showRationale) {
            Log.d(TAG, "requestPermissions: 2222");
            myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"1\"}");
            requestPermissions(permissions, REQUEST_PERMISSIONS);
        } else {
            myScreenRecord.recBack("{\"action\":\"start\",\"errorCode\":\"1\"}");
        }
    }

    /**
     * Opens the file in any app that handles ACTION_VIEW with the "video/avc" type; when none
     * exists, the ActivityNotFoundException is caught and nothing else happens.
     */
    private void viewResult(File file) {
        Log.d(TAG, "onActivityResult  viewResult: 2222");
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.setDataAndType(Uri.fromFile(file), "video/avc");
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(view);
        }catch (ActivityNotFoundException e){

        }
    }

    /**
     * Builds FFmpeg arguments that read the input, apply the transpose=2 video filter, which turns
     * the picture 90 degrees counterclockwise, and write the output path.
     */
    public static String[] getfanommands(String  _inPath,String  _outPath) {
        Log.d(TAG, "getApplyCommands: "+_inPath);
        Log.d(TAG, "getApplyCommands: "+_outPath);
        String[] command = {"-i",_inPath,"-vf","transpose=2",_outPath};
        return command;
    }

    /**
     * The time stamp has no dash, and typeStr is appended directly, so passing "fanzhuan.mp4"
     * gives "Shots" plus ten digits plus "fanzhuan.mp4".
     */
    public File getOutFile(String typeStr) {
        File dir = getSavingDir();
        final SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.US);
        final File file = new File(dir, "Shots" + format.format(new Date()) + typeStr);
        return file;
    }

    public void dealOutPut(File _path){
        // Asks the media scanner to index the given file so that gallery apps can see it.
        Uri uri=Uri.fromFile(_path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        appActivity.sendBroadcast(intent);
    }
    /**
     * Runs on the Timer thread scheduled in the stop callback. On success the rotated copy is
     * scanned, the original recording is deleted and a successful stop is reported; on failure the
     * original is kept and a failed stop is reported.
     */
    public void dealTrans(File recording){

        Log.d(TAG, "dealTrans: 处理翻转");
            File fanzhuan = getOutFile("fanzhuan.mp4");
            cutVideo(getfanommands(""+recording,""+fanzhuan), new VideoCompressListener() {
                @Override
                public void onFailure(String message) {
                    Log.d(TAG, "VideoCompressListeneronFailure: "+message);
                    myScreenRecord.recBack("{\"action\":\"stop\",\"errorCode\":\"1\"}");
                }
                @Override
                public void onSuccess(String message) {
                    Log.d(TAG, "VideoCompressListeneronSuccess:翻转成功 "+message);
                    Uri uri=Uri.fromFile(fanzhuan);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    appActivity.sendBroadcast(intent);

                    deletePath(recording);

                    myScreenRecord.recBack("{\"action\":\"stop\",\"errorCode\":\"0\"}");
                }
            });


    }
    public void deletePath(File _path) {
        // A missing file is skipped, and the result of delete() is not checked.
        if (_path.exists()) {
            Log.d(TAG, "clearPath: 删除"+_path);
            _path.delete();
        }
    }
    public void clearPath() {

    }
    /**
     * Passes the arguments to the FFmpeg library and maps its result to the listener with fixed
     * messages, calling onFinish after onSuccess or onFailure. A null listener is allowed.
     */
    public void cutVideo(String[] command, VideoCompressListener callback) {
        try {
            Log.d(TAG, "dealOutPut: "+applicationContext);
            Log.d(TAG, "dealOutPut: "+command);

            FFmpeg.getInstance(applicationContext).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {

                    Log.d(TAG, "FFmpegFFmpegonFailure: "+s);

                    if (callback != null) {
                        callback.onFailure("Compress video failed!");
                        callback.onFinish();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "FFmpegFFmpegonSuccess: "+s);

                    if (callback != null) {
                        callback.onSuccess("Compress video successed!");
                        callback.onFinish();
                    }

                }
            });

        } catch (Throwable e) {
            // A Throwable thrown while starting FFmpeg is only printed, and the listener is never
            // called in that case.
            e.printStackTrace();
        }
    }
}
