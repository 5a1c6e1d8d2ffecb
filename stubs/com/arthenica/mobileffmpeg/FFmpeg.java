// Stand-in for mobile-ffmpeg's FFmpeg: runs the command with this machine's ffmpeg binary (system property ffmpeg.path, else "ffmpeg" on PATH).
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    public static final AtomicLong nextExecutionId = new AtomicLong(1);
    public static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    public static final Pattern FRAME = Pattern.compile("frame=\\s*(\\d+)");

    public static long executeAsync(final String[] arguments, final ExecuteCallback executeCallback) {
        final long executionId = nextExecutionId.getAndIncrement();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = execute(executionId, arguments, mainHandler);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executeCallback.apply(executionId, returnCode);
                    }
                });
            }
        }, "ffmpeg-" + executionId).start();
        return executionId;
    }

    /**
     * Runs an external ffmpeg process and returns its exit code, or 1 if the process cannot start,
     * its output cannot be read or the wait is interrupted; mobile-ffmpeg instead runs ffmpeg
     * in-process through its native library.
     */
    public static int execute(long executionId, String[] arguments, Handler mainHandler) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("ffmpeg.path", "ffmpeg"));
        command.add("-nostdin");
        command.add("-hide_banner");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            Reader in = new InputStreamReader(process.getInputStream(), "UTF-8");
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                // ffmpeg ends its progress lines with \r, the others with \n
                if (c == '\n' || c == '\r') {
                    handleLine(executionId, line.toString(), mainHandler);
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            handleLine(executionId, line.toString(), mainHandler);
            return process.waitFor();
        } catch (IOException | InterruptedException e) {
            handleLine(executionId, e.toString(), mainHandler);
            return 1;
        }
    }

    public static void handleLine(long executionId, String text, Handler mainHandler) {
        if (text.isEmpty()) {
            return;
        }
        LogCallback logCallback = Config.logCallback;
        if (logCallback != null) {
            // The message carries no log level, unlike mobile-ffmpeg's LogMessage, which holds
            // ffmpeg's level for the line.
            logCallback.apply(new LogMessage(executionId, text));
        }
        Matcher time = TIME.matcher(text);
        final StatisticsCallback statisticsCallback = Config.statisticsCallback;
        if (statisticsCallback != null && time.find()) {
            int ms = (int) Math.round((Integer.parseInt(time.group(1)) * 3600
                    + Integer.parseInt(time.group(2)) * 60 + Double.parseDouble(time.group(3))) * 1000);
            Matcher frame = FRAME.matcher(text);
            // Only the time and frame number are filled, and they are parsed from the output text.
            final Statistics statistics = new Statistics(executionId, ms, frame.find() ? Integer.parseInt(frame.group(1)) : 0);
            // Posted so the app can update its progress dialog from the callback.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    statisticsCallback.apply(statistics);
                }
            });
        }
    }
}
