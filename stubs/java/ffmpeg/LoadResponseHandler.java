package ffmpeg;

/** Stand-in (see FfmpegExecutor): the answer to loadBinary. */
public class LoadResponseHandler {
    public void onFailure() {
    }
}
