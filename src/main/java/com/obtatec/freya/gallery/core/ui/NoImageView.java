/*
 * Shows an empty-state screen: a centred image with a message below it, or a loading label
 * instead. The constructor reads colours, sizes and the message text, then submits a
 * ResourceDecodeJob. When that finishes, ResourceLoadedListener stores the texture and calls
 * layout. onSize also calls layout when the size changes; layout rebuilds both label textures and
 * positions under the uiHandler lock, then requests a render. setEnabled picks what onDrawFrame
 * shows.
 */
package com.obtatec.freya.gallery.core.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.MotionEvent;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.gl.StringTexture;
import com.obtatec.freya.gallery.core.gl.TiledTexture;

public class NoImageView implements GestureHandler {
    protected GalleryActivity activity;
    /**
     * true draws only the loading label; false draws the image and the message.
     */
    protected boolean showLoading = true;
    protected int textColor;
    protected int textSize;
    protected int width;
    protected int height;
    protected int horizontalPadding;
    protected TiledTexture image;
    protected StringTexture label;
    protected int labelY;
    private StringTexture loadingLabel;
    private String text;
    private int imageX;
    private int imageY;
    private int topPadding;
    private int labelPaddingTop;
    private int labelX;
    private int loadingX;
    private int loadingY;
    private boolean fullScreen;

    /**
     * Height left above the image when the view is not full screen.
     */
    private int tabHeight;

    public NoImageView(GalleryActivity galleryActivity, int res, int imageRes, boolean fullScreen) {
        init(galleryActivity, res, fullScreen);
        galleryActivity.getThreadPool().submit(new ResourceDecodeJob(this, imageRes),
                new ResourceLoadedListener(this));
    }

    /**
     * Runs on a pool thread through ResourceDecodeJob; its result reaches the view only through
     * ResourceLoadedListener.
     */
    protected final TiledTexture loadBitmap(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.activity.getResources(), resId);
        if (bitmap == null) {
            // Not a bitmap file (e.g. a shape drawable): draw it at its intrinsic size.
            bitmap = drawableToBitmap(resId);
        }
        TiledTexture texture = new TiledTexture(bitmap);
        texture.opaque = false;
        return texture;
    }

    private Bitmap drawableToBitmap(int resId) {
        Drawable drawable = this.activity.getResources().getDrawable(resId, null);
        // A drawable with no intrinsic size reports -1. Clamping to 1 keeps createBitmap from
        // getting a zero or negative size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public final void onSize(int newWidth, int newHeight) {
        // Layout is redone only when the size actually changes, so a repeated size costs nothing.
        if (this.width != newWidth || this.height != newHeight) {
            this.width = newWidth;
            this.height = newHeight;
            this.layout();
        }

    }

    @Override
    public void onTouch(MotionEvent event) {
    }

    /**
     * isActionBarHidden becomes fullScreen. When it is false, the content starts tabHeight lower.
     */
    protected void init(GalleryActivity gActivity, int res, boolean isActionBarHidden) {
        Resources resources = gActivity.getResources();
        this.activity = gActivity;
        this.fullScreen = isActionBarHidden;
        this.textColor = resources.getColor(R.color.no_image_text_color);
        this.textSize = resources.getDimensionPixelSize(R.dimen.no_image_text_size);
        this.horizontalPadding = resources.getDimensionPixelSize(R.dimen.no_image_text_horizon_padding);
        this.topPadding = resources.getDimensionPixelSize(R.dimen.no_image_padding_top);
        this.labelPaddingTop = resources.getDimensionPixelSize(R.dimen.no_image_text_padding_top);
        this.text = resources.getString(res);
        this.tabHeight = resources.getDimensionPixelSize(R.dimen.freya_action_bar_tab_height);
    }

    @Override
    public void onDrawFrame(GLCanvas gc) {
        if (this.showLoading) {
            this.drawLoading(gc);
        } else {
            this.drawImage(gc);
            this.drawLabel(gc);
        }
    }

    /**
     * Returns whether the image was placed. The render request sits in finally, so it happens
     * after the lock is released, even when layout throws.
     */
    protected boolean layout() {
        UiHandler root = this.activity.uiHandler;
        root.lock();
        try {
            return layoutLocked();
        } finally {
            root.unlock();
            root.requestRender();
        }
    }

    /**
     * The loading label is made as soon as a width is known, so it shows before the image has
     * been decoded; the message and the image are placed once the image exists too.
     */
    private boolean layoutLocked() {
        // Before the first onSize the width is 0: nothing is laid out and false is returned.
        if (this.width != 0) {
            int textWidth = this.width - this.horizontalPadding * 2;
            int offsetTop = 0;
            if (!this.fullScreen) {
                offsetTop = this.tabHeight;
            }

            Resources resources = this.activity.getResources();
            // Both labels are rebuilt on every layout, so the old textures are recycled first.
            if (this.loadingLabel != null) {
                this.loadingLabel.recycle();
            }

            if (this.label != null) {
                this.label.recycle();
            }

            this.loadingLabel = StringTexture.create(resources.getString(R.string.gn_st_loading), textWidth, this.textSize,
                    this.textColor, Layout.Alignment.ALIGN_CENTER);
            this.label = StringTexture.create(this.text, textWidth, this.textSize, this.textColor, Layout.Alignment.ALIGN_CENTER);
            int imageWidth = this.image != null ? this.image.getWidth() : 0;
            int imageHeight = this.image != null ? this.image.getHeight() : 0;
            // Example: width 1080, padding 40 (text width 1000) and a 600-wide label give labelX
            // 40 + 200 = 240. A 300-wide image gets imageX 390.
            this.imageX = (this.width - imageWidth) / 2;
            this.imageY = offsetTop + this.topPadding;
            this.loadingX = this.horizontalPadding + (textWidth - this.loadingLabel.getWidth()) / 2;
            // Before the image loads, imageHeight is 0, so the loading label sits just below the
            // top padding. The message shares the same y.
            this.loadingY = this.imageY + imageHeight + this.labelPaddingTop;
            this.labelX = this.horizontalPadding + (textWidth - this.label.getWidth()) / 2;
            this.labelY = this.imageY + imageHeight + this.labelPaddingTop;
            return this.image != null;
        } else {
            return false;
        }
    }

    protected final void drawLoading(GLCanvas gc) {
        if (this.loadingLabel != null) {
            this.loadingLabel.draw(gc, this.loadingX, this.loadingY);
        }
    }

    @Override
    public final void setEnabled(boolean b) {
        // Only sets the flag; no layout or render is requested.
        this.showLoading = b;
    }

    protected final void drawImage(GLCanvas gc) {
        if (this.image != null) {
            this.image.draw(gc, this.imageX, this.imageY);
        }
    }

    protected final void drawLabel(GLCanvas gc) {
        if (this.label != null) {
            this.label.draw(gc, this.labelX, this.labelY);
        }
    }
}
