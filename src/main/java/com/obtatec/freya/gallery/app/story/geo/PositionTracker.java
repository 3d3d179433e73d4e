/*
 * Holds a fixed position plus the last two distinct values passed to updatePosition; -1 means
 * unset.
 */
package com.obtatec.freya.gallery.app.story.geo;

public final class PositionTracker {
   private int position = -1;
   private int previousPosition = -1;
   private int lastPosition = -1;

   public final void setPosition(int pos) {
      this.position = pos;
      this.previousPosition = -1;
      this.lastPosition = -1;
   }

   /**
    * outPos must have at least two slots.
    */
   public final void readPositions(int[] outPos) {
      outPos[0] = this.position;
      outPos[1] = this.previousPosition;
   }

   public final void readLastPositions(int[] outPos) {
      outPos[0] = this.position;
      outPos[1] = this.lastPosition;
   }

   /**
    * Returns true only when the value differs from the last one. After setPosition(3), update(5)
    * and then update(7) leave previous 5 and last 7, and a repeated 7 returns false.
    */
   public final boolean updatePosition(int newPosition) {
      boolean changed = this.lastPosition != newPosition;
      if(changed) {
         this.previousPosition = this.lastPosition;
         this.lastPosition = newPosition;
      }

      return changed;
   }
}
