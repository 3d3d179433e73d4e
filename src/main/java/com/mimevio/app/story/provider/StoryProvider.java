/*
 * Exposes one table, story_content, through a single content URI path and routes each query,
 * insert, update and delete to the SQLite database opened through the helper that onCreate
 * creates. Every operation first matches the URI against code 2 and throws
 * IllegalArgumentException for anything else. Writes call notifyChange so that cursors registered
 * by query can learn of the change.
 */
package com.mimevio.app.story.provider;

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

/**
 * ContentProvider for the local story database.
 */
public class StoryProvider extends ContentProvider {

	/**
	 * Maps the path story_contents under this authority to code 2; every other URI gives NO_MATCH
	 * and falls to the default branch of each switch.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Assigned in onCreate, so no operation can run before it.
	 */
	private StoryDatabaseHelper dbHelper;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.mimevio.app.story.provider.StoryProvider", "story_contents", 2);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 2:
			// Returns the number of rows removed; a null selection removes every row. Observers
			// are notified even when the count is 0.
			int result =  db.delete("story_content", selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return result;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 2:
			return "vnd.android.cursor.dir/vnd.provider.story_content";

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		final int match = uriMatcher.match(uri);
		ContentValues values;
		
		if (initialValues != null) {
			// The caller's values are copied, and a null argument becomes an empty set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		
		switch (match) {
		case 2: {
			Uri tableUri = StoryContract.CONTENT_URI;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 on failure, so any non-positive id leads to the
			// SQLException below.
			long rowId = db.insert("story_content", null, values);
			if(rowId > 0) {
				// For example, row id 7 gives CONTENT_URI with /7 appended; observers are notified
				// on this row URI rather than on the uri argument.
				Uri rowUri =  ContentUris.withAppendedId(tableUri, rowId);
				getContext().getContentResolver().notifyChange( rowUri , null);
				return rowUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
		}
		
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database is opened on the first get*Database call inside an
		// operation.
		dbHelper = new StoryDatabaseHelper(getContext());
		
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 2:
		{
			builder.setTables("story_content");
			builder.setProjectionMap(StoryContract.PROJECTION_MAP);
			// An empty sort string becomes null, so no ORDER BY clause is added.
			sortOrder = !TextUtils.isEmpty(sortOrder) ? sortOrder : null;
			// An optional query parameter such as ?limit=20 becomes the LIMIT clause; when it is
			// absent the value is null and there is no limit.
			final String limit = uri.getQueryParameter("limit");
			final SQLiteDatabase db = dbHelper.getReadableDatabase();
			final Cursor result = builder.query(db, projection,
					selection, selectionArgs, null, null, sortOrder, limit);
			// Ties the cursor to the requested URI, so a notifyChange on that URI from delete or
			// update reaches it.
			result.setNotificationUri(getContext().getContentResolver(), uri);
			
			return result;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 2:
			// Returns the count of changed rows and, as in delete, notifies observers whatever
			// that count is.
			int result = db.update("story_content", values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			return result;
		
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
}
