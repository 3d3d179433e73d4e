package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obtatec.freya.gallery.plugin.tuYa.shape.FreehandShape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.Shape;

import java.util.ArrayList;
import java.util.Iterator;

public final class DrawingManager {
    public int viewHeight;
    public int viewWidth;
    public ArrayList shapes = new ArrayList();
    DrawingListener listener;
    public ArrayList redoShapes = new ArrayList();

    /**
     * Draws every shape scaled by paramFloat. Save and restore keep the scale from affecting later
     * drawing on the canvas.
     */
    private void drawShapes(float paramFloat, Canvas paramCanvas)
    {
        paramCanvas.save();
        paramCanvas.scale( paramFloat, paramFloat );
        synchronized (this.shapes)
        {
            Iterator localIterator = this.shapes.iterator();
            while (localIterator.hasNext())
            {
                ((Shape)localIterator.next()).draw(paramCanvas);
            }
        }
        paramCanvas.restore();
    }

    /**
     * Uses isInstance, so subclasses of paramClass also match.
     */
    private boolean containsShapeOf( Class paramClass)
    {
            boolean result = false;
            synchronized (shapes)
            {
                Iterator localIterator = shapes.iterator();

                while ( localIterator.hasNext() )
                {
                    Shape localShape = ( Shape )localIterator.next();

                    if (paramClass.isInstance( localShape ) )
                    {
                        result = true;

                        break;
                    }
                }
            }
            return result;
    }

    public final Bitmap applyToBitmap( Bitmap paramBitmap)
    {
        // Scale from the view size to the bitmap size
        float f = Math.min( (float) paramBitmap.getWidth() / this.viewWidth, (float) paramBitmap.getHeight() / this.viewHeight );
        // f is the smaller ratio, so shapes keep their proportions. A 2000x1000 bitmap over a
        // 1000x800 view gives min(2, 1.25) = 1.25.
        if (containsShapeOf(FreehandShape.class))
        {
            // With freehand strokes, the original and the shapes first go into a separate layer.
            // The source bitmap is then mosaiced in place with blocks ceil(f * blur) wide, and the
            // layer is drawn back over it. The layer is recycled only after that last use.
            Bitmap localObject = Bitmap.createBitmap(paramBitmap.getWidth(), paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas localCanvas = new Canvas(localObject);
            Paint localPaint = new Paint(Paint.DITHER_FLAG);
            localCanvas.drawColor(-16777216);
            localCanvas.drawBitmap(paramBitmap, 0.0F, 0.0F, localPaint);
            drawShapes(f, localCanvas);
            localCanvas = new Canvas(paramBitmap);
            ImageUtils.drawMosaic(localCanvas, paramBitmap, paramBitmap.getWidth(), paramBitmap.getHeight(), (int) Math.ceil(f * PaintConfig.getInstance().mosaicPaintBlur));
            localCanvas.drawBitmap(localObject, 0.0F, 0.0F, localPaint);
            localObject.recycle();
        }
        else
        {
            drawShapes(f, new Canvas(paramBitmap));
        }
        // paramBitmap is changed in place and returned, so it must be mutable for new Canvas to
        // accept it.
        return paramBitmap;
    }

    public final boolean canUndo()
    {
        return shapes.size() > 0;
    }

    public final void clearAll()
    {
        synchronized (shapes)
        {
            // Redo is cleared too, so a cleared canvas cannot be redone. The listener is called
            // while the lock is held.
            shapes.clear();
            redoShapes.clear();
            notifyListener();
        }
    }

    public final void notifyListener()
    {
        if (listener != null) {
            listener.onCountsChanged(shapes.size(), redoShapes.size());
        }
    }

    public final void drawAll( Canvas paramCanvas)
    {
        // Draws in view coordinates, unscaled, and without taking the shapes lock.
        Iterator localIterator = shapes.iterator();
        while (true)
        {
            if (!localIterator.hasNext()) {
                return;
            }
            ((Shape)localIterator.next()).draw(paramCanvas);
        }
    }
}
