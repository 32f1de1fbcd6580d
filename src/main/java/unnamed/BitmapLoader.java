package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Decodes one picked image for the render loop of DeleteImageActivity.
 */
public final class BitmapLoader {
    /** The frame the render draws into; larger pictures are sampled down towards it. */
    private static final int FRAME_WIDTH = 720, FRAME_HEIGHT = 1280;

    /**
     * Decodes the file by its content (not its name), halving the size while the picture stays at
     * least as large as the frame. Never returns null: a file that is missing or does not decode
     * throws IOException.
     */
    public static Bitmap load(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode image " + path);
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= FRAME_WIDTH
                && options.outHeight / (options.inSampleSize * 2) >= FRAME_HEIGHT) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + path);
        }
        return bitmap;
    }
}
