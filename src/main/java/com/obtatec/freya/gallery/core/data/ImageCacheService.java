/*
 * A lookup checks memory first, then the file, and copies a file hit into memory. A write goes to
 * both, and every 64th file write starts a trim of the folder. Each file is named by a SHA-1 hex
 * of the key and holds the key, then the byte count, then the bytes. File reads, writes and the
 * trim counter share the object's lock; the LruCache handles its own locking.
 */
package com.obtatec.freya.gallery.core.data;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Cache of encoded image bytes keyed by (path, data version, type, tag): a small memory cache in
 * front of files in a folder of the app's cache dir. A new data version makes a new key, so stale
 * images are never returned; the folder is trimmed to its size limit, oldest files first.
 */
public class ImageCacheService {

    private static final String TAG = "ImageCacheService";
    private static final String DEFAULT_NAME = "imgcache";
    /**
     * sizeOf counts array lengths, so this limits the memory cache to 4 MiB of encoded bytes,
     * whatever the number of entries.
     */
    private static final int MEMORY_BYTES = 4 * 1024 * 1024;
    private static final long DISK_BYTES = 64L * 1024 * 1024;
    /**
     * The trim lists and sums the whole folder, so it runs once per this many file writes.
     */
    private static final int TRIM_EVERY = 64;

    private final File dir;
    private final LruCache<String, byte[]> memory;
    /**
     * Changed only inside the synchronized writeFile.
     */
    private int putsSinceTrim;

    public ImageCacheService(Context context) {
        this(context, DEFAULT_NAME);
    }

    public ImageCacheService(Context context, String fileName) {
        dir = new File(context.getCacheDir(), fileName);
        // A failure is only logged: reads then find no file, and writes throw an IOException that
        // writeFile catches.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        memory = new LruCache<String, byte[]>(MEMORY_BYTES) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    /**
     * For example, path "/local/image/item/12", version 7, type 2 and a null tag give
     * "/local/image/item/12+7+2"; a tag adds "+tag" at the end.
     */
    private static String makeKey(CacheKey path, long version, int type, String tag) {
        StringBuilder sb = new StringBuilder(path.toString()).append('+').append(version)
                .append('+').append(type);
        if (tag != null) {
            sb.append('+').append(tag);
        }
        return sb.toString();
    }

    private File fileFor(String key) {
        try {
            // The 20-byte digest becomes a 40-character lowercase hex name, high nibble first for
            // each byte.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return new File(dir, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            // This fallback name can clash, but readFile compares the stored key and returns null
            // on a mismatch.
            return new File(dir, Integer.toHexString(key.hashCode()));
        }
    }

    /**
     * Fills buffer (data grown when needed, offset 0) with the bytes stored under the key and
     * returns true; false when nothing is stored.
     */
    public boolean getImageData(CacheKey path, long version, int type, String tag, BytesBuffer buffer) {
        String key = makeKey(path, version, type, tag);
        byte[] bytes = memory.get(key);
        if (bytes == null) {
            bytes = readFile(key);
            if (bytes == null) {
                return false;
            }
            // A disk hit goes into memory, so the next lookup of the key skips the file.
            memory.put(key, bytes);
        }
        // The existing array is kept when it is large enough; the bytes always start at offset 0,
        // and length is the exact stored size.
        if (buffer.data == null || buffer.data.length < bytes.length) {
            buffer.data = new byte[bytes.length];
        }
        System.arraycopy(bytes, 0, buffer.data, 0, bytes.length);
        buffer.offset = 0;
        buffer.length = bytes.length;
        return true;
    }

    /** Stores the buffer's bytes under the key. */
    public void putImageData(CacheKey path, long version, int type, String tag, BytesBuffer buffer) {
        String key = makeKey(path, version, type, tag);
        // The cache keeps its own copy, so later reuse of the caller's buffer cannot change what
        // is stored.
        byte[] bytes = Arrays.copyOfRange(buffer.data, buffer.offset, buffer.offset + buffer.length);
        memory.put(key, bytes);
        writeFile(key, bytes);
    }

    private synchronized byte[] readFile(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            // The key is stored first, so a name clash cannot return another image.
            if (!key.equals(in.readUTF())) {
                return null;
            }
            // A truncated file throws an EOFException here, which ends as a null result.
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + file, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private synchronized void writeFile(String key, byte[] bytes) {
        File file = fileFor(key);
        // The bytes are written to a temporary file and then renamed, so the final name never
        // holds a partly written entry.
        File tmp = new File(file.getPath() + ".tmp");
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(tmp));
            out.writeUTF(key);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.close();
            // Clearing out after the close stops the catch block from closing the stream a second
            // time.
            out = null;
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            closeQuietly(out);
            tmp.delete();
        }
        // The counter also advances when the write failed.
        if (++putsSinceTrim >= TRIM_EVERY) {
            putsSinceTrim = 0;
            trim();
        }
    }

    /** Deletes the oldest files until the folder is under its limit. */
    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // For example, 70 MiB in the folder is over the 64 MiB limit, so the oldest files are
        // deleted until at most 48 MiB remain.
        if (total <= DISK_BYTES) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= DISK_BYTES * 3 / 4) {
                break;
            }
            long size = f.length();
            // A file that cannot be deleted leaves the total as it was, and the loop moves on to
            // the next file.
            if (f.delete()) {
                total -= size;
            }
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
