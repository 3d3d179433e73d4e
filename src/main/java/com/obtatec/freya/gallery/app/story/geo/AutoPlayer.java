package com.obtatec.freya.gallery.app.story.geo;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.ui.LockedHandler;

/**
 * Repeats a job every 15 ms on a handler built from the activity's uiHandler, until stop() is called.
 */
public final class AutoPlayer {
   Runnable pendingTask;
   Runnable ticker = new TickRunnable(this);
   LockedHandler handler;

   public AutoPlayer(GalleryActivity activity) {
      this.handler = new LockedHandler(activity.uiHandler);
   }

   public final void stop() {
      // Nulling the job first means a tick that is already running does not post itself again.
      this.pendingTask = null;
      this.handler.removeCallbacksAndMessages(null);
   }

   public final void start(Runnable job) {
      this.pendingTask = job;
      this.handler.postDelayed(this.ticker, 15L);
   }
}
