package com.obtatec.freya.gallery.core.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.obtatec.freya.gallery.core.app.AlbumDataLoader;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.DecodeOptions;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.FutureListener;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.util.TaskFuture;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Draws the slots of a {@link SlotView} from a data loader: each entry's thumbnail (decoded on
 * the thread pool for the slots in view, a placeholder colour until then), what the subclass
 * adds (labels), the press highlight and, in selection mode, the selection marks. Drawing and the
 * state it reads are guarded by the root's lock; decoded images are handed over under it.
 */
public abstract class AbstractSlotRenderer {
    /** renderSlot flag: the slot animates and wants another frame. */
    static final int FLAG_ANIMATING = 2;

    /** Micro thumbnail (square, centre-cropped) of DecodeOptions. */
    private static final int TYPE_MICRO_THUMBNAIL = 2;
    private static final int MAX_THUMBNAIL_SIZE = 512;
    private static final int MIN_THUMBNAIL_SIZE = 64;
    /** Slots kept decoded beyond the ones in view, on each side. */
    private static final int CACHE_MARGIN = 12;
    private static final long FADE_DURATION = 180;
    private static final long PRESS_RELEASE_DURATION = 150;

    private static final int PRESSED_COLOR = 0x55000000;
    private static final int SELECTED_TINT = 0x442E9BE6;
    private static final int MARK_COLOR = 0xFF2E9BE6;
    private static final int MARK_FRAME_COLOR = 0xCCFFFFFF;

    protected final GalleryActivity activity;
    protected final SlotView slotView;
    protected final GalleryHost host;
    protected final int placeholderColor;
    protected AlbumDataLoader model;

    private final HashMap<CacheKey, Entry> entries = new HashMap<CacheKey, Entry>();
    private int slotWidth;
    private int slotHeight;
    private boolean active;

    private int pressedIndex = -1;
    private long pressReleaseStart = -1;

    private final RectF source = new RectF();
    private final RectF target = new RectF();

    /** What was decoded for one entry. */
    static final class SlotImages {
        Bitmap thumbnail;
        Bitmap label;
    }

    private final class Entry implements Job, FutureListener {
        final PhotoItem item;
        final long version;
        final int width;
        final int height;
        TaskFuture future;
        BitmapTexture thumbnail;
        BitmapTexture label;
        Bitmap labelBitmap;
        /** Frame time the images arrived, for the fade-in; 0 when shown at once. */
        long shownTime = -1;

        Entry(PhotoItem item, int width, int height) {
            this.item = item;
            this.version = item.getDataVersion();
            this.width = width;
            this.height = height;
        }

        @Override
        public Object run(CancelSignal signal) {
            return loadImages(item, width, height, signal);
        }

        @Override
        public void onFutureDone(TaskFuture f) {
            SlotImages images = (SlotImages) f.get();
            UiHandler root = activity.uiHandler;
            root.lock();
            try {
                if (images == null) {
                    return;
                }
                if (future != f || f.isCancelled()) {
                    // Released meanwhile: nobody will draw these.
                    recycle(images.thumbnail);
                    recycle(images.label);
                    return;
                }
                future = null;
                if (images.thumbnail != null) {
                    thumbnail = new BitmapTexture(images.thumbnail);
                }
                if (images.label != null) {
                    labelBitmap = images.label;
                    label = new BitmapTexture(images.label);
                }
                shownTime = -1;
            } finally {
                root.unlock();
            }
            slotView.invalidate();
        }

        private void recycle(Bitmap bitmap) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        void release() {
            if (future != null) {
                future.cancel();
                future = null;
            }
            if (thumbnail != null) {
                thumbnail.recycle();
                thumbnail = null;
            }
            if (label != null) {
                label.recycle();
                label = null;
            }
            if (labelBitmap != null) {
                labelBitmap.recycle();
                labelBitmap = null;
            }
        }
    }

    protected AbstractSlotRenderer(GalleryActivity activity, SlotView slotView, GalleryHost host,
            int placeholderColor) {
        this.activity = activity;
        this.slotView = slotView;
        this.host = host;
        this.placeholderColor = placeholderColor;
    }

    /** The loader whose entries the slots show. */
    public void setModel(AlbumDataLoader model) {
        this.model = model;
        clearEntries();
        slotView.reload();
    }

    public void resume() {
        active = true;
        slotView.invalidate();
    }

    /** Stops decoding and frees the images until resume(). */
    public void pause() {
        active = false;
        clearEntries();
    }

    public void destroy() {
        pause();
        model = null;
    }

    /** Highlights the slot as pressed; -1 clears the highlight at once. */
    public void setPressedIndex(int index) {
        pressedIndex = index;
        pressReleaseStart = -1;
        slotView.invalidate();
    }

    /** The finger left the pressed slot: its highlight fades out. */
    public void setPressedUp() {
        if (pressedIndex == -1) {
            return;
        }
        pressReleaseStart = 0;
        slotView.invalidate();
    }

    /** Number of slots: the loader's entries. */
    int getSlotCount() {
        AlbumDataLoader m = model;
        return m == null ? 0 : m.size();
    }

    /** Called by the slot view when the slot size changes: the images are made anew. */
    void onSlotSizeChanged(int width, int height) {
        if (width == slotWidth && height == slotHeight) {
            return;
        }
        slotWidth = width;
        slotHeight = height;
        clearEntries();
    }

    /** Slots start..end-1 are in view: decode them (and a margin), free the others. */
    public void setActiveRange(int start, int end) {
        if (!active || model == null) {
            return;
        }
        int from = Math.max(0, start - CACHE_MARGIN);
        int to = Math.min(getSlotCount(), end + CACHE_MARGIN);
        HashMap<CacheKey, Boolean> wanted = new HashMap<CacheKey, Boolean>();
        for (int i = from; i < to; i++) {
            PhotoItem item = model.get(i);
            if (item != null) {
                wanted.put(item.path, Boolean.TRUE);
                Entry entry = entries.get(item.path);
                if (entry == null || entry.version != item.getDataVersion()
                        || entry.width != slotWidth || entry.height != slotHeight) {
                    if (entry != null) {
                        entry.release();
                    }
                    requestEntry(item);
                }
            }
        }
        Iterator<java.util.Map.Entry<CacheKey, Entry>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<CacheKey, Entry> e = it.next();
            if (!wanted.containsKey(e.getKey())) {
                e.getValue().release();
                it.remove();
            }
        }
    }

    private void requestEntry(PhotoItem item) {
        if (slotWidth <= 0 || slotHeight <= 0) {
            return;
        }
        Entry entry = new Entry(item, slotWidth, slotHeight);
        entries.put(item.path, entry);
        entry.future = activity.getThreadPool().submit(entry, entry);
    }

    private void clearEntries() {
        for (Entry entry : entries.values()) {
            entry.release();
        }
        entries.clear();
    }

    /**
     * Draws slot index into (0, 0, width, height); returns FLAG_ANIMATING while a fade runs.
     */
    int renderSlot(GLCanvas canvas, int index, int width, int height) {
        int flags = 0;
        PhotoItem item = model == null ? null : model.get(index);
        if (item != null && !acceptSlot(item)) {
            return 0;
        }
        Entry entry = item == null ? null : entries.get(item.path);
        int top = drawDecoration(canvas, width, height);
        canvas.translate(0, top);
        height -= top;
        canvas.drawTexture(0, 0, width, height, placeholderColor);
        if (entry != null && entry.thumbnail != null) {
            float alpha = 1f;
            long now = AnimationTime.currentTime;
            if (entry.shownTime < 0) {
                entry.shownTime = now;
            }
            if (now - entry.shownTime < FADE_DURATION) {
                alpha = (now - entry.shownTime) / (float) FADE_DURATION;
                flags |= FLAG_ANIMATING;
            }
            canvas.save(1);
            canvas.multiplyAlpha(alpha);
            drawCropped(canvas, entry.thumbnail, width, height);
            canvas.restore();
        }
        if (item != null) {
            drawOverlay(canvas, item, entry == null ? null : entry.label, width, height);
        }
        flags |= drawPressed(canvas, index, width, height);
        if (item != null && host.inSelectionMode) {
            drawSelection(canvas, host.isItemSelected(item.path), width, height);
        }
        canvas.translate(0, -top);
        return flags;
    }

    /** Draws the texture filling the rectangle, cropping its middle to the rectangle's shape. */
    private void drawCropped(GLCanvas canvas, BitmapTexture texture, int width, int height) {
        float tw = texture.getWidth();
        float th = texture.getHeight();
        float scale = Math.max(width / tw, height / th);
        float sw = width / scale;
        float sh = height / scale;
        source.set((tw - sw) / 2, (th - sh) / 2, (tw + sw) / 2, (th + sh) / 2);
        target.set(0, 0, width, height);
        texture.draw(canvas, source, target);
    }

    private int drawPressed(GLCanvas canvas, int index, int width, int height) {
        if (index != pressedIndex) {
            return 0;
        }
        float alpha = 1f;
        int flags = 0;
        if (pressReleaseStart >= 0) {
            long now = AnimationTime.currentTime;
            if (pressReleaseStart == 0) {
                pressReleaseStart = now;
            }
            alpha = 1f - (now - pressReleaseStart) / (float) PRESS_RELEASE_DURATION;
            if (alpha <= 0f) {
                pressedIndex = -1;
                pressReleaseStart = -1;
                return 0;
            }
            flags = FLAG_ANIMATING;
        }
        canvas.save(1);
        canvas.multiplyAlpha(alpha);
        canvas.drawTexture(0, 0, width, height, PRESSED_COLOR);
        canvas.restore();
        return flags;
    }

    /** Selection mode: a tint and a filled mark on selected slots, an empty mark on the others. */
    private void drawSelection(GLCanvas canvas, boolean selected, int width, int height) {
        int mark = Math.max(8, Math.min(width, height) / 6);
        int margin = mark / 3;
        int x = width - margin - mark;
        int y = margin;
        int frame = Math.max(1, mark / 8);
        if (selected) {
            canvas.drawTexture(0, 0, width, height, SELECTED_TINT);
        }
        canvas.drawTexture(x, y, mark, mark, MARK_FRAME_COLOR);
        if (selected) {
            canvas.drawTexture(x + frame, y + frame, mark - 2 * frame, mark - 2 * frame, MARK_COLOR);
        } else {
            canvas.drawTexture(x + frame, y + frame, mark - 2 * frame, mark - 2 * frame, 0x66000000);
        }
    }

    /** False hides the entry's slot (drawn empty). */
    protected boolean acceptSlot(PhotoItem item) {
        return true;
    }

    /**
     * Draws what the subclass puts above the slot's content, at its top; returns the height it
     * takes (the content is drawn below it).
     */
    protected int drawDecoration(GLCanvas canvas, int width, int height) {
        return 0;
    }

    /** Draws what the subclass adds over the thumbnail; label is the decoded label, if any. */
    protected void drawOverlay(GLCanvas canvas, PhotoItem item, BitmapTexture label, int width,
            int height) {
    }

    /**
     * Runs on the thread pool: the images of one entry for a slot of the size. Null when
     * cancelled.
     */
    protected abstract SlotImages loadImages(PhotoItem item, int width, int height,
            CancelSignal signal);

    /**
     * Runs on the thread pool: the item's micro thumbnail for a slot of the size, turned upright;
     * null when it cannot be made or the job was cancelled.
     */
    public static Bitmap loadThumbnail(MediaItem item, int width, int height, CancelSignal signal) {
        int size = Math.max(MIN_THUMBNAIL_SIZE, Math.min(MAX_THUMBNAIL_SIZE, Math.max(width, height)));
        Object result;
        try {
            result = item.requestImage(new DecodeOptions(TYPE_MICRO_THUMBNAIL, size)).run(signal);
        } catch (RuntimeException e) {
            return null;
        }
        if (!(result instanceof Bitmap) || signal.isCancelled()) {
            return null;
        }
        Bitmap bitmap = (Bitmap) result;
        int rotation = item.getRotation();
        if (rotation % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            if (turned != bitmap) {
                bitmap.recycle();
            }
            bitmap = turned;
        }
        return bitmap;
    }
}
