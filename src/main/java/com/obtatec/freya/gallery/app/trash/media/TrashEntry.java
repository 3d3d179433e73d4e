/*
 * Interface for a trashed item: its stored record, removal of the item, and a stream over its
 * content.
 */
package com.obtatec.freya.gallery.app.trash.media;

import java.io.InputStream;

public interface TrashEntry {
    TrashItemInfo getRecord();

    int deleteFile();

    InputStream openStream();
}
