/*
 * Renders one album title bitmap on a pool thread, then installs it in the owner's slot under the
 * UI handler lock. If the task was cancelled or its index left the window, the bitmap goes back to
 * BitmapPool instead. Installed bitmaps are wrapped in a TiledTexture and queued for upload,
 * urgently when the slot is visible in a centered window. run and recycleBitmap share the bitmap
 * field under this object's monitor.
 */
package com.obtatec.freya.gallery.app.story.window;

import android.graphics.Bitmap;
import android.util.Log;

import com.obtatec.freya.gallery.core.data.BitmapPool;
import com.obtatec.freya.gallery.core.gl.TiledTexture;
import com.obtatec.freya.gallery.core.util.Task;

final class BitmapLoadTask
  implements Task
{
  final StoryTitleSlidingWindow owner;
  private final long timeMillis;
  private final int slotIndex;
  private final String label;
  private final int itemCount;
  /**
   * Set by StoryTitleSlidingWindow.recycleSlot on another thread; volatile so run sees it. The
   * rendering step cannot be stopped, because the signal it gets never cancels, so this is checked
   * only afterwards.
   */
  volatile boolean cancelled;
  private Bitmap bitmap;

  public BitmapLoadTask(StoryTitleSlidingWindow window, int slotIndex, long timeMillis, String label, int itemCount)
  {
    this.owner = window;
    this.slotIndex = slotIndex;
    this.timeMillis = timeMillis;
    this.label = label;
    this.itemCount = itemCount;
  }

  /**
   * Synchronized with run's writes: a recycle that lands between rendering and installing leaves
   * the field null, and run then returns without installing.
   */
  final void recycleBitmap()
  {
    synchronized (this)
    {
      if (this.bitmap != null)
      {
        BitmapPool.getInstance().put(this.bitmap);
        this.bitmap = null;
      }
    }
  }

  @Override
  public final void run()
  {
    // Rendering happens before any lock is taken, so the UI thread is not held while the title is
    // drawn.
    Bitmap rendered = (Bitmap)new TitleBitmapJob(this.owner.textStyle, this.owner.context, this.timeMillis, this.label, String.valueOf(this.itemCount)).run(this.owner.neverCancelled);
    synchronized (this)
    {
      this.bitmap = rendered;
    }
    // Holding the UI lock keeps the window bounds and slot array steady while they are checked and
    // written below.
    this.owner.context.uiHandler.lock();
    try
    {
      Bitmap currentBitmap;
      synchronized (this)
      {
        currentBitmap = this.bitmap;
        // Null here means recycleBitmap already ran; the return still goes through finally, which
        // unlocks.
        if (currentBitmap == null)
          return;
      }
      if ((!this.cancelled) && (this.owner.isInWindow(this.slotIndex)))
      {
        Slot localSlot = this.owner.slots[(this.slotIndex % this.owner.slots.length)];
        TiledTexture tiledTexture = new TiledTexture(currentBitmap);
        tiledTexture.opaque = false;
        localSlot.bitmap = tiledTexture;
        // A visible slot in a centered window gets an urgent upload and a listener call so the
        // frame redraws now; any other slot in the window uses the normal upload queue.
        if ((this.owner.isVisible(this.slotIndex)) && (this.owner.centered))
        {
          StoryTitleSlidingWindow localStoryTitleSlidingWindow = this.owner;
          localStoryTitleSlidingWindow.textureUploader.addUrgent(tiledTexture);
          if (localStoryTitleSlidingWindow.listener != null)
            localStoryTitleSlidingWindow.listener.onWindowChanged();
          return;
        }
        this.owner.textureUploader.add(tiledTexture);
        return;
      }
      // Cancelled or scrolled out of the window, so the bitmap is handed back to the pool.
      recycleBitmap();
    }
    catch (Exception localException)
    {
      Log.w("StoryTitleSlidingWindow", localException);
    }
    finally
    {
      this.owner.context.uiHandler.unlock();
    }
  }
}
