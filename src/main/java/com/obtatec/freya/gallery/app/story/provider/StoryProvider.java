/*
 * Content provider serving the story_content and other_folder tables of story.db through four URI
 * patterns: each whole table and a single row by numeric id. Every operation first maps the URI to
 * a code with the shared static UriMatcher and throws IllegalArgumentException for anything
 * unmatched. Single-row codes add an _id condition taken from the second path segment. The
 * StoryDbHelper is built in onCreate and opened on each call, readable for queries and writable
 * for changes. Insert, update and delete send a change notification, and query registers its
 * cursor for notifications on the requested URI.
 */
package com.obtatec.freya.gallery.app.story.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class StoryProvider extends ContentProvider {
    /**
     * Filled once in the static block and only read afterwards; unmatched URIs return NO_MATCH and
     * fall to each switch's default.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private StoryDbHelper dbHelper;

    public StoryProvider() {
        super();
    }

    static {
        // Codes 1 and 3 are the whole story_content and other_folder tables, 2 and 4 a single row;
        // # matches only digits, so .../story_contents/abc is unknown.
        uriMatcher.addURI("com.mimevio.app.story.provider.StoryProvider", "story_contents", 1);
        uriMatcher.addURI("com.mimevio.app.story.provider.StoryProvider", "story_contents/#", 2);
        uriMatcher.addURI("com.mimevio.app.story.provider.StoryProvider", "other_folders", 3);
        uriMatcher.addURI("com.mimevio.app.story.provider.StoryProvider", "other_folders/#", 4);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // On first use getWritableDatabase makes StoryDbHelper create or upgrade story.db.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection deletes every row in the table.
                count = database.delete("story_content", selection, selectionArgs);
                break;
            case 2:
                // The id from the path is ANDed with any caller selection. For example,
                // .../story_contents/7 with "item_id = ?" deletes where "_id = 7 AND (item_id = ?)".
                String whereClause = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) {
                    whereClause = whereClause + " AND (" + selection + ")";
                }

                count = database.delete("story_content", whereClause, selectionArgs);
                break;
            case 3:
                count = database.delete("other_folder", selection, selectionArgs);
                break;
            case 4:
                // Same rule as case 2 for other_folder: path segment 1 is the id, as in
                // other_folders/7.
                String fWhereClause = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) {
                    fWhereClause = fWhereClause + " AND (" + selection + ")";
                }

                count = database.delete("other_folder", fWhereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The notification is sent even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String returnUri = "";
        switch (uriMatcher.match(uri)) {
            case 1:
                // dir types describe the whole-table URIs (codes 1 and 3), item types the
                // single-row ones (2 and 4).
                returnUri = "vnd.android.cursor.dir/vnd.provider.story_content";
                break;
            case 2:
                returnUri = "vnd.android.cursor.item/vnd.provider.story_content";
                break;
            case 3:
                returnUri = "vnd.android.cursor.dir/vnd.provider.other_folder";
                break;
            case 4:
                returnUri = "vnd.android.cursor.item/vnd.provider.other_folder";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return returnUri;
    }

    @Override
    public Uri insert(Uri uri, ContentValues value) {
        Uri _uri = null;
        long rowId = -1L;
        int uMatch = uriMatcher.match(uri);
        // The row is inserted from a copy, so the caller's ContentValues are left as they were; a
        // null argument becomes an empty set.
        ContentValues values = value != null ? new ContentValues(value) : new ContentValues();
        String table = "";
        // Only the whole-table URIs accept inserts; single-row codes 2 and 4 reach the default and
        // throw.
        switch (uMatch) {
            case 1:
                table = "story_content";
                _uri = StoryContentColumns.contentUri;
                break;
            case 3:
                table = "other_folder";
                _uri = OtherFolderColumns.contentUri;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        rowId = database.insert(table, null, values);

        // insert returns -1 on failure; a positive id is appended to the table's URI, so row 12
        // gives .../story_contents/12, which is notified and returned.
        if (rowId > 0L) {
            _uri = ContentUris.withAppendedId(_uri, rowId);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        } else {
            throw new SQLException("Failed to insert row into " + _uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; story.db is not opened until an operation first asks for
        // a readable or writable database.
        dbHelper = new StoryDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 1:
                queryBuilder.setTables("story_content");
                // The projection map limits requested columns to those of story_content.
                queryBuilder.setProjectionMap(StoryContentColumns.projectionMap);
                break;
            case 2:
                queryBuilder.setTables("story_content");
                queryBuilder.setProjectionMap(StoryContentColumns.projectionMap);
                // appendWhere puts the id condition before the caller's selection, and
                // SQLiteQueryBuilder joins the two with AND.
                queryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            case 3:
                queryBuilder.setTables("other_folder");
                queryBuilder.setProjectionMap(OtherFolderColumns.projectionMap);
                break;
            case 4:
                queryBuilder.setTables("other_folder");
                queryBuilder.setProjectionMap(OtherFolderColumns.projectionMap);
                queryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // An empty string becomes null, so no ORDER BY clause is added.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = null;
        } else {
            orderBy = sortOrder;
        }

        // An optional limit query parameter becomes the LIMIT clause, so
        // .../story_contents?limit=5 returns at most 5 rows; without it no limit applies.
        String limit = uri.getQueryParameter("limit");
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, orderBy, limit);
        // Registering on the request URI lets the notifyChange calls from insert, update and
        // delete reach this cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = database.update("story_content", values, selection, selectionArgs);
                break;
            case 2:
                // As in delete, the id from the path is ANDed with any caller selection.
                String whereClause = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) {
                    whereClause = whereClause + " AND (" + selection + ")";
                }

                count = database.update("story_content", values, whereClause, selectionArgs);
                break;
            case 3:
                count = database.update("other_folder", values, selection, selectionArgs);
                break;
            case 4:
                String fWhereClause = "_id = " + uri.getPathSegments().get(1);
                if (selection != null) {
                    fWhereClause = fWhereClause + " AND (" + selection + ")";
                }

                count = database.update("other_folder", values, fWhereClause, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Sent even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
