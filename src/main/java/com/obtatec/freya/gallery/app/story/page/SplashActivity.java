package com.obtatec.freya.gallery.app.story.page;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.util.IntentUtils;

/**
 * Shows a splash screen for a short time before entering the Gallery.
 */
public class SplashActivity extends Activity {
    
    /**
     * True only between onResume and onPause.
     */
    boolean resumed = false;
    
    /**
     * When already set at resume, onResume launches the Gallery. A delay that expired in the
     * background then takes effect on return.
     */
    boolean galleryReady = false;
    
    /**
     * The delay ran out while the activity was in the background: the Gallery opens on the next
     * onResume instead of now.
     */
    static void deferLaunch(SplashActivity activity) {
        activity.galleryReady = true;
    }

    final void launchGallery() {
        try {
            Intent intent = new Intent(this, Gallery.class);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        IntentUtils.adjustForSystemBars(this, R.id.splash_root);
        // The start runnable fires after 800 ms on the handler of the thread running onCreate.
        new Handler().postDelayed(new SplashStartRunnable(this), 800);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (galleryReady) {
            launchGallery();
        }
    }
}
