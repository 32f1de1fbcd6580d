package ffmpeg;

/** Stand-in (see FfmpegExecutor): execute was called while ffmpeg was still running. */
public class FfmpegBusyException extends Exception {
    public FfmpegBusyException(String message) {
        super(message);
    }
}
