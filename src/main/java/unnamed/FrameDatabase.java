package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The transition masks, a SQLite database that ships with the app as the asset frames.db.
 * Table frames(name TEXT, step INTEGER, images BLOB):
 * one row per wipe step of a mask set, the mask an image whose alpha is the wipe.
 */
public final class FrameDatabase {
    private static final String ASSET_NAME = "frames.db";
    private final Context context;
    private SQLiteDatabase database;

    public FrameDatabase(Context context) {
        this.context = context;
    }

    /** The masks of one set in step order, in the column "images". */
    public Cursor getFrames(String name) {
        return open().rawQuery("SELECT images FROM frames WHERE name = ? ORDER BY step", new String[]{name});
    }

    /** Copies the asset over the app's database file once per instance, then opens it read-only. */
    private synchronized SQLiteDatabase open() {
        if (database == null) {
            File file = context.getDatabasePath(ASSET_NAME);
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(ASSET_NAME);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot copy the mask database " + ASSET_NAME, e);
            }
            database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return database;
    }
}
