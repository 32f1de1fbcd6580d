package ffmpeg;

/** Stand-in (see FfmpegExecutor): ffmpeg cannot run on this machine. */
public class FfmpegNotSupportedException extends Exception {
    public FfmpegNotSupportedException(String message) {
        super(message);
    }
}
