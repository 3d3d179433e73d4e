/*
 * Hosts the drawing editor over one image, which comes from the intent's data or from a content
 * chooser. The image loads on a background ImageLoadThread, and every touch, click and back press
 * is ignored until markImageLoaded sets imageLoaded. Shapes live in the TuYaView's DrawingManager.
 * Undo, redo and long-press clear move them between its shapes and redoShapes lists and repaint
 * the drawing canvas from scratch, then onCountsChanged enables or disables the buttons. Saving
 * hands the manager to ImageSaver, whose result arrives in onSaveFinished, which finishes the
 * activity. A separate SurfaceView shows the mosaic preview built by drawMosaic.
 */
package com.obtatec.freya.gallery.plugin.tuYa.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.google.GoogleGalleryActivity;
import com.obtatec.freya.gallery.core.util.ActionStrings;
import com.obtatec.freya.gallery.core.dialog.MessageDialog;
import com.obtatec.freya.gallery.core.dialog.ProgressDialog2;
import com.obtatec.freya.gallery.core.gl.BitmapTexture;
import com.obtatec.freya.gallery.plugin.tuYa.ui.DrawingSelectView;
import com.obtatec.freya.gallery.plugin.tuYa.ui.PaintColorSelectView;
import com.obtatec.freya.gallery.plugin.tuYa.ui.PaintSizeSelectView;
import com.obtatec.freya.gallery.plugin.tuYa.ui.TuYaView;

public class TuYaActivity extends Activity
        implements View.OnClickListener, View.OnLongClickListener, DrawingListener,
        OnSaveCompleted {

    View mosaicBlurPanel;
    private View redoView;
    PaintColorSelectView paintColorView;
    PaintSizeSelectView paintSizeView;
    TuYaView drawingView;
    private View saveView;
    int viewHeight;
    int viewWidth;
    private View undoView;
    /**
     * Checked by dispatchTouchEvent, onClick and onBackPressed before anything else runs;
     * markImageLoaded sets it to true.
     */
    boolean imageLoaded;
    Handler handler;

    SurfaceView mosaicSurface;
    private SurfaceHolder.Callback surfaceCallback;
    ProgressDialog2 progressDialog;
    /**
     * Tool selected at start; onCreate passes it to the selection panel, the size and colour
     * lookups and the drawing view.
     */
    int currentDrawingId = R.id.tuya_id_pathline;
    private Uri imageUri;
    /**
     * Scratch rectangles for drawMosaic: cellRect holds the source cell and destRect receives its
     * mapped position, so no RectF is allocated per cell.
     */
    private RectF cellRect = new RectF();
    private RectF destRect = new RectF();
    /**
     * Read from the start_single_photo extra in onCreate; when true, a successful save opens the
     * saved image in GoogleGalleryActivity.
     */
    private boolean singlePhotoMode = true;

    /**
     * With no data URI the user picks an image; the chooser result comes back to onActivityResult
     * under request code 1, which calls loadImage.
     */
    final void loadIntentImage() {
        Uri data = getIntent().getData();
        if (data == null) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.tuya_st_app_name)), 1);
        } else {
            loadImage(data);
        }
    }

    /**
     * Covers desRect with flat squares, one per blurWidth-sized cell of src, each filled with the
     * colour of that cell's top-left pixel. desRect is the parameter, destRect the scratch field.
     */
    private void drawMosaic(Bitmap src, RectF desRect, Canvas desCanvas) {
        int width = src.getWidth();
        int height = src.getHeight();
        int blurWidth = PaintConfig.getInstance().mosaicPaintBlur;
        // The ceiling keeps partial cells at the edges: a 100 px wide bitmap with blur 15 gives
        // ceil(6.67) = 7 columns, the last spanning 90 to 100 after the clamp below.
        int columnCount = (int) Math.ceil((float) width / blurWidth);
        int rowCount = (int) Math.ceil((float) height / blurWidth);

        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setAntiAlias(true);
        // Target-to-source ratios, passed with desRect's top-left corner to
        // BitmapTexture.transformRect to place each cell inside desRect.
        float scaleW = desRect.width() / width;
        float scaleH = desRect.height() / height;
        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                int left = i * blurWidth;
                int top = j * blurWidth;
                int right = left + blurWidth;
                if (right > width) {
                    right = width;
                }
                int bottom = top + blurWidth;
                if (bottom > height) {
                    bottom = height;
                }
                // One sampled pixel per cell, not an average, gives the blocky look.
                int color = src.getPixel(left, top);
                cellRect.set(left, top, right, bottom);
                paint.setColor(color);
                BitmapTexture.transformRect(destRect, cellRect, 0, 0, desRect.left, desRect.top, scaleW, scaleH);
                desCanvas.drawRect(destRect, paint);
            }
        }
    }

    /**
     * imageUri is kept so saveImage can later hand it to ImageSaver.
     */
    private void loadImage(Uri uri) {
        imageUri = uri;
        new ImageLoadThread(this, getApplicationContext(), uri).start();
    }

    final void saveImage() {
        // With no shapes there is nothing to save, so the editor just closes.
        if (drawingView.getDrawingManager().canUndo()) {
            progressDialog.setMessage( R.string.tuya_st_msg_save );
            progressDialog.show();
            // The saver gets this activity as its OnSaveCompleted callback; onSaveFinished
            // dismisses the progress dialog shown above.
            new ImageSaver(getApplicationContext(), imageUri, this, drawingView.getDrawingManager());
        } else {
            finish();
        }
    }

    /**
     * Wraps the drawable so the colour state list tints it, letting the icon follow the view's
     * state.
     */
    private void setTintedIcon(int viewId, int resId) {
        ImageView actionView = (ImageView) findViewById(viewId);
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, resId));
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(this, R.color.tu_ya_cols_drawing_select));
        actionView.setImageDrawable(drawable);
    }

    // Paints the original image and its mosaic onto the mosaic surface
    static void drawMosaicPreview(TuYaActivity activity) {
        // Fills the surface with the cover colour, draws the original into the view's display
        // rectangle, then paints the mosaic cells over that same rectangle.
        Bitmap originalBitmap = activity.drawingView.getOriginalBitmap();
        SurfaceHolder holder = activity.mosaicSurface.getHolder();
        if (originalBitmap != null && holder != null) {
            Rect rect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
            RectF showRectF = activity.drawingView.getShowRectF();
            Paint paint = new Paint(Paint.DITHER_FLAG);
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) return; // no surface yet: surfaceCreated paints it later
            // Context.getColor exists only from API 23; older versions use Resources.getColor.
            canvas.drawColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? activity.getColor(R.color.tu_ya_col_cover_bg)
                    : activity.getResources().getColor(R.color.tu_ya_col_cover_bg));
            canvas.drawBitmap(originalBitmap, rect, showRectF, paint);
            activity.drawMosaic(originalBitmap, showRectF, canvas);
            // Each canvas obtained from lockCanvas must be posted back, or the surface stays
            // locked.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Always returns true; the flag is what unblocks input.
     */
    static boolean markImageLoaded(TuYaActivity activity) {
        activity.imageLoaded = true;
        return true;
    }

    @Override
    public final void onCountsChanged(int paths, int undonePaths) {
        // Undo and save both need at least one shape; redo below needs at least one undone shape.
        if (paths > 0) {
            undoView.setEnabled(true);
            saveView.setEnabled(true);
        } else {
            undoView.setEnabled(false);
            saveView.setEnabled(false);
        }
        if (undonePaths > 0) redoView.setEnabled(true);
        else redoView.setEnabled(false);
    }

    @Override
    public final void onSaveFinished(Uri uri, int error, String filePath) {
        Intent data = new Intent();
        data.setData(uri);
        // RESULT_OK is set even when the save failed and uri is null, so callers must check the
        // returned data.
        setResult(RESULT_OK, data);

        progressDialog.dismiss();
        // Error code -1 selects the memory-full message; any other failure shows the generic one.
        if (uri == null) {
            (error == -1 ? Toast.makeText(this, R.string.tuya_st_msg_memory_full_failed_save, Toast.LENGTH_SHORT)
                    : Toast.makeText(this, R.string.tuya_st_msg_failed_to_save, Toast.LENGTH_SHORT)).show();
        } else {
            Toast.makeText(this, ImageUtils.getSavedMessage(this, filePath), Toast.LENGTH_SHORT).show();

            if (singlePhotoMode) {
                Intent viewIntent = new Intent(this, GoogleGalleryActivity.class);
                viewIntent.setData(uri);
                viewIntent.setAction(Intent.ACTION_VIEW);
                viewIntent.putExtra("SingleItemOnly", false);
                startActivity(viewIntent);
            }
        }
        // Reached on every outcome, success or failure.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false drops the event before any view sees it, so nothing can be drawn before
        // the image exists.
        if (!imageLoaded) return false;

        return super.dispatchTouchEvent( event );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled chooser, closes the editor because there is no
        // image to edit.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadImage( data.getData() );
                    break;
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!imageLoaded) {
            return;
        }

        // Unsaved shapes bring up a save-or-drop dialog whose choice SaveDialogListener handles;
        // the back press itself is consumed.
        if (drawingView.getDrawingManager().canUndo()) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessage(R.string.tuya_st_msg_save_content);
            dialog.setPositiveText(R.string.tuya_st_save_image);
            dialog.setNegativeText(R.string.tuya_st_drop_image);
            dialog.listener = new SaveDialogListener(this);
            dialog.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if ( !imageLoaded) {
            return;
        }

        switch (view.getId()) {
            case R.id.tuya_id_undo:
                // Move the last shape to the redo list and redraw the rest
                if (drawingView.drawingManager.canUndo()) {
                    // The drawing canvas holds rasterised strokes, so one shape cannot be erased
                    // alone; the canvas is cleared to the drawing rectangle's size and the rest
                    // are redrawn. With three shapes, the third moves to redoShapes and the first
                    // two are repainted.
                    drawingView.resetDrawingCanvas((int) drawingView.drawingRect.width(), (int) drawingView.drawingRect.height());
                    DrawingManager manager = drawingView.drawingManager;
                    Canvas drawingCanvas = drawingView.drawingCanvas;
                    int size = manager.shapes.size();
                    manager.redoShapes.add(manager.shapes.remove(size - 1));
                    manager.drawAll(drawingCanvas);
                    // Refreshes button states through onCountsChanged.
                    manager.notifyListener();
                    drawingView.invalidate();
                }
                break;
            case R.id.tuya_id_redo: {
                if (drawingView.drawingManager.redoShapes.isEmpty()) break; // a reset would blank the shapes
                // Move the last undone shape back and redraw
                drawingView.resetDrawingCanvas((int) drawingView.drawingRect.width(), (int) drawingView.drawingRect.height());
                DrawingManager manager = drawingView.drawingManager;
                Canvas drawingCanvas = drawingView.drawingCanvas;
                int size = manager.redoShapes.size();
                if (size > 0) {
                    manager.shapes.add(manager.redoShapes.remove(size - 1));
                    manager.drawAll(drawingCanvas);
                    manager.notifyListener();
                }
                drawingView.invalidate();
                break;
            }
            case R.id.tuya_id_drop_image:
                // Discarding is refused while the progress dialog is up, so finish does not cut
                // off a running save.
                if (!progressDialog.dialog.isShowing()) {
                    finish();
                }
                break;
            case R.id.tuya_id_save_image:
                // Skips saving once finish has been called, for example by onSaveFinished.
                if (!this.isFinishing()) {
                    saveImage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PaintConfig is a shared singleton read by the size and colour panels set up below, so it
        // is filled first.
        PaintConfig config = PaintConfig.getInstance();
        Resources res = getResources();
        SharedPreferences sharedPreferences = getSharedPreferences(PaintConfig.PREFS_NAME, Context.MODE_PRIVATE);
        // Each tool's size and colour come from saved preferences, falling back to resource
        // defaults when none are stored.
        config.pathlinePaintSize = sharedPreferences.getInt("pathline_paint_size", res.getDimensionPixelSize(R.dimen.tu_ya_default_pathline_paint_size));
        config.pathlinePaintColor = sharedPreferences.getInt("pathline_paint_color", res.getColor(R.color.tu_ya_default_pathline_paint_color));
        config.circlePaintSize = sharedPreferences.getInt("circle_paint_size", res.getDimensionPixelSize(R.dimen.tu_ya_default_circle_paint_size));
        config.circlePaintColor = sharedPreferences.getInt("circle_paint_color", res.getColor(R.color.tu_ya_default_circle_paint_color));
        config.arrowPaintSize = sharedPreferences.getInt("arrow_paint_size", res.getDimensionPixelSize(R.dimen.tu_ya_default_arrow_paint_size));
        config.arrowPaintColor = sharedPreferences.getInt("arrow_paint_color", res.getColor(R.color.tu_ya_default_arrow_paint_color));
        config.rectanglePaintSize = sharedPreferences.getInt("rectangle_paint_size", res.getDimensionPixelSize(R.dimen.tu_ya_default_rectangle_paint_size));
        config.rectanglePaintColor = sharedPreferences.getInt("rectangle_paint_color", res.getColor(R.color.tu_ya_default_rectangle_paint_color));
        config.mosaicPaintSize = sharedPreferences.getInt("mosaic_paint_size", res.getDimensionPixelSize(R.dimen.tu_ya_default_mosaic_paint_size));
        // Cell width used by drawMosaic and applyToBitmap; defaults to 15 px.
        config.mosaicPaintBlur = sharedPreferences.getInt("mosaic_paint_blur", 15);
        // The fixed size and colour options come from resources, not preferences.
        config.paintSize1 = res.getDimensionPixelSize(R.dimen.tu_ya_dimen_paint_size_1);
        config.paintSize2 = res.getDimensionPixelSize(R.dimen.tu_ya_dimen_paint_size_2);
        config.paintSize3 = res.getDimensionPixelSize(R.dimen.tu_ya_dimen_paint_size_3);
        config.colorRed = res.getColor(R.color.tu_ya_col_paint_color_red);
        config.colorYellow = res.getColor(R.color.tu_ya_col_paint_color_yellow);
        config.colorGreen = res.getColor(R.color.tu_ya_col_paint_color_green);
        config.colorBlue = res.getColor(R.color.tu_ya_col_paint_color_blue);
        config.colorWhite = res.getColor(R.color.tu_ya_col_paint_color_while);
        setContentView(R.layout.tu_ya_main_layout);
        singlePhotoMode = getIntent().getBooleanExtra("start_single_photo", true);
        DrawingSelectView drawingSelectView = (DrawingSelectView) findViewById(R.id.tuya_id_drawing_select_panel);
        drawingSelectView.selectedDrawingId = this.currentDrawingId;
        drawingSelectView.updateSelection();
        drawingSelectView.setDrawingListener(new DrawingSelectHandler(this));

        PaintSizeSelectView paintSizeSelectView = (PaintSizeSelectView) findViewById(R.id.tuya_id_paint_size_select_panel);
        paintSizeView = paintSizeSelectView;
        // Maps the current tool's size back to a panel option id so the matching choice shows as
        // selected.
        paintSizeSelectView.selectedOptionId = config.getSizeOptionId(config.getPaintSize(currentDrawingId));
        paintSizeSelectView.updateSelection();
        paintSizeSelectView.setPaintSizeListener(new PaintSizeHandler(TuYaActivity.this));

        PaintColorSelectView paintColorSelectView = (PaintColorSelectView) findViewById(R.id.tuya_id_paint_color_select_panel);
        paintColorView = paintColorSelectView;
        paintColorSelectView.selectedOptionId = config.getColorOptionId(config.getPaintColor(currentDrawingId));
        paintColorSelectView.updateSelection();
        paintColorSelectView.setPaintColorListener(new PaintColorHandler(TuYaActivity.this));

        mosaicBlurPanel = findViewById(R.id.tuya_id_mosaic_blur_select_panel);
        SeekBar blurSelectBar = (SeekBar) findViewById(R.id.tuya_id_mosaic_blur_select_bar);
        // Progress is the blur value minus 10: the default 15 shows as 5.
        blurSelectBar.setProgress(config.mosaicPaintBlur - 10);
        blurSelectBar.setOnSeekBarChangeListener(new BlurSeekBarListener(TuYaActivity.this, config));

        drawingView = (TuYaView) findViewById(R.id.tuya_id_content);
        drawingView.setCurDrawingId(currentDrawingId);
        int viewWidth = drawingView.getWidth();
        int viewHeight = drawingView.getHeight();

        // Loads here only if both width and height differ from the stored values, which start at
        // 0.
        if (viewWidth != this.viewWidth && viewHeight != this.viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            loadIntentImage();
        }

        drawingView.setOnSizeChangeListener(new SizeChangeHandler(TuYaActivity.this));
        // Registers this activity so DrawingManager.notifyListener reaches onCountsChanged.
        drawingView.getDrawingManager().listener = this;
        mosaicSurface = (SurfaceView) findViewById(R.id.tuya_id_mosaic_content);
        SurfaceHolder mosaicSurfaceHolder = mosaicSurface.getHolder();
        // A translucent format gives the surface an alpha channel.
        mosaicSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceCallback = new MosaicSurfaceCallback(TuYaActivity.this);
        mosaicSurfaceHolder.addCallback(surfaceCallback);
        handler = new MosaicHandler(TuYaActivity.this);
        progressDialog = new ProgressDialog2(this);
        undoView = findViewById(R.id.tuya_id_undo);
        undoView.setOnClickListener(this);
        undoView.setOnLongClickListener(this);
        // Undo, redo and save start disabled; onCountsChanged enables them as counts change.
        undoView.setEnabled(false);
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.mipmap.tu_ya_drawable_undo));
        DrawableCompat.setTintList(drawable,
                getResources().getColorStateList(R.color.tu_ya_cols_undo_and_redo));
        ((ImageView) undoView).setImageDrawable(drawable);
        redoView = findViewById(R.id.tuya_id_redo);
        redoView.setOnClickListener(this);
        redoView.setEnabled(false);
        drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.mipmap.tu_ya_drawable_redo));
        DrawableCompat.setTintList(drawable,
                ContextCompat.getColorStateList(this, R.color.tu_ya_cols_undo_and_redo));
        ((ImageView) redoView).setImageDrawable(drawable);
        saveView = findViewById(R.id.tuya_id_save_image);
        saveView.setOnClickListener(this);
        saveView.setEnabled(false);
        findViewById(R.id.tuya_id_drop_image).setOnClickListener(this);
        setTintedIcon(R.id.tuya_id_pathline_image, R.mipmap.tu_ya_drawable_pathline);
        setTintedIcon(R.id.tuya_id_rectangle_image, R.mipmap.tu_ya_drawable_rectangle);
        setTintedIcon(R.id.tuya_id_circle_image, R.mipmap.tu_ya_drawable_circle);
        setTintedIcon(R.id.tuya_id_arrow_image, R.mipmap.tu_ya_drawable_arrow);
        setTintedIcon(R.id.tuya_id_mosaic_image, R.mipmap.tu_ya_drawable_mosaic);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the callback so the holder no longer calls into this destroyed activity.
        mosaicSurface.getHolder().removeCallback(surfaceCallback);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true for the undo view even when nothing is cleared, so the long press is
        // consumed and no click follows; other views return false.
        boolean result = false;
        if (view.getId() == R.id.tuya_id_undo) {
            // Long press on undo clears all shapes
            if (drawingView.drawingManager.canUndo()) {
                // Clears the drawing canvas, then clearAll empties both lists and notifies, so the
                // redo history is lost too.
                drawingView.resetDrawingCanvas((int) drawingView.drawingRect.width(), (int) drawingView.drawingRect.height());
                drawingView.drawingManager.clearAll();
                drawingView.invalidate();
            }
            result = true;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported in pairs to StatService.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The event name is looked up once, cached in ActionStrings, and sent as both event id and
        // label.
        if (ActionStrings.photoPageTuya == null) {
            ActionStrings.photoPageTuya = ActionStrings.getString( R.string.youju_photopage_tuya );
        }
        String event = ActionStrings.photoPageTuya;
        StatService.onEvent(this, event, event);
    }
}
