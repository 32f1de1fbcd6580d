package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Picture steps of the render loop in DeleteImageActivity. Every result is a new bitmap; the
 * inputs are left as they are.
 */
public final class BitmapHelper {

    /** The picture scaled, keeping its aspect ratio, to the largest size that fits inside w x h. */
    public static Bitmap fitToFrame(Bitmap src, int w, int h) {
        float scale = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * A new mutable w x h frame: the original, blurred (scaled down and back up), darkened and
     * cropped to fill the frame, as the background, and the fitted picture centred on it.
     */
    public static Bitmap composeFrame(Bitmap original, Bitmap fitted, int w, int h, Context context) {
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);

        float cover = Math.max((float) w / original.getWidth(), (float) h / original.getHeight());
        int coverWidth = Math.max(1, Math.round(original.getWidth() * cover));
        int coverHeight = Math.max(1, Math.round(original.getHeight() * cover));
        Bitmap small = Bitmap.createScaledBitmap(original, Math.max(1, coverWidth / 16), Math.max(1, coverHeight / 16), true);
        Bitmap background = Bitmap.createScaledBitmap(small, coverWidth, coverHeight, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(background, (w - coverWidth) / 2f, (h - coverHeight) / 2f, paint);
        canvas.drawColor(Color.argb(96, 0, 0, 0));
        if (background != small) {
            background.recycle();
        }
        if (small != original) {
            small.recycle();
        }

        canvas.drawBitmap(fitted, (w - fitted.getWidth()) / 2f, (h - fitted.getHeight()) / 2f, paint);
        return frame;
    }

    /** A new frame of base's size: base, with overlay drawn over it. */
    public static Bitmap blendFrames(Bitmap base, Bitmap overlay) {
        Bitmap blended = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blended);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(overlay, 0, 0, null);
        return blended;
    }
}
