/*
 * Applies ThemeLoadTask results on the loader's looper and drives reloads. Codes 1 and 2 swap in
 * the cover-and-strip pair and the preview, then notify listeners. Code 3 records the shown item
 * and clears pendingLoad, and code 4 starts a load. Code 5 reloads only when nothing is shown or
 * the shown file no longer exists, and unknown codes are ignored.
 */
package com.obtatec.freya.gallery.app.home;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obtatec.freya.gallery.core.data.BitmapPool;
import com.obtatec.freya.gallery.core.data.MediaItem;

import java.io.File;
import java.util.Iterator;

/**
 * The Handler of the ThemeBitmapLoader
 */
final class ThemeLoaderHandler extends Handler {
        final ThemeBitmapLoader loader;

        ThemeLoaderHandler(ThemeBitmapLoader bitmaploader, Looper looper)
        {
            super(looper);
            loader = bitmaploader;
        }

        public final void handleMessage(Message message)
        {
            switch(message.what)
            {
            case 1:
            {
                Bitmap abitmap[] = loader.displayedBitmaps;
                Bitmap oldCover;
                Bitmap oldStrip;
                if(loader.displayedBitmaps != null)
                {
                    oldCover = abitmap[0];
                    oldStrip = abitmap[1];
                } else
                {
                    oldStrip = null;
                    oldCover = oldStrip;
                }
                // A null payload clears both slots, which the task sends when it has no item or no
                // bitmap.
                if((Bitmap[])message.obj == null)
                {
                    loader.displayedBitmaps[0] = null;
                    loader.displayedBitmaps[1] = null;
                } else
                {
                    loader.displayedBitmaps[0] = ((Bitmap [])message.obj)[0];
                    loader.displayedBitmaps[1] = ((Bitmap [])message.obj)[1];
                }
                Iterator it = loader.listeners.iterator();
                while(it.hasNext())
                    ((ThemeLoadListener)it.next()).onBitmapsUpdated();
                // Old bitmaps are released only after listeners have seen the new ones: the cover
                // is recycled and the strip goes back to BitmapPool.
                if(oldCover != null)
                    oldCover.recycle();
                BitmapPool.getInstance().put(oldStrip);
                break;
            }
            case 2:
            {
                Bitmap oldPreview = loader.shownBitmap;
                loader.shownBitmap = (Bitmap)message.obj;
                Iterator iterator = loader.listeners.iterator();
                while(iterator.hasNext())
                    ((ThemeLoadListener)iterator.next()).onShownBitmapChanged();
                // The replaced preview goes back to BitmapPool after listeners have switched.
                BitmapPool.getInstance().put(oldPreview);
                break;
            }
            case 3:
            {
                MediaItem mediaitem = (MediaItem)message.obj;
                loader.currentItem = mediaitem;
                if(mediaitem != null)
                    loader.currentVersion = mediaitem.dataVersion;
                else
                    loader.currentVersion = 0L;
                // Clearing this lets the next startPendingLoad submit a task.
                loader.pendingLoad = null;
                break;
            }
            case 4:
                loader.startPendingLoad();
                break;
            case 5:
            {
                // MediaChangeObserver sends this after removing earlier 5s and waiting 500 ms, so
                // a burst of changes leads to one check.
                if(loader.currentItem == null)
                {
                    loader.requestRefresh();
                } else
                {
                    String filePath = loader.currentItem.getFilePath();
                    Log.d("ThemeBitmapLoader", (new StringBuilder("filePath = ")).append(filePath).toString());
                    // A null or empty path does not count as deleted, so it causes no reload.
                    if(filePath != null && filePath.length() > 0 && !(new File(filePath)).exists())
                        loader.requestRefresh();
                }
                break;
            }
            default:
                break;
            }
        }
}
