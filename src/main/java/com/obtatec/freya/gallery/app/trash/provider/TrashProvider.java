/*
 * Serves files from the trash image directory, read-only, through a content URI. Only openFile
 * does real work. It maps the URI's last path segment to a file under TrashPaths.imageDir and
 * returns a read-only descriptor. query, insert, update, delete and getType return null or 0.
 */
package com.obtatec.freya.gallery.app.trash.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.obtatec.freya.gallery.app.trash.util.TrashPaths;

import java.io.File;
import java.io.FileNotFoundException;

public class TrashProvider extends ContentProvider {
	/**
	 * openFile reads only the last path segment of the incoming URI, so a file name placed after
	 * /trash is what selects the file.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.obtatec.freya.gallery.app.trash.provider.TrashProvider/trash");

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)
			throws FileNotFoundException {
		return super.openAssetFile(uri, mode);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		final String lastPathSegment = uri.getLastPathSegment();

		final File file = new File(TrashPaths.imageDir, lastPathSegment);
		// Reject names that would leave the trash image directory
		if (!TrashPaths.imageDir.equals(file.getParentFile())) {
			throw new FileNotFoundException(uri.getPath());
		}
		// A name that passes the directory check but has no file on disk is reported the same way
		// as an escaping name: a FileNotFoundException carrying the URI path.
		if (!file.exists()) {
			Log.d("TrashProvider", "file is not exit");
			throw new FileNotFoundException(uri.getPath());
		}

		// The file is opened read-only whatever mode the caller asked for, so writes through this
		// descriptor fail.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
