// Stand-in for the device's media provider (authority "media"): it is a host part that Robolectric
// doesn't have. This small version keeps one images table in an in-memory SQLite database, so each
// registration starts empty. Register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package com.jalmeria.editor.android.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Serves content://media/external/images/media and content://media/external/images/media/&lt;id&gt;.
 * Inserts fill date_modified, bucket_id and bucket_display_name from the _data path, as the
 * device's provider does.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "images";
    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE_ID);
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The builder wraps the selection in parentheses, as the device's provider does.
        builder.setTables(TABLE);
        String[] args = selectionArgs;
        if (match == IMAGE_ID) {
            // This clause comes first in the SQL, so its argument comes first too.
            builder.appendWhere("_id = ?");
            args = prepend(String.valueOf(ContentUris.parseId(uri)), selectionArgs);
        }
        // The cursor gets no notification URI here, unlike the device's provider, so observers of
        // it are never told when the table changes.
        return builder.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (match(uri) == IMAGES) {
            return "vnd.android.cursor.dir/image";
        }
        return readString(uri, "mime_type");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != IMAGES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        String path = row.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            if (!row.containsKey("date_modified") && file.exists()) {
                row.put("date_modified", file.lastModified() / 1000);
            }
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                if (!row.containsKey("bucket_id")) {
                    row.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
                }
                if (!row.containsKey("bucket_display_name")) {
                    row.put("bucket_display_name", parent.getName());
                }
            }
        }
        // Only the columns above are filled in here; the device's provider also sets date_added on
        // every insert.
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** The app never deletes from the media store. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here; the device's provider deletes the matching rows and returns how many.
        throw new UnsupportedOperationException("delete " + uri);
    }

    /** The app never updates the media store. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Throws here; the device's provider updates the matching rows and returns how many.
        throw new UnsupportedOperationException("update " + uri);
    }

    /**
     * Opens the row's _data file read-only, whatever mode is asked for.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (match(uri) != IMAGE_ID) {
            throw new FileNotFoundException("Not an image row: " + uri);
        }
        String path = readString(uri, "_data");
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException("Missing file " + path + " for " + uri);
        }
        // The device's provider honours a write mode for callers allowed to write; here even "rw"
        // gives a read-only descriptor.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    /** One column of the row an item URI names, or null when there is no such row. */
    private String readString(Uri uri, String column) {
        Cursor cursor = query(uri, new String[]{column}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String[] prepend(String first, String[] rest) {
        int restLength = rest == null ? 0 : rest.length;
        String[] args = new String[restLength + 1];
        args[0] = first;
        if (restLength > 0) {
            System.arraycopy(rest, 0, args, 1, restLength);
        }
        return args;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // A null name gives an in-memory database.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "_data TEXT, "
                    + "_display_name TEXT, "
                    + "title TEXT, "
                    + "mime_type TEXT, "
                    + "orientation INTEGER, "
                    + "datetaken INTEGER, "
                    + "date_modified INTEGER, "
                    + "width INTEGER, "
                    + "height INTEGER, "
                    + "_size INTEGER, "
                    + "bucket_id TEXT, "
                    + "bucket_display_name TEXT, "
                    + "latitude REAL, "
                    + "longitude REAL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // There is only one version of this in-memory database.
        }
    }
}
