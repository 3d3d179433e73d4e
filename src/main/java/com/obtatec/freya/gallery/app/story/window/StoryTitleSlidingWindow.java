package com.obtatec.freya.gallery.app.story.window;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.data.DataChangedListener;
import com.obtatec.freya.gallery.app.story.data.StoryAlbum;
import com.obtatec.freya.gallery.app.story.data.StoryDataCache;
import com.obtatec.freya.gallery.app.story.geo.ReverseGeocoder;
import com.obtatec.freya.gallery.app.story.view.StoryTitleSpec;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.app.StoryConfig;
import com.obtatec.freya.gallery.core.gl.TextureUploader;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.TaskPool;
import com.obtatec.freya.gallery.core.util.TaskSupplier;

import java.util.Calendar;

/**
 * Keeps title state for a sliding window of album indexes. Index i always lives in slot i % 12, so
 * the window may never span more than 12 albums.
 */
public final class StoryTitleSlidingWindow
  implements DataChangedListener, SlotListener
{
  int pendingLoads;
  public WindowListener listener;
  /** The days whose titles onFieldsChanged marks for redrawing: today and yesterday, now and before. */
  public int[] todayFields;
  public int[] yesterdayFields;
  public int[] oldTodayFields;
  public int[] oldYesterdayFields;
  int averageCharWidth = 1;
  final Slot[] slots;
  int itemCount;
  final TextureUploader textureUploader;
  final LayoutConfig textStyle;
  final CancelSignal neverCancelled = new NoopWindowCallback(this);
  int windowStart = 0;
  int windowEnd = 0;
  public int visibleStart = 0;
  public int visibleEnd = 0;
  public boolean centered = false;
  final int thumbWidth;
  final int thumbHeight;
  public TaskSupplier taskProvider = new TaskProvider(this);
  public TaskPool taskPool;
  GalleryActivity context;
  /** The story list the titles are made from. */
  public final StoryDataCache source;
  /** What this window listens to the source with (itself); removed when the page pauses. */
  public final DataChangedListener sourceListener = this;
  /** Today's and yesterday's date fields at the last enter, and those of the enter before. */
  public int[] fields;
  public int[] yesterday;
  public int[] previousFields;
  public int[] previousYesterday;
  /** False while the page is left: the window then holds no slots. */
  public boolean isActive;
  /** The last range asked for by the view, kept while inactive. */
  public int contentStart = 0;
  public int contentEnd = 0;

  public StoryTitleSlidingWindow(GalleryActivity activity, StoryDataCache source)
  {
    source.dataChangedListener = this;
    String sample = activity.getString(R.string.address_average_character);
    StoryTitleSpec titleStyle = StoryConfig.getInstance(activity).titleStyle;
    // Width of the sample string from the string resources, rounded up to whole pixels.
    this.averageCharWidth = ((int) Math.ceil(LayoutConfig.newTextPaint(titleStyle.textSize, titleStyle.textColor).measureText(sample)));
    this.context = activity;
    this.source = source;
    this.slots = new Slot[12];
    this.itemCount = source.albumCount;
    this.textureUploader = new TextureUploader(activity.uiHandler);
    this.textStyle = new LayoutConfig(activity);
    this.textStyle.configure(IntentUtils.getDefaultLocale());
    StoryTitleSpec titleSpec = StoryConfig.getInstance(activity).titleStyle;
    this.thumbWidth = titleSpec.thumbWidth;
    this.thumbHeight = titleSpec.thumbHeight;
    ReverseGeocoder.getInstance().requireNetwork = true;
    this.taskPool = ((GalleryAppImpl)activity.getApplication()).getTaskPool();
    this.taskPool.register(this.taskProvider);
  }

  /**
   * Removes the texture from the uploader before the task's bitmap goes back to the pool, so a
   * pooled bitmap is never uploaded. Setting cancelled makes a running task drop its result.
   * Afterwards the slot holds no task and no texture.
   */
  static void recycleSlot(Slot slot)
  {
    if (slot.loadTask != null)
    {
      BitmapLoadTask task = slot.loadTask;
      if (slot.bitmap != null)
        task.owner.textureUploader.remove(slot.bitmap);
      task.cancelled = true;
      task.recycleBitmap();
      slot.loadTask = null;
    }
    if (slot.bitmap != null)
    {
      slot.bitmap.recycle();
      slot.bitmap = null;
    }
  }

  private void releaseSlot(int index)
  {
    recycleSlot(this.slots[(index % this.slots.length)]);
    this.slots[(index % this.slots.length)] = null;
  }

  /**
   * A fresh slot has needsLoad and needsDecode set, so the next task pass rebuilds both its text
   * and its title.
   */
  private void loadSlot(int index)
  {
    Slot slot = new Slot();
    slot.album = source.getAlbumAt(index);
    this.slots[(index % this.slots.length)] = slot;
  }

  /**
   * Returns null outside the window. Without this check, the modulo would return the slot of
   * another index that shares the same position.
   */
  final Slot getSlot(int index)
  {
    if (!isInWindow(index))
      return null;
    return this.slots[(index % this.slots.length)];
  }

  /**
   * Assumes every index in the window has a slot, which setRange guarantees. The album count
   * follows the source, and each slot takes up the album now at its index.
   */
  @Override
  public final void onDataChanged()
  {
    setItemCount(this.source.albumCount);
    for (int i = this.windowStart; i < this.windowEnd; i++)
    {
      Slot slot = this.slots[(i % this.slots.length)];
      slot.album = this.source.getAlbumAt(i);
      slot.needsLoad = true;
      slot.needsDecode = true;
    }
    this.taskPool.wakeUp();
    if (this.listener != null)
      this.listener.onWindowChanged();
  }

  /**
   * Runs under the GL root lock because TaskProvider reads the slot flags under the same lock.
   * Indexes that have left the window are ignored.
   */
  @Override
  public final void onLoaded(int index)
  {
    this.context.uiHandler.lock();
    try
    {
      if (!isInWindow(index))
        return;
      this.slots[(index % this.slots.length)].needsLoad = true;
      this.taskPool.wakeUp();
      return;
    }
    finally
    {
      this.context.uiHandler.unlock();
    }
  }

  /**
   * The number of albums (title rows). A window reaching past a smaller count shrinks to it, so
   * no slot keeps an index the source no longer has.
   */
  public final void setItemCount(int count)
  {
    this.itemCount = count;
    if (this.windowEnd > count)
    {
      for (int i = Math.max(this.windowStart, count); i < this.windowEnd; i++)
        releaseSlot(i);
      this.windowStart = Math.min(this.windowStart, count);
      this.windowEnd = count;
    }
    if (this.visibleEnd > count)
      this.visibleEnd = count;
    if (this.visibleStart > this.visibleEnd)
      this.visibleStart = this.visibleEnd;
  }

  /**
   * The day changed since the last enter: titles of today, yesterday and the days that were
   * today and yesterday before are drawn again ("Today" moves on).
   */
  public final void onFieldsChanged()
  {
    this.todayFields = this.fields;
    this.yesterdayFields = this.yesterday;
    this.oldTodayFields = this.previousFields;
    this.oldYesterdayFields = this.previousYesterday;
    for (int i = this.windowStart; i < this.windowEnd; i++)
      this.slots[(i % this.slots.length)].needsDecode = true;
    this.taskPool.wakeUp();
  }

  /**
   * The view shows title rows start..end-1. Kept while inactive; an active window loads them, an
   * inactive one frees every slot.
   */
  public final void setContentWindow(int start, int end)
  {
    this.contentStart = start;
    this.contentEnd = end;
    if (this.isActive)
    {
      int e = Math.min(end, this.itemCount);
      int s = Math.min(start, e);
      // More rows than slots: keep the first ones.
      setRange(s, Math.min(e, s + this.slots.length));
    }
    else
    {
      for (int i = this.windowStart; i < this.windowEnd; i++)
        releaseSlot(i);
      this.windowStart = 0;
      this.windowEnd = 0;
      this.visibleStart = 0;
      this.visibleEnd = 0;
    }
  }

  public final void setRange(int start, int end)
  {
    if ((start > end) || (end - start > this.slots.length) || (end > this.itemCount))
      Assertions.fail("start = %s, end = %s, length = %s, size = %s", new Object[] { Integer.valueOf(start), Integer.valueOf(end), Integer.valueOf(this.slots.length), Integer.valueOf(this.itemCount) });
    this.visibleStart = start;
    this.visibleEnd = end;
    if (this.centered)
    {
      // Centred mode spans all 12 slots around the middle of the visible range. For example, with
      // visible 20..26 and 100 albums: 23 - 6 = 17, clamped to [0, 88], so the window is 17..29.
      start = Assertions.clamp((start + end) / 2 - this.slots.length / 2, 0, Math.max(0, this.itemCount - this.slots.length));
      end = Math.min(this.slots.length + start, this.itemCount);
    }
    if ((start == this.windowStart) && (end == this.windowEnd))
      return;
    // Releases run before loads because an old index and a new one can share a slot. Moving from
    // 0..12 to 5..17 frees positions 0..4 and then refills them with 12..16. In the other order,
    // the new slots would be nulled.
    if ((start < this.windowEnd) && (this.windowStart < end))
    {
      // the new range overlaps the old one: only drop and add the edges
      for (int i = this.windowStart; i < start; i++)
        releaseSlot(i);
      for (int i = end; i < this.windowEnd; i++)
        releaseSlot(i);
      for (int i = start; i < this.windowStart; i++)
        loadSlot(i);
      for (int i = this.windowEnd; i < end; i++)
        loadSlot(i);
    }
    else
    {
      for (int i = this.windowStart; i < this.windowEnd; i++)
        releaseSlot(i);
      for (int i = start; i < end; i++)
        loadSlot(i);
    }
    this.windowStart = start;
    this.windowEnd = end;
    this.taskPool.wakeUp();
  }

  @Override
  public final void onUpdated(int index)
  {
    this.context.uiHandler.lock();
    try
    {
      if (!isInWindow(index))
        return;
      this.slots[(index % this.slots.length)].needsDecode = true;
      this.taskPool.wakeUp();
      return;
    }
    finally
    {
      this.context.uiHandler.unlock();
    }
  }

  final boolean isVisible(int index)
  {
    return (index >= this.visibleStart) && (index < this.visibleEnd);
  }

  final boolean isInWindow(int index)
  {
    return (index >= this.windowStart) && (index < this.windowEnd);
  }

  /**
   * Clears needsLoad before returning, so the same slot never yields a second text task until it
   * is marked again.
   */
  final StoryTextBuilder createTextTask(int index)
  {
    Slot slot = getSlot(index);
    if ((slot == null) || (!slot.needsLoad))
      return null;
    slot.needsLoad = false;
    StoryTextBuilder task = new StoryTextBuilder(index, slot.album);
    task.listener = this;
    return task;
  }

  final BitmapLoadTask createBitmapTask(int index)
  {
    Slot slot = getSlot(index);
    if ((slot == null) || (!slot.needsDecode))
      return null;
    slot.needsDecode = false;
    StoryAlbum album = this.source.getAlbumAt(index);
    int itemCount = album.getMediaItemCount();
    long dateTaken = album.getFirstDateTaken();
    String name = album.name;
    slot.album = album;
    long drawnTime = slot.timeMillis;
    Calendar drawnDay = Calendar.getInstance();
    drawnDay.setTimeInMillis(drawnTime);
    Calendar newDay = Calendar.getInstance();
    newDay.setTimeInMillis(dateTaken);
    // the title is redrawn unless day, label and count are unchanged and the day is not tagged
    boolean needsRedraw = true;
    // A different time on the same day does not count as a change.
    if ((drawnDay.get(Calendar.ERA) == newDay.get(Calendar.ERA)) && (drawnDay.get(Calendar.YEAR) == newDay.get(Calendar.YEAR)) && (drawnDay.get(Calendar.DAY_OF_YEAR) == newDay.get(Calendar.DAY_OF_YEAR)) && (Assertions.equal(slot.labelText, name)) && (slot.itemCount == itemCount))
    {
      // The tag check runs only when all four arrays are set. Otherwise an unchanged slot is
      // always skipped.
      if ((this.todayFields != null) && (this.yesterdayFields != null) && (this.oldTodayFields != null) && (this.oldYesterdayFields != null))
      {
        int[] dateFields = IntentUtils.toDateFields(slot.timeMillis);
        if ((!IntentUtils.equalFields(dateFields, this.yesterdayFields)) && (!IntentUtils.equalFields(dateFields, this.todayFields)) && (!IntentUtils.equalFields(dateFields, this.oldTodayFields)) && (!IntentUtils.equalFields(dateFields, this.oldYesterdayFields)))
          needsRedraw = false;
      }
      else
      {
        needsRedraw = false;
      }
    }
    if (!needsRedraw)
      return null;
    // Records the values the new title is drawn from. recycleSlot then cancels the previous task
    // and frees its texture before the new task is attached.
    slot.itemCount = itemCount;
    slot.timeMillis = dateTaken;
    slot.labelText = name;
    recycleSlot(slot);
    slot.loadTask = new BitmapLoadTask(this, index, dateTaken, name, itemCount);
    return slot.loadTask;
  }
}
