/*
 * Builds the transition for opening one media item. The constructor derives two rectangles:
 * squareRect, the source frame stretched to the item's aspect ratio, and fitRect, the item scaled
 * to fit the view bounds. It starts the layout with the placeholder moving from the frame to a
 * square inside fitRect. run reads two cached images on a worker, maps each onto squareRect and
 * fitRect, and adds entries under the lock. cancel stops additions that have not yet happened.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.data.DecodeUtils;
import com.obtatec.freya.gallery.core.data.BytesBufferPool;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.ImageCacheService;
import com.obtatec.freya.gallery.core.data.BytesBuffer;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.Sizes;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.TextureUploader;

/**
 * Decodes the cached images of one media item off the UI thread and adds them as entries to
 * entrySet under the activity's uiHandler lock. The constructor adds one placeholder entry that moves from
 * the source frame to a centred square.
 */
public final class ImageDecodeJob implements Job {
    private boolean cancelled = false;
    private GalleryActivity app;
    private MediaItem mediaItem;
    private BitmapTexture texture;
    private Rect sourceRect;
    private Rect boundsRect;
    public final EntryLayout entrySet;
    private final TextureUploader uploader;
    private ImageCacheService cacheService;
    private RectF squareRect;
    private RectF fitRect;

    public ImageDecodeJob(GalleryActivity activity, MediaItem item, BitmapTexture placeholder,
            int rotation, Rect imageFrame, Rect viewBounds, ImageCacheService cacheStore) {
        app = activity;
        mediaItem = item;
        texture = placeholder;
        sourceRect = imageFrame;
        boundsRect = viewBounds;
        entrySet = new EntryLayout(rotation, mediaItem);
        uploader = new TextureUploader(activity.uiHandler);
        cacheService = cacheStore;

        int width = mediaItem.getWidth();
        int height = mediaItem.getHeight();
        int orientation = mediaItem.getRotation();
        // scale makes the shorter side equal THUMBNAIL_TARGET_SIZE. If that target were 200, a
        // 4000x3000 item would give 266.7x200.
        float scale = ((float) Sizes.THUMBNAIL_TARGET_SIZE) / Math.min(width, height);
        float scaledWidth = width * scale;
        float scaledHeight = height * scale;

        RectF destRect = new RectF(sourceRect);
        RectF squareRect = new RectF();
        // The source frame is grown by offset at both ends of the longer scaled axis. Example:
        // 266.7x200 gives offset 33.3, widening the frame by 66.7 in total.
        float offset = Math.abs(scaledWidth - scaledHeight) / 2.0f;
        if (scaledWidth > scaledHeight) {
            squareRect.set(destRect.left - offset, destRect.top, offset + destRect.right, destRect.bottom);
        } else {
            squareRect.set(destRect.left, destRect.top - offset, destRect.right, offset + destRect.bottom);
        }
        this.squareRect = squareRect;

        int boundsWidth = boundsRect.width();
        int boundsHeight = boundsRect.height();
        // At 90 or 270 degrees the sides are swapped, so the fit uses the item as displayed. The
        // smaller ratio keeps the whole item inside the bounds. Example: 266.7x200 in 1080x1920
        // bounds at 0 degrees gives min(4.05, 9.6) = 4.05, so 1080x810.
        if (orientation == 0 || orientation == 180) {
            scale = Math.min(boundsWidth / scaledWidth, boundsHeight / scaledHeight);
        } else {
            scale = Math.min(boundsWidth / scaledHeight, boundsHeight / scaledWidth);
        }
        scaledWidth = scaledWidth * scale;
        scaledHeight = scale * scaledHeight;

        // The fit is centred using only the bounds' width and height, measured from origin 0,0.
        // Example: 1080x810 in 1080x1920 moves down by 555.
        RectF fitRect = new RectF(0.0f, 0.0f, scaledWidth, scaledHeight);
        fitRect.offset((boundsWidth - scaledWidth) / 2.0f, (boundsHeight - scaledHeight) / 2.0f);
        this.fitRect = fitRect;

        RectF fitSquare = new RectF();
        float fitWidth = this.fitRect.width();
        float fitHeight = this.fitRect.height();
        // fitSquare is the square centred in fitRect, with the shorter side as its edge. A 300x400
        // fit gives offset 50 and a square from (0,50) to (300,350) before the shift.
        float min = Math.min(fitHeight, fitWidth);
        offset = Math.abs(fitHeight - fitWidth) / 2.0f;
        if (fitWidth < fitHeight) {
            fitSquare.set(0.0f, offset, min, offset + min);
        } else {
            fitSquare.set(offset, 0.0f, offset + min, min);
        }
        fitSquare.offset(this.fitRect.left, this.fitRect.top);

        // The placeholder uses edge 0, so it draws its whole texture, never builds an animation,
        // and is skipped by release.
        ImageEntry entry = new ImageEntry(placeholder, destRect, fitSquare, 0);
        entrySet.setPosition(sourceRect.centerX(), sourceRect.centerY(),
                fitSquare.centerX(), fitSquare.centerY());
        entrySet.addEntry(entry);
        // The rotation passed to the constructor only became EntryLayout's mode. The drawing
        // rotation is the item's own orientation.
        entrySet.rotation = orientation;
    }

    /**
     * Picks one uniform scale: it matches source width to frame width when the frame is taller
     * than wide, otherwise source height to frame height. It passes that scale and the frame's
     * top-left to transformRect. Example: a 200x150 source into a 300x400 frame gives scale
     * 300/200 = 1.5.
     */
    private static RectF mapToFrame(RectF source, RectF frame) {
        float frameHeight = frame.height();
        float frameWidth = frame.width();
        float sourceWidth = source.width();
        float sourceHeight = source.height();

        float scale;
        if (frameHeight > frameWidth) {
            scale = frameWidth / sourceWidth;
        } else {
            scale = frameHeight / sourceHeight;
        }

        RectF resultRect = new RectF();
        BitmapTexture.transformRect(resultRect, source, 0, 0, frame.left, frame.top, scale, scale);
        return resultRect;
    }

    /**
     * The entry keeps the bitmap so release() can hand it back to BitmapPool. The texture is
     * queued for upload through the uploader, which shares the uiHandler lock.
     */
    private ImageEntry createEntry(Bitmap bitmap, RectF sourceRect, RectF destRect, int edge) {
        // A null texture goes into the constructor and is replaced at once by the new
        // BitmapTexture.
        ImageEntry entry = new ImageEntry(null, sourceRect, destRect, edge);
        BitmapTexture texture = new BitmapTexture(bitmap);
        uploader.add(texture);
        entry.texture = texture;
        entry.bitmap = bitmap;
        return entry;
    }

    /**
     * Reads cache types 3 and 4 for the item's path and data version into one pooled buffer. Each
     * image is decoded before the next read reuses the buffer, so this order matters. A read that
     * returns false just leaves that entry out. If both are missing, only the placeholder remains.
     */
    private Void decodeInBackground(CancelSignal cancelSignal) {
        ImageCacheService cacheService = this.cacheService;
        BytesBufferPool pool = MediaItem.getBytesBufferPool();
        BytesBuffer buffer = pool.get();
        Bitmap bitmap = null;

        try {
            RectF mappedSquare = null;
            RectF mappedFit = null;
            int squareEdge = 0;
            CacheKey cacheKey = mediaItem.path;
            long version = mediaItem.getDataVersion();
            if (cacheService.getImageData(cacheKey, version, 3, null, buffer)) {
                bitmap = DecodeUtils.decodeBytes(cancelSignal, buffer.data, buffer.offset, buffer.length);
                RectF bitmapRect = new RectF(0,0, bitmap.getWidth(), bitmap.getHeight());
                mappedSquare = mapToFrame(bitmapRect, squareRect);
                mappedFit = mapToFrame(bitmapRect, fitRect);
                // The first image takes edge 3, the left strip, when squareRect is wider than
                // tall, and edge 1, the top strip, otherwise.
                if (squareRect.width() > squareRect.height()) {
                    squareEdge = 3;
                } else {
                    squareEdge = 1;
                }
            }

            Bitmap edgeBitmap;
            int edge;
            RectF edgeSquare;
            RectF edgeFit;
            if (cacheService.getImageData(cacheKey, version, 4, null, buffer)) {
                edgeBitmap = DecodeUtils.decodeBytes(cancelSignal, buffer.data, buffer.offset, buffer.length);
                float width = squareRect.width();
                float height = squareRect.height();
                RectF edgeRect;
                // The second image takes the opposite edge on the same axis: 4 with 3, 2 with 1.
                // size is the square's long side in bitmap pixels. Example: a 100-pixel-tall
                // bitmap and a 300x200 square give size 150 and an edgeRect from x 125 to 150, y 0
                // to 100.
                if (width > height) {
                    edge = 4;
                    float bitmapSize = edgeBitmap.getHeight();
                    float size = edgeBitmap.getHeight() / height * width;
                    edgeRect = new RectF((size - bitmapSize) / 2 + bitmapSize, 0,
                            size, bitmapSize);
                } else {
                    edge = 2;
                    float bitmapSize = edgeBitmap.getWidth();
                    float size = height * (edgeBitmap.getWidth() / width);
                    edgeRect = new RectF(0,(size - bitmapSize) / 2+  bitmapSize,  bitmapSize,size);
                }
                edgeSquare = mapToFrame(edgeRect, squareRect);
                edgeFit = mapToFrame(edgeRect, fitRect);
            } else {
                // Edge 0 here only records that there is no second image; no entry is built.
                edge = 0;
                edgeFit = null;
                edgeSquare = null;
                edgeBitmap = null;
            }

            // Entries change only under the uiHandler lock, which LockedHandler also holds while dispatching.
            // A job cancelled during decoding adds nothing.
            app.uiHandler.lock();
            try {
                if (cancelled) return null;
                if (bitmap != null) {
                    // The type 3 entry is added first. Because addEntry inserts at the front, the
                    // type 4 entry ends up before it and is drawn before it.
                    ImageEntry entry = this.createEntry(bitmap, mappedSquare, mappedFit, squareEdge);
                    entrySet.addEntry(entry);
                }

                if (edgeBitmap != null) {
                    ImageEntry edgeEntry = this.createEntry(edgeBitmap, edgeSquare, edgeFit, edge);
                    entrySet.addEntry(edgeEntry);
                }
            } finally {
                app.uiHandler.unlock();
            }

            return null;
        } finally {
            // The buffer goes back to the pool on every exit, including cancel and exceptions.
            pool.recycle(buffer);
        }
    }

    @Override
    public final Object run(CancelSignal cancelSignal) {
        return decodeInBackground(cancelSignal);
    }

    /**
     * May run while decoding is still going on. The flag keeps later entries from being added, and
     * release frees the edge entries already added.
     */
    public final void cancel() {
        this.cancelled = true;
        this.entrySet.release();
    }
}
