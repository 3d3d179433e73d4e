/*
 * A callback contract that takes a list of items and a completion notice.
 */
package com.obtatec.freya.gallery.core.h;

import java.util.ArrayList;

public interface PluginListener {
    boolean onItems(ArrayList items);

    void onComplete();
}
