/*
 * A PluginProvider whose provide method returns null for every AppComponents it is given.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.h.PluginProvider;

import java.util.Collection;

public final class EmptyItemSource implements PluginProvider {
    @Override
    public final Collection provide(final AppComponents app) {
        return null;
    }
}
