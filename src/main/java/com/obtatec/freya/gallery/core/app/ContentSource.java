/*
 * Declares a change notification and a getter for the FrameAnimation content.
 */
package com.obtatec.freya.gallery.core.app;

import com.obtatec.freya.gallery.core.ui.FrameAnimation;

public interface ContentSource {

    void notifyDataChanged();

    FrameAnimation getContent();
}
