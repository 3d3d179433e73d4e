/*
 * Tracks one touch gesture and classifies its direction once the gesture passes the slop distance.
 * onDown resets every point and the mode. Each onMove shifts the current point into the previous
 * one, and resolveDirection compares the total travel from the down point. The mode stays fixed
 * until the next onDown.
 */
package com.obtatec.freya.gallery.app.story.geo;

public final class GestureTracker {
   private float downX;
   private float curX;
   private float prevX;
   private float downY;
   private float curY;
   private float prevY;
   private final int slop;
   public int mode = 0;

   public GestureTracker(int slop) {
      this.slop = slop;
   }

   public final float getDeltaX() {
      return this.curX - this.prevX;
   }

   public final void onDown(float x, float y) {
      this.curX = this.prevX = this.downX = x;
      this.curY = this.prevY = this.downY = y;
      this.mode = 0;
   }

   // Once the move exceeds the slop, mode becomes 1 (mainly horizontal) or 2 (otherwise)
   public final void resolveDirection() {
      if(this.mode == 0) {
         int dx = (int)Math.abs(this.curX - this.downX);
         int dy = (int)Math.abs(this.curY - this.downY);
         boolean moveX = dx > this.slop;
         boolean moveY = dy > this.slop;
         if(moveX || moveY) {
            // Example with slop 8: a travel of (20, 9) gives 20 > 18, so mode 1, and a travel of
            // (20, 10) gives 20 > 20 false, so mode 2.
            if(dx > dy * 2) {
               this.mode = 1;
            } else {
               this.mode = 2;
            }
         }
      }

   }

   public final void onMove(float x, float y) {
      this.prevX = this.curX;
      this.prevY = this.curY;
      this.curX = x;
      this.curY = y;
   }
}
