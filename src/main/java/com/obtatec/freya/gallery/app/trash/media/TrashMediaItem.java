/*
 * Models one trashed photo or video. Metadata getters read the current TrashItemInfo, and
 * updateItem swaps in a newer entry and bumps dataVersion only when a compared field differs.
 * recover writes the trashed bytes back to the original path before calling delete. delete removes
 * the trashed file through the entry, then reloads the /trash/all album set and notifies it, so a
 * successful recover also refreshes the trash listing. trashSource and itemInfo are always
 * replaced together and describe the same entry.
 */
package com.obtatec.freya.gallery.app.trash.media;

import android.net.Uri;
import android.util.Log;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base for trashed media; the getters read the item's current TrashItemInfo (a row id that SQLite
 * gives again after a delete brings a new record through updateItem).
 */
public abstract class TrashMediaItem extends MediaItem {
    protected final AppComponents app;
    protected TrashEntry trashSource;
    protected TrashItemInfo itemInfo;

    /**
     * Looks the entry up by mediaId through TrashDataSession; the record read here backs every
     * getter until updateItem replaces it.
     */
    public TrashMediaItem(CacheKey key, AppComponents app, int mediaId) {
        super(key, nextVersionNumber());
        this.app = app;
        trashSource = TrashDataSession.getEntry(mediaId);
        itemInfo = trashSource.getRecord();
    }

    public TrashMediaItem(CacheKey key, AppComponents app, TrashEntry entry) {
        super(key, nextVersionNumber());
        this.app = app;
        trashSource = entry;
        itemInfo = trashSource.getRecord();
    }

    @Override
    public Job requestLargeImage() {
        // Unless a subclass overrides this, every call throws.
        throw new UnsupportedOperationException("Cannot request a large image to a local video!");
    }

    @Override
    public final String getMimeType() {
        return itemInfo.mimeType;
    }

    @Override
    public final int getWidth() {
        return itemInfo.width;
    }

    @Override
    public final int getHeight() {
        return itemInfo.height;
    }

    @Override
    public final int getMediaType() {
        return itemInfo.mediaType;
    }

    public final void updateItem(TrashEntry entry) {
        TrashItemInfo oldInfo = trashSource.getRecord();
        TrashItemInfo newInfo = entry.getRecord();
        // An update must describe the same media id; only the other fields are compared.
        Assertions.assertTrue(oldInfo.mediaId == newInfo.mediaId);
        boolean changed = !Assertions.equal(oldInfo.displayName, newInfo.displayName)
                || !Assertions.equal(oldInfo.originalPath, newInfo.originalPath)
                || !Assertions.equal(oldInfo.trashName, newInfo.trashName)
                || !Assertions.equal(oldInfo.displayName, newInfo.displayName)
                || !Assertions.equal(oldInfo.mimeType, newInfo.mimeType)
                || !Assertions.equal(oldInfo.dateTaken, newInfo.dateTaken)
                || !Assertions.equal(oldInfo.latitude, newInfo.latitude)
                || !Assertions.equal(oldInfo.longitude, newInfo.longitude)
                || !Assertions.equal(oldInfo.dateModified, newInfo.dateModified)
                || !Assertions.equal(oldInfo.fileSize, newInfo.fileSize)
                || !Assertions.equal(oldInfo.dateAdded, newInfo.dateAdded)
                || !Assertions.equal(oldInfo.width, newInfo.width)
                || !Assertions.equal(oldInfo.height, newInfo.height)
                || !Assertions.equal(oldInfo.rotation, newInfo.rotation)
                || !Assertions.equal(oldInfo.duration, newInfo.duration)
                || !Assertions.equal(oldInfo.mediaType, newInfo.mediaType);
        // Example: an entry whose fields all match leaves the old entry, record and version in
        // place. A changed displayName replaces all three, and the new dataVersion marks the
        // change for holders of the old one.
        if (changed) {
            trashSource = entry;
            itemInfo = entry.getRecord();
            dataVersion = nextVersionNumber();
        }
    }

    @Override
    public Uri getContentUri() {
        return super.getContentUri();
    }

    @Override
    public final void delete() {
        trashSource.deleteFile();
        TrashAlbumSet rootAlbum = (TrashAlbumSet) app.getDataManager().getMediaSet(
                        "/trash/all");
        // The set is flagged dirty and reloaded before notifyContentChanged is called, so the
        // notification follows the reload request.
        rootAlbum.dirty = true;
        rootAlbum.reload();
        rootAlbum.notifyContentChanged();
    }

    @Override
    public final String getName() {
        return itemInfo.displayName;
    }

    public final boolean recover() {
        String originalAbsPath = itemInfo.originalPath;
        String oldPath;
        // A record without a MIME type is restored with ".jpg" appended to its original path.
        if (itemInfo.mimeType == null) {
            oldPath = originalAbsPath + ".jpg";
        } else {
            oldPath = originalAbsPath;
        }
        File recoverFile = new File(oldPath);
        // On a name clash the file is renamed by prefixing displayName with the current
        // milliseconds, so "a.jpg" in the same folder becomes "<ms>a.jpg".
        if (recoverFile.exists()) {
            String stampedName = String.valueOf(System.currentTimeMillis()) + itemInfo.displayName;
            String oldName = recoverFile.getName();
            String recoverName = oldName.replace(itemInfo.displayName, stampedName);
            recoverFile = new File(recoverFile.getParentFile(), recoverName);
        }
        boolean success = saveToFile(recoverFile);
        // A failed copy removes whatever partial file was written and reports failure, leaving the
        // trashed copy untouched.
        if (!success) {
            boolean delete = recoverFile.delete();
            if (!delete) {
                Log.d("TrashMediaItem", "recovery: saveFile delete fail.");
            }
            return false;
        }
        // Once the copy has succeeded the restore counts as done; errors while removing the
        // trashed copy or scanning the new file are only logged.
        try {
            delete();
            IntentUtils.scanFile(app.getAppContext(), recoverFile);
        } catch (Exception e) {
            Log.w("TrashMediaItem", e);
        }
        return true;
    }

    /**
     * Copies the entry's stream into file in 1 MiB chunks. Returns false if no stream opens, the
     * parent folders cannot be made, a read or write throws, or either stream fails to close.
     */
    private boolean saveToFile(File file) {
        boolean saveSuccess = false;
        InputStream is = trashSource.openStream();
        if (is == null) {
            return saveSuccess;
        }
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                // The input stream is already open here, so it is closed on this early return too.
                Assertions.closeSilently(is);
                return saveSuccess;
            }
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1048576];
            int len = is.read(buffer);
            while (len != -1) {
                os.write(buffer, 0, len);
                len = is.read(buffer);
            }
            saveSuccess = true;
        } catch (Exception e) {
            Log.w("TrashMediaItem", "error", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.w("TrashMediaItem", "error", e);
                saveSuccess = false;
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.w("TrashMediaItem", "error", e);
                    saveSuccess = false;
                }
            }
        }
        return saveSuccess;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_DELETE;
    }

    @Override
    public final long getDateAdded() {
        return itemInfo.dateAdded;
    }

    public final long getTrashTime() {
        return itemInfo.trashTime;
    }
}
