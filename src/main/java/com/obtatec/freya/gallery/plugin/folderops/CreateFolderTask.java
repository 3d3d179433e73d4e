/*
 * Creates, or reuses, a named folder under SafeBoxPaths.PICTURES_DIR as a background Job. It
 * reports the folder's absolute path back to the picker page as handler message 2, which
 * FolderHandler passes to onFolderChosen. A new folder is also added to the MediaStore files table
 * through its "_data" column. If mkdirs fails, no message is sent and the picker stays open.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.util.RenameTask;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxPaths;

import java.io.File;

final class CreateFolderTask implements Job {
    final String folderName;
    final FolderPickerPage owner;

    CreateFolderTask(final FolderPickerPage owner, final String folderName) {
        this.owner = owner;
        this.folderName = folderName;
    }

    @Override
    public final Object run(final CancelSignal cancelSignal) {
        // The RenameTask is used only for its activity field, which gives access to the content
        // resolver.
        final RenameTask renameTask = new RenameTask(this.owner.activity);
        final String name = this.folderName;
        final File baseDir = SafeBoxPaths.PICTURES_DIR;
    	File newFolder = new File(baseDir, name);
    	String targetPath = null;
    	if(newFolder.exists()) {
    		// An existing folder is accepted as is, without a second MediaStore insert.
    		targetPath = newFolder.getAbsolutePath();
    	} else {
    		 boolean result = newFolder.mkdirs();
    		 if(result) {
    			 ContentValues values = new ContentValues(1);
    		     values.put("_data", newFolder.getAbsolutePath());
    		     // The row is inserted only after mkdirs returned true, so the table never gets a
    		     // path that was not created here.
    		     renameTask.activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    			 targetPath = newFolder.getAbsolutePath();
    		 }
    	}
        if (targetPath != null) {
            // The path goes back through the page's handler, so onFolderChosen runs on that
            // handler's thread rather than the pool thread.
            this.owner.handler.sendMessage(this.owner.handler.obtainMessage(2, targetPath));
        }
        // The result is not used; the outcome is reported only through the handler message.
        return null;
    }
}
