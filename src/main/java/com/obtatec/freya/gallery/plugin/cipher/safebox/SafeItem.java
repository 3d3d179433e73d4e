/*
 * Source of a locked file's stream, database record and deletion.
 */
package com.obtatec.freya.gallery.plugin.cipher.safebox;

import java.io.InputStream;

/**
 * 保险箱内对象的抽象接口
 *
 */
public interface SafeItem {
    InputStream openStream();

    LockedItem getItem();

    public int delete();
}
