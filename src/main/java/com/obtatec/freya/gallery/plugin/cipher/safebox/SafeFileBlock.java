/*
 * SafeItem backed by one encrypted file in the safe box directory together with its LockedItem
 * row. Opening checks the header through the owning CipherManager before handing back a decrypting
 * stream. Deleting removes the file first and then the row.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.util.Log;

import com.obtatec.freya.gallery.core.util.DeleteFailedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

final class SafeFileBlock implements SafeItem {

	private LockedItem item;
	final CipherManager owner;

	public SafeFileBlock(CipherManager manager, LockedItem record) {
		owner = manager;
		item = record;
	}

	@Override
	public final LockedItem getItem() {
		return item;
	}

	/**
	 * Returns null when the file is missing, the header does not match, or any step throws. On
	 * success the RandomAccessFile belongs to the returned stream.
	 */
	@Override
	public final InputStream openStream() {
		FileChannel fc = null;
		RandomAccessFile raf = null;
		InputStream stream = null;
		try {
			File dataFile = new File(SafeBoxPaths.FILES_DIR, item.fileName);
			if (dataFile.exists()) {
				raf = new RandomAccessFile(dataFile, "rw");
				fc = raf.getChannel();
				if (!owner.checkHeader(fc)) {
					throw new IOException();
				}
				stream = new DecryptInputStream(this, fc, raf);
			}
		} catch (Exception e) {
			Log.w("SafeFileBlock", "openInputStream error", e);
			CipherManager.closeFile(raf);
		}
		return stream;
	}

	@Override
	public final int delete() {
		File mediaFile = new File(SafeBoxPaths.FILES_DIR, item.fileName);
		// A missing file is not an error. A failed delete throws DeleteFailedException listing the
		// caption, and the row is kept.
		if (mediaFile.exists() && !mediaFile.delete()) {
			DeleteFailedException ioException = new DeleteFailedException();
			ArrayList caption = new ArrayList();
			caption.add(item.caption);
			ioException.failedItems = caption;
			throw sneakyThrow(ioException);
		}

		try {
			// A database error is logged and then propagates unchecked.
			CipherManager.deleteRecord(item.mediaId);
		} catch (Exception e) {
			Log.w("SafeFileBlock", e);
			throw sneakyThrow(e);
		}
		return 0;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the throwable is thrown unchanged. The RuntimeException
		// return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
