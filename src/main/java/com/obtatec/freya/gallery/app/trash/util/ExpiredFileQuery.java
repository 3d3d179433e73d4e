/*
 * Background job that purges trash entries whose retention has run out. Holding
 * TrashDatabase.lock, it scans every row of the trash table. For each row whose delete_time
 * TrashExpiry maps to 0 days remaining, it deletes the row and collects its trash name. The files
 * themselves are removed by TrashDataSession.deleteFiles only after the lock is released and the
 * database closed.
 */
package com.obtatec.freya.gallery.app.trash.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obtatec.freya.gallery.app.trash.media.TrashDataSession;
import com.obtatec.freya.gallery.app.trash.media.TrashDatabase;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;

import java.util.ArrayList;

final class ExpiredFileQuery implements Job {

	@Override
	public final Object run(CancelSignal cancelSignal) {
		// cancelSignal is not consulted, so a submitted purge runs to completion; the result is
		// always null.
		return deleteExpired();
	}

	private static Void deleteExpired() {
		// Column order matters: the loop reads _id at index 0, trash_name at 1 and delete_time at
		// 2.
		final String[] projection = {
				"_id", "trash_name",
				"delete_time" };
		final ArrayList<String> fileNames;
		synchronized (TrashDatabase.lock) {
			final TrashDatabase database = new TrashDatabase(TrashPaths.trashDb);
			final SQLiteDatabase readableDatabase = database.database;
			final String table = "Amigo_Gallery_Trash";
			final Cursor query = readableDatabase.query(table,
					projection, null, null, null, null, null);
			// Each branch closes the database itself. The null-cursor and empty-table cases return
			// before any file deletion is attempted.
			if (query != null) {
				if (query.getCount() != 0) {
						fileNames = new ArrayList<String>(
								query.getCount());
						try {
								while (query.moveToNext()) {
										final long deleteTime = query.getLong(2);
										final int daysRemaining = TrashExpiry
												.daysRemaining(deleteTime);
										if (daysRemaining == 0) {
												final String trashName = query.getString(1);
												fileNames.add(trashName);
												final int id = query.getInt(0);
												database.deleteById(id);
										}
								}
						} finally {
								Assertions.closeSilently(query);
								database.database.close();
						}
				} else {
						Assertions.closeSilently(query);
						database.database.close();
						return null;
				}
			} else {
					database.database.close();
					return null;
			}
		}
		TrashDataSession.deleteFiles(fileNames);
		return null;
	}
}
