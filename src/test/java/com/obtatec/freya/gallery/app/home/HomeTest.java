/*
 * Exercises the home screen end to end in Robolectric. setUp seeds three photos on three days in
 * two folders. Each test then starts the splash or Gallery, settles loaders and animations, and
 * feeds synthetic touches to the root view uiHandler. The checks cover the page stack, pager
 * position, selection state, recorded intents, dialogs and drawn pixels. The frame field keeps the
 * bitmap the latest settle drew, so pixel checks see the state as of that settle. Touch helpers
 * advance the main looper between events so that tap, long-press and drag timing reach the code
 * under test, and SafeBox's static key flags are set by reflection and reset after every test.
 */
package com.obtatec.freya.gallery.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.story.page.Gallery;
import com.obtatec.freya.gallery.app.story.page.PathSelectActivity;
import com.obtatec.freya.gallery.app.story.page.SettingActivity;
import com.obtatec.freya.gallery.app.story.page.SplashActivity;
import com.obtatec.freya.gallery.app.story.view.StoryTitleSpec;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.AlbumPage;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
import com.obtatec.freya.gallery.core.app.PhotoPage;
import com.obtatec.freya.gallery.core.app.StoryConfig;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.i.ShareHelper;
import com.obtatec.freya.gallery.plugin.cipher.app.ConfirmSafePwdActivity;
import com.obtatec.freya.gallery.plugin.cipher.app.SafeBoxActivity;
import com.obtatec.freya.gallery.plugin.cipher.app.SetSafePwdActivity;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The start (Splash, then Gallery with HomeFragment) and the home screen's two pages, driven
 * through the activities as the manifest declares them and through touches on the root view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeTest {
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Holds the last frame TestMedia.settle returned; it is null until the first settle, and the
     * open-animation test draws into it directly.
     */
    private Bitmap frame;
    /**
     * Uri of a.jpg, the photo dated now; the share test expects it as the stream of story slot 0.
     */
    private Uri newest;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        long now = System.currentTimeMillis();
        // a.jpg (today, landscape) and b.jpg (one day back, portrait) go to Camera, and c.jpg
        // (three days back, square) goes to Trip. The story grid therefore has three day groups
        // and the album grid has two albums.
        newest = TestMedia.addPhoto("DCIM/Camera", "a.jpg", 400, 300, 0xFFE57373, now);
        TestMedia.addPhoto("DCIM/Camera", "b.jpg", 300, 400, 0xFF64B5F6, now - DAY);
        TestMedia.addPhoto("Pictures/Trip", "c.jpg", 400, 400, 0xFF81C784, now - 3 * DAY);
    }

    // ---- the start ----

    @Test
    public void splashOpensGalleryWithHomeAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent())
                .setup().get();
        // Nothing is started before the delay has run.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing the looper clock by 800 ms runs the splash's delayed start.
        idle(800);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Gallery is built from the splash's own intent, as the system would build it.
        Gallery gallery = Robolectric.buildActivity(Gallery.class, next).setup().get();
        assertEquals(1, gallery.getStateManager().stateStack.size());
        assertTrue(gallery.getStateManager().stateStack.get(0) instanceof HomeFragment);
    }

    @Test
    public void splashDelayThatRanOutInTheBackgroundTakesEffectOnReturn() {
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        // The clock passes the delay while the splash is paused, and no start is recorded. Resume
        // must then start Gallery at once, with no further idling.
        controller.pause();
        idle(1000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
    }

    // ---- switching pages ----

    @Test
    public void tabTapSwitchesPagesAndEntersTheSelectedOne() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        HomeController stories = (HomeController) home.pager.getFirstPage();
        // Page 0 is active at start; switching pages must clear this flag and set isResumed on
        // page 1.
        assertTrue(stories.active);

        tab(gallery, 1).performClick();
        settle(gallery);
        HomeTabController albums = (HomeTabController) home.pager.getCurrentPage();
        assertTrue(albums.isResumed);
        assertFalse(stories.active);
        // A scrollX of one root width means the pager has moved exactly one page right, with page
        // 1 fully in view.
        assertEquals(gallery.uiHandler.getWidth(), home.pager.scrollX);

        tab(gallery, 0).performClick();
        settle(gallery);
        assertTrue(home.pager.getCurrentPage() instanceof HomeController);
        assertTrue(stories.active);
    }

    @Test
    public void swipeSwitchesPageAndTheTabFollows() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        int w = gallery.uiHandler.getWidth();
        int y = gallery.uiHandler.getHeight() * 2 / 3;

        // Horizontal drag over the grid from 90% to 10% of the width at two-thirds height, made of
        // ten moves 16 ms apart.
        drag(gallery, w * 9 / 10, y, w / 10, y);
        settle(gallery);
        assertTrue(home.pager.getCurrentPage() instanceof HomeTabController);
        assertTrue(tab(gallery, 1).isSelected());
        assertFalse(tab(gallery, 0).isSelected());

        // A vertical drag scrolls the grid and leaves the page where it is.
        drag(gallery, w / 2, y, w / 2, y / 3);
        settle(gallery);
        // The page stays at 1 even though the drag ran across the content.
        assertTrue(home.pager.getCurrentPage() instanceof HomeTabController);
    }

    // ---- page 0: the story grid ----

    @Test
    public void backFromTheViewerScrollsTheGridToThePhotoShownLast() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        HomeController stories = (HomeController) home.pager.getFirstPage();
        Rect grid = new Rect();
        // Fills grid with the story grid's bounds in content-view coordinates, the same frame
        // getItemBounds uses below.
        home.getContentView().getBoundsOf(stories.pageView, grid);
        // The third photo runs past the grid's bottom edge.
        assertTrue(stories.pageView.getItemBounds(2, home.getContentView()).bottom > grid.bottom);
        // Above each day's photo its title: Today, Yesterday, or the day with its month and year.
        StoryTitleSpec spec = StoryConfig.getInstance(gallery).titleStyle;
        // Built to match the title style the grid draws, so that showsText can render the expected
        // glyphs itself and look for them in the frame.
        TextPaint day = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        day.setTextSize(spec.monthSize);
        day.setColor(spec.monthColor);
        day.setTypeface(Typeface.DEFAULT_BOLD);
        // older is the date of c.jpg. Its title is the day of the month, for example 17 when today
        // is the 20th.
        Calendar older = Calendar.getInstance();
        older.setTimeInMillis(System.currentTimeMillis() - 3 * DAY);
        String[] days = {"Today", "Yesterday", String.valueOf(older.get(Calendar.DAY_OF_MONTH))};
        Rect title = null;
        for (int i = 0; i < 3; i++) {
            int top = stories.pageView.getItemBounds(i, home.getContentView()).top;
            // Each title band is the titleHeight pixels just above the item's top, across the
            // whole frame, read from the last settle's drawing.
            title = new Rect(0, top - spec.titleHeight, frame.getWidth(), top);
            assertTrue(days[i], TestMedia.showsText(frame, title, days[i], day));
        }
        // Drawn with the year size and colour. The %tb %<tY pattern under the US locale gives an
        // abbreviated month followed by the four-digit year.
        TextPaint month = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        month.setTextSize(spec.yearSize);
        month.setColor(spec.yearColor);
        // title is still the band of the third item, c.jpg, left over from the last loop pass.
        assertTrue(TestMedia.showsText(frame, title, String.format(Locale.US, "%tb %<tY", older), month));

        Rect slot = stories.pageView.getItemBounds(1, home.getContentView());
        // Opens the viewer on item 1, b.jpg.
        tap(gallery, slot.centerX(), slot.centerY());
        settle(gallery);
        assertTrue(top(gallery) instanceof PhotoPage);
        int w = gallery.uiHandler.getWidth();
        // A leftward swipe in the viewer moves to the next photo, c.jpg, which lies past the
        // grid's visible bottom.
        drag(gallery, w * 4 / 5, grid.centerY(), w / 5, grid.centerY());
        settle(gallery);
        gallery.onBackPressed();
        settle(gallery);

        // Same instance: back must pop the viewer and return to the original home page, not a new
        // one.
        assertTrue(top(gallery) == home);
        Rect shown = stories.pageView.getItemBounds(2, home.getContentView());
        // The slot of the photo viewed last must now lie wholly inside the grid's bounds.
        assertTrue(shown.toString(), shown.top >= grid.top && shown.bottom <= grid.bottom);
    }

    @Test
    public void tapOnHeaderCoverOpensTheCoverPhoto() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        HomeController stories = (HomeController) home.pager.getFirstPage();
        // A cover item must exist in the shared home state for the header tap to have something to
        // open.
        assertTrue(GalleryAppImpl.getInstance().getHomeState().currentItem != null);

        Rect grid = new Rect();
        home.getContentView().getBoundsOf(stories.pageView, grid);
        // The tap lands half of scrollLimit below the grid's top, inside the header the grid
        // scrolls away.
        tap(gallery, grid.centerX(), grid.top + stories.pageView.scrollLimit / 2);
        settle(gallery);
        assertTrue(top(gallery) instanceof PhotoPage);
    }

    @Test
    public void everyPointOfASlotHitsItsPhoto() throws Exception {
        Gallery gallery = startGallery();
        GroupGridView grid = ((HomeController) home(gallery).pager.getFirstPage()).pageView;
        for (int i = 0; i < 3; i++) {
            // Passing the grid itself as the reference gives bounds in grid coordinates, the frame
            // getSlotIndexAt expects.
            Rect slot = grid.getItemBounds(i, grid);
            // Every row from one past the top up to the bottom must map back to slot i, which
            // catches gaps or overlaps between title bands and slots.
            for (int y = slot.top + 1; y < slot.bottom; y++) {
                assertEquals("y " + y, i, grid.layout.getSlotIndexAt(slot.centerX(), y, false));
            }
        }
    }

    @Test
    public void manyNarrowColumnsKeepEachGroupBelowItsLastRow() throws Exception {
        for (int i = 0; i < 12; i++) {
            // The twelve 40×40 photos are dated seconds apart, so they join today's group with
            // a.jpg, making 13 items.
            TestMedia.addPhoto("DCIM/Camera", "n" + i + ".jpg", 40, 40, 0xFFFFB74D,
                    System.currentTimeMillis() - 1000L * (i + 1));
        }
        StoryConfig config = StoryConfig.getInstance(RuntimeEnvironment.getApplication());
        // columns and cache are private fields of StoryConfig's LayoutConfig base. Setting columns
        // and clearing cache forces the layout to be recomputed with 12 columns.
        Field columns = com.obtatec.freya.gallery.core.app.LayoutConfig.class.getDeclaredField("columns");
        Field cache = com.obtatec.freya.gallery.core.app.LayoutConfig.class.getDeclaredField("cache");
        columns.setAccessible(true);
        cache.setAccessible(true);
        int given = columns.getInt(config);
        columns.setInt(config, 12);
        ((java.util.Map) cache.get(config)).clear();
        // StoryConfig is a shared instance, so the finally block restores the column count and
        // clears cache again for later tests.
        try {
            GroupGridView grid = ((HomeController) home(startGallery()).pager.getFirstPage()).pageView;
            GroupInfo today = (GroupInfo) grid.groups.get(0);
            assertEquals(13, today.childSize);
            // With 12 columns, item index 12 starts a second row; its slot must end no lower than
            // the group's endPosY.
            Rect last = grid.layout.getSlotRect(12, new Rect());
            assertTrue(last + " in a group ending at " + today.endPosY, last.bottom <= today.endPosY);
        } finally {
            columns.setInt(config, given);
            ((java.util.Map) cache.get(config)).clear();
        }
    }

    // ---- page 1: the album grid ----

    @Test
    public void albumGridTapOpensAlbumAndLongPressSelects() throws Exception {
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        tab(gallery, 1).performClick();
        settle(gallery);
        HomeTabController albums = (HomeTabController) home.pager.getCurrentPage();
        // Two albums: Camera and Trip.
        assertEquals(2, albums.storyAdapter.layout.itemCount);

        Rect slot = albumSlot(home, albums, 0);
        // The 800 ms hold in longPress is long enough to enter selection mode with the touched
        // album selected.
        longPress(gallery, slot.centerX(), slot.centerY());
        settle(gallery);
        assertTrue(albums.selectionManager.inSelectionMode);
        assertEquals(1, albums.selectionManager.getSelectedCount());
        // Back leaves selection mode only and stays on the home page.
        gallery.onBackPressed();
        assertFalse(albums.selectionManager.inSelectionMode);

        tap(gallery, slot.centerX(), slot.centerY());
        settle(gallery);
        // A plain tap outside selection mode opens the album's own page on top.
        assertTrue(top(gallery) instanceof AlbumPage);
    }

    // ---- selection menus ----

    @Test
    public void storyShareOffersTheSelectedPhotoToTheChosenTarget() throws Exception {
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        // Installing this package is what makes the share dialog list targets for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
        Gallery gallery = startGallery();
        Rect slot = storySlot(gallery, 0);
        longPress(gallery, slot.centerX(), slot.centerY());
        settle(gallery);
        menuItem(gallery, R.id.action_share).performClick();

        // WeChat, WeChat Moments and "more".
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_list);
        assertEquals(3, list.getCount());
        // performItemClick fires the list's item click listener for row 0, as a tap on that row
        // would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent sent = shadowOf(gallery).getNextStartedActivity();
        // An explicit send to the first target's activity, carrying the newest photo, the one
        // selected at story slot 0.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(newest, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareListShowsAgainAfterAPickAndSendsToTheNewPick() throws Exception {
        for (String name : new String[] {"com.tencent.mm", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // With both packages installed, the list has four rows in the order the comment below
            // gives.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Gallery gallery = startGallery();
        // Built directly with a bare image send intent, so the dialog can be shown twice without
        // going through selection.
        ShareHelper helper = new ShareHelper(gallery, new Intent(Intent.ACTION_SEND).setType("image/*"));
        helper.show();
        // Weibo, WeChat, WeChat Moments and "more".
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_list);
        // Row 1 sends to the first installed package.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertEquals("com.tencent.mm", shadowOf(gallery).getNextStartedActivity().getComponent().getPackageName());

        // Showing again reuses the same dialog, so list still refers to its rows. Row 0 then sends
        // to the other package by package name only, with no component set.
        helper.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent sent = shadowOf(gallery).getNextStartedActivity();
        assertNull(sent.getComponent());
        assertEquals("com.sina.weibo", sent.getPackage());
    }

    @Test
    public void albumRenameRenamesTheFolderOnDiskAndInTheGrid() throws Exception {
        Gallery gallery = startGallery();
        HomeTabController albums = selectAlbum(gallery, "Trip");
        menuItem(gallery, R.id.action_rename).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.dialog_input_text)).setText("Holiday");
        // Confirms the dialog with Holiday as the new name; settle lets the rename and the reload
        // finish.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(gallery);

        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // c.jpg must now sit under Pictures/Holiday, and the old Trip folder must be gone from the
        // storage.
        assertTrue(new File(pictures, "Holiday/c.jpg").isFile());
        assertFalse(new File(pictures, "Trip").exists());
        assertEquals("[Camera, Holiday]", albumNames(albums));
        // The data manager must have finished refreshing after the rename.
        assertFalse(gallery.getDataManager().isRefreshing());
    }

    @Test
    public void albumMoveToOtherAsksTheFirstTimeAndTakesTheFolderOffTheGrid() throws Exception {
        Gallery gallery = startGallery();
        HomeTabController albums = selectAlbum(gallery, "Trip");
        menuItem(gallery, R.id.action_move_to_other).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) confirm.findViewById(R.id.dialog_option_checkbox)).setChecked(true);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(gallery);
        assertEquals("[Camera]", albumNames(albums));
        // The other set must now hold Trip as one album with its single photo.
        Album other = gallery.getDataManager().getMediaSet("/local/other/all");
        other.reload();
        assertEquals(1, other.getMediaItemCount());
        assertEquals("Trip", ((Album) other.getMediaItem(0)).getName());
        assertEquals(1, ((Album) other.getMediaItem(0)).getMediaItemCount());

        // Asked not to ask again: the next move runs at once.
        selectAlbum(gallery, "Camera");
        menuItem(gallery, R.id.action_move_to_other).performClick();
        // Identity check: the latest alert dialog is still the first confirm, so no new dialog was
        // shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == confirm);
        settle(gallery);
        // Camera has moved too, which leaves the album grid empty.
        assertEquals("[]", albumNames(albums));
    }

    @Test
    public void albumEncryptWithoutPatternHandsOverToPatternSetup() throws Exception {
        // Marks the key as read and absent, so SafeBox reports no pattern without reading it.
        safeBoxKey(false);
        Gallery gallery = startGallery();
        selectAlbum(gallery, "Camera");
        menuItem(gallery, R.id.action_encrypt).performClick();
        ShadowActivity.IntentForResult setup = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(SetSafePwdActivity.class.getName(), setup.intent.getComponent().getClassName());
        // Started for a result with request code 10.
        assertEquals(10, setup.requestCode);
    }

    // ---- header buttons, empty grid and the private-album gesture ----

    @Test
    public void settingButtonOpensSettings() throws Exception {
        Gallery gallery = startGallery();
        gallery.findViewById(R.id.freya_float_bar_setting).performClick();
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cameraButtonFiresStillImageCameraOrToastsWithoutCameraApp() throws Exception {
        Gallery gallery = startGallery();
        View camera = gallery.findViewById(R.id.freya_float_bar_camera);
        camera.performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA,
                shadowOf(gallery).getNextStartedActivity().getAction());

        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent. The camera button reports that case with the toast
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        camera.performClick();
        assertEquals(gallery.getString(R.string.start_camera_activity_fail),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyStoryGridAlbumSettingButtonOpensPathSelect() throws Exception {
        // Deleting every row from the provider leaves the story grid empty.
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(MediaStore.Files.getContentUri("external"), null, null);
        Gallery gallery = startGallery();
        HomeFragment home = home(gallery);
        HomeController stories = (HomeController) home.pager.getFirstPage();
        Rect grid = new Rect();
        home.getContentView().getBoundsOf(stories.pageView, grid);
        // The button sits below the empty image and its message: tap down the middle.
        Intent next = null;
        for (int y = grid.top; next == null && y < grid.bottom; y += 8) {
            tap(gallery, grid.centerX(), y);
            next = shadowOf(gallery).getNextStartedActivity();
        }
        assertEquals(PathSelectActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void twoFingerDownwardSwipeOpensThePrivateAlbum() throws Exception {
        safeBoxKey(false);
        Gallery gallery = startGallery();
        int x = gallery.uiHandler.getWidth() / 2;
        // Two fingers slide down from y 200 to 400 at the centre of the view.
        twoFingerDrag(gallery, x, 200, 400);
        assertEquals(SetSafePwdActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        // Once a pattern is present, the gesture asks for it first, through ConfirmSafePwdActivity
        // with request code 11.
        safeBoxKey(true);
        twoFingerDrag(gallery, x, 200, 400);
        ShadowActivity.IntentForResult confirm =
                shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(ConfirmSafePwdActivity.class.getName(),
                confirm.intent.getComponent().getClassName());
        assertEquals(11, confirm.requestCode);
        // Delivers RESULT_OK with confirm_result 0 to the activity's result handler, which must
        // then open SafeBoxActivity.
        shadowOf(gallery).receiveResult(confirm.intent, Activity.RESULT_OK,
                new Intent().putExtra("confirm_result", 0));
        assertEquals(SafeBoxActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- selection title, date strip, back and destroy, open animation ----

    @Test
    public void selectAllAndUnselectAllShowTheCountNowSelected() throws Exception {
        Gallery gallery = startGallery();
        HomeController stories = (HomeController) home(gallery).pager.getFirstPage();
        Rect slot = storySlot(gallery, 0);
        longPress(gallery, slot.centerX(), slot.centerY());
        settle(gallery);
        // selectReverseView toggles: the first click selects all three stories, and the second
        // click clears the selection.
        stories.actionBar.selectReverseView.performClick();
        assertEquals("3 selected", stories.actionBar.titleView.getText().toString());
        stories.actionBar.selectReverseView.performClick();
        assertEquals("0 selected", stories.actionBar.titleView.getText().toString());
        gallery.onBackPressed();

        HomeTabController albums = selectAlbum(gallery, "Trip");
        albums.actionBarManager.selectReverseView.performClick();
        // Counts albums, not photos: selecting all gives the 2 albums.
        assertEquals("2 selected", albums.actionBarManager.titleView.getText().toString());
        albums.actionBarManager.selectReverseView.performClick();
        assertEquals("0 selected", albums.actionBarManager.titleView.getText().toString());
    }

    @Test
    public void dateStripShowsEveryLineOfAFestivalCoverInEnglish() throws Exception {
        // In English the strip's text takes three separate rows.
        assertEquals(3, dateStripLines());
    }

    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h640dp-mdpi")
    public void dateStripShowsEveryLineOfAFestivalCoverInChinese() throws Exception {
        // The same cover under the Chinese locale takes two rows.
        assertEquals(2, dateStripLines());
    }

    /** Bands of text rows on the strip of a cover taken on last year's Christmas; none is cut. */
    private int dateStripLines() throws Exception {
        // Leaves a single photo taken at 10:00 on last year's Christmas, so the cover and its date
        // strip come from it.
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(MediaStore.Files.getContentUri("external"), null, null);
        Calendar christmas = Calendar.getInstance();
        christmas.set(christmas.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 25, 10, 0);
        TestMedia.addPhoto("DCIM/Camera", "x.jpg", 400, 300, 0xFF64B5F6, christmas.getTimeInMillis());
        startGallery();
        // Index 1 of displayedBitmaps is the bitmap this test reads as the date strip.
        Bitmap strip = GalleryAppImpl.getInstance().getHomeState().displayedBitmaps[1];
        int bands = 0;
        boolean inked = false;
        for (int y = 0; y < strip.getHeight(); y++) {
            boolean ink = false;
            // A row counts as inked if any pixel differs from its first pixel, so a row of uniform
            // background counts as blank.
            for (int x = 1; x < strip.getWidth() && !ink; x++) {
                ink = strip.getPixel(x, y) != strip.getPixel(0, y);
            }
            // Ink in the first or last row means a text line touches the strip's edge and is cut.
            assertFalse("a line is cut at the strip's edge", ink && (y == 0 || y == strip.getHeight() - 1));
            // A band starts at each blank-to-inked transition. For example, blank rows 0–4, ink
            // 5–12, blank 13–15 and ink 16–22 give 2 bands.
            if (ink && !inked) {
                bands++;
            }
            inked = ink;
        }
        return bands;
    }

    @Test
    public void backLeavesWithoutAThrowAndADestroyedHomeLeavesNoCoverListener() throws Exception {
        Gallery gallery = startGallery();
        gallery.onBackPressed();
        // Back on the home page finishes the activity; the later settle checks that nothing throws
        // afterwards.
        assertTrue(gallery.isFinishing());
        settle(gallery);

        ActivityController<Gallery> destroyed = Robolectric.buildActivity(Gallery.class).setup();
        settle(destroyed.get());
        // A second Gallery is built, settled and then destroyed.
        destroyed.pause().stop().destroy();
        startGallery();
        int homeListeners = 0;
        // After a fresh start, the shared home state must hold exactly one HomeBitmapUpdater. A
        // destroyed home that left its own listener would make the count 2.
        for (Object listener : GalleryAppImpl.getInstance().getHomeState().listeners) {
            homeListeners += listener instanceof HomeBitmapUpdater ? 1 : 0;
        }
        assertEquals(1, homeListeners);
    }

    @Test
    public void openAnimationGrowsThePhotoFromItsSlotOverTheDarkBackground() throws Exception {
        Gallery gallery = startGallery();
        Rect slot = storySlot(gallery, 0);
        tap(gallery, slot.centerX(), slot.centerY());
        // The viewer page is pushed within 100 ms, while its open animation is still running.
        idle(100);
        assertTrue(top(gallery) instanceof PhotoPage);
        gallery.uiHandler.draw(new Canvas(frame));
        // 230 ms after the tap the animation is caught midway. The frame is cleared first so that
        // only this draw counts.
        idle(130);
        frame.eraseColor(0);
        gallery.uiHandler.draw(new Canvas(frame));
        int photo = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                int p = frame.getPixel(x, y);
                // Counts opaque pixels whose channels together lie within 24 of a.jpg's colour
                // (E5, 73, 73).
                photo += Color.alpha(p) == 0xFF && Math.abs(Color.red(p) - 0xE5)
                        + Math.abs(Color.green(p) - 0x73) + Math.abs(Color.blue(p) - 0x73) < 24 ? 1 : 0;
            }
        }
        // Bigger than its slot, smaller than the photo fitted to the screen's width (4:3).
        int w = frame.getWidth();
        // At w = 360 the upper bound is 360 × 360 × 3 / 4 = 97,200 pixels, the area of a 4:3 photo
        // at full width.
        assertTrue(photo + " photo pixels", photo > slot.width() * slot.height()
                && photo < w * w * 3 / 4);
        // The root is opaque: the fading grid is drawn over the dark background, not the window.
        assertEquals(0xFF, Color.alpha(frame.getPixel(0, frame.getHeight() - 1)));
    }

    // ---- helpers ----

    /** Opens the album grid and selects the album of the name by a long press on it. */
    private HomeTabController selectAlbum(Gallery gallery, String name) throws Exception {
        HomeFragment home = home(gallery);
        tab(gallery, 1).performClick();
        settle(gallery);
        HomeTabController albums = (HomeTabController) home.pager.getCurrentPage();
        int index = -1;
        // No break: if two albums share the name, the last one wins. If there is no match, index
        // stays -1 and the assertion fails with the name.
        for (int i = 0; i < albums.dataLoader.size(); i++) {
            if (name.equals(albums.dataLoader.getItem(i).getName())) {
                index = i;
            }
        }
        assertTrue(name, index >= 0);
        Rect slot = albumSlot(home, albums, index);
        longPress(gallery, slot.centerX(), slot.centerY());
        settle(gallery);
        // Exactly the pressed album must be selected.
        assertEquals(1, albums.selectionManager.getSelectedCount());
        return albums;
    }

    private static String albumNames(HomeTabController albums) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < albums.dataLoader.size(); i++) {
            names.add(albums.dataLoader.getItem(i).getName());
        }
        // Sorted, so the comparison does not depend on load order; for example, [Camera, Holiday].
        Collections.sort(names);
        return names.toString();
    }

    private static View menuItem(Gallery gallery, int id) {
        // The item is looked up on the activity's action bar, the one the selection menus use.
        return gallery.actionBar.findItemById(id);
    }

    /** Whether a safe-box pattern exists (SafeBox keeps that per process once read). */
    private static void safeBoxKey(boolean present) throws Exception {
        // keyLoaded = true makes SafeBox use keyPresent as stored instead of reading the key
        // again.
        setSafeBoxState(true, present);
    }

    /** Leaves SafeBox as a new process has it, for the tests that follow. */
    @After
    public void forgetSafeBoxKey() throws Exception {
        // Runs after every test, because the flags are static and would otherwise carry over.
        setSafeBoxState(false, false);
    }

    private static void setSafeBoxState(boolean loaded, boolean present) throws Exception {
        // Both fields are static, hence the null receiver.
        Field field = SafeBox.class.getDeclaredField("keyLoaded");
        field.setAccessible(true);
        field.setBoolean(null, loaded);
        field = SafeBox.class.getDeclaredField("keyPresent");
        field.setAccessible(true);
        field.setBoolean(null, present);
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obtatec.freya.gallery", SplashActivity.class.getName());
    }

    private Gallery startGallery() {
        // Built without an intent, so Gallery starts on its default home page; settle then loads
        // the grid.
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        settle(gallery);
        return gallery;
    }

    private static HomeFragment home(Gallery gallery) {
        // The home page is always at the bottom of the stack.
        return (HomeFragment) gallery.getStateManager().stateStack.get(0);
    }

    private static AbstractPage top(Gallery gallery) {
        ArrayList<AbstractPage> stack = gallery.getStateManager().stateStack;
        // The page most recently pushed, for example the PhotoPage after a tap.
        return stack.get(stack.size() - 1);
    }

    /** Where the story grid shows the item of the index, on the root view. */
    private static Rect storySlot(Gallery gallery, int index) {
        HomeFragment home = home(gallery);
        return ((HomeController) home.pager.getFirstPage()).pageView.getItemBounds(index,
                home.getContentView());
    }

    private static View tab(Gallery gallery, int index) {
        return ((ViewGroup) gallery.findViewById(R.id.freya_tab_layout)).getChildAt(index);
    }

    private static Rect albumSlot(HomeFragment home, HomeTabController albums, int index) {
        Rect grid = new Rect();
        // Puts the album grid's bounds in content-view coordinates into grid.
        home.getContentView().getBoundsOf(albums.storyAdapter, grid);
        Rect slot = albums.storyAdapter.getItemRect(index);
        // The item rect is in the grid's scrolled content, so it is shifted by the grid's position
        // and by scrollY. For example, an item top of 400 with grid top 120 and scrollY 100 lands
        // at 420.
        slot.offset(grid.left, grid.top - albums.storyAdapter.scrollY);
        return slot;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets loader threads and animations run, drawing a frame every 40 ms as a device would. */
    private void settle(Gallery gallery) {
        // Keeps the returned frame for the pixel checks that follow.
        frame = TestMedia.settle(gallery);
    }

    private static void touch(Gallery gallery, int action, long down, float x, float y) {
        // The shared down time ties every event of one gesture together; the event time is the
        // current uptime, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        gallery.uiHandler.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(Gallery gallery, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(gallery, MotionEvent.ACTION_DOWN, down, x, y);
        // A 50 ms hold, well short of the 800 ms longPress uses.
        idle(50);
        touch(gallery, MotionEvent.ACTION_UP, down, x, y);
    }

    private static void longPress(Gallery gallery, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(gallery, MotionEvent.ACTION_DOWN, down, x, y);
        idle(800);
        touch(gallery, MotionEvent.ACTION_UP, down, x, y);
    }

    private static void drag(Gallery gallery, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        touch(gallery, MotionEvent.ACTION_DOWN, down, x0, y0);
        // Ten evenly spaced moves 16 ms apart. At w = 360, a move from 324 to 36 steps by −28.8
        // px.
        for (int i = 1; i <= 10; i++) {
            idle(16);
            touch(gallery, MotionEvent.ACTION_MOVE, down, x0 + (x1 - x0) * i / 10,
                    y0 + (y1 - y0) * i / 10);
        }
        touch(gallery, MotionEvent.ACTION_UP, down, x1, y1);
    }

    /** Two fingers side by side (40 px apart) slide down from y0 to y1. */
    private static void twoFingerDrag(Gallery gallery, float x, float y0, float y1) {
        long down = SystemClock.uptimeMillis();
        // Shifts pointer index 1 into the action bits, so that POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger goes down alone, 20 px left of x. Pass 0 then adds the second finger at
        // y0, and passes 1–10 move both down to y1.
        touch(gallery, MotionEvent.ACTION_DOWN, down, x - 20, y0);
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE;
            twoFingers(gallery, action, down, x, y0 + (y1 - y0) * i / 10);
            idle(16);
        }
        twoFingers(gallery, MotionEvent.ACTION_POINTER_UP | second, down, x, y1);
        // The second finger lifts first, then the first finger ends the gesture at y1.
        touch(gallery, MotionEvent.ACTION_UP, down, x - 20, y1);
    }

    private static void twoFingers(Gallery gallery, int action, long down, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits 20 px left of x and pointer 1 sits 20 px right of x, both at the same
            // y.
            coords[i].x = x + (i == 0 ? -20 : 20);
            coords[i].y = y;
        }
        // The arguments set 2 pointers, meta and button state 0, precision 1 on both axes, and
        // device, edge flags, source and flags 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        gallery.uiHandler.dispatchTouchEvent(event);
        event.recycle();
    }
}
