/*
 * Tests the singleton SoundEngine with Robolectric's AudioRecord fed a generated tone, covering
 * live detectors and their history, WAV and MP3 recording with pause, resume and clipping, and
 * offline analysis of WAV and MP3 files. Every microphone read increments hops, and awaitHops
 * waits on that count to let a known amount of audio pass. The engine's three callbacks feed
 * separate queues that tests poll with timeouts. Because getInstance gives one engine for all
 * tests, closeMicrophone runs after each test, and some tests also call it partway through. ffmpeg
 * and ffprobe run as external processes to make or inspect MP3 files.
 */
package com.example.aigxsoundengine;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * SoundEngine's jobs with Robolectric's AudioRecord fed a 440 Hz tone at half scale.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundEngineTest {
    /**
     * RATE and HOP must match what startMicrophone passes and what wavHeader and assertWavHeader
     * encode; at 16000 Hz a 512-sample hop lasts 32 ms.
     */
    private static final int RATE = 16000;
    private static final int HOP = 512;
    /**
     * Only yin is on, and each test sets fcomb through %s; the assertions show that "1" includes a
     * method's value in the output and "0" leaves it out.
     */
    private static final String PITCH = "{\"yin\":\"1\",\"yinfast\":\"0\",\"yinfft\":\"0\",\"schmitt\":\"0\","
            + "\"fcomb\":\"%s\",\"specacf\":\"0\",\"mcomb\":\"0\"}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A shared instance, so microphone and detector state carry over between tests unless
     * closeMicrophone clears them.
     */
    private final SoundEngine engine = SoundEngine.getInstance();
    private final AtomicInteger hops = new AtomicInteger();
    private long sample; // the tone's next sample; the shadow asks the provider for a source at each read
    /**
     * Each callback kind has its own queue, so a test waits only for the message it expects.
     */
    private final BlockingQueue<String> live = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> fileResults = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> analyses = new LinkedBlockingQueue<>();
    private final aigxSounEngine callback = new aigxSounEngine() {
        @Override public void AigxRealTimeDateCallback(String data) { live.add(data); }
        @Override public void AigxAudioFileCallback(String data) { fileResults.add(data); }
        @Override public void AigxDataFileAnalysisCallback(String data) { analyses.add(data); }
    };

    @Before
    public void feedToneToMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The provider receives the AudioRecord, so the tone is generated at whatever rate the
        // test opened, 16000 or 22050.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                ByteBuffer out = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
                // Writes whole little-endian 16-bit samples; an odd trailing byte is left
                // unwritten even though the full size is reported as read.
                while (out.remaining() > 1) {
                    out.putShort(tone(sample++, record.getSampleRate()));
                }
                try {
                    Thread.sleep(4); // a device read waits for its samples
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // awaitHops measures progress in these reads.
                hops.incrementAndGet();
                return size;
            }
        });
    }

    /** Closes the microphone and waits for its capture thread to end. */
    @After
    public void closeMicrophone() throws InterruptedException {
        engine.CloseMicroPhone();
        // Joins every thread named Tuner Thread for up to 30 s and requires it to have ended. This
        // also runs after tests that already closed the microphone, so a second close must be
        // harmless.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("Tuner Thread")) {
                thread.join(30000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void liveDetectorsReportTheToneUntilTheMicrophoneCloses() throws Exception {
        // The microphone opens before the detectors start, so their values arrive through the live
        // callback.
        startMicrophone(RATE);
        engine.StartPictchDetector(String.format(PITCH, "1"));
        engine.StartOnsetDetector("{\"default\":\"1\",\"complex\":\"0\",\"phase\":\"0\",\"wphase\":\"0\","
                + "\"mkl\":\"0\",\"kl\":\"0\",\"old_default\":\"0\"}");
        engine.StartVolumeDetector();
        List<JSONObject> values = new ArrayList<>();
        while (values.size() < 30) {
            // A 30-second timeout gives null here and the test fails instead of hanging.
            values.add(JSON.parseObject(live.poll(30, SECONDS)).getJSONObject("value"));
        }
        JSONObject last = values.get(values.size() - 1);
        // yin and fcomb must both be within 1 Hz of 440, and schmitt, off in PITCH, must be
        // absent. Onset is 0 or 1, and volume must be within 0.5 of -9.03, which equals 20*log10
        // of the tone's RMS, 0.5/sqrt(2), about 0.354.
        assertEquals(440, last.getDoubleValue("yin"), 1);
        assertEquals(440, last.getDoubleValue("fcomb"), 1);
        assertFalse(last.containsKey("schmitt"));
        assertTrue(last.getIntValue("default") == 0 || last.getIntValue("default") == 1);
        assertEquals(-9.03, last.getDoubleValue("volume"), 0.5);

        // Once the microphone is closed no further live messages arrive, and draining the queue
        // collects those sent in the meantime, so values holds everything the history can contain.
        closeMicrophone();
        List<String> rest = new ArrayList<>();
        live.drainTo(rest);
        rest.forEach(message -> values.add(JSON.parseObject(message).getJSONObject("value")));

        // Takes the middle timestamp; with 30 values that is values[15]. The history must hold one
        // yin= entry per value at or after it, and the -1 split limit keeps a trailing empty
        // piece, so pieces minus one counts the occurrences.
        long since = values.get(values.size() / 2).getLongValue("timeStr");
        long expected = values.stream().filter(v -> v.getLongValue("timeStr") >= since).count();
        String history = engine.GetHistoryDetector(String.valueOf(since));
        assertEquals(expected, history.split("yin=", -1).length - 1);
    }

    @Test
    public void wavRecordingKeepsItsHeaderInStepAndClipsWhilePaused() throws Exception {
        startMicrophone(RATE);
        // The takes directory does not exist yet, so starting the recording must create it.
        File wav = new File(tmp.getRoot(), "takes/take.wav");
        engine.StartSoundEngineToWAV(wav.getPath());
        awaitHops(70);
        engine.PauseSoundEngineToWAV();
        awaitHops(2);
        JSONObject length = JSON.parseObject(engine.getAudioFileLength());
        // tDuration times 16000 samples times 2 bytes gives the data size, and frameCount is that
        // divided by 1024 bytes per hop; for example, 2.24 s gives 71680 bytes and 70 frames.
        long dataLength = Math.round(length.getDoubleValue("tDuration") * RATE * 2);
        assertEquals(dataLength / HOP / 2, length.getLongValue("frameCount"));
        assertWavHeader(wav, dataLength);
        // Two more hops while paused must not grow the file.
        awaitHops(2);
        assertEquals(44 + dataLength, wav.length());

        // 48000 bytes are 1.5 s at 16000 samples of 2 bytes; ClipAudioFile("1.5") must keep
        // exactly these leading bytes and rewrite the header to match.
        byte[] kept = Arrays.copyOfRange(Files.readAllBytes(wav.toPath()), 44, 44 + 48000);
        engine.ClipAudioFile("1.5");
        assertWavHeader(wav, 48000);
        assertArrayEquals(kept, Arrays.copyOfRange(Files.readAllBytes(wav.toPath()), 44, 44 + 48000));
        engine.ResumeSoundEngineToWAV();
        awaitHops(10);
        engine.EndSoundEngineToWAV();
        awaitHops(2);
        assertTrue(fileResults.poll().contains("result=success"));
        // After the end the header covers the whole file, and the audio recorded after resuming
        // lies beyond the clipped 1.5 s.
        assertWavHeader(wav, wav.length() - 44);
        assertTrue(wav.length() > 44 + 48000);
    }

    @Test
    public void mp3RecordingIsReadableAtItsSampleRate() throws Exception {
        // A rate other than RATE lets ffprobe show that the MP3 is written at the microphone's own
        // rate.
        startMicrophone(22050);
        File mp3 = new File(tmp.getRoot(), "take.mp3");
        engine.StartSoundEngineToMp3(mp3.getPath());
        awaitHops(40);
        engine.PauseSoundEngineToMp3();
        awaitHops(2);
        long paused = mp3.length();
        awaitHops(2);
        // The size is unchanged across two hops while paused.
        assertEquals(paused, mp3.length());
        engine.ResumeSoundEngineToMp3();
        awaitHops(40);
        engine.EndSoundEngineToMp3();
        awaitHops(2);
        assertTrue(fileResults.poll().contains("result=success"));
        assertTrue(mp3.length() > paused);
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,sample_rate",
                "-of", "default=nw=1", mp3.getPath());
        assertTrue(probe, probe.contains("codec_name=mp3") && probe.contains("sample_rate=22050"));
    }

    @Test
    public void fileAnalysisWritesOneEntryPerHopAndReportsMissingFiles() throws Exception {
        startMicrophone(RATE);
        // fcomb is off for the analysis; stopping an onset detector that was never started must be
        // harmless, and the pitch settings stay in force after the microphone closes, as the yin
        // values in the log show.
        engine.StartPictchDetector(String.format(PITCH, "0"));
        engine.StopOnsetDetector();
        closeMicrophone();
        File wav = new File(tmp.getRoot(), "tone.wav");
        try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            // Ten hops of tone: 10 * 512 samples * 2 bytes = 10240 bytes after the 44-byte header.
            ByteBuffer data = ByteBuffer.allocate(10 * HOP * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; data.hasRemaining(); i++) {
                data.putShort(tone(i, RATE));
            }
            out.write(wavHeader(data.capacity()));
            out.write(data.array());
        }
        JSONObject wavResult = analyse(engine::DetectorWavFile, wav, new File(tmp.getRoot(), "out/wav.json"));
        assertEquals(10, wavResult.getIntValue("pointCount"));
        JSONArray log = wavResult.getJSONArray("log");
        assertEquals(10, log.size());
        // Entry 9 is stamped 9 * 512 / 16000 = 0.288 s, so timeStr is the start time of its hop in
        // seconds.
        assertEquals(9f * HOP / RATE, log.getJSONObject(9).getFloatValue("timeStr"), 1e-6);
        assertEquals(440, log.getJSONObject(9).getDoubleValue("yin"), 1);

        File mp3 = new File(tmp.getRoot(), "clip.mp3");
        run("ffmpeg", "-v", "error", "-i", wav.getPath(), mp3.getPath());
        JSONObject mp3Result = analyse(engine::DetectorMp3File, mp3, new File(tmp.getRoot(), "mp3.json"));
        // The engine is expected to decode the MP3 into clip.wav beside it, and pointCount is the
        // decoded data rounded up to whole 1024-byte hops; for example, 10752 bytes give (10752 +
        // 1023) / 1024 = 11.
        long decoded = new File(tmp.getRoot(), "clip.wav").length() - 44;
        assertEquals((decoded + HOP * 2 - 1) / (HOP * 2), mp3Result.getIntValue("pointCount"));

        File missingJson = new File(tmp.getRoot(), "missing.json");
        // Both detectors must answer a missing input with result=fail instead of throwing, one
        // message each.
        engine.DetectorWavFile(options(new File(tmp.getRoot(), "none.wav"), missingJson));
        engine.DetectorMp3File(options(new File(tmp.getRoot(), "none.mp3"), missingJson));
        assertTrue(analyses.poll(30, SECONDS).contains("result=fail"));
        assertTrue(analyses.poll(30, SECONDS).contains("result=fail"));
    }

    @Test
    public void wavEndedWhilePausedOrByClosingTheMicrophoneIsClosedAndMono() throws Exception {
        // Two channels are requested, yet assertWavHeader below still expects mono headers with a
        // byte rate of RATE * 2.
        engine.StartMicroPhone(callback, "{\"sampleRate\":\"" + RATE + "\",\"nChannel\":\"2\","
                + "\"buffersize\":\"2048\",\"hopsize\":\"" + HOP + "\"}");
        File first = new File(tmp.getRoot(), "first.wav");
        File second = new File(tmp.getRoot(), "second.wav");
        File mp3 = new File(tmp.getRoot(), "second.mp3");
        engine.StartSoundEngineToWAV(first.getPath());
        awaitHops(40);
        engine.PauseSoundEngineToWAV();
        awaitHops(2);
        // 1.00005 s would be 32001.6 bytes, but the header must show 32000, a whole number of
        // 2-byte samples.
        engine.ClipAudioFile("1.00005");
        assertWavHeader(first, 32000);
        engine.EndSoundEngineToWAV();
        // Ending while paused must still close the file; isOpen looks for it among this process's
        // open descriptors.
        assertFalse(isOpen(first));

        engine.StartSoundEngineToWAV(second.getPath());
        engine.StartSoundEngineToMp3(mp3.getPath());
        awaitHops(10);
        // Closing the microphone must end both running recordings, close both files and leave a
        // header that matches the WAV's final length.
        closeMicrophone();
        assertFalse(isOpen(second));
        assertFalse(isOpen(mp3));
        assertTrue(second.length() < first.length());
        assertWavHeader(second, second.length() - 44);
    }

    private void startMicrophone(int rate) {
        engine.StartMicroPhone(callback, "{\"sampleRate\":\"" + rate + "\",\"nChannel\":\"1\","
                + "\"buffersize\":\"2048\",\"hopsize\":\"" + HOP + "\"}");
    }

    private static short tone(long n, int rate) {
        // An amplitude of 16384 is half of the 16-bit full scale of 32768.
        return (short) (16384 * Math.sin(2 * Math.PI * 440 * n / rate));
    }

    /** Waits until the capture thread has read count more hops. */
    private void awaitHops(int count) throws InterruptedException {
        // The target is counted from now, so reads that have already happened don't count; each
        // wait fails after 30 s.
        int target = hops.get() + count;
        for (long end = System.currentTimeMillis() + 30000; hops.get() < target; ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    private JSONObject analyse(Consumer<String> detector, File audio, File json) throws Exception {
        detector.accept(options(audio, json));
        // The analysis callback must report success with the result file's path as value before
        // that file is read.
        JSONObject done = JSON.parseObject(analyses.poll(30, SECONDS));
        assertEquals("success", done.getString("result"));
        assertEquals(json.getPath(), done.getString("value"));
        return JSON.parseObject(new String(Files.readAllBytes(json.toPath()), "UTF-8"));
    }

    private static String options(File audio, File json) {
        JSONObject options = new JSONObject();
        options.put("audioFilename", audio.getPath());
        options.put("resultFilename", json.getPath());
        return options.toJSONString();
    }

    private static byte[] wavHeader(long dataLength) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // A mono 16-bit PCM header at RATE: RIFF size is data + 36, the fmt chunk is 16 bytes,
        // format 1, one channel, byte rate RATE * 2, block align 2, 16 bits.
        h.put("RIFF".getBytes()).putInt((int) dataLength + 36).put("WAVEfmt ".getBytes()).putInt(16);
        h.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2);
        h.putShort((short) 16).put("data".getBytes()).putInt((int) dataLength);
        return h.array();
    }

    /** The file holds a 44-byte mono 16-bit header at RATE whose data size is dataLength, then that data. */
    private static void assertWavHeader(File wav, long dataLength) throws Exception {
        byte[] header = new byte[44];
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            in.readFully(header);
        }
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(header, 0, 4));
        // Checks the RIFF size, the sample rate and byte rate at offsets 24 and 28, and the data
        // size at offset 40.
        assertEquals(36 + dataLength, h.getInt(4));
        assertEquals("WAVEfmt ", new String(header, 8, 8));
        assertEquals(RATE, h.getInt(24));
        assertEquals(RATE * 2, h.getInt(28));
        assertEquals(dataLength, h.getInt(40));
        assertEquals(44 + dataLength, wav.length());
    }

    /** Whether this process holds the file open. */
    private static boolean isOpen(File file) throws Exception {
        // Each entry in /proc/self/fd links to a file this process has open, so this check works
        // only on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalPath().equals(file.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }

    private static String run(String... command) throws Exception {
        // Output is read to the end before waitFor, so the child cannot block on a full pipe; a
        // nonzero exit fails with that output as the message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
