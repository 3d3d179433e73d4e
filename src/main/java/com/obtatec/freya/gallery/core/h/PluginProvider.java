/*
 * A contract that yields a collection of objects from the app's components.
 */
package com.obtatec.freya.gallery.core.h;

import com.obtatec.freya.gallery.core.app.AppComponents;

import java.util.Collection;

public interface PluginProvider {
    Collection provide(AppComponents components);
}
