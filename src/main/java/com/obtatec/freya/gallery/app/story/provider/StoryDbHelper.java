/*
 * SQLiteOpenHelper for story.db at schema version 6; it creates the story_content and other_folder
 * tables from their column classes.
 */
package com.obtatec.freya.gallery.app.story.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class StoryDbHelper extends SQLiteOpenHelper {
    StoryDbHelper(Context context) {
        super(context, "story.db", null, 6);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL(StoryContentColumns.createTableSql);
        database.execSQL(OtherFolderColumns.createTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade reruns only the CREATE TABLE IF NOT EXISTS statements, so missing tables are
        // added while existing tables, columns and rows stay unchanged.
        onCreate(db);
    }
}
