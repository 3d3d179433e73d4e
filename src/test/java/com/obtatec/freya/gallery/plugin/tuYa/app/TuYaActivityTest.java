/*
 * Robolectric tests that drive TuYaActivity through its real views: setUp puts a 150 by 100 green
 * photo into the media store through TestMedia, and each test opens the editor on it, draws with
 * synthetic touch drags placed inside the picture layer, then checks the shape list, rendered
 * pixels, button states, preferences, saved files and the activity result. The helpers open, drag
 * and shown share one frame, picture-layer coordinates, so a point given to drag is the same pixel
 * read back from shown. Native graphics mode makes canvas drawing produce real pixels, which near
 * compares with a per-channel tolerance.
 */
package com.obtatec.freya.gallery.plugin.tuYa.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.google.GoogleGalleryActivity;
import com.obtatec.freya.gallery.plugin.tuYa.shape.ArrowShape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.CircleShape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.FreehandShape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.RectangleShape;
import com.obtatec.freya.gallery.plugin.tuYa.shape.SmoothFreehandShape;
import com.obtatec.freya.gallery.stubs.FakeMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The doodle editor, started as the photo viewer starts it: with a MediaStore photo Uri. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TuYaActivityTest {
    /**
     * The photo's folder, used to check that saves land beside the source and to count files
     * there.
     */
    private File folder;
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        // The media environment is installed before any photo is added to it.
        TestMedia.install();
        // 150 by 100 gives the 1.5 aspect ratio and full-size dimensions that later tests assert.
        photo = TestMedia.addPhoto("DCIM/Trip", "a.jpg", 150, 100, Color.GREEN, 5000);
        // Must match the relative path given to addPhoto, or the save-location and file-count
        // checks look in the wrong place.
        folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
    }

    /** Starts the editor on the intent and waits until its picture is shown or it closes. */
    private static TuYaActivity open(Intent intent) throws InterruptedException {
        // setup() runs the lifecycle to resumed, but the picture loads asynchronously, hence the
        // wait below.
        TuYaActivity activity = Robolectric.buildActivity(TuYaActivity.class, intent).setup().get();
        // Waits on either outcome because an undecodable or cancelled source finishes instead of
        // loading, so imageLoaded alone would never turn true.
        TestMedia.waitUntil(() -> activity.imageLoaded || activity.isFinishing());
        return activity;
    }

    private TuYaActivity open() throws InterruptedException {
        TuYaActivity activity = open(new Intent(Intent.ACTION_EDIT, photo));
        // Stops a test early if the photo failed to load, instead of drawing on a closing editor.
        assertTrue(activity.imageLoaded);
        return activity;
    }

    /** A finger drag through the window, in picture-layer coordinates. */
    private static void drag(TuYaActivity activity, float x0, float y0, float x1, float y1) {
        int[] at = new int[2];
        activity.drawingView.getLocationInWindow(at);
        // Window position of the view plus the picture's offset inside it turns picture
        // coordinates into window coordinates.
        float left = at[0] + activity.drawingView.getShowRectF().left;
        float top = at[1] + activity.drawingView.getShowRectF().top;
        long t = SystemClock.uptimeMillis();
        // Five events 10 ms apart: DOWN at i 0, MOVE at 1 to 3, UP at 4; drag(20, 20, 120, 20)
        // visits x 20, 45, 70, 95, 120.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action,
                    left + x0 + (x1 - x0) * i / 4, top + y0 + (y1 - y0) * i / 4, 0);
            // Dispatched through the activity so the event is routed by the window hierarchy as a
            // real finger would be.
            activity.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The editor's picture as shown, in picture-layer coordinates. */
    private static Bitmap shown(TuYaActivity activity) {
        View view = activity.drawingView;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view, then crops to the show rect so pixel (x, y) matches drag
        // coordinates; the casts truncate the rect's fractions.
        view.draw(new Canvas(bitmap));
        android.graphics.RectF r = activity.drawingView.getShowRectF();
        return Bitmap.createBitmap(bitmap, (int) r.left, (int) r.top, (int) r.width(), (int) r.height());
    }

    private static int shapes(TuYaActivity activity) {
        // Counts committed shapes by reading the drawing manager's list directly.
        return activity.drawingView.drawingManager.shapes.size();
    }

    /**
     * Alpha is ignored and each colour channel may differ by up to 23, absorbing JPEG and scaling
     * error; (10, 240, 5) is near pure green.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    @Test
    public void loadsThePhotoFittedIntoTheViewAndBackWithoutEditsJustCloses() throws Exception {
        TuYaActivity activity = open();

        // The original bitmap keeps the photo's full 150 by 100 size whatever the on-screen size
        // is.
        Bitmap original = activity.drawingView.getOriginalBitmap();
        assertEquals(150, original.getWidth());
        assertEquals(100, original.getHeight());
        android.graphics.RectF shownAt = activity.drawingView.getShowRectF();
        // A 1.5 ratio within 0.02 shows the photo was fitted without distortion.
        assertEquals(1.5f, shownAt.width() / shownAt.height(), 0.02f);
        assertTrue(near(Color.GREEN, shown(activity).getPixel(2, 2)));
        // Save stays disabled while nothing has been drawn.
        assertFalse(activity.findViewById(R.id.tuya_id_save_image).isEnabled());

        // Back with no edits finishes straight away, with no dialog, and reports RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutDataOpensThePickerAndEditsThePickedPhotoOrClosesOnCancel() throws Exception {
        // An intent without data makes the editor start a chooser around GET_CONTENT for images,
        // request code 1.
        TuYaActivity activity = Robolectric.buildActivity(TuYaActivity.class, new Intent()).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        Intent inner = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());

        // Returning the photo's Uri as the picker result makes the editor load it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        TestMedia.waitUntil(() -> activity.imageLoaded);
        assertNotNull(activity.drawingView.getOriginalBitmap());

        TuYaActivity cancelled = Robolectric.buildActivity(TuYaActivity.class, new Intent()).setup().get();
        picker = shadowOf(cancelled).getNextStartedActivityForResult();
        // A cancelled pick leaves nothing to edit, so the editor finishes.
        shadowOf(cancelled).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeDecodedClosesTheEditor() throws Exception {
        File bad = new File(folder, "bad.jpg");
        FileOutputStream out = new FileOutputStream(bad);
        // The bytes are text, so the media store row resolves but the image cannot be decoded.
        out.write("not a picture".getBytes("UTF-8"));
        out.close();
        Uri uri = FakeMediaStore.addImage(RuntimeEnvironment.getApplication(), bad, 6000);

        TuYaActivity activity = open(new Intent(Intent.ACTION_EDIT, uri));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachToolDrawsItsShapeFromWhereTheDragStartsAndATapIsDropped() throws Exception {
        TuYaActivity activity = open();
        int[] tools = {R.id.tuya_id_pathline, R.id.tuya_id_rectangle, R.id.tuya_id_circle,
                R.id.tuya_id_arrow, R.id.tuya_id_mosaic};
        Class<?>[] kinds = {SmoothFreehandShape.class, RectangleShape.class, CircleShape.class,
                ArrowShape.class, FreehandShape.class};
        for (int i = 0; i < tools.length; i++) {
            activity.findViewById(tools[i]).performClick();
            // Tool i starts at x = 15 + 55 i (15, 70, 125, 180, 235), so each shape starts on
            // pixels no earlier shape has touched.
            float x = 15 + 55 * i;
            int before = shown(activity).getPixel((int) x, 30);
            drag(activity, x, 30, x + 40, 70);
            assertEquals(i + 1, shapes(activity));
            assertEquals(kinds[i], activity.drawingView.drawingManager.shapes.get(i).getClass());
            // The drag's start pixel must change, showing the shape is anchored where the drag
            // began; the class name labels a failure.
            assertNotEquals(kinds[i].getSimpleName(), before, shown(activity).getPixel((int) x, 30));
        }
        // The mosaic tool swaps the colour picker for the blur bar; its strokes clear the layer
        // so the mosaic surface under it shows.
        assertEquals(View.GONE, activity.paintColorView.getVisibility());
        assertEquals(View.VISIBLE, activity.mosaicBlurPanel.getVisibility());
        // Mosaic strokes leave zero alpha in the rendered layer where they pass.
        assertEquals(0, Color.alpha(shown(activity).getPixel(15 + 55 * 4, 30)));

        activity.findViewById(R.id.tuya_id_rectangle).performClick();
        // A drag whose start and end coincide adds no shape, so the count stays at 5.
        drag(activity, 100, 100, 100, 100);
        assertEquals(5, shapes(activity));
    }

    @Test
    public void undoRedoAndLongPressUndoClearAll() throws Exception {
        TuYaActivity activity = open();
        View undo = activity.findViewById(R.id.tuya_id_undo);
        View redo = activity.findViewById(R.id.tuya_id_redo);
        // Sampled before any drawing, as the reference for undo and clear.
        int photoPixel = shown(activity).getPixel(20, 20);
        drag(activity, 20, 20, 120, 20);
        drag(activity, 20, 60, 120, 60);
        // Midpoint of the second line, drawn at y 60.
        int lined = shown(activity).getPixel(70, 60);
        assertNotEquals(photoPixel, lined);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Undo removes the newest shape, the y 60 line, so that pixel returns near the photo.
        undo.performClick();
        assertEquals(1, shapes(activity));
        assertTrue(near(photoPixel, shown(activity).getPixel(70, 60)));
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(2, shapes(activity));
        // Redo puts back the same shape, so the pixel matches exactly, not just nearly.
        assertEquals(lined, shown(activity).getPixel(70, 60));
        assertFalse(redo.isEnabled());
        // Redo with nothing left keeps the drawing.
        redo.performClick();
        assertEquals(lined, shown(activity).getPixel(70, 60));

        // A new shape after an undo empties the redo list.
        undo.performClick();
        // A new shape after an undo discards the redo list; two shapes remain.
        drag(activity, 20, 90, 120, 90);
        assertEquals(0, activity.drawingView.drawingManager.redoShapes.size());
        assertFalse(redo.isEnabled());

        // The long press must report itself handled and clears shapes and redo history together,
        // disabling undo and save.
        assertTrue(undo.performLongClick());
        assertEquals(0, shapes(activity));
        assertEquals(0, activity.drawingView.drawingManager.redoShapes.size());
        assertFalse(undo.isEnabled());
        assertFalse(activity.findViewById(R.id.tuya_id_save_image).isEnabled());
        // (70, 20) lies on the first line, which is gone too.
        assertTrue(near(photoPixel, shown(activity).getPixel(70, 20)));
    }

    @Test
    public void sizeColourAndBlurAreKeptPerToolInThePreferences() throws Exception {
        TuYaActivity activity = open();
        // Shared settings object whose values the assertions compare with the stored preferences.
        PaintConfig config = PaintConfig.getInstance();
        int blue = config.colorBlue;
        activity.findViewById(R.id.tuya_id_rectangle).performClick();
        ((ViewGroup) activity.paintSizeView).getChildAt(2).performClick();
        ((ViewGroup) activity.paintColorView).getChildAt(3).performClick();
        // The rectangle spans (20, 20) to (80, 60), so (20, 40) lies on its left edge, drawn in
        // the chosen colour.
        drag(activity, 20, 20, 80, 60);
        assertTrue(near(blue, shown(activity).getPixel(20, 40)));

        // The line keeps its own size and colour.
        activity.findViewById(R.id.tuya_id_pathline).performClick();
        // Switching tools reselects that tool's own options, here the first size and colour.
        assertEquals(0, activity.paintSizeView.selectedOptionId);
        assertEquals(0, activity.paintColorView.selectedOptionId);

        activity.findViewById(R.id.tuya_id_mosaic).performClick();
        ((SeekBar) activity.findViewById(R.id.tuya_id_mosaic_blur_select_bar)).setProgress(12);
        // A blur bar progress of 12 is stored as a blur of 22.
        assertEquals(22, config.mosaicPaintBlur);

        // Per-tool keys in the "paint_config_file" preferences, shared by every editor instance.
        android.content.SharedPreferences prefs = activity.getSharedPreferences("paint_config_file", 0);
        assertEquals(config.paintSize3, prefs.getInt("rectangle_paint_size", 0));
        assertEquals(blue, prefs.getInt("rectangle_paint_color", 0));
        assertEquals(22, prefs.getInt("mosaic_paint_blur", 0));

        // A new editor starts from the stored settings.
        TuYaActivity again = open();
        again.findViewById(R.id.tuya_id_rectangle).performClick();
        // The option indices clicked earlier (child 2 and child 3) come back as the selected ids.
        assertEquals(2, again.paintSizeView.selectedOptionId);
        assertEquals(3, again.paintColorView.selectedOptionId);
        assertEquals(12, ((SeekBar) again.findViewById(R.id.tuya_id_mosaic_blur_select_bar)).getProgress());
    }

    @Test
    public void saveWritesAJpegBesideTheSourceWithItsExifAndOpensItInTheViewer() throws Exception {
        File source = new File(folder, "a.jpg");
        // A Make tag is written into the source first so the test can check it reaches the saved
        // copy.
        ExifInterface exif = new ExifInterface(source.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Freya");
        exif.saveAttributes();
        // Registers free space on the folder's file system for any space check the save makes.
        ShadowStatFs.registerStats(folder, 100_000, 50_000, 50_000);
        TuYaActivity activity = open();
        // Image pixels per view pixel of the drawing rect; a rect 300 wide gives 0.5.
        float toImage = 150f / activity.drawingView.drawingRect.width();
        activity.findViewById(R.id.tuya_id_rectangle).performClick();
        // The rectangle's top edge runs along y 10 from x 10 to 60; x 35 is sampled below after
        // scaling.
        drag(activity, 10, 10, 60, 25);
        activity.findViewById(R.id.tuya_id_mosaic).performClick();
        // Down across the band's top edge, a third of the way down, where the mosaic changes pixels.
        float bandTop = 100 / 3f / toImage;
        drag(activity, 100, bandTop - 30, 100, bandTop + 30);

        activity.findViewById(R.id.tuya_id_save_image).performClick();
        // Saving runs in the background and ends by finishing the activity.
        TestMedia.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri saved = shadowOf(activity).getResultIntent().getData();
        assertNotEquals(photo, saved);
        // The _data column gives the saved file's path.
        Cursor row = activity.getContentResolver().query(saved, new String[] {"_data"}, null, null, null);
        assertTrue(row.moveToFirst());
        File file = new File(row.getString(0));
        row.close();
        assertEquals(folder, file.getParentFile());
        assertEquals("Freya", new ExifInterface(file.getAbsolutePath()).getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(ImageUtils.getSavedMessage(activity, file.getAbsolutePath()), ShadowToast.getTextOfLatestToast());

        Bitmap before = BitmapFactory.decodeFile(source.getAbsolutePath());
        Bitmap after = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The saved picture has the photo's full size, not the on-screen size.
        assertEquals(150, after.getWidth());
        assertEquals(100, after.getHeight());
        int x = (int) (35 * toImage);
        int y = (int) (10 * toImage);
        assertFalse(near(before.getPixel(x, y), after.getPixel(x, y)));
        boolean mosaicked = false;
        // Scans image rows 20 to 47 at the mosaic stroke's column, which straddle the band edge at
        // about 33; at least one pixel must differ.
        for (y = 20, x = (int) (100 * toImage); y < 48; y++) {
            mosaicked |= !near(before.getPixel(x, y), after.getPixel(x, y));
        }
        assertTrue(mosaicked);
        // Points away from both edits must be unchanged.
        assertTrue(near(before.getPixel(140, 90), after.getPixel(140, 90)));
        assertTrue(near(before.getPixel(5, 50), after.getPixel(5, 50)));

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleGalleryActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(saved, viewer.getData());
        // The viewer must accept the saved Uri and stay open.
        assertFalse(Robolectric.buildActivity(GoogleGalleryActivity.class, viewer).setup().get().isFinishing());
    }

    @Test
    public void backWithEditsAsksToSaveOrDrop() throws Exception {
        ShadowStatFs.registerStats(folder, 100_000, 50_000, 50_000);
        // Baseline count, so a dropped edit can be seen to write no file and a saved one exactly
        // one.
        int files = folder.list().length;
        TuYaActivity dropped = open();
        drag(dropped, 20, 20, 120, 20);
        // With edits, back opens a save-or-drop dialog instead of finishing.
        dropped.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dropped.getString(R.string.tuya_st_msg_save_content), shadowOf(dialog).getMessage().toString());
        assertFalse(dropped.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main-thread work queued by the button click before checking the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dropped.isFinishing());
        assertEquals(files, folder.list().length);

        TuYaActivity droppedByButton = open();
        drag(droppedByButton, 20, 20, 120, 20);
        // The drop button discards without asking.
        droppedByButton.findViewById(R.id.tuya_id_drop_image).performClick();
        assertTrue(droppedByButton.isFinishing());
        assertEquals(files, folder.list().length);

        TuYaActivity saved = open();
        drag(saved, 20, 20, 120, 20);
        saved.onBackPressed();
        // Confirming the dialog saves and then finishes with RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestMedia.waitUntil(saved::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(saved).getResultCode());
        assertEquals(files + 1, folder.list().length);
    }
}
