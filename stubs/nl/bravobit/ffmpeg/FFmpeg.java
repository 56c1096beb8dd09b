// Stand-in for FFmpeg-Android (not served): runs the machine's own ffmpeg program with the given
// arguments instead of a bundled binary.
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;
    private Boolean supported;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** True when the machine's "ffmpeg -version" runs and exits with 0. */
    public synchronized boolean isSupported() {
        if (supported == null) {
            try {
                supported = runProgram(Arrays.asList("ffmpeg", "-version"), new StringBuilder()) == 0;
            } catch (Exception e) {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Runs ffmpeg with the command's arguments on a thread of its own, then calls the handler's
     * onSuccess (exit status 0) or onFailure with ffmpeg's output, on the calling thread's Looper
     * when it has one.
     */
    public void execute(final String[] command, final ExecuteBinaryResponseHandler handler) {
        final Looper looper = Looper.myLooper();
        final Handler poster = looper == null ? null : new Handler(looper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>();
                args.add("ffmpeg");
                args.addAll(Arrays.asList(command));
                final StringBuilder output = new StringBuilder();
                boolean ok;
                try {
                    ok = runProgram(args, output) == 0;
                } catch (Exception e) {
                    output.append(e);
                    ok = false;
                }
                final boolean success = ok;
                Runnable report = new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                    }
                };
                if (poster != null) {
                    poster.post(report);
                } else {
                    report.run();
                }
            }
        }, "FFmpeg").start();
    }

    /** Runs the program with stdin closed, puts its combined output into out, returns its exit status. */
    private static int runProgram(List<String> args, StringBuilder out) throws Exception {
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        process.getOutputStream().close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
        }
        out.append(bytes.toString("UTF-8"));
        return process.waitFor();
    }
}
