/*
 * Gallery media item backed by a SafeItem, exposing its LockedItem fields through MediaItem
 * getters. Restoring decrypts the stored content to its original path, removes the item from the
 * safe box and asks the system to scan the restored file. Deleting removes both file and row, then
 * marks the "/safebox/all" album for refresh. replaceRecord swaps in newer metadata and bumps the
 * data version only when some field differs.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import android.net.Uri;
import android.util.Log;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.plugin.cipher.provider.CipherProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class SafeMediaItem extends MediaItem {

    protected final AppComponents app;
    protected SafeItem  item;
    /**
     * Looks up the row by id through a fresh CipherManager; item is null when no row matches.
     */
    public SafeMediaItem(CacheKey key, AppComponents app, int id) {
        super(key, nextVersionNumber());
        item = CipherManager.getInstance().queryItem(id);
        this.app = app;
    }

    public SafeMediaItem(CacheKey key, AppComponents app, SafeItem item) {
        super(key, nextVersionNumber());
        this.app = app;
        this.item = item;
    }

    /**
     * Writes the decrypted stream to dst in 1 MiB chunks, creating missing parent directories.
     * Returns false if the stream cannot be opened, the directory cannot be made, or any read,
     * write or close fails. Once opened, the input stream is closed on every path.
     */
    private boolean copyStreamTo(File dst) {
        InputStream is = item.openStream();
        if (is == null) {
            return false;
        }
        File root = dst.getParentFile();
        if (!root.exists() && !root.mkdirs()) {
            Assertions.closeSilently(is);
            return false;
        }
        FileOutputStream fos = null;
        boolean rst = true;
        try {
            fos = new FileOutputStream(dst);
            byte[] buffer = new byte[1024 * 1024];
            int count = is.read(buffer);
            while (count != -1) {
                fos.write(buffer, 0, count);
                count = is.read(buffer);
            }
        } catch (Exception e) {
            Log.w("SafeMediaItem", "error", e);
            rst = false;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.w("SafeMediaItem", "error", e);
                rst = false;
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w("SafeMediaItem", "error", e);
                    rst = false;
                }
            }
        }
        return rst;
    }

    @Override
    public Job requestLargeImage() {
        throw new UnsupportedOperationException(
                "Cannot regquest a large image to a local video!");
    }

    @Override
    public final String getMimeType() {
        return item.getItem().mimeType;
    }

    @Override
    public final int getWidth() {
        return item.getItem().width;
    }

    @Override
    public final int getHeight() {
        return item.getItem().height;
    }

    @Override
    public final int getMediaType() {
        return item.getItem().mediaType;
    }

    @Override
    public final Uri getContentUri() {
        // For example, mediaId 42 gives CONTENT_URI with "42" appended as a path segment.
        Uri.Builder builder = CipherProvider.CONTENT_URI.buildUpon();
        return builder.appendPath(String.valueOf(item.getItem().mediaId)).build();
    }

    @Override
    public final long getDateModifiedInSec() {
        return item.getItem().dateModified;
    }

    @Override
    public final String getName() {
        return item.getItem().caption;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE;
    }

    /**
     * Returns true only when both the copy and the removal from the safe box succeed.
     */
    public final boolean restoreToGallery() {
        LockedItem record = item.getItem();
        String filePath = record.filePath;
        // A record without a MIME type is restored with ".jpg" appended to its path.
        if (record.mimeType == null) {
            filePath += ".jpg";
        }
        File file = new File(filePath);
        // If the target exists, the caption inside the file name is prefixed with the current
        // millisecond time. For example, caption cat.jpg at time 123 gives 123cat.jpg.
        if (file.exists()) {
            String caption = System.currentTimeMillis() + record.caption;
            String name = file.getName();
            name = name.replace(record.caption, caption);
            file = new File(file.getParentFile(), name);
        }
        // On copy failure the partial output is deleted and the item stays in the safe box.
        if(!copyStreamTo(file)) {
            file.delete();
            return false;
        }
        boolean deleted = true;
        try {
            delete();
        } catch (Exception e) {
            Log.w("SafeMediaItem", e);
            deleted = false;
        }
        // The restored copy is scanned even when the original stays in the safe box.
        IntentUtils.scanFile(app.getAppContext(), file);
        return deleted;
    }
    
    @Override
    public final void delete() {
        // removes the encrypted file and its database record
        item.delete();
        // Runs only if item.delete() did not throw. The object at that path must be a
        // SafeBoxAlbum, or the cast throws.
        SafeBoxAlbum set = (SafeBoxAlbum) app.getDataManager()
                .getMediaObject("/safebox/all");
        set.needsRefresh = true;
        set.notifyContentChanged();
    }
    public final void replaceRecord(SafeItem updates) {
        LockedItem orig = item.getItem();
        LockedItem curr = updates.getItem();
        // Both records must have the same mediaId.
        Assertions.assertTrue(orig.mediaId == curr.mediaId);
        boolean changed =  !Assertions.equal(orig.caption, curr.caption) 
                || !Assertions.equal(orig.filePath, curr.filePath) 
                || !Assertions.equal(orig.fileName, curr.fileName)
                || !Assertions.equal(orig.caption, curr.caption)
                || !Assertions.equal(orig.mimeType, curr.mimeType)
                || !Assertions.equal(orig.fileSize, curr.fileSize)
                || !Assertions.equal(orig.latitude, curr.latitude)
                || !Assertions.equal(orig.longitude, curr.longitude)
                || !Assertions.equal(orig.dateTaken, curr.dateTaken)
                || !Assertions.equal(orig.dateAdded, curr.dateAdded)
                || !Assertions.equal(orig.dateModified, curr.dateModified)
                || !Assertions.equal(orig.width, curr.width)
                || !Assertions.equal(orig.height, curr.height)
                || !Assertions.equal(orig.rotation, curr.rotation)
                || !Assertions.equal(orig.duration, curr.duration)
                || !Assertions.equal(orig.mediaType, curr.mediaType);
       
        // When the metadata is unchanged, the current item and version are kept.
        if (changed) {
            dataVersion = nextVersionNumber();
            item = updates;
        }
    }
}
