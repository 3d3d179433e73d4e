/*
 * Builds a list of three plugin objects at construction, kept in the order they are added. The
 * static field can hold one shared registry.
 */
package com.obtatec.freya.gallery.core.h;

import com.obtatec.freya.gallery.plugin.cipher.app.CipherFeatureProvider;
import com.obtatec.freya.gallery.plugin.folderops.EmptyItemSource;
import com.obtatec.freya.gallery.plugin.tuYa.app.TuyaPlugin;

import java.util.ArrayList;

public final class PluginRegistry {

    public static PluginRegistry instance;

    public ArrayList plugins = new ArrayList();

    public PluginRegistry() {
        plugins.add(new CipherFeatureProvider());
        plugins.add(new TuyaPlugin());

		plugins.add(new EmptyItemSource());
    }
}
