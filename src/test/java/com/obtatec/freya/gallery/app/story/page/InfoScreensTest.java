/*
 * Robolectric tests of the settings' FAQ and app info screens. Each test installs the test app,
 * builds the activity through its full lifecycle, then checks its views, the intents it queues,
 * the permissions it requests and the toasts it shows. In the FAQ, the feedback record screen
 * opens at once when READ_PHONE_STATE is granted; otherwise it waits for the permission result,
 * where a denial shows a toast and starts nothing, and a grant starts it.
 */
package com.obtatec.freya.gallery.app.story.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.TestMedia;
import com.obtatec.freya.gallery.app.feedback.FeedbackRecordActivity;
import com.obtatec.freya.gallery.app.feedback.NewFeedbackActivity;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The FAQ and app info screens of the settings. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestMedia.install();
    }

    @Test
    public void faqNamesTheSafeBoxAndOpensTheFeedbackScreens() {
        // Granting the permission before the activity is built lets the record click start its
        // screen directly, where the next test gets a permission request instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        String answer = ((TextView) activity.findViewById(R.id.answer_4)).getText().toString();
        // The answer text is the failure message, so a mismatch prints the whole answer.
        assertTrue(answer, answer.contains(SafeBoxPaths.toDisplayPath(app, SafeBoxPaths.FILES_DIR.toString())));

        activity.findViewById(R.id.fb_new_feedback_text_view).performClick();
        // getNextStartedActivity takes launches off a queue in order, so each call sees the launch
        // from the click just before it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFeedbackActivity.class.getName(), started.getComponent().getClassName());
        activity.findViewById(R.id.extender_standard_title_rigth_id).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackRecordActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void feedbackWaitsForThePhoneStatePermission() {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        activity.findViewById(R.id.extender_standard_title_rigth_id).performClick();
        // The request code checked here is the one the results below are delivered with.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The permission request is also queued as a started intent with the platform's request
        // action; taking it off here means the assertNull below sees only what the results start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // Results are handed to the activity directly, with no dialog shown.
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.authorization_failed), ShadowToast.getTextOfLatestToast());
        // Null means the denial queued no launch.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(FeedbackRecordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appInfoShowsTheVersionAndTheAppList() {
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        // The label is the version text resource followed by the version name the test build
        // reports.
        assertEquals(app.getString(R.string.info_version) + "1.0",
                ((TextView) activity.findViewById(R.id.app_info_version)).getText().toString());
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.app_info_load_container);
        // The list holds exactly one app row, whose first child is its title.
        assertEquals(1, list.getChildCount());
        TextView title = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals("Freya Gallery", title.getText().toString());
    }
}
