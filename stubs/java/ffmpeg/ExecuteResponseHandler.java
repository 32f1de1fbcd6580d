package ffmpeg;

/** Stand-in (see FfmpegExecutor): what a run of ffmpeg reports, each on the main thread. */
public class ExecuteResponseHandler {
    /** One line of ffmpeg's output, e.g. a progress line with time=HH:MM:SS.ss. */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with status 0. */
    public void onSuccess() {
    }

    /** ffmpeg could not start or exited with an error. */
    public void onFailure() {
    }
}
