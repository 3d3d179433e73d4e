/*
 * Encrypts media files into the safe box directory and keeps their metadata rows in the lock
 * database. Each stored file starts with a header made of fixed magic bytes and a check blob read
 * from the database, followed by the source content encrypted in chunks with the default key.
 * Every database access opens a fresh LockDatabase under LockDatabase.LOCK and closes it in a
 * finally block. Query methods wrap rows in SafeFileBlock objects that point back to this manager,
 * which validates the header before a file is decrypted.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.content.ContentValues;
import android.util.Log;

import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.plugin.cipher.crypto.ByteCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

public final class CipherManager {

	/**
	 * Magic prefix written at the start of every encrypted file; getBytes uses the platform
	 * default charset.
	 */
	private static final byte[]	  lockFileMagic	 = "AMI-GALLRY-LOCK-FILE"
                                                       .getBytes();
	/**
	 * Loaded from the database on every construction. It must stay declared before headerBuffer,
	 * whose initializer reads its length.
	 */
	private final byte[]		  checkBlob			 = loadCheckBlob();

	/**
	 * Holds the expected header. After the constructor fills it, its position sits at the end, so
	 * every user calls clear() to rewind position and limit without erasing the bytes. Those calls
	 * happen inside synchronized (headerBuffer) because that position is shared.
	 */
	private final ByteBuffer	  headerBuffer	 = ByteBuffer
                                                       .allocate(lockFileMagic.length + checkBlob.length);

	private CipherManager() {
		headerBuffer.put(lockFileMagic);
		headerBuffer.put(checkBlob);
	}

	public static CipherManager getInstance() {
		// prepareDirs runs before construction, and construction opens the database through the
		// checkBlob initializer. Each call builds a new manager rather than reusing one.
		SafeBox.prepareDirs();
		return new CipherManager();
	}

	/**
	 * Each byte becomes two uppercase digits, high nibble first. The sign-extended int is shifted
	 * with >>> 4 and masked with 15, so 0xA5 (-91) gives "A5". An empty array yields an empty
	 * string.
	 */
	public static String toHex(byte[] bytes) {
		char[] hexChars 	= { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		char[] chars 		= new char[bytes.length << 1];
		int    count 		= 0;
		for (byte b : bytes) {
			int h = (b >>> 4) & 15;
			int l = b & 15;
			chars[count++] = hexChars[h];
			chars[count++] = hexChars[l];
		}
		return new String(chars);
	}

	public static void closeDatabase(LockDatabase db) {
		db.db.close();
	}

	/**
	 * Accepts null, and a close failure is only logged.
	 */
	static void closeFile(RandomAccessFile fd) {
		if (fd != null) {
			try {
				fd.close();
			} catch (Exception e) {
				Log.w("Session", e);
			}
		}
	}

	private static void encryptChannel(FileChannel input, FileChannel output)
			throws IOException {
		byte[] cryptoKey 	= SafeBox.DEFAULT_KEY;
		// Reads at most 1 MiB per pass and encrypts bytes 0..readed of the backing array in place.
		// flip then limits the write to exactly those bytes, and clear resets the buffer for the
		// next read. The loop stops only when read returns -1.
		ByteBuffer work 	= ByteBuffer.allocate(1024 * 1024);
		int readed 			= input.read(work);
		while (readed != -1) {
			ByteCipher.encrypt(work.array(), 0, readed, cryptoKey);
			work.flip();
			output.write(work);
			work.clear();
			readed = input.read(work);
		}
	}

	private boolean insertMedia(LockedItem insertItem, FileChannel input) {
		RandomAccessFile destFd = null;
		File store = null;
		try {
			// The stored name is the hex of the digest of the source path, two characters per
			// byte. If that name is already taken, the current millisecond time is appended.
			byte[] md5 = ByteCipher.md5(insertItem.filePath.getBytes());
			if (md5 != null) {
				String fileName = toHex(md5);
				store = new File(SafeBoxPaths.FILES_DIR, fileName);
				if (store.exists()) {
					store = new File(SafeBoxPaths.FILES_DIR, fileName
							+ System.currentTimeMillis());
					Assertions.assertTrue(!store.exists());
				}
				store.createNewFile();
			}
			destFd = new RandomAccessFile(store, "rw");
			FileChannel output = destFd.getChannel();
			// The header is written before the encrypted body so that checkHeader can verify it
			// when the file is opened.
			synchronized (headerBuffer) {
				headerBuffer.clear();
				output.write(headerBuffer);
			}
			encryptChannel(input, output);
			// fileName must be set before the row is built, since it becomes column p2.
			insertItem.fileName = store.getName();
			ContentValues cv = new ContentValues();
			cv.put("p1", insertItem.filePath);
			cv.put("p2", insertItem.fileName);
			cv.put("caption", insertItem.caption);
			cv.put("mimeType", insertItem.mimeType);
			cv.put("fileSize", insertItem.fileSize);
			cv.put("latitude", insertItem.latitude);
			cv.put("longitude", insertItem.longitude);
			cv.put("dateTakenInMs", insertItem.dateTaken);
			cv.put("dateAddedInSec", insertItem.dateAdded);
			cv.put("dateModifiedInSec", insertItem.dateModified);
			cv.put("width", insertItem.width);
			cv.put("height", insertItem.height);
			cv.put("rotation", insertItem.rotation);
			cv.put("durationInSec", insertItem.duration);
			cv.put("mediaType", insertItem.mediaType);
			long id = -1;
			synchronized (LockDatabase.LOCK) {
				LockDatabase db  = new LockDatabase(SafeBoxPaths.DB_FILE);
				try {
					id = db.insert(cv);
				} finally {
					closeDatabase(db);
				}
			}
			// A non-positive row id is turned into an exception so that the catch below deletes
			// the half-written store file and returns false.
			if (id <= 0) {
				throw new IOException();
			}
			insertItem.mediaId = (int) id;
		} catch (Exception e) {
			Log.w("Session", "insert safebox failed", e);
			if (store != null) {
				store.delete();
			}
			return false;
		} finally {
			// Runs on both paths; on failure the catch has already deleted the file.
			closeFile(destFd);
		}
		return true;
	}

	/**
	 * Reads up to header-length bytes from the channel's current position, leaving the channel
	 * just past them so a reader can continue with the encrypted body. clear() on both buffers
	 * makes compareTo cover their full capacity, and equal contents give 0.
	 */
	boolean checkHeader(FileChannel fc) throws IOException {
		ByteBuffer headerTest = ByteBuffer.allocate(lockFileMagic.length
				+ checkBlob.length);
		fc.read(headerTest);
		headerTest.clear();
		synchronized (headerBuffer) {
			headerBuffer.clear();
			return headerBuffer.compareTo(headerTest) == 0;
		}
	}

	public static int countRecords() {
		synchronized (LockDatabase.LOCK) {
			LockDatabase db = new LockDatabase(SafeBoxPaths.DB_FILE);
			try {
				// Returns one less than the row count reported by LockDatabase.
				return db.count() - 1;
			} finally {
				closeDatabase(db);
			}
		}
	}

	public static void deleteRecord(int id) {
		synchronized (LockDatabase.LOCK) {
			LockDatabase db = new LockDatabase(SafeBoxPaths.DB_FILE);
			try {
				// Removes the row whose _id equals id.
				db.db.delete("ami_gallery_lock", "_id = ?",
						new String[] { String.valueOf(id) });
			} finally {
				closeDatabase(db);
			}
		}
	}

	private static byte[] loadCheckBlob() {
		synchronized (LockDatabase.LOCK) {
			LockDatabase db  = new LockDatabase(SafeBoxPaths.DB_FILE);
			try {
				return db.getCheckBlob();
			} finally {
				closeDatabase(db);
			}
		}
	}

	/**
	 * Returns null when no row has this id; otherwise returns a SafeFileBlock tied to this
	 * manager.
	 */
	public final SafeItem queryItem(int id) {
		LockedItem record = null;
		synchronized (LockDatabase.LOCK) {
			LockDatabase db = new LockDatabase(SafeBoxPaths.DB_FILE);
			try {
				record = db.getById(id);
			} finally {
				closeDatabase(db);
			}
		}
		if (record == null) {
			return null;
		}
		return new SafeFileBlock(this, record);
	}

	/**
	 * Fetches one page through getPage(from, len) and wraps each LockedItem. A null page is
	 * returned as null.
	 */
	public final ArrayList queryRange(int from, int len) {
		ArrayList rawItems = null;
		synchronized (LockDatabase.LOCK) {
			LockDatabase db = new LockDatabase(SafeBoxPaths.DB_FILE);
			try {
				rawItems = db.getPage(from, len);
			} finally {
				closeDatabase(db);
			}
		}
		if (rawItems == null) {
			return null;
		}

		ArrayList safeItems = new ArrayList();
		Iterator iterator 	= rawItems.iterator();
		
		while (iterator.hasNext()) {
			safeItems.add(new SafeFileBlock(this, (LockedItem) iterator.next()));
		}

		return safeItems;
	}

	/**
	 * Opens the source path and streams it into insertMedia; a missing source returns false. The
	 * input is closed either way, and the source file itself is left in place.
	 */
	public final boolean insertToSafeBox(LockedItem insertItem) {
		FileInputStream input = null;
		try {
			input = new FileInputStream(insertItem.filePath);
			return insertMedia(insertItem, input.getChannel());
		} catch (FileNotFoundException e) {
			Log.e("Session", "insert to safebox error", e);
			return false;
		} finally {
			Assertions.closeSilently(input);
		}
	}
}
