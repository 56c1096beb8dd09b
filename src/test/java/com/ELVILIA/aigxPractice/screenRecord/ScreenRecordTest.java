/*
 * Robolectric tests drive screenRecord through its whole flow: ask for permission, start, answer
 * the screen-capture prompt, record, then stop or lose the projection. They also cover rotating a
 * finished file and showing or hiding the camera window. The recorder reports each step as a JSON
 * string to an observer that collects them in results, and the tests assert on that sequence.
 * askPermission must run before StartRecordScreen, and consent must follow it to answer the prompt
 * the recorder launched. Background work is awaited by waitFor, which keeps pumping the main
 * looper, and ffmpeg and ffprobe are run as real external processes.
 */
package com.ELVILIA.aigxPractice.screenRecord;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ELVILIA.aigxPractice.R;
import com.ELVILIA.aigxPractice.cameraView.cameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Screen recording (job 10) and the camera window (job 11), driven through screenRecord. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    /**
     * Assertions compare whole strings, so the key order and the quoted, string-typed errorCode
     * must match exactly what the recorder emits.
     */
    private static final String START_OK = "{\"action\":\"start\",\"errorCode\":\"0\"}";
    private static final String START_FAILED = "{\"action\":\"start\",\"errorCode\":\"1\"}";
    private static final String STOP_OK = "{\"action\":\"stop\",\"errorCode\":\"0\"}";
    private static final String STOP_FAILED = "{\"action\":\"stop\",\"errorCode\":\"1\"}";

    private Application app;
    private Activity activity;
    private screenRecord recorder;
    /**
     * The recorder may add results from worker threads while waitFor reads them on the test
     * thread; a copy-on-write list lets both happen without a ConcurrentModificationException.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /** How the system tells a granted projection that it has ended. */
    private IMediaProjectionCallback projectionCallback;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume; the consent prompt is later
        // expected as a started activity of this one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new screenRecord();
        recorder.setEventObserver(results::add);
        // Runs on every test, so the permissions and both encoders exist before any recorder call.
        prepareDevice();
    }

    @After
    public void tearDown() {
        // The shadow holds the audio source statically, so clearing it keeps one test's microphone
        // out of the next.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsScreenAndMicrophoneIntoDcim() throws Exception {
        // A microphone that hears silence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                // Reporting size as read while leaving the buffer untouched gives the recorder
                // full reads of unchanged bytes.
                return size;
            }
        });
        askPermission();
        recorder.StartRecordScreen("0", "false");
        consent(Activity.RESULT_OK);
        // Two START_OK reports come before the recording is checked; the third result is expected
        // to be the stop.
        waitFor(() -> results.size() == 2);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Requires exactly one non-empty Shots*.mp4, so encoded data has reached the file before
        // EndRecordScreen is called.
        waitFor(() -> {
            File[] files = dcim.listFiles((dir, name) -> name.startsWith("Shots") && name.endsWith(".mp4"));
            return files.length == 1 && files[0].length() > 0;
        });
        recorder.EndRecordScreen();
        waitFor(() -> results.size() == 3);

        assertEquals(Arrays.asList(START_OK, START_OK, STOP_OK), results);
        // Only the recording itself is left in DCIM.
        assertEquals(1, dcim.listFiles().length);
    }

    @Test
    public void projectionEndedByTheSystemIsAskedForAgain() throws Exception {
        askPermission();
        recorder.StartRecordScreen("0", "false");
        consent(Activity.RESULT_OK);
        waitFor(() -> results.size() == 2);
        // Calls the callback the recorder handed to IMediaProjection.start, as the system does
        // when it ends a projection; the recorder must then report STOP_OK.
        projectionCallback.onStop();
        waitFor(() -> results.size() == 3);
        assertEquals(STOP_OK, results.get(2));

        // Once the projection has ended, a new start must launch the consent prompt again instead
        // of reusing the old token.
        recorder.StartRecordScreen("0", "false");
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void refusedConsentReportsStartFailure() throws Exception {
        askPermission();
        recorder.StartRecordScreen("0", "false");
        consent(Activity.RESULT_CANCELED);
        // A refused prompt yields only START_FAILED, with no stop report.
        assertEquals(Collections.singletonList(START_FAILED), results);
    }

    /** trans "true": onStop hands the recording to dealTrans, which rotates it with FFmpeg. */
    @Test
    public void transRotatesRecordingThroughFFmpeg() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(dcim.isDirectory() || dcim.mkdirs());
        File recording = new File(dcim, "recording.mp4");
        // Builds a real one-second 320x240 clip, so the test needs ffmpeg and ffprobe on the PATH.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:duration=1",
                "-pix_fmt", "yuv420p", recording.getPath());
        askPermission();

        // dealTrans is called directly, without any recording; askPermission runs first because it
        // commits the fragment that owns dealTrans.
        recorder.permissionResultFragment.dealTrans(recording);
        waitFor(() -> results.size() == 1);
        assertEquals(STOP_OK, results.get(0));
        // The source file is removed and exactly one *fanzhuan.mp4 remains, with width and height
        // swapped from 320x240 to 240x320.
        assertFalse(recording.exists());
        File[] rotated = dcim.listFiles((dir, name) -> name.endsWith("fanzhuan.mp4"));
        assertEquals(1, rotated.length);
        assertEquals("240x320", run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=s=x:p=0", rotated[0].getPath()).trim());

        // A missing input must end in STOP_FAILED rather than an exception.
        recorder.permissionResultFragment.dealTrans(new File(dcim, "missing.mp4"));
        waitFor(() -> results.size() == 2);
        assertEquals(STOP_FAILED, results.get(1));
    }

    @Test
    public void cameraWindowOpensAtFrameAndHidingClosesIt() throws Exception {
        CameraManager manager = (CameraManager) activity.getSystemService(android.content.Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // A front-facing camera with id "1" is the device the window is expected to open.
        shadowOf(manager).addCamera("1", characteristics);

        // Arguments are x, y, width and height as fractions of the screen. Going by the
        // assertions, the margins are half of each scaled fraction; on a 1080-pixel-wide screen,
        // for example, left is (int)(0.5*1080)/2 = 270 and width is (int)(0.25*1080) = 270.
        recorder.ShowVideoWithFrame("0.5", "0.2", "0.25", "0.3");
        // The window and fragment are added through main-thread work, so the looper must idle
        // before the views are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        View window = activity.findViewById(R.id.childId);
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) window.getLayoutParams();
        assertEquals((int) (0.5f * dm.widthPixels) / 2, frame.leftMargin);
        assertEquals((int) (0.2f * dm.heightPixels) / 2, frame.topMargin);
        assertEquals((int) (0.25f * dm.widthPixels), frame.width);
        assertEquals((int) (0.3f * dm.heightPixels), frame.height);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.childId) instanceof cameraView);
        // ShadowCameraManager keeps the last opened device in a private static field, read here by
        // reflection.
        CameraDevice camera = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "lastDevice");
        assertEquals("1", camera.getId());
        // createCaptureRequest succeeds only on an open device and throws IllegalStateException
        // once it is closed, which is how the hiding step below shows that the camera was closed.
        assertNotNull(camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));

        recorder.HiddenVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding must remove the cameraView fragment from the window.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.childId));
        assertThrows(IllegalStateException.class, () -> camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));

        // Shown again at another frame: the one window moves there, with the camera in it.
        recorder.ShowVideoWithFrame("0", "0", "0.5", "0.5");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counting children with childId checks that a second show reuses the single window
        // instead of adding another.
        int windows = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            windows += content.getChildAt(i).getId() == R.id.childId ? 1 : 0;
        }
        assertEquals(1, windows);
        frame = (FrameLayout.LayoutParams) activity.findViewById(R.id.childId).getLayoutParams();
        // x of 0 gives a left margin of 0, and width 0.5 gives half the screen width.
        assertEquals(0, frame.leftMargin);
        assertEquals((int) (0.5f * dm.widthPixels), frame.width);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.childId) instanceof cameraView);
    }

    /** Permissions granted and an AVC and an AAC encoder on the device. */
    private void prepareDevice() {
        // Both permissions are granted up front, so no grant dialog takes part in any test.
        shadowOf(app).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        // An AVC encoder taking Surface input up to 1920x1080 and an AAC encoder at 44100 Hz mono
        // are registered for the recorder's encoder search.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setIsEncoder(true).build())
                .build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1))
                        .setIsEncoder(true).build())
                .build());
    }

    /** GetRecordScreenPermission, then the fragment's commit and the encoder lists it asks for. */
    private void askPermission() throws InterruptedException {
        recorder.GetRecordScreenPermission();
        // GetRecordScreenPermission runs the encoder search on a thread named EncoderFinder; once
        // no such thread is alive, idling the looper runs the fragment commit that was posted.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("EncoderFinder")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the screen-capture prompt the way the system does: OK carries a projection token,
     * a refusal carries nothing.
     */
    private void consent(int resultCode) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A null request means StartRecordScreen never launched the prompt.
        assertNotNull(request);
        Intent data = null;
        if (resultCode == Activity.RESULT_OK) {
            Binder token = new Binder();
            // A dynamic proxy implements IMediaProjection. start records the callback so tests can
            // end the projection, asBinder returns the token, boolean methods answer true, int
            // methods 0, and everything else null.
            IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                    IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("start")) {
                            projectionCallback = (IMediaProjectionCallback) args[0];
                        }
                        return method.getName().equals("asBinder") ? token
                                : method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getReturnType() == int.class ? 0 : null;
                    });
            // attachInterface makes queryLocalInterface on the token return the proxy, so
            // in-process code unwrapping the binder gets the proxy directly.
            token.attachInterface(projection, IMediaProjection.class.getName());
            Bundle extras = new Bundle();
            // The projection token travels in the result Intent under this platform extra key.
            extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
            data = new Intent().putExtras(extras);
        }
        // Delivers the answer to the launching activity; idling then runs onActivityResult and
        // whatever it posts.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, for 20 s at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass idles the main looper, then checks, then sleeps 20 ms so background threads
        // can progress; the 20 s deadline allows roughly a thousand passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one read drain both, so the child cannot block on a full
        // error pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing stdin keeps the tool from waiting for console input.
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
        // A nonzero exit code fails the test, with the tool's output as the message.
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
