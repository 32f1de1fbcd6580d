// Stand-in for the FFmpeg wrapper library, whose served build runs only on Android (see the class comment).
package ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the FFmpeg wrapper library (the served one ships Android-only binaries). It runs
 * this machine's ffmpeg (/usr/bin/ffmpeg) for real with the app's command line, on a worker
 * thread, and reports each line ffmpeg prints, then success or failure, to the handler on the
 * main thread.
 */
public class FfmpegExecutor {
    private static final String FFMPEG = "/usr/bin/ffmpeg";
    private static FfmpegExecutor instance;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private Process process;

    public static synchronized FfmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegExecutor();
        }
        return instance;
    }

    /** There is no binary to unpack: only checks that ffmpeg can be run here. */
    public void loadBinary(LoadResponseHandler handler) throws FfmpegNotSupportedException {
        if (!new File(FFMPEG).canExecute()) {
            throw new FfmpegNotSupportedException(FFMPEG + " is not installed");
        }
    }

    public synchronized void execute(String[] args, ExecuteResponseHandler handler) throws FfmpegBusyException {
        if (process != null) {
            throw new FfmpegBusyException("ffmpeg is already running");
        }
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.addAll(Arrays.asList(args));
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            e.printStackTrace();
            mainThread.post(handler::onFailure);
            return;
        }
        final Process running = process;
        new Thread(() -> run(running, handler), "ffmpeg").start();
    }

    /** Ends the running ffmpeg, if any; its handler then hears nothing more. */
    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /** Reads ffmpeg's output (its progress lines end in '\r', the others in '\n') until it exits. */
    private void run(Process running, ExecuteResponseHandler handler) {
        boolean success = false;
        try (Reader in = new InputStreamReader(running.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    if (line.length() > 0) {
                        final String message = line.toString();
                        report(running, () -> handler.onProgress(message));
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            success = running.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        final boolean succeeded = success;
        report(running, () -> {
            if (succeeded) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
        });
        synchronized (this) {
            if (process == running) {
                process = null;
            }
        }
    }

    private synchronized void report(Process running, Runnable callback) {
        if (process == running) {
            mainThread.post(callback);
        }
    }
}
