package com.obtatec.freya.gallery.plugin.tuYa.app;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.h.PluginProvider;

import java.util.Collection;

/**
 * The doodle editor's entry in the plug-in registry. The editor is an activity started from the
 * photo viewer, so it supplies no media source: provide returns null, like the other plug-ins
 * without items.
 */
public final class TuyaPlugin implements PluginProvider {
    @Override
    public final Collection provide(AppComponents components) {
        return null;
    }
}
