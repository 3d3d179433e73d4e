/*
 * Splash step that launches the gallery if the activity is resumed, and otherwise hands the
 * activity to SplashActivity.deferLaunch.
 */
package com.obtatec.freya.gallery.app.story.page;

final class SplashStartRunnable implements Runnable {
    final SplashActivity activity;

    SplashStartRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(!activity.resumed) {
            SplashActivity.deferLaunch(activity);
        } else {
            activity.launchGallery();
        }

    }
}
