/*
 * Lays out and draws the picker page's GL content. On layout it places the slot view below the
 * action bar and status bar, and centers a matrix on the view. When drawing it applies that
 * matrix, paints the theme transition behind the list area, renders the children, then paints the
 * transition over the top strip before restoring the canvas.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.util.IntentUtils;

final class FolderLayout extends ContentView {
    /**
     * A 4x4 matrix filled in onLayout and applied at the start of every render.
     */
    private final float[] matrix = new float[16];
    final FolderPickerPage owner;
    /**
     * Height of the action bar plus the status bar, computed in onLayout and used by render to
     * split the view into top strip and list area.
     */
    private int topOffset;

    FolderLayout(final FolderPickerPage owner) {
        this.owner = owner;
    }

    @Override
    protected final void render(final GLCanvas canvas) {
        // Width over height; for a 1080 by 1920 view the factor is 0.5625.
        final float factor = this.getWidth() / (float) this.getHeight();
        canvas.save(2);
        canvas.multiplyMatrix(matrix, 0);
        // Drawn before super.render so the transition sits behind the slot view in the list area.
        owner.transitionRenderer.drawTransition(canvas, this.topOffset, this.getWidth(), this.getHeight() - this.topOffset, factor);
        super.render(canvas);
        // The top strip is painted after the children, so it covers anything drawn under the bars.
        owner.transitionRenderer.drawTransition(canvas, 0.0f, this.getWidth(), this.topOffset, factor);
        // Matches the save above; the matrix does not leak into later drawing.
        canvas.restore();
    }

    @Override
    protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // The list starts below the title bar and the status bar
        final int offset = owner.activity.actionBarHeight + IntentUtils.getStatusBarHeight();
        this.topOffset = offset;
        // Sizes come from right-left and bottom-top, so the slot view is laid out in this view's
        // own coordinates.
        owner.slotView.layout(0, offset, right - left, bottom - top);
        IntentUtils.prepareMatrix(this.matrix, (right - left) / 2.0f, (bottom - top) / 2.0f);
    }
}
