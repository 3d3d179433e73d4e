package com.obtatec.freya.gallery.core.app;

import android.os.Bundle;

import java.util.HashMap;

/**
 * What a page is started with: a Bundle that the new page receives in onCreate (its pageArgs),
 * plus values that do not fit in a Bundle (a TransitionKind under "key_anim_kind_type", a
 * ContentSource under "key_sprite_operator", photo indices, a callback under "key_function"),
 * kept by key in put/get.
 */
public class PageRequest {
    /** Handed to the new page's onCreate; never null. */
    public final Bundle data;
    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public PageRequest(Bundle data) {
        this.data = data != null ? data : new Bundle();
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * @return the value put under the key, or null
     */
    public Object get(String key) {
        return values.get(key);
    }
}
