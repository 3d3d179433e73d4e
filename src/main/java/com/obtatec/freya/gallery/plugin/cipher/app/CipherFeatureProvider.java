/*
 * Registers the cipher plugin's content with the host: each call to provide builds a new list that
 * holds one SafeBoxSource wired to the given app components.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.h.PluginProvider;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxSource;

import java.util.ArrayList;
import java.util.Collection;

public final class CipherFeatureProvider implements PluginProvider {
	public CipherFeatureProvider() {
	}

	@Override
	public final Collection provide(final AppComponents appComponents) {
		final ArrayList list = new ArrayList();
		list.add(new SafeBoxSource(appComponents));
		return list;
	}
}
