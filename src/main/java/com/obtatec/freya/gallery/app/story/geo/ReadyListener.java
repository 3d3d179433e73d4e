/*
 * Completion hook for the cache load: sets the geocoder's ready flag, then wakes every thread
 * waiting for it in getCached.
 */
package com.obtatec.freya.gallery.app.story.geo;

import com.obtatec.freya.gallery.core.util.FutureListener;
import com.obtatec.freya.gallery.core.util.TaskFuture;

final class ReadyListener implements FutureListener {
   final ReverseGeocoder decoder;

   ReadyListener(ReverseGeocoder decoder) {
      this.decoder = decoder;
   }

   @Override
   public final void onFutureDone(TaskFuture task) {
      // The flag is set before notifyAll, so woken waiters see it true and leave their wait loop.
      this.decoder.ready = true;
      synchronized(this.decoder) {
         this.decoder.notifyAll();
      }
   }
}
