/*
 * Static constants for the story_content table, which stores an item id with its latitude,
 * longitude and address parts: collection and single-row URIs, the CREATE TABLE statement run by
 * StoryDbHelper, and the projection map StoryProvider.query hands to SQLiteQueryBuilder.
 */
package com.obtatec.freya.gallery.app.story.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public final class StoryContentColumns implements BaseColumns {
    public static final HashMap projectionMap;
    public static final Uri contentUri = Uri.parse("content://com.mimevio.app.story.provider.StoryProvider/story_contents");
    public static final Uri baseUri = Uri.parse("content://com.mimevio.app.story.provider.StoryProvider/story_contents/");
    public static final Uri contentUriWithId;
    public static final String createTableSql;

    static {
        projectionMap = new HashMap();
        contentUriWithId = Uri.parse(baseUri + "#");
        createTableSql = "CREATE TABLE IF NOT EXISTS story_content (_id INTEGER PRIMARY KEY, item_id INTEGER, latitude REAL, longitude REAL, province REAL, city TEXT, zone TEXT, street TEXT);";
        // Each column maps to itself, so requested names pass through unchanged;
        // SQLiteQueryBuilder rejects a requested column that is not a key here, and a null
        // projection selects all of them.
        projectionMap.put("_id", "_id");
        projectionMap.put("item_id", "item_id");
        projectionMap.put("latitude", "latitude");
        projectionMap.put("longitude", "longitude");
        projectionMap.put("province", "province");
        projectionMap.put("city", "city");
        projectionMap.put("zone", "zone");
        projectionMap.put("street", "street");
    }
}
