/*
 * Holds the GL textures for the home header background and cross-fades between them.
 * setNextBitmap, called when the bitmap changes, makes the latest texture current and sets up a
 * fade under the UI handler's lock. drawTransition draws each frame and releases the outgoing
 * texture when the fade ends. With no bitmap, the default background texture is drawn or faded to.
 */
package com.obtatec.freya.gallery.app.home;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.core.gl.CrossFadeTexture;
import com.obtatec.freya.gallery.core.gl.GLCanvas;
import com.obtatec.freya.gallery.core.util.Assertions;

public final class ThemeTransitionRenderer
{

    public GalleryActivity glHost;
    public BitmapTexture defaultTexture;
    /**
     * Non-null while a fade is pending or running; currentTexture is its outgoing side.
     */
    public CrossFadeTexture transition;
    private RectF sourceRect;
    private RectF targetRect;
    private BitmapTexture currentTexture;
    public BitmapTexture nextTexture;

   public ThemeTransitionRenderer(GalleryActivity galleryactivity)
    {
        sourceRect = new RectF();
        targetRect = new RectF();
        glHost = galleryactivity;
        Bitmap bitmap = GalleryAppImpl.getInstance().getHomeState().getDefaultBackground();
        defaultTexture = new BitmapTexture(bitmap);
    }

    public final void releaseCurrent()
    {
        if(currentTexture != null)
        {
            currentTexture.recycle();
            currentTexture = null;
        }
    }

    public final void setNextBitmap(Bitmap bitmap)
    {
        glHost.uiHandler.lock();
        try
        {
            // A new bitmap during a fade cuts it short and releases its outgoing texture, so the
            // assertion below holds.
            if(transition != null)
            {
                transition = null;
                releaseCurrent();
            }
            Assertions.assertTrue(currentTexture == null);
            // The previous next texture becomes the outgoing side of the new fade.
            currentTexture = nextTexture;
            nextTexture = null;
            if(bitmap != null)
            {
                nextTexture = new BitmapTexture(bitmap);
                // With no outgoing texture, as for the first bitmap, the new one shows at once
                // without a fade.
                if(currentTexture != null)
                {
                    transition = new CrossFadeTexture(currentTexture, nextTexture);
                    transition.duration = 360;
                }
            } else
            if(currentTexture != null)
            {
                // A null bitmap fades the current texture to the default background.
                transition = new CrossFadeTexture(currentTexture, defaultTexture);
                transition.duration = 360;
            }
        } finally
        {
            glHost.uiHandler.unlock();
        }
    }

    public final void drawTransition(GLCanvas glcanvas, float top, float width, float height, float aspectRatio)
    {
        BitmapTexture bitmaptexture;
        if(nextTexture != null)
        {
            bitmaptexture = nextTexture;
        } else
        {
            bitmaptexture = defaultTexture;
        }
        RectF rectf = sourceRect;
        RectF rectf1 = targetRect;
        // The target is the band at y top, width wide and height high; the source is cropped to
        // aspectRatio before fitting.
        rectf1.set(0.0F, top, 0.0F + width, top + height);
        // The source spans the whole texture and is cropped to aspectRatio; scale is the cropped
        // width over the target width.
        rectf.set(0.0F, 0.0F, bitmaptexture.getWidth() - 1, bitmaptexture.getHeight() - 1);
        Assertions.cropToRatio(rectf, aspectRatio);
        float scale = rectf.width() / width;
        BitmapTexture.transformRect(rectf, rectf1, 0.0F, 0.0F, 0.0F, 0.0F, scale, scale);
        if(transition != null)
        {
            transition.draw(glcanvas, rectf, rectf1);
            // Once the fade stops, the outgoing texture is released; while it runs, requestRender
            // asks for another frame.
            if(!transition.isAnimating())
            {
                releaseCurrent();
                transition = null;
                return;
            }
            glHost.uiHandler.requestRender();
        } else
        {
            bitmaptexture.draw(glcanvas, rectf, rectf1);
        }
    }


}
