package com.obtatec.freya.gallery.theme;

import android.content.Context;

import com.obtatec.freya.gallery.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The indicator textures of the themes, by theme key, and the key of the theme in use. The app
 * has one theme, "default", coloured with system_stress_color.
 */
public class TextureCache {
    private static final String DEFAULT_KEY = "default";
    private static TextureCache instance;

    public String currentKey = DEFAULT_KEY;
    public Map<String, IndicatorTexture> textures = new HashMap<String, IndicatorTexture>();

    private TextureCache(Context context) {
        textures.put(DEFAULT_KEY, new IndicatorTexture(context.getResources().getColor(R.color.system_stress_color)));
    }

    public static synchronized TextureCache getInstance(Context context) {
        if (instance == null) {
            final Context app = context.getApplicationContext();
            instance = new TextureCache(app != null ? app : context);
        }
        return instance;
    }
}
