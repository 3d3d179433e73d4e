/*
 * Loads the home header's cover image, its date strip and a blurred preview, and hands them to
 * listeners. startPendingLoad runs ThemeLoadTask on the app thread pool, and the task posts its
 * results to a ThemeLoaderHandler on the main looper. That handler swaps displayedBitmaps and
 * shownBitmap, notifies listeners and records currentItem. pendingLoad is set on submit and
 * cleared only by the handler's message 3, so at most one task is in flight. Media store changes
 * and requestRefresh both lead back to startPendingLoad through the same handler.
 */
package com.obtatec.freya.gallery.app.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.text.TextPaint;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.AppComponents;
import com.obtatec.freya.gallery.core.app.HeadConfig;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.BitmapPool;
import com.obtatec.freya.gallery.core.data.BytesBuffer;
import com.obtatec.freya.gallery.core.data.BytesBufferPool;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.DecodeUtils;
import com.obtatec.freya.gallery.core.data.ImageCacheService;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.ui.LazyDrawable;
import com.obtatec.freya.gallery.core.ui.TextRenderer;
import com.obtatec.freya.gallery.core.util.BitmapUtils;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.TaskFuture;

import java.util.ArrayList;

public final class ThemeBitmapLoader
{
    public boolean reloadPending;
    /**
     * Main-looper ThemeLoaderHandler that receives codes 1 to 5 from the task, the media observer
     * and requestRefresh.
     */
    Handler handler;
    /**
     * Non-null from submission until message 3 arrives; startPendingLoad does not submit while it
     * is set.
     */
    TaskFuture pendingLoad;
    /**
     * Listeners are called from the handler on messages 1 and 2.
     */
    ArrayList listeners;
    /**
     * Created by the first task run and reused afterwards, as is thumbPicker.
     */
    Album rootAlbum;
    DatePhotoFinder thumbPicker;
    /**
     * Item last reported by message 3, with its dataVersion below; the task skips rebuilding when
     * it picks this same object at the same version.
     */
    MediaItem currentItem;
    long currentVersion;
    /**
     * Two slots replaced together by message 1: index 0 holds the cover and index 1 the date
     * strip.
     */
    Bitmap displayedBitmaps[];
    /**
     * Blurred preview set by message 2; the previous one goes back to BitmapPool.
     */
    public Bitmap shownBitmap;
    LazyDrawable dateBackground;
    private LazyDrawable gradientBackground;
    /**
     * Cover target size: full screen width by HeadConfig contentHeight.
     */
    int bitmapWidth;
    int bitmapHeight;
    private int screenWidth;
    private int screenHeight;
    /**
     * Height of the date strip bitmap.
     */
    int rowHeight;
    private int rightMargin;
    /**
     * Offsets, colours and sizes come in two sets: the digital values are used when
     * isChineseLocale is true and draw two lines, and the rest draw three. Each offset is the gap
     * drawText leaves above the previous line.
     */
    int digitalDateOffset;
    int digitalTitleOffset;
    int dateOffset;
    int subtitleOffset;
    int titleOffset;
    int digitalTextColor;
    int titleTextColor;
    int subtitleTextColor;
    int dateTextColor;
    int digitalTitleSize;
    int digitalDateSize;
    int titleTextSize;
    int subtitleTextSize;
    int dateTextSize;
    private TextPaint textPaint;
    AppComponents host;
    private Bitmap defaultBackground;
    /**
     * True only until the first task run, which shows the album's cover item instead of picking
     * one.
     */
    boolean firstLoad;

    public ThemeBitmapLoader(AppComponents appcomponents)
    {
        displayedBitmaps = new Bitmap[2];
        firstLoad = true;
        host = appcomponents;
        listeners = new ArrayList();
        HeadConfig headconfig = HeadConfig.getInstance(host.getAppContext());
        rowHeight = headconfig.dateBgHeight;
        rightMargin = headconfig.dateRightPadding;
        digitalDateOffset = headconfig.dateChineseLine3BottomPadding;
        digitalTitleOffset = headconfig.dateChineseLine2BottomPadding;
        dateOffset = headconfig.dateOverseasLine3BottomPadding;
        subtitleOffset = headconfig.dateOverseasLine2BottomPadding;
        titleOffset = headconfig.dateOverseasLine1BottomPadding;
        digitalTextColor = headconfig.dateChineseColor;
        titleTextColor = headconfig.dateOverseasLine1Color;
        subtitleTextColor = headconfig.dateOverseasLine2Color;
        dateTextColor = headconfig.dateOverseasLine3Color;
        digitalTitleSize = headconfig.dateChineseLine2Size;
        digitalDateSize = headconfig.dateChineseLine3Size;
        titleTextSize = headconfig.dateOverseasLine1Size;
        subtitleTextSize = headconfig.dateOverseasLine2Size;
        dateTextSize = headconfig.dateOverseasLine3Size;
        textPaint = TextRenderer.createPaint(0, 0);
        dateBackground = new LazyDrawable(host.getAppContext(), R.mipmap.head_cover_date_bg);
        gradientBackground = new LazyDrawable(host.getAppContext(), R.drawable.gradient_background);
        bitmapWidth = IntentUtils.getScreenWidth();
        bitmapHeight = headconfig.contentHeight;
        screenWidth = IntentUtils.getScreenWidth();
        screenHeight = IntentUtils.getScreenHeight();
        // Bound to the main looper, so every field update and listener callback driven by messages
        // runs on the main thread.
        handler = new ThemeLoaderHandler(this, Looper.getMainLooper());
        // The observer is given the same handler and posts message 5 to it; it is registered for
        // both image and video external content, including descendant URIs.
        MediaChangeObserver mediachangeobserver = new MediaChangeObserver(this, handler);
        host.getContentResolver().registerContentObserver(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediachangeobserver);
        host.getContentResolver().registerContentObserver(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediachangeobserver);
        // The first load starts from the constructor.
        startPendingLoad();
    }

    /**
     * Media type 4 is decoded from the whole file with no target size; other types are decoded as
     * thumbnails at width by height with the item's rotation passed in.
     */
    static Bitmap decodeItemBitmap(MediaItem mediaitem, int width, int height)
    {
        Bitmap bitmap;
        if(mediaitem.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO)
        {
            bitmap = BitmapUtils.decodeFile(mediaitem.getFilePath());
        }
        else
        {
            bitmap = DecodeUtils.decodeThumbnail(mediaitem.getFilePath(), width, height, mediaitem.getRotation());
        }
        return bitmap;
    }

    /**
     * Returns the cached image for this key, version, type and rotation tag, or null on a
     * miss. The pooled buffer is returned in finally, so a failed or cancelled decode cannot keep
     * it.
     */
    final Bitmap getCachedBitmap(CancelSignal cancelsignal, CacheKey cachekey, long version, int rotation, int type)
    {
        ImageCacheService cacheservice = host.getImageCacheService();
        BytesBufferPool bufferpool = MediaItem.getBytesBufferPool();
        BytesBuffer buffer = bufferpool.get();
        try
        {
            if(!cacheservice.getImageData(cachekey, version, type, Integer.toString(rotation), buffer))
            {
                return null;
            }
            return DecodeUtils.decodeBytes(cancelsignal, buffer.data, buffer.offset, buffer.length);
        } finally
        {
            bufferpool.recycle(buffer);
        }
    }

    /**
     * Returns the item's blurred preview from cache type 6, or builds it by decoding at a
     * twenty-second of the screen size, centre-cropping to that box, blurring, overlaying the
     * gradient and caching the result. Returns null if the decode fails.
     */
    final Bitmap loadBlurredPreview(MediaItem mediaitem, CancelSignal cancelsignal)
    {
        Bitmap bitmap = getCachedBitmap(cancelsignal, mediaitem.path, mediaitem.getDataVersion(), mediaitem.getRotation(), 6);
        if(bitmap == null)
        {
            // E.g. a 1080 by 1920 screen gives a 49 by 87 box.
            int targetWidth = screenWidth / 22;
            int targetHeight = screenHeight / 22;
            Bitmap source = decodeItemBitmap(mediaitem, targetWidth, targetHeight);
            if(source != null)
            {
                // The larger ratio makes the image cover the box: a 400 by 300 source fitted to 49
                // by 87 gives f = max(0.1225, 0.29) = 0.29 and a scaled size of 116 by 87.
                float f = Math.max((float)targetWidth / (float)source.getWidth(), (float)targetHeight / (float)source.getHeight());
                int scaledWidth = Math.round((float)source.getWidth() * f);
                int scaledHeight = Math.round(f * (float)source.getHeight());
                // Each scaled side is compared with the other side of the box, so the copy is
                // skipped only when the scaled image is the box turned on its side.
                if(scaledWidth != targetHeight || scaledHeight != targetWidth)
                {
                    Bitmap fitted = Bitmap.createBitmap(targetWidth, targetHeight, android.graphics.Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(fitted);
                    // Centring puts the overflow equally on both sides; with the numbers above, x
                    // shifts by (49 - 116) / 2 = -33.5.
                    canvas.translate(((float)targetWidth - (float)scaledWidth) / 2.0F, ((float)targetHeight - (float)scaledHeight) / 2.0F);
                    canvas.scale(f, f);
                    // Bitmap filtering and dithering give a smoother downscale.
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                    canvas.drawBitmap(source, 0.0F, 0.0F, paint);
                    // The decoded source is not needed once it has been copied into the fitted
                    // bitmap.
                    source.recycle();
                    source = fitted;
                }
                Bitmap normalized = DecodeUtils.normalize(source);
                RenderScript renderscript = RenderScript.create(host.getAppContext());
                ScriptIntrinsicBlur scriptintrinsicblur = ScriptIntrinsicBlur.create(renderscript, Element.U8_4(renderscript));
                // A mutable pooled bitmap of the same size is reused after being erased to
                // transparent; otherwise a new one is made with the normalized bitmap's config.
                bitmap = BitmapPool.getInstance().get(normalized.getWidth(), normalized.getHeight());
                if(bitmap == null || !bitmap.isMutable())
                {
                    bitmap = Bitmap.createBitmap(normalized.getWidth(), normalized.getHeight(), normalized.getConfig());
                } else
                {
                    bitmap.eraseColor(0);
                }
                Allocation allocation = Allocation.createFromBitmap(renderscript, normalized);
                Allocation allocation1 = Allocation.createFromBitmap(renderscript, bitmap);
                // ScriptIntrinsicBlur accepts radii up to 25, so this is the strongest blur it
                // gives.
                scriptintrinsicblur.setRadius(25F);
                scriptintrinsicblur.setInput(allocation);
                scriptintrinsicblur.forEach(allocation1);
                allocation1.copyTo(bitmap);
                // A RenderScript context is created on each call and destroyed once the result has
                // been copied out.
                renderscript.destroy();
                normalized.recycle();
                // The gradient is drawn over the blurred pixels before caching, so cache hits
                // already include it.
                Drawable gradient = gradientBackground.getDrawable();
                gradient.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                gradient.draw(new Canvas(bitmap));
                saveToCache(bitmap, mediaitem, 6);
            }
        }
        return bitmap;
    }

    final void startPendingLoad()
    {
        // Submits only when IntentUtils.isLoadAllowed agrees and no task is pending; calls made
        // meanwhile are dropped, not queued. Each return path of ThemeLoadTask.run ends by posting
        // message 3, which clears pendingLoad.
        if(IntentUtils.isLoadAllowed() && pendingLoad == null)
        {
            pendingLoad = host.getThreadPool().submit(new ThemeLoadTask(this), null);
        }
    }

    /**
     * Stores quality-90 compressed data under the item's path, cache version, type and rotation,
     * the same key getCachedBitmap reads.
     */
    final void saveToCache(Bitmap bitmap, MediaItem mediaitem, int type)
    {
        BytesBufferPool bufferpool = MediaItem.getBytesBufferPool();
        BytesBuffer buffer = bufferpool.get();
        BitmapUtils.compressToBuffer(bitmap, 90, buffer);
        host.getImageCacheService().putImageData(mediaitem.path, mediaitem.getDataVersion(), type, Integer.toString(mediaitem.getRotation()), buffer);
        bufferpool.recycle(buffer);
    }

    /**
     * Callbacks arrive on the main looper through the handler.
     */
    public final void addListener(ThemeLoadListener themeloadlistener)
    {
        listeners.add(themeloadlistener);
    }

    /**
     * Draws text right-aligned at width minus rightMargin. baseline[0] is a running baseline
     * raised by the gap plus the text height on each call, so lines stack upward. A null text
     * leaves it unchanged.
     */
    final void drawText(String text, Canvas canvas, int width, int color, int textSize, int baseline[], int gap)
    {
        if(text != null)
        {
            textPaint.setColor(color);
            textPaint.setTextSize(textSize);
            android.graphics.Paint.FontMetricsInt fontmetricsint = textPaint.getFontMetricsInt();
            int textWidth = Math.round(textPaint.measureText(text));
            int textHeight = fontmetricsint.descent - fontmetricsint.ascent;
            // E.g. width 1080, rightMargin 40 and a text 300 px wide give x = 740.
            int x = width - rightMargin - textWidth;
            // E.g. baseline 200, gap 20 and text height 50 move it to 130, where the next call
            // starts.
            baseline[0] = baseline[0] - gap - textHeight;
            TextRenderer.drawText(canvas, x, baseline[0], text, width, textPaint);
        }
    }

    /**
     * Removing any queued message 4 first leaves a single pending refresh however often this is
     * called; the handler then calls startPendingLoad, which does nothing while a load is running.
     */
    public final void requestRefresh()
    {
        handler.removeMessages(4);
        handler.sendEmptyMessage(4);
    }

    public final void removeListener(ThemeLoadListener themeloadlistener)
    {
        listeners.remove(themeloadlistener);
    }

    public final Bitmap getDefaultBackground()
    {
        // Built once at screen size from a linear top-left to bottom-right gradient of the four
        // colours below, then reused by later calls.
        if(defaultBackground == null)
        {
            int ai[] = {
                0xff2f343e, 0xff282d35, 0xff212529, 0xff212529
            };
            GradientDrawable gradientdrawable = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TL_BR, ai);
            gradientdrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientdrawable.setBounds(0, 0, IntentUtils.getScreenWidth(), IntentUtils.getScreenHeight());
            Bitmap bitmap = Bitmap.createBitmap(IntentUtils.getScreenWidth(), IntentUtils.getScreenHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            gradientdrawable.draw(new Canvas(bitmap));
            defaultBackground = bitmap;
        }
        return defaultBackground;
    }


}
