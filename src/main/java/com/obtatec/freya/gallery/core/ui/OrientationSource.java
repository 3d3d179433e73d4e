package com.obtatec.freya.gallery.core.ui;

/**
 * Where the root view learns the device orientation.
 */
public interface OrientationSource {
    /**
     * Degrees the device is turned clockwise from its natural position: 0, 90, 180 or 270.
     */
    int getOrientation();
}
