/*
 * Trash entry over a TrashItemInfo record: deleteFile removes the trash file first and then its
 * database row, and openStream reads that same file.
 */
package com.obtatec.freya.gallery.app.trash.media;

import android.util.Log;

import com.obtatec.freya.gallery.app.trash.util.TrashPaths;
import com.obtatec.freya.gallery.core.util.DeleteFailedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Entry backed by the file in the trash image dir named by info.trashName.
 */
final class TrashFileEntry implements TrashEntry {
    private final TrashItemInfo info;

    public TrashFileEntry(TrashItemInfo item) {
        info = item;
    }

    @Override
    public final TrashItemInfo getRecord() {
        return info;
    }

    @Override
    public final int deleteFile() {
        File file = new File(TrashPaths.imageDir, info.trashName);
        // A file that exists but cannot be deleted throws DeleteFailedException listing the item's
        // displayName, and the row is kept; a missing file counts as already gone.
        if (file.exists() && !file.delete()) {
            DeleteFailedException exception = new DeleteFailedException();
            ArrayList imageList = new ArrayList();
            imageList.add(info.displayName);
            exception.failedItems = imageList;
            throw sneakyThrow(exception);
        }
        try {
            // Errors removing the row are only logged, and the method returns 0 whether or not the
            // row was removed.
            TrashDataSession.deleteById(info.mediaId);
        } catch (Exception e) {
            Log.w("TrashDataSession", e);
        }
        return 0;
    }

    @Override
    public final InputStream openStream() {
        FileInputStream stream = null;
        try {
            File file = new File(TrashPaths.imageDir, info.trashName);
            // Returns null when the file is missing or cannot be opened; callers must check for
            // null and close the stream.
            if (file.exists()) {
                stream = new FileInputStream(file);
            }
        } catch (Exception e) {
            Log.w("TrashDataSession", "TrashFileEntry get openInputStream error", e);
        }
        return stream;
    }

    // Rethrows the given exception unwrapped, even if it is a checked one.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
