/*
 * Runs the picker page's two handler messages on the UI handler. Message 1 carries a tapped slot
 * index in arg1, and the folder is taken from the parent directory of that album's cover file.
 * Message 2 carries a ready path in obj, sent by CreateFolderTask. Both end in
 * FolderPickerPage.onFolderChosen, and any other message code throws an AssertionError.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import android.os.Message;

import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.UiHandler;

import java.io.File;

final class FolderHandler extends LockedHandler {
    final FolderPickerPage owner;

    FolderHandler(final FolderPickerPage owner, final UiHandler handler) {
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 1: {
            	FolderPickerPage folderPickerPage = this.owner;
            	int index = msg.arg1;
            	
                // The page may have paused between the tap and this message, so inactive pages
                // ignore it.
                if (!folderPickerPage.isActive) {
                    return;
                }
                // An index with no loaded album, or an album without a cover, ends the message
                // without picking anything.
                final Album mediaSet = folderPickerPage.dataSet.getItem(index);
                if (mediaSet == null) {
                    return;
                }
                final MediaItem cover = mediaSet.getCoverMediaItem();
                if (cover == null) {
                    return;
                }
                final String mediaPath = cover.getFilePath();
                // The folder is the cover's parent directory. For example,
                // /sdcard/DCIM/Camera/a.jpg resolves to /sdcard/DCIM/Camera.
                final String parentFilePath = new File(mediaPath).getParent();
                folderPickerPage.onFolderChosen(parentFilePath);
                break;
            }

            case 2: {
                final String targetPath = (String) msg.obj;
                this.owner.onFolderChosen(targetPath);
                break;
            }

            default: {
                throw new AssertionError(msg.what);
            }
        }
    }
}
