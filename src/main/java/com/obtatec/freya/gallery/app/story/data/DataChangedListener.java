/*
 * Callback fired through the cache's handler when the story data version changes.
 */
package com.obtatec.freya.gallery.app.story.data;

public interface DataChangedListener {

    public void onDataChanged();
}
