package com.obtatec.freya.gallery.app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtatec.freya.gallery.app.story.page.Gallery;

/**
 * Opens the home screen (the Gallery activity) from a trampoline activity and finishes that one.
 */
final class HomeLauncher {

    private HomeLauncher() {
    }

    /**
     * @param extras handed to Gallery's intent; may be null
     */
    static void launch(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, Gallery.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
