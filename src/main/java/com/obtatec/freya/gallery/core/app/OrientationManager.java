/*
 * Tracks the device orientation as 0, 90, 180 or 270 for readers of OrientationSource. The
 * constructor seeds the value from the display rotation. Between resume and pause, an
 * OrientationListener can overwrite it with snapped sensor angles. The class also saves an
 * activity's requested orientation so that it can be put back later.
 */
package com.obtatec.freya.gallery.core.app;

import android.app.Activity;
import android.view.Surface;

import com.obtatec.freya.gallery.core.ui.OrientationSource;

public final class OrientationManager implements OrientationSource {

    private int requestedOrientation;
    OrientationListener orientationListener;
    /**
     * Volatile, so a read through getOrientation sees the listener's latest write without locking.
     */
    volatile int orientation;

    public OrientationManager(Activity activity) {
        orientationListener = new OrientationListener(OrientationManager.this, activity);
        switch (activity.getWindowManager().getDefaultDisplay()
                .getRotation()) {
            case Surface.ROTATION_0:    
                orientation = 0;
                break;
            case Surface.ROTATION_90:    
                orientation = 90;
                break;
            case Surface.ROTATION_180:    
                orientation = 180;
                break;
            case Surface.ROTATION_270:    
                orientation = 270;
                break;
            default:
               orientation = 0;
                break;
        }
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    /**
     * Starts following the device turn (the sensor listener), for as long as a page needs it.
     */
    public void resume(Activity activity) {
        // On a device whose sensor cannot detect orientation, the listener is never enabled and
        // the value stays at what the constructor set.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    /**
     * Stops following the device turn; the last orientation is kept.
     */
    public void pause(Activity activity) {
        orientationListener.disable();
    }

    public void saveOrientation(Activity activity) {
        requestedOrientation = activity.getRequestedOrientation();
    }

    /**
     * Call saveOrientation first; before any save the field holds 0, which is
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
     */
    public void restoreOrientation(Activity activity) {
        activity.setRequestedOrientation(requestedOrientation);
    }

}
