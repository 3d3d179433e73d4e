/*
 * Static constants for the other_folder table used by StoryProvider and StoryDbHelper: the table's
 * collection URI, a single-row URI pattern, the CREATE TABLE statement and the projection map for
 * queries.
 */
package com.obtatec.freya.gallery.app.story.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public final class OtherFolderColumns implements BaseColumns {
    public static final Uri contentUri = Uri.parse("content://com.mimevio.app.story.provider.StoryProvider/other_folders");
    private static final Uri baseUri = Uri.parse("content://com.mimevio.app.story.provider.StoryProvider/other_folders/");
    public static final Uri contentUriWithId;
    public static final HashMap projectionMap;
    public static final String createTableSql =
        "CREATE TABLE IF NOT EXISTS other_folder (_id INTEGER PRIMARY KEY, other_bucket_id INTEGER);";

    static {
        // baseUri already ends in a slash, so appending # gives .../other_folders/#, the
        // numeric-id pattern form also registered in StoryProvider's UriMatcher.
        contentUriWithId = Uri.parse(baseUri + "#");
        projectionMap = new HashMap();
        projectionMap.put("_id", "_id");
        projectionMap.put("other_bucket_id", "other_bucket_id");
    }
}
