/*
 * Receives the folder path the picker page resolves when it closes.
 */
package com.obtatec.freya.gallery.plugin.folderops;

public interface FolderCallback {
    void onFolderSelected(final String path);
}
