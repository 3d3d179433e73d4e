/*
 * Drives the safe box feature end to end under Robolectric: the pattern and question setup
 * screens, unlocking, the forgotten-pattern path, encrypting from the home screen and from a
 * selection, the decrypting viewer, recovery, deletion and re-locking on stop. setUp gives each
 * test a fresh device. It clears the safe directory, resets SafeBox's cached key fields by
 * reflection, and adds a red a.jpg and a blue b.jpg to the camera folder. Every test but the first
 * starts from givenPatternAndQuestion, which stores the key and question directly, and three tests
 * also call encryptBoth before opening the safe box activity. Background work is awaited with
 * waitUntil, which alternates advancing the main looper with short real sleeps until a condition
 * holds.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.home.HomeFragment;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.ui.ActionExecutor;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.plugin.cipher.crypto.PatternEncoder;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxPaths;
import com.obtatec.freya.gallery.plugin.cipher.ui.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The safe box as a user meets it: setting the pattern and the question, unlocking, the forgotten
 * pattern, encrypting photos into the box, the safe viewer, recovering, deleting, re-locking.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafeBoxTest {
    /** Top row and the right middle dot: four dots. */
    private static final int[] PATTERN = {0, 1, 2, 5};
    /**
     * A five-dot pattern that shares only dot 0 with PATTERN: down the left column, then along the
     * bottom row. It is the wrong pattern when unlocking and the new pattern when modifying.
     */
    private static final int[] OTHER = {0, 3, 6, 7, 8};

    /**
     * Kept as GalleryAppImpl so tests can reach its data manager and its string resources.
     */
    private GalleryAppImpl app;
    private File photoA;
    private File photoB;

    @Before
    public void setUp() throws Exception {
        app = (GalleryAppImpl) TestMedia.install();
        // Removes files that an earlier test in the same run encrypted into the box.
        TestMedia.deleteTree(SafeBoxPaths.SAFE_DIR);
        // SafeBox caches the key per process; a new test is a new device.
        setStatic("keyLoaded", false);
        setStatic("keyPresent", false);
        // All three cache fields are reset together, so no key from the previous test survives in
        // the process.
        setStatic("key", null);
        // Both photos are 400x300, the size the viewer test expects from the decoder. Red and blue
        // let a pixel tell them apart.
        TestMedia.addPhoto("DCIM/Camera", "a.jpg", 400, 300, Color.RED, 1000);
        TestMedia.addPhoto("DCIM/Camera", "b.jpg", 400, 300, Color.BLUE, 2000);
        // The same two files on external storage, kept so tests can read their bytes and check
        // that they vanish on encrypt and return on recover.
        photoA = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
        photoB = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/b.jpg");
    }

    @Test
    public void setsPatternTwiceAndQuestion_refusesThreeDots() {
        ActivityController<SetSafePwdActivity> c = Robolectric.buildActivity(SetSafePwdActivity.class).setup();
        SetSafePwdActivity activity = c.get();
        LockPatternView pattern = activity.findViewById(R.id.lockPattern);

        // Three dots are below the four-dot minimum. The header shows the too-short message
        // formatted with 4, and Continue stays disabled.
        draw(pattern, 0, 1, 2);
        assertEquals(activity.getString(R.string.lockpattern_recording_incorrect_too_short, 4),
                text(activity, R.id.headerText));
        assertFalse(activity.findViewById(R.id.footerRightButton).isEnabled());

        // Draws PATTERN, clicks Continue, draws it again and confirms. The key is saved and the
        // result set to OK before the question form is used.
        drawAndConfirm(activity, PATTERN);
        assertTrue(SafeBox.hasKey());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the question form replaced the pattern
        View confirm = activity.findViewById(R.id.set_sq_footerRightButton);
        ((EditText) activity.findViewById(R.id.answer_edit_id)).setText("");
        assertFalse(confirm.isEnabled());
        ((EditText) activity.findViewById(R.id.answer_edit_id)).setText("Anna");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(SafeBox.isPasswordSet());
        // The saved question is the form's preset first question, because the test only typed an
        // answer.
        assertEquals(activity.getString(R.string.cq_question_one), SafeBox.getPasswordPair().question);
        activity.findViewById(R.id.finish_confirm_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlocksWithThePattern_wrongPatternRefused() {
        givenPatternAndQuestion();
        ConfirmSafePwdActivity activity = Robolectric.buildActivity(ConfirmSafePwdActivity.class).setup().get();
        LockPatternView pattern = activity.findViewById(R.id.confirmlockPattern);

        // A wrong pattern keeps the screen open and shows the wrong-pattern header instead of
        // finishing.
        draw(pattern, OTHER);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.lockpattern_need_to_unlock_wrong), text(activity, R.id.headerText));

        draw(pattern, PATTERN);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // confirm_result is 0 on success; -1 is only the fallback returned if the extra were
        // missing.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("confirm_result", -1));
    }

    @Test
    public void forgotPattern_answerLeadsToNewPattern() {
        givenPatternAndQuestion();
        ConfirmSafePwdActivity confirm = Robolectric.buildActivity(ConfirmSafePwdActivity.class).setup().get();
        View forgot = confirm.findViewById(R.id.forget_pwd_btn_id);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.performClick();
        // The intent that the forgot link started is reused to build the next activity, so
        // VerifySQActivity receives the same extras.
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(VerifySQActivity.class.getName(), next.getComponent().getClassName());

        VerifySQActivity verify = Robolectric.buildActivity(VerifySQActivity.class, next).setup().get();
        assertEquals(verify.getString(R.string.cq_question_one), text(verify, R.id.vsq_question_edit_id));
        EditText answer = verify.findViewById(R.id.vsq_answer_edit_id);
        // A wrong answer must keep the screen open and clear the field for another try.
        answer.setText("Berta");
        verify.findViewById(R.id.vsq_confirm_btn).performClick();
        assertFalse(verify.isFinishing());
        assertEquals("", answer.getText().toString());
        answer.setText("Anna");
        verify.findViewById(R.id.vsq_confirm_btn).performClick();
        next = shadowOf(verify).getNextStartedActivity();
        assertEquals(ModifyPwdActivity.class.getName(), next.getComponent().getClassName());

        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, next).setup().get();
        // The new pattern OTHER is drawn twice and confirmed, which finishes the modify screen.
        drawAndConfirm(modify, OTHER);
        assertTrue(modify.isFinishing());
        // the new pattern is stored: a fresh process reads it back
        setStatic("keyLoaded", false);
        assertTrue(SafeBox.hasKey());
        // Compared with OTHER encoded the same way, so the reloaded key is the new pattern and not
        // PATTERN.
        assertArrayEquals(PatternEncoder.encode(cells(OTHER)), SafeBox.getKey());
    }

    @Test
    public void settingsChangeTheQuestion() {
        givenPatternAndQuestion();
        SafeSettingActivity settings = Robolectric.buildActivity(SafeSettingActivity.class).setup().get();
        settings.findViewById(R.id.modify_sq_id).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ModifySQActivity.class.getName(), next.getComponent().getClassName());

        ModifySQActivity modify = Robolectric.buildActivity(ModifySQActivity.class, next).setup().get();
        ((EditText) modify.findViewById(R.id.question_edit_id)).setText("Favourite colour?");
        ((EditText) modify.findViewById(R.id.answer_edit_id)).setText("green");
        modify.findViewById(R.id.set_sq_footerRightButton).performClick();
        assertTrue(modify.isFinishing());
        assertEquals("Favourite colour?", SafeBox.getPasswordPair().question);
        // The answer is checked through verifyPassword against the stored answer field, not
        // compared as plain text.
        assertTrue(SafeBox.verifyPassword("green", SafeBox.getPasswordPair().encryptedAnswer));

        // The settings screen, still alive, also routes the pattern change to ModifyPwdActivity.
        settings.findViewById(R.id.modify_pwd_id).performClick();
        assertEquals(ModifyPwdActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void encryptOnHomeScreenMovesTwoSelectedStoryPhotosIntoTheSafeBox() throws Exception {
        givenPatternAndQuestion();
        // The plain bytes are read before encryption so the stored bodies can be compared with
        // them afterwards.
        byte[] plainA = Files.readAllBytes(photoA.toPath());
        byte[] plainB = Files.readAllBytes(photoB.toPath());
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        // The home page is the bottom entry of the state stack.
        HomeFragment home = (HomeFragment) gallery.getStateManager().stateStack.get(0);
        TestMedia.settle(gallery);
        // A long touch on slot 0 enters selection mode and a short touch on slot 1 adds the second
        // photo. Settling between touches lets each one take effect.
        TestMedia.touch(gallery, home.getSlotRect(0), 800);
        TestMedia.settle(gallery);
        TestMedia.touch(gallery, home.getSlotRect(1), 50);
        TestMedia.settle(gallery);
        gallery.actionBar.findItemById(R.id.action_encrypt).performClick();
        // Encryption runs in the background; the originals leave the disk once they are in the
        // box.
        waitUntil(() -> !photoA.exists() && !photoB.exists());

        // Neither photo is left in MediaStore's external images table.
        assertEquals(0, mediaStoreCount());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.encrypt_success), ShadowToast.getTextOfLatestToast());
        // The safe box's own media set lists both photos.
        assertEquals(2, app.getDataManager().getMediaSet("/safebox/all").getMediaItemCount());
        File[] stored = SafeBoxPaths.FILES_DIR.listFiles();
        assertEquals(2, stored.length);
        for (File f : stored) {
            byte[] bytes = Files.readAllBytes(f.toPath());
            // Each stored file begins with this 20-byte ASCII marker.
            assertEquals("AMI-GALLRY-LOCK-FILE", new String(bytes, 0, 20, "US-ASCII"));
            // the original bytes follow the 148-byte header, same length, not in the clear
            byte[] body = Arrays.copyOfRange(bytes, 148, bytes.length);
            // Each body has the length of one original but differs from both, so the content is
            // stored at full length but not as the original bytes.
            assertTrue(body.length == plainA.length || body.length == plainB.length);
            assertFalse(Arrays.equals(plainA, body) || Arrays.equals(plainB, body));
        }
    }

    @Test
    public void safeViewerShowsDecryptedPhoto_recoverPutsItBack() throws Exception {
        givenPatternAndQuestion();
        byte[] plain = Files.readAllBytes(photoA.toPath());
        encryptBoth();

        ActivityController<SafeBoxActivity> c = Robolectric.buildActivity(SafeBoxActivity.class).setup();
        SafeBoxActivity box = c.get();
        final SafeAlbumPage album = (SafeAlbumPage) top(box);
        // Waits for both encrypted items to be listed before searching for a.jpg.
        waitUntil(() -> album.dataLoader.size() == 2);
        // Grid positions need not follow the encryption order, so photo a is looked up by name.
        int index = indexOf(album, "a");
        album.albumView.listener.onSingleTapUp(index);
        waitUntil(() -> top(box) instanceof SafePhotoPage);
        final SafePhotoPage viewer = (SafePhotoPage) top(box);
        // Waits until the viewer has a screen nail for its current item before asking for the full
        // image.
        waitUntil(() -> viewer.dataSource.getScreenNail(0) != null);

        MediaItem shown = viewer.dataSource.getMediaItem(0);
        // The large-image job runs on this thread, and NEVER lets it run to completion without
        // cancelling.
        BitmapRegionDecoder decoder = (BitmapRegionDecoder) shown.requestLargeImage().run(NEVER);
        assertEquals(400, decoder.getWidth());
        assertEquals(300, decoder.getHeight());
        // Decodes a 40x30 region from the top-left corner; its middle pixel (20, 15) must be
        // strongly red, as photo a was filled red.
        Bitmap pixels = decoder.decodeRegion(new Rect(0, 0, 40, 30), null);
        int pixel = pixels.getPixel(20, 15);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);

        // Recover writes the shown item back to its original path.
        viewer.onItemSelected(R.id.safe_action_recover);
        // The recover toast formats its success and failure counts, so waiting for a text starting
        // with "1 " skips the earlier encrypt toast.
        waitUntil(() -> photoA.exists() && ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("1 "));
        assertArrayEquals(plain, Files.readAllBytes(photoA.toPath()));
        assertEquals(app.getString(R.string.decrypt_success_and_fail, 1, 0), ShadowToast.getTextOfLatestToast());
        // One item stays in the box, both in the data set and on disk.
        assertEquals(1, app.getDataManager().getMediaSet("/safebox/all").getMediaItemCount());
        assertEquals(1, SafeBoxPaths.FILES_DIR.listFiles().length);
        // The media scanner hears the app's request: the photo is back in its album.
        Album camera = (Album) app.getDataManager().getMediaSet("/local/all").getMediaItem(0);
        camera.reload();
        assertEquals(1, camera.getMediaItemCount());
    }

    @Test
    public void deletingTheLastPhotosInSelectionModeTakesTheFooterAway() {
        givenPatternAndQuestion();
        encryptBoth();
        SafeBoxActivity box = Robolectric.buildActivity(SafeBoxActivity.class).setup().get();
        final SafeAlbumPage album = (SafeAlbumPage) top(box);
        waitUntil(() -> album.dataLoader.size() == 2);
        // Two long taps select both items of the grid.
        album.albumView.listener.onLongTap(0);
        album.albumView.listener.onLongTap(1);
        box.actionBar.findItemById(R.id.action_delete).performClick();
        // Confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the last items leaves nothing selectable, so the wait also needs selection mode
        // to have ended.
        waitUntil(() -> SafeBoxPaths.FILES_DIR.listFiles().length == 0 && !album.selectionManager.inSelectionMode);
        // With selection mode gone, its actions are no longer in the action bar.
        assertNull(box.actionBar.findItemById(R.id.action_delete));
        assertNull(box.actionBar.findItemById(R.id.safe_action_recover));
    }

    @Test
    public void deleteFromSafeBox_andBoxRelocksWhenStopped() throws Exception {
        givenPatternAndQuestion();
        encryptBoth();
        ActivityController<SafeBoxActivity> c = Robolectric.buildActivity(SafeBoxActivity.class).setup();
        SafeBoxActivity box = c.get();
        final SafeAlbumPage album = (SafeAlbumPage) top(box);
        waitUntil(() -> album.dataLoader.size() == 2);
        album.albumView.listener.onSingleTapUp(0);
        waitUntil(() -> top(box) instanceof SafePhotoPage);
        SafePhotoPage viewer = (SafePhotoPage) top(box);
        waitUntil(() -> viewer.dataSource.getMediaItem(0) != null);

        // Deleting from the viewer removes only the item it shows, and the originals stay gone
        // because nothing was recovered.
        viewer.onItemSelected(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> SafeBoxPaths.FILES_DIR.listFiles().length == 1);
        assertEquals(1, app.getDataManager().getMediaSet("/safebox/all").getMediaItemCount());
        assertFalse(photoA.exists());
        assertFalse(photoB.exists());

        // Pausing and stopping the activity is enough to make it finish itself.
        c.pause().stop();
        assertTrue(box.isFinishing());
    }

    // ---------------------------------------------------------------------------------------

    private static final CancelSignal NEVER = new CancelSignal() {
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean setMode(int mode) {
            return true;
        }

        @Override
        public void setCancelListener(com.obtatec.freya.gallery.core.util.CancelListener listener) {
        }
    };

    /**
     * Stores the key for PATTERN and the first preset question with the answer Anna directly,
     * skipping the setup screens.
     */
    private void givenPatternAndQuestion() {
        SafeBox.saveKey(PatternEncoder.encode(cells(PATTERN)));
        SafeBox.savePasswordPair(app.getString(R.string.cq_question_one), "Anna");
    }

    /** Selects both photos of the camera folder and runs the encrypt action on them. */
    private void encryptBoth() {
        // This safe box activity only hosts the selection and the executor; the tests then build
        // their own activity to view the box.
        SafeBoxActivity host = Robolectric.buildActivity(SafeBoxActivity.class).setup().get();
        GalleryHost selection = new GalleryHost(host, false);
        Album camera = null;
        // The Camera album is found by name among the first ten local albums.
        for (Object a : app.getDataManager().getMediaSet("/local/all").getMediaItems(0, 10)) {
            if ("Camera".equals(((Album) a).getName())) {
                camera = (Album) a;
            }
        }
        selection.setSourceMediaSet(camera);
        for (Object item : camera.getMediaItems(0, 10)) {
            // Toggling each item's path selects the album's photos, up to ten of them.
            selection.toggle(((MediaItem) item).path);
        }
        new ActionExecutor(host, selection).execute(R.id.action_encrypt, null, true);
        // Waits for the toast that the encrypt run shows at its end.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * Counts rows in MediaStore's external images table; the cursor is closed even if counting
     * throws.
     */
    private int mediaStoreCount() {
        Cursor cursor = app.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Accepts the caption with or without .jpg and throws if no item matches.
     */
    private static int indexOf(SafeAlbumPage album, String caption) {
        for (int i = 0; i < album.dataLoader.size(); i++) {
            String name = ((MediaItem) album.dataLoader.get(i)).getName();
            if (name.equals(caption) || name.equals(caption + ".jpg")) {
                return i;
            }
        }
        throw new AssertionError("no " + caption);
    }

    /**
     * The visible page is the last entry of the activity's state stack.
     */
    private static AbstractPage top(com.obtatec.freya.gallery.core.app.GalleryActivity activity) {
        List<AbstractPage> stack = activity.getStateManager().stateStack;
        return stack.get(stack.size() - 1);
    }

    /** Lets the main looper and the background jobs run until the condition holds (10 s at most). */
    private static void waitUntil(BooleanSupplier condition) {
        // The ten seconds are real wall-clock time, while each pass advances the main looper by
        // 100 ms of virtual time. The 20 ms sleep gives background threads real time to post their
        // results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Dot d is row d / 3, column d % 3. For example, dot 5 is row 1, column 2.
     */
    private static List<LockPatternView.Cell> cells(int... dots) {
        List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
        for (int d : dots) {
            list.add(LockPatternView.Cell.of(d / 3, d % 3));
        }
        return list;
    }

    /** Draws the dots (0..8, row by row) with one finger. */
    private static void draw(LockPatternView view, int... dots) {
        // A view that was never laid out gets a 300x300 layout so its dots have positions.
        if (view.getWidth() == 0) {
            view.layout(0, 0, 300, 300);
        }
        float cw = view.getWidth() / 3f;
        float ch = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Each touch lands at its cell's centre. On a 300x300 view, dot 5 is at x = 2.5 * 100
            // = 250 and y = 1.5 * 100 = 150.
            float x = (dots[i] % 3 + 0.5f) * cw;
            float y = (dots[i] / 3 + 0.5f) * ch;
            // One gesture: DOWN on the first dot and MOVE over the rest, 10 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            if (i == dots.length - 1) {
                // UP comes 5 ms after the last move, at the last dot, and ends the pattern.
                e = MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0);
                view.dispatchTouchEvent(e);
                e.recycle();
            }
        }
    }

    /** Draws the pattern, continues, draws it again and confirms (set and modify screens). */
    private static void drawAndConfirm(Activity activity, int... dots) {
        // The set and modify screens share the pattern and Continue ids. The first click accepts
        // the drawing and the second confirms the repeat.
        LockPatternView pattern = activity.findViewById(R.id.lockPattern);
        View right = activity.findViewById(R.id.footerRightButton);
        draw(pattern, dots);
        assertTrue(right.isEnabled());
        right.performClick();
        draw(pattern, dots);
        assertTrue(right.isEnabled());
        right.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes a private static field of SafeBox; a missing field fails the test as an
     * AssertionError.
     */
    private static void setStatic(String name, Object value) {
        try {
            Field f = SafeBox.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
