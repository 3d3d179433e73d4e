/*
 * Drives the settings activity under Robolectric: each test opens it with open(), clicks a row or
 * the toggle, then checks the started intent, the stored preference or the dialogs and toasts that
 * follow. The upgrade tests first call serveUpdate. It writes a random package into the cache
 * directory, starts an UpdateServer that offers it, stores that server's URL in the appupgrade
 * preferences and grants READ_PHONE_STATE. tearDown stops whatever server is still held in the
 * field. The check and the download run off the main thread, so waitFor alternates idling the main
 * looper with short sleeps until the expected dialog, toast or started activity appears.
 */
package com.obtatec.freya.gallery.app.story.page;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.obtatec.appupgrade.server.UpdateServer;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.app.trash.app.TrashActivity;
import com.zcw.togglebutton.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** The settings screen: its rows, the auto-rotate toggle and the upgrade check. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    /**
     * Set by serveUpdate. A test that stops the server itself also sets this back to null, so
     * tearDown does not stop it a second time.
     */
    private UpdateServer server;

    @Before
    public void setUp() {
        app = TestMedia.install();
    }

    @After
    public void tearDown() {
        // Tests that never serve an update leave the field null.
        if (server != null) {
            server.stop();
        }
    }

    private SettingActivity open() {
        // setup() runs create, start and resume, so the rows and the toggle are laid out and
        // clickable when this returns.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Runs the main looper while background threads work, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 1000 rounds, which is at least ten seconds of sleeping plus the time
        // spent idling.
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            // Idling runs whatever the background threads posted to the main thread, such as
            // closing the checking dialog or showing the next one.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The update server stand-in on this machine offers the given version of a package, and the
     * app's setting points at it.
     */
    private byte[] serveUpdate(int versionCode) throws Exception {
        final byte[] apk = new byte[200 * 1024];
        // The fixed seed gives the same 200 KiB of bytes on every run. The installer test compares
        // what the content URI yields against this returned array.
        new Random(7).nextBytes(apk);
        File file = new File(app.getCacheDir(), "freya.apk");
        Files.write(file.toPath(), apk);
        server = new UpdateServer(versionCode, "2.0", "Faster stories", file).start();
        // commit() writes synchronously, so the URL is already stored when the activity is opened
        // afterwards.
        app.getSharedPreferences("appupgrade", 0).edit().putString("update_url", server.getUrl())
                .commit();
        // Without this grant the click asks for the permission instead of checking, as the last
        // test shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return apk;
    }

    private static AlertDialog latestDialog() {
        // Returns the last AlertDialog Robolectric saw built; noNewerVersionShowsAToast relies on
        // it being null while none has appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingActivity activity = open();
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.album_select, R.id.cover_select, R.id.trash_manager_id,
                R.id.hide_folder_manager_id, R.id.common_problems, R.id.info_app_content};
        Class<?>[] screens = {PathSelectActivity.class, CoverPathSelectActivity.class,
                TrashActivity.class, HideFolderManagerActivity.class, FAQActivity.class,
                AppInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so the next iteration reads the intent
            // of the next click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // A non-null resolve means the manifest declares the target activity, not just that an
            // intent names it.
            assertNotNull(screens[i].getName(), app.getPackageManager().resolveActivity(started, 0));
        }
    }

    @Test
    public void toggleStoresAutoRotate() {
        ToggleButton toggle = (ToggleButton) open().findViewById(R.id.rotate_switch);
        // With nothing stored, auto-rotate starts on.
        assertTrue(toggle.toggleOn);
        toggle.performClick();
        // The click writes through at once; no looper idling is needed before the stored value
        // reads off.
        assertFalse(StoryUtils.isPhotoAutoRotate(app));
        // Opened again, the screen shows the stored value.
        toggle = (ToggleButton) open().findViewById(R.id.rotate_switch);
        assertFalse(toggle.toggleOn);
        toggle.performClick();
        assertTrue(StoryUtils.isPhotoAutoRotate(app));
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Version code 2 counts as newer than the installed app, while the 1 served in
        // noNewerVersionShowsAToast does not.
        byte[] apk = serveUpdate(2);
        final SettingActivity activity = open();
        activity.findViewById(R.id.upgrade_app).performClick();
        // The checking dialog appears synchronously on the click, before any answer comes back.
        assertTrue(activity.checkingDialog.dialog.isShowing());

        waitFor(() -> latestDialog() != null);
        final AlertDialog update = latestDialog();
        // The checking dialog is closed once the server's answer has produced the update dialog.
        assertFalse(activity.checkingDialog.dialog.isShowing());
        String message = shadowOf(update).getMessage().toString();
        assertTrue(message, message.contains("2.0") && message.contains("Faster stories"));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the update creates the download dialog before any bytes arrive.
        assertNotNull(activity.downloadDialog);

        // The install prompt is a new AlertDialog, so the latest dialog changing from the update
        // dialog marks the end of the download.
        waitFor(() -> latestDialog() != update);
        assertEquals(100, activity.downloadDialog.progressBar.getProgress());
        assertEquals("100%", activity.downloadDialog.progressText.getText().toString());
        assertFalse(activity.downloadDialog.dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_install_or_not),
                shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand out the intent; each getNextStartedActivity
        // call consumes what it returns.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started[0].getAction());
        Uri uri = started[0].getData();
        // The package is handed over as a content URI under the app's file provider authority
        // rather than as a file path.
        assertEquals("com.obtatec.freya.gallery.fileprovider", uri.getAuthority());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            // Copies 8 KiB at a time until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                read.write(buffer, 0, n);
            }
        }
        // The installer must receive exactly the bytes the server offered.
        assertArrayEquals(apk, read.toByteArray());
    }

    @Test
    public void noNewerVersionShowsAToast() throws Exception {
        // Version 1 is not newer, so the check ends in a toast instead of an update dialog.
        serveUpdate(1);
        SettingActivity activity = open();
        activity.findViewById(R.id.upgrade_app).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.no_version), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.checkingDialog.dialog.isShowing());
        // No AlertDialog at all was built, neither an update offer nor an install prompt.
        assertNull(latestDialog());
    }

    @Test
    public void checkNeedsPhoneStateAndAReachableServer() throws Exception {
        SettingActivity activity = open();
        // Without the permission it is asked for; a denial ends in a toast and no check.
        activity.findViewById(R.id.upgrade_app).performClick();
        // Request code 1 is the code the activity asks with; the permission results below are
        // delivered with the same code.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric records a runtime permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.authorization_failed), ShadowToast.getTextOfLatestToast());
        // The checking dialog is only created when a check starts, so a denial leaves the field
        // null.
        assertNull(activity.checkingDialog);

        // Granted, a check against a server that is gone reports a network error.
        serveUpdate(2);
        // The URL is stored first and the server stopped afterwards, so the check reaches an
        // address where nothing listens.
        server.stop();
        server = null;
        // A granted result starts the check directly, without another click on the row.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.checkingDialog.dialog.isShowing());
        waitFor(() -> !activity.checkingDialog.dialog.isShowing());
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
