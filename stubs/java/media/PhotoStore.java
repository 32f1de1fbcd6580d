// Stand-in for the phone's media store, the device's part (see the class comment).
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store (MediaStore.Images, authority "media"), the device's part:
 * each photo under a folder of sample photos is a row, its sub-folder the bucket. The host (the
 * start or a test) registers it; the folder is the system property photos.dir, by default
 * stubs/data/photos.
 */
public class PhotoStore extends ContentProvider {
    private static final String DATA = "_data", BUCKET = "bucket_display_name", DATE_TAKEN = "datetaken";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers the asked columns; the newest file first when the order is by date taken. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> photos = new ArrayList<>();
        File[] buckets = new File(System.getProperty("photos.dir", "stubs/data/photos")).getAbsoluteFile().listFiles(File::isDirectory);
        for (File bucket : buckets == null ? new File[0] : buckets) {
            File[] files = bucket.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png)"));
            for (File file : files == null ? new File[0] : files) {
                photos.add(file);
            }
        }
        photos.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        if (sortOrder != null && sortOrder.startsWith(DATE_TAKEN)) {
            photos.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        }
        String[] columns = projection != null ? projection : new String[]{DATA, BUCKET, DATE_TAKEN};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File photo : photos) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(DATA) ? photo.getPath()
                        : columns[i].equals(BUCKET) ? photo.getParentFile().getName()
                        : columns[i].equals(DATE_TAKEN) ? photo.lastModified() : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the sample photos are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the sample photos are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the sample photos are read-only");
    }
}
