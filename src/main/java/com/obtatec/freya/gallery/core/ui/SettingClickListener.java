package com.obtatec.freya.gallery.core.ui;

/**
 * Told when the "album setting" button of a {@link GridViewConfig} is tapped.
 */
public interface SettingClickListener {
    void onAlbumSettingClick();
}
