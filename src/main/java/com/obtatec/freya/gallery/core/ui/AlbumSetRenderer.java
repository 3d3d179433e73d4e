/*
 * Builds and draws the slots of an album grid. loadImages turns an Album into its cover thumbnail
 * plus a label bitmap, and a plain MediaItem into a thumbnail alone, checking the cancel signal
 * between steps. makeLabel renders the shaded name-and-count strip at the slot's width, styled by
 * the shared AlbumSetLabelSpec. drawOverlay later draws that label texture flush with the slot's
 * bottom edge.
 */
package com.obtatec.freya.gallery.core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.util.CancelSignal;

/**
 * Slot renderer of a grid of albums: each slot shows the album's cover (its first item), and at
 * its bottom, over a shade, the album name above the item count (styled by an
 * AlbumSetLabelSpec), with the press and selection marks.
 */
public class AlbumSetRenderer extends AbstractSlotRenderer {
    /**
     * Partly transparent black, used as the bottom end of the gradient so the shade darkens toward
     * the count.
     */
    private static final int SHADE_COLOR = 0x99000000;

    private final AlbumSetLabelSpec labelSpec;

    public AlbumSetRenderer(GalleryActivity activity, GalleryHost host, SlotView slotView,
            AlbumSetLabelSpec labelSpec, int placeholderColor) {
        super(activity, slotView, host, placeholderColor);
        this.labelSpec = labelSpec;
    }

    @Override
    protected SlotImages loadImages(PhotoItem item, int width, int height, CancelSignal signal) {
        SlotImages images = new SlotImages();
        if (item instanceof Album) {
            Album album = (Album) item;
            MediaItem cover = album.getCoverMediaItem();
            // An album without a cover still gets its label; only the thumbnail is skipped.
            if (cover != null && !signal.isCancelled()) {
                images.thumbnail = loadThumbnail(cover, width, height, signal);
            }
            if (!signal.isCancelled()) {
                images.label = makeLabel(album.getName(), album.getMediaItemCount(), width);
            }
        } else if (item instanceof MediaItem) {
            images.thumbnail = loadThumbnail((MediaItem) item, width, height, signal);
        }
        // When a cancel is seen after loading, the bitmaps made so far are recycled and null is
        // returned instead of a partial result.
        if (signal.isCancelled()) {
            if (images.thumbnail != null) {
                images.thumbnail.recycle();
            }
            if (images.label != null) {
                images.label.recycle();
            }
            return null;
        }
        return images;
    }

    /**
     * The label as a bitmap as wide as the slot: a shade from clear to dark, the name, and the
     * count below it.
     */
    private Bitmap makeLabel(String name, int count, int width) {
        AlbumSetLabelSpec spec = labelSpec;
        TextPaint titlePaint = TextRenderer.createPaint(spec.titleColor, spec.titleFontSize);
        TextPaint countPaint = TextRenderer.createPaint(spec.countColor, spec.countFontSize);
        Paint.FontMetricsInt titleMetrics = titlePaint.getFontMetricsInt();
        Paint.FontMetricsInt countMetrics = countPaint.getFontMetricsInt();
        int titleHeight = titleMetrics.descent - titleMetrics.ascent;
        int countHeight = countMetrics.descent - countMetrics.ascent;
        // Height stacks, from the bottom up, the count margin, the count, the gap and the title,
        // plus headroom of the larger of the gap and half the title height; e.g. margin 10, count
        // 20, gap 4 and title 30 give 10+20+4+30+max(4,15)=79.
        int height = spec.countBottomMargin + countHeight + spec.titleCountGap + titleHeight
                + Math.max(spec.titleCountGap, titleHeight / 2);
        // A zero or negative size yields no label, since Bitmap.createBitmap rejects such sizes.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint shade = new Paint();
        shade.setShader(new LinearGradient(0, 0, 0, height, 0x00000000, SHADE_COLOR, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, shade);
        // Tops are measured back from the bottom: with the numbers above, the count starts at
        // 79-10-20=49 and the title at 49-4-30=15, leaving 15 px of shade above the title.
        int countTop = height - spec.countBottomMargin - countHeight;
        int titleTop = countTop - spec.titleCountGap - titleHeight;
        // Each text gets the slot width less its offset on both sides, so it keeps equal margins;
        // a null name is drawn as empty text.
        TextRenderer.drawText(canvas, spec.titleOffset, titleTop, name == null ? "" : name,
                width - spec.titleOffset * 2, titlePaint);
        TextRenderer.drawText(canvas, spec.countOffset, countTop, String.valueOf(count),
                width - spec.countOffset * 2, countPaint);
        return bitmap;
    }

    @Override
    protected void drawOverlay(GLCanvas canvas, PhotoItem item, BitmapTexture label, int width,
            int height) {
        if (label != null) {
            // The label spans the full slot width at its own height, anchored to the slot's
            // bottom.
            label.draw(canvas, 0, height - label.getHeight(), width, label.getHeight());
        }
    }
}
