/*
 * Stand-in for the media scanner of the device's MediaStore, beside FakeMediaStore: it hears the
 * android.intent.action.MEDIA_SCANNER_SCAN_FILE broadcast (file: URI) that apps send after writing
 * a file, and brings the store in step with that file: a new file gets a row (media type, size,
 * dates and bucket filled in by the store), a changed one its size and date, a removed one loses
 * its row. FakeMediaStore registers it when it starts.
 */
package com.obtatec.freya.gallery.stubs;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FakeMediaScanner extends BroadcastReceiver {

    /** Registers a scanner with the context (once per context's application). */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        context.getApplicationContext().registerReceiver(new FakeMediaScanner(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null || data.getPath() == null) {
            return;
        }
        scan(context, new File(data.getPath()));
    }

    /** Adds, updates or removes the row of the file, as the scanner does. */
    public static void scan(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        String path = file.getAbsolutePath();
        String[] args = new String[] {path};
        if (!file.isFile()) {
            if (!file.exists()) {
                resolver.delete(files, "_data = ?", args);
            }
            return;
        }
        Cursor cursor = resolver.query(files, new String[] {"_id"}, "_data = ?", args, null);
        boolean known;
        try {
            known = cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        if (known) {
            values.put("_size", file.length());
            values.put("date_modified", file.lastModified() / 1000);
            resolver.update(files, values, "_data = ?", args);
        } else {
            values.put("_data", path);
            resolver.insert(files, values);
        }
    }
}
