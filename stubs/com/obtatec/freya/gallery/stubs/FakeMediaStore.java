/*
 * Stand-in for the device's MediaStore (the "media" content provider), for tests and the start
 * example under Robolectric, where no MediaStore runs. It keeps one SQLite table of files with
 * just the columns the app reads and writes, and answers the URIs the app uses:
 * content://media/external/images/media[/#], .../video/media[/#] and .../file[/#]
 * (MediaStore.Images.Media / Video.Media EXTERNAL_CONTENT_URI, MediaStore.Files.getContentUri).
 * Rows point at real files made at run time. Register it with
 * Robolectric.setupContentProvider(FakeMediaStore.class, "media").
 */
package com.obtatec.freya.gallery.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class FakeMediaStore extends ContentProvider {

    public static final String AUTHORITY = "media";

    /** media_type values of MediaStore.Files. */
    private static final int MEDIA_TYPE_NONE = 0;
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 3;

    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final int VIDEOS = 3;
    private static final int VIDEO_ID = 4;
    private static final int FILES = 5;
    private static final int FILE_ID = 6;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGE_ID);
        MATCHER.addURI(AUTHORITY, "*/video/media", VIDEOS);
        MATCHER.addURI(AUTHORITY, "*/video/media/#", VIDEO_ID);
        MATCHER.addURI(AUTHORITY, "*/file", FILES);
        MATCHER.addURI(AUTHORITY, "*/file/#", FILE_ID);
    }

    private static final String TABLE = "files";
    private static final String CREATE = "CREATE TABLE files ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "_data TEXT, "
            + "_display_name TEXT, "
            + "title TEXT, "
            + "mime_type TEXT, "
            + "media_type INTEGER DEFAULT 0, "
            + "latitude DOUBLE, "
            + "longitude DOUBLE, "
            + "datetaken INTEGER, "
            + "date_added INTEGER, "
            + "date_modified INTEGER, "
            + "orientation INTEGER DEFAULT 0, "
            + "bucket_id INTEGER, "
            + "bucket_display_name TEXT, "
            + "_size INTEGER, "
            + "width INTEGER, "
            + "height INTEGER, "
            + "duration INTEGER)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No file name: the database lives in memory for the life of the provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The store's scanner hears the scan requests apps broadcast after writing files.
        FakeMediaScanner.register(getContext());
        return true;
    }

    /** media_type of the collection the URI names, or -1 for all files. */
    private static int mediaTypeOf(int match) {
        switch (match) {
            case IMAGES:
            case IMAGE_ID:
                return MEDIA_TYPE_IMAGE;
            case VIDEOS:
            case VIDEO_ID:
                return MEDIA_TYPE_VIDEO;
            case FILES:
            case FILE_ID:
                return -1;
            default:
                throw new IllegalArgumentException("unknown uri");
        }
    }

    private static boolean isItem(int match) {
        return match == IMAGE_ID || match == VIDEO_ID || match == FILE_ID;
    }

    /** The row filter of the URI: its media type and, for an item URI, its id. */
    private static String scope(Uri uri, int match) {
        int type = mediaTypeOf(match);
        StringBuilder where = new StringBuilder();
        if (type >= 0) {
            where.append("media_type=").append(type);
        }
        if (isItem(match)) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("_id=").append(ContentUris.parseId(uri));
        }
        return where.toString();
    }

    private static String combine(String scope, String selection) {
        if (scope.isEmpty()) {
            return selection;
        }
        if (selection == null || selection.isEmpty()) {
            return scope;
        }
        return "(" + scope + ") AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        String where = combine(scope(uri, match), selection);
        String limit = uri.getQueryParameter("limit");
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, where, selectionArgs,
                null, null, sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Opens the file a row points at, as the real store does for its item URIs. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, new String[] {"_data"}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.parseMode(mode));
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        switch (match) {
            case IMAGES:
                return "vnd.android.cursor.dir/image";
            case IMAGE_ID:
                return "vnd.android.cursor.item/image";
            case VIDEOS:
                return "vnd.android.cursor.dir/video";
            case VIDEO_ID:
                return "vnd.android.cursor.item/video";
            default:
                return null;
        }
    }

    /**
     * Adds a row. _data is needed; the media type follows the URI; name, bucket, size, dates and
     * (for an image file) width and height are filled from the file when not given.
     */
    @Override
    public Uri insert(Uri uri, ContentValues given) {
        int match = MATCHER.match(uri);
        if (isItem(match)) {
            throw new IllegalArgumentException("insert into an item uri " + uri);
        }
        ContentValues values = given == null ? new ContentValues() : new ContentValues(given);
        String data = values.getAsString("_data");
        if (data == null) {
            throw new IllegalArgumentException("_data is needed");
        }
        File file = new File(data);
        int type = mediaTypeOf(match);
        if (type < 0) {
            type = values.containsKey("media_type") ? values.getAsInteger("media_type") : guessType(data);
        }
        values.put("media_type", type);
        long nowSec = System.currentTimeMillis() / 1000;
        putIfAbsent(values, "_display_name", file.getName());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        putIfAbsent(values, "title", dot > 0 ? name.substring(0, dot) : name);
        File parent = file.getParentFile();
        if (parent != null) {
            // As MediaStore does: the bucket is the folder, its id the hash of the lower-case path.
            putIfAbsent(values, "bucket_id", parent.getPath().toLowerCase(Locale.ROOT).hashCode());
            putIfAbsent(values, "bucket_display_name", parent.getName());
        }
        if (file.isFile()) {
            putIfAbsent(values, "_size", file.length());
            putIfAbsent(values, "date_modified", file.lastModified() / 1000);
        }
        putIfAbsent(values, "date_added", nowSec);
        putIfAbsent(values, "date_modified", nowSec);
        putIfAbsent(values, "datetaken", values.getAsLong("date_modified") * 1000);
        if (type == MEDIA_TYPE_IMAGE) {
            putIfAbsent(values, "mime_type", "image/jpeg");
            if (!values.containsKey("width") && file.isFile()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(data, options);
                if (options.outWidth > 0) {
                    values.put("width", options.outWidth);
                    values.put("height", options.outHeight);
                }
            }
        } else if (type == MEDIA_TYPE_VIDEO) {
            putIfAbsent(values, "mime_type", "video/mp4");
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    private static int guessType(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".webp") || lower.endsWith(".bmp")) {
            return MEDIA_TYPE_IMAGE;
        }
        if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv")
                || lower.endsWith(".webm")) {
            return MEDIA_TYPE_VIDEO;
        }
        return MEDIA_TYPE_NONE;
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (values.containsKey(key) && values.get(key) != null) {
            return;
        }
        if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else {
            values.put(key, (String) value);
        }
    }

    /** Removes the rows and, as MediaStore does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String where = combine(scope(uri, match), selection);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.query(TABLE, new String[] {"_data"}, where, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                String data = c.getString(0);
                if (data != null) {
                    File file = new File(data);
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        } finally {
            c.close();
        }
        int count = db.delete(TABLE, where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String where = combine(scope(uri, match), selection);
        int count = helper.getWritableDatabase().update(TABLE, values, where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Tells observers of the URI and of the collections it belongs to. */
    private void notifyChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        resolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    /**
     * Seeding help for tests and the start example: writes a width by height JPEG of one colour
     * (with a lighter band, so it is not blank) to file, creating its folder.
     */
    public static File writeImage(File file, int width, int height, int color) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.argb(96, 255, 255, 255));
        canvas.drawRect(0, height / 3f, width, height * 2 / 3f, paint);
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        bitmap.recycle();
        return file;
    }

    /**
     * Seeding help: adds the image file to the store with the given date taken (ms) and returns
     * its URI.
     */
    public static Uri addImage(Context context, File file, long dateTakenMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("datetaken", dateTakenMs);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
