package com.obtatec.freya.gallery.app.home;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the media store and schedules a check of the current cover item.
 */
final class MediaChangeObserver extends ContentObserver {
        final ThemeBitmapLoader loader;
        
        MediaChangeObserver(ThemeBitmapLoader bitmaploader, Handler handler1)
        {
            super(handler1);
            loader = bitmaploader;
        }

        /**
         * Each change restarts a 500 ms delay, so a burst of media changes triggers one check.
         */
        public final void onChange(boolean flag)
        {
            loader.handler.removeMessages(5);
            loader.handler.sendEmptyMessageDelayed(5, 500L);
        }
        
}
