package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
     * Draws every shape scaled by scale. Save and restore keep the scale from affecting later
     * drawing on the canvas.
     */
    private void drawShapes(float scale, Canvas canvas)
    {
        canvas.save();
        canvas.scale( scale, scale );
        synchronized (this.shapes)
        {
            Iterator iterator = this.shapes.iterator();
            while (iterator.hasNext())
            {
                ((Shape)iterator.next()).draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * Uses isInstance, so subclasses of shapeClass also match.
     */
    private boolean containsShapeOf( Class shapeClass)
    {
            boolean result = false;
            synchronized (shapes)
            {
                Iterator iterator = shapes.iterator();

                while ( iterator.hasNext() )
                {
                    Shape shape = ( Shape )iterator.next();

                    if (shapeClass.isInstance( shape ) )
                    {
                        result = true;

                        break;
                    }
                }
            }
            return result;
    }

    public final Bitmap applyToBitmap( Bitmap bitmap)
    {
        // Scale from the view size to the bitmap size
        float scale = Math.min( (float) bitmap.getWidth() / this.viewWidth, (float) bitmap.getHeight() / this.viewHeight );
        // scale is the smaller ratio, so shapes keep their proportions. A 2000x1000 bitmap over a
        // 1000x800 view gives min(2, 1.25) = 1.25.
        if (containsShapeOf(FreehandShape.class))
        {
            // With freehand strokes, the original and the shapes first go into a separate layer.
            // The source bitmap is then mosaiced in place with blocks ceil(scale * blur) wide, and the
            // layer is drawn back over it. The layer is recycled only after that last use.
            Bitmap layer = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(layer);
            Paint paint = new Paint(Paint.DITHER_FLAG);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
            drawShapes(scale, canvas);
            canvas = new Canvas(bitmap);
            ImageUtils.drawMosaic(canvas, bitmap, bitmap.getWidth(), bitmap.getHeight(), (int) Math.ceil(scale * PaintConfig.getInstance().mosaicPaintBlur));
            canvas.drawBitmap(layer, 0.0F, 0.0F, paint);
            layer.recycle();
        }
        else
        {
            drawShapes(scale, new Canvas(bitmap));
        }
        // bitmap is changed in place and returned, so it must be mutable for new Canvas to
        // accept it.
        return bitmap;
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

    public final void drawAll( Canvas canvas)
    {
        // Draws in view coordinates, unscaled, and without taking the shapes lock.
        Iterator iterator = shapes.iterator();
        while (true)
        {
            if (!iterator.hasNext()) {
                return;
            }
            ((Shape)iterator.next()).draw(canvas);
        }
    }
}
