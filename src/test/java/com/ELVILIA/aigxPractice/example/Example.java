/*
 * Prints what the host would see, each line prefixed EXAMPLE, rather than asserting. Permissions
 * are granted and a host page is built first, so the manager has an activity. Rtc with a
 * registered observer then opens the one-to-one room from the intent show started, and quits it.
 * Next, SoundEngine reads a generated 440 Hz tone through ShadowAudioRecord while its pitch and
 * volume detectors send values to the callback. The test polls for those values and closes the
 * microphone.
 */
package com.ELVILIA.aigxPractice.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ELVILIA.aigxPractice.R;
import com.ELVILIA.aigxPractice.rtcsdk.DCloudApplicationManager;
import com.ELVILIA.aigxPractice.rtcsdk.Rtc;
import com.ELVILIA.aigxPractice.rtcsdk.VideoChatViewActivity;
import com.example.aigxsoundengine.SoundEngine;
import com.example.aigxsoundengine.aigxSounEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.RtcEngine;

/**
 * The start: does the uni-app host's part under Robolectric and no more. The application comes
 * from the manifest, a plain activity is the host's page, the user grants the permissions, and the
 * page's calls go to the plug-in's own classes. Run with: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, as the user would, so no permission request has to be answered later
        // in the run.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The plain activity plays the host's page; the print shows what the manager reports as
        // that page.
        Robolectric.buildActivity(Activity.class).setup();
        print("application", app.getClass().getSimpleName() + ", host page " + DCloudApplicationManager.getActivity());

        // The page: Rtc events, then the 1v1 room.
        Rtc rtc = new Rtc();
        List<String> observed = new CopyOnWriteArrayList<>();
        rtc.setEventObserver(observed::add);
        rtc.register();
        rtc.show("1001", "app-id", "room-42", "", "board-7", "object-9", "1.0", "user-3");
        // show starts the room screen through the application, so the test takes that intent and
        // builds the activity from it.
        Intent started = shadowOf(app).getNextStartedActivity();
        print("screen started", started.getComponent().getClassName());
        Activity room = Robolectric.buildActivity(VideoChatViewActivity.class, started).setup().get();
        print("board URL", shadowOf((WebView) room.findViewById(R.id.mywebView)).getLastLoadedUrl());
        RtcEngine engine = RtcEngine.getInstance();
        print("engine joined", "channel " + engine.getChannel() + ", uid " + engine.getUid());
        room.findViewById(R.id.btn_quit).performClick();
        // Runs the main looper so work posted by the quit, including the observer's message, is
        // done before the print.
        shadowOf(Looper.getMainLooper()).idle();
        print("observer got", observed.toString());
        rtc.unregister();

        // The page: SoundEngine on a 440 Hz tone that stands in for the microphone.
        final int rate = 44100;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // n counts samples across calls, so the sine's phase carries on from one read to the
            // next.
            long n;

            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // Writes little-endian 16-bit samples: 12000 (0x2EE0) becomes 0xE0 then 0x2E; with
                // an odd size the last byte is left unwritten, yet size is still returned.
                for (int i = offset; i + 1 < offset + size; i += 2, n++) {
                    short s = (short) (12000 * Math.sin(2 * Math.PI * 440 * n / rate));
                    buf[i] = (byte) s;
                    buf[i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        // The callback runs on the detector's thread while this thread reads size, hence a
        // copy-on-write list.
        final List<String> detected = new CopyOnWriteArrayList<>();
        SoundEngine sound = SoundEngine.getInstance();
        sound.StartMicroPhone(new aigxSounEngine() {
            @Override
            public void AigxRealTimeDateCallback(String s) {
                detected.add(s);
            }

            @Override
            public void AigxAudioFileCallback(String s) {
            }

            @Override
            public void AigxDataFileAnalysisCallback(String s) {
            }
        }, "{\"sampleRate\":\"44100\",\"nChannel\":\"1\",\"buffersize\":\"2048\",\"hopsize\":\"512\"}");
        sound.StartPictchDetector("{\"yin\":\"1\",\"yinfast\":\"0\",\"yinfft\":\"1\",\"schmitt\":\"0\",\"fcomb\":\"0\",\"specacf\":\"0\",\"mcomb\":\"0\"}");
        sound.StartVolumeDetector();
        // Waits at most 100 × 50 ms, five seconds, and stops early once ten values have come in.
        for (int i = 0; i < 100 && detected.size() < 10; i++) {
            Thread.sleep(50);
        }
        sound.CloseMicroPhone();
        print("detector values", detected.isEmpty() ? "none" : detected.get(detected.size() - 1));
    }

    private static void print(String what, String value) {
        System.out.println("EXAMPLE " + what + ": " + value);
    }
}
