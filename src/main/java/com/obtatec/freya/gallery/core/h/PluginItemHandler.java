/*
 * Callbacks for a PluginJob run: onBegin, then onItem per item (false marks failure), then onEnd.
 */
package com.obtatec.freya.gallery.core.h;

import com.obtatec.freya.gallery.core.data.CacheKey;

public interface PluginItemHandler {

    void onBegin();

    boolean onItem(CacheKey item);

    void onEnd();
}
