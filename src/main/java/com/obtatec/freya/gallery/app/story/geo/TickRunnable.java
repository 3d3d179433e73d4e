/*
 * One tick of AutoPlayer: runs the pending job and posts itself again 15 ms later, until the job
 * is cleared.
 */
package com.obtatec.freya.gallery.app.story.geo;

final class TickRunnable implements Runnable {
   final AutoPlayer owner;

   TickRunnable(AutoPlayer player) {
      this.owner = player;
   }

   public final void run() {
      if(this.owner.pendingTask != null) {
         this.owner.pendingTask.run();
         this.owner.handler.postDelayed(this.owner.ticker, 15L);
      }

   }
}
