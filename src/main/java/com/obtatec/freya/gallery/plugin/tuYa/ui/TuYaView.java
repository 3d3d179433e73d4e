package com.obtatec.freya.gallery.plugin.tuYa.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.plugin.tuYa.app.DrawingManager;
import com.obtatec.freya.gallery.plugin.tuYa.app.PaintConfig;
import com.obtatec.freya.gallery.plugin.tuYa.shape.ArrowShape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.CircleShape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.FreehandShape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.RectangleShape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.Shape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.SmoothFreehandShape;

/**
 * The doodle surface. The original bitmap is fitted and centred in the view ({@link #getShowRectF()});
 * the drawing layer is a bitmap of the shown size ({@link #drawingRect}) that holds the original
 * scaled into it and every finished shape, in layer coordinates. Mosaic strokes are
 * {@link FreehandShape}s with a CLEAR paint: they punch holes in the layer through which the mosaic
 * SurfaceView under this view shows, so the view has no background. The layer size is also the
 * DrawingManager's view size, from which the save scales the shapes onto the full image.
 */
public class TuYaView extends View {

    /** Told of every size change of the view; the first one starts the image load. */
    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldW, int oldH);
    }

    public DrawingManager drawingManager = new DrawingManager();
    /** Bounds of the drawing layer: 0, 0, shown width, shown height. Empty until an image is set. */
    public RectF drawingRect = new RectF();
    /** Canvas on the drawing layer. */
    public Canvas drawingCanvas;

    private Bitmap drawingBitmap;
    private Bitmap originalBitmap;
    private final RectF showRectF = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private int curDrawingId = R.id.tuya_id_pathline;
    private OnSizeChangeListener sizeChangeListener;

    /** The shape being drawn by the current gesture, drawn over the layer until the finger lifts. */
    private Shape currentShape;
    private float downX;
    private float downY;

    public TuYaView(Context context) {
        super(context);
    }

    public TuYaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TuYaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawingManager getDrawingManager() {
        return drawingManager;
    }

    /** The bitmap being edited, or null until it is loaded. */
    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    /** Where the original is shown, in view coordinates. */
    public RectF getShowRectF() {
        return showRectF;
    }

    /** The tool the next gesture draws with: one of the R.id.tuya_id_* tool ids. */
    public void setCurDrawingId(int drawingId) {
        curDrawingId = drawingId;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    /**
     * Shows bitmap fitted into the view and rebuilds the drawing layer at the shown size with the
     * shapes drawn so far.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        layoutImage();
        resetDrawingCanvas((int) drawingRect.width(), (int) drawingRect.height());
        if (drawingCanvas != null) {
            drawingManager.drawAll(drawingCanvas);
        }
        invalidate();
    }

    /**
     * Makes the drawing layer w x h (a new bitmap when the size differs), erased and holding the
     * original scaled into it; the caller draws the shapes again.
     */
    public void resetDrawingCanvas(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (drawingBitmap == null || drawingBitmap.getWidth() != w || drawingBitmap.getHeight() != h) {
            drawingBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawingCanvas = new Canvas(drawingBitmap);
        } else {
            drawingBitmap.eraseColor(Color.TRANSPARENT);
        }
        if (originalBitmap != null) {
            drawingCanvas.drawBitmap(originalBitmap, null, new RectF(0, 0, w, h), bitmapPaint);
        }
    }

    /**
     * Fits the original into the view, centred on whole pixels, and gives the DrawingManager the
     * layer size.
     */
    private void layoutImage() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (originalBitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            showRectF.setEmpty();
            drawingRect.setEmpty();
            return;
        }
        float scale = Math.min((float) viewWidth / originalBitmap.getWidth(),
                (float) viewHeight / originalBitmap.getHeight());
        int width = Math.max(1, Math.round(originalBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(originalBitmap.getHeight() * scale));
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        showRectF.set(left, top, left + width, top + height);
        drawingRect.set(0, 0, width, height);
        drawingManager.viewWidth = width;
        drawingManager.viewHeight = height;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (originalBitmap != null) {
            setOriginalBitmap(originalBitmap);
        }
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /** A new shape of the current tool with its paint from PaintConfig, or null for no tool. */
    private Shape createShape() {
        PaintConfig config = PaintConfig.getInstance();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(config.getPaintSize(curDrawingId));
        paint.setColor(config.getPaintColor(curDrawingId));
        switch (curDrawingId) {
            case R.id.tuya_id_pathline:
                return new SmoothFreehandShape(paint);
            case R.id.tuya_id_rectangle:
                return new RectangleShape(paint);
            case R.id.tuya_id_circle:
                return new CircleShape(paint);
            case R.id.tuya_id_arrow:
                return new ArrowShape(paint);
            case R.id.tuya_id_mosaic:
                // DrawingManager.applyToBitmap mosaics the saved image only for FreehandShape.
                paint.setColor(Color.BLACK);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                return new FreehandShape(paint);
            default:
                return null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (originalBitmap == null || drawingCanvas == null) {
            return false;
        }
        float x = event.getX() - showRectF.left;
        float y = event.getY() - showRectF.top;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentShape = createShape();
                if (currentShape == null) {
                    return false;
                }
                downX = x;
                downY = y;
                currentShape.onTouchDown(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentShape == null) {
                    return false;
                }
                for (int i = 0; i < event.getHistorySize(); i++) {
                    currentShape.onTouchMove(event.getHistoricalX(i) - showRectF.left,
                            event.getHistoricalY(i) - showRectF.top);
                }
                currentShape.onTouchMove(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (currentShape == null) {
                    return false;
                }
                currentShape.onTouchUp(x, y);
                finishShape(x != downX || y != downY);
                return true;
            case MotionEvent.ACTION_CANCEL:
                currentShape = null;
                invalidate();
                return true;
            default:
                return currentShape != null;
        }
    }

    /**
     * Adds the gesture's shape to the DrawingManager and the layer, empties the redo list and
     * tells the listener. Box shapes (rectangle, circle, arrow) whose end is their start are
     * dropped: they have no size and the arrow's head would be NaN.
     */
    private void finishShape(boolean moved) {
        Shape shape = currentShape;
        currentShape = null;
        boolean freehand = shape instanceof FreehandShape || shape instanceof SmoothFreehandShape;
        if (moved || freehand) {
            synchronized (drawingManager.shapes) {
                drawingManager.shapes.add(shape);
            }
            drawingManager.redoShapes.clear();
            shape.draw(drawingCanvas);
            drawingManager.notifyListener();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawingBitmap == null) {
            return;
        }
        if (currentShape == null) {
            canvas.drawBitmap(drawingBitmap, showRectF.left, showRectF.top, null);
            return;
        }
        // The shape in progress goes into an offscreen layer with the drawing, so a mosaic
        // stroke's CLEAR paint clears only the drawing, as it will on the layer bitmap.
        int saveCount = canvas.saveLayer(showRectF, null);
        canvas.drawBitmap(drawingBitmap, showRectF.left, showRectF.top, null);
        canvas.translate(showRectF.left, showRectF.top);
        currentShape.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
