/*
 * Drives the real feedback screens under Robolectric against a local FeedbackServer. setUp starts
 * the server, writes its URL into the fb_sync preferences, prepares FeedbackHelper and resets the
 * DataManager's send state. Sends and fetches run on real threads, so the helpers poll with
 * waitFor, idling the main looper between short sleeps until a condition holds. Each screen is
 * opened through open, which records its controller so tearDown can close it before stopping the
 * server. Assertions check the screens, the server's stored records and, through manager.database,
 * the local tables.
 */
package com.obtatec.feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.feedback.FeedbackHelper;
import com.obtatec.feedback.server.FeedbackServer;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.feedback.FeedbackRecordActivity;
import com.obtatec.freya.gallery.app.feedback.NewFeedbackActivity;
import com.obtatec.sync.data.DataManager;
import com.obtatec.sync.data.SendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The feedback screens against the stand-in server on 127.0.0.1 (real threads, real HTTP). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {
    private Application app;
    private FeedbackServer server;
    private DataManager manager;
    /**
     * Controllers of every opened screen; a test that closes one early removes it first so
     * tearDown doesn't destroy it twice.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new FeedbackServer().start();
        // commit, not apply, so the URL is written before FeedbackHelper.prepare and
        // DataManager.getInstance run.
        app.getSharedPreferences("fb_sync", Context.MODE_PRIVATE).edit()
                .putString("server_url", server.getUrl()).commit();
        FeedbackHelper.prepare(app);
        manager = DataManager.getInstance(app);
        // Resetting lets each test start from the same send state; the first test expects INITIAL
        // before anything is sent.
        manager.resetSendState();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its views are
        // ready to use.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Runs the main looper until done holds; at most 10 s. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds with a 25 ms sleep make the 10 s limit; the looper is idled before each check
        // so results posted from background threads are handled first.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** Writes text (and contact) and presses Send; waits for the answer. */
    private void send(Activity screen, String text, String contact) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.fb_content_edit)).setText(text);
        ((EditText) screen.findViewById(R.id.fb_contact_edit)).setText(contact);
        screen.findViewById(R.id.fb_send_button).performClick();
        // Returns once the state is anything other than SENDING, which covers both success and
        // SEND_FAILED.
        assertTrue(waitFor(() -> manager.getSendState() != SendState.SENDING));
    }

    private static String title(Activity screen) {
        return screen.getActionBar().getTitle().toString();
    }

    private static ListView records(Activity screen) {
        return (ListView) screen.findViewById(R.id.fb_record_list);
    }

    /** The texts a record row shows. */
    private static String row(ListView list, int position) {
        StringBuilder texts = new StringBuilder();
        // No view is passed for reuse, so the adapter builds a fresh row from its current data.
        collect(list.getAdapter().getView(position, null, list), texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // Only visible TextViews count, each wrapped in brackets, so tests can match an exact text
        // such as [First].
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        // Children are walked depth first in order, so the bracketed texts follow the layout
        // order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The unread-reply dot: the last child of the reply button's parent. */
    private static View redDot(Activity screen) {
        ViewGroup parent = (ViewGroup) screen.getActionBar().getCustomView()
                .findViewById(R.id.fb_reply_button).getParent();
        return parent.getChildAt(parent.getChildCount() - 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
    }

    /** Adds a reply to the first stored feedback and refreshes until its notification is up. */
    private void replyAndFetch(String text) throws InterruptedException {
        // The reply is added only on the server; the app learns of it only through a fetch.
        server.addReply(server.getRecords().get(0).contentId, "Dev", text);
        // A fetch started by the screen may still run (refresh then skips): ask again until it lands.
        assertTrue(waitFor(() -> {
            manager.refresh();
            // A posted notification is the sign that the fetched reply reached the app.
            return shadowOf(notifications()).size() > 0;
        }));
    }

    @Test
    public void writingFeedbackSendsItAndShowsTheRecords() throws Exception {
        Activity screen = open(NewFeedbackActivity.class, null);
        assertEquals(app.getString(R.string.fb_feedback_title), title(screen));

        // An empty send is stopped on the screen: the status shows fb_empty_content, the state
        // stays INITIAL and the server receives nothing.
        screen.findViewById(R.id.fb_send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fb_empty_content),
                ((TextView) screen.findViewById(R.id.fb_send_status)).getText().toString());
        assertEquals(SendState.INITIAL, manager.getSendState());

        send(screen, "The album does not scroll", "me@example.com");
        assertEquals(1, server.getRecords().size());
        assertEquals("The album does not scroll", server.getRecords().get(0).content);
        assertEquals("me@example.com", server.getRecords().get(0).contact);
        // After a successful send the same activity switches to the reply view showing the record
        // list.
        assertEquals(app.getString(R.string.fb_reply_title), title(screen));
        assertTrue(records(screen).isShown());
        assertEquals(1, records(screen).getAdapter().getCount());
    }

    @Test
    public void replyShowsWithRedDotUntilReplyTabIsOpened() throws Exception {
        Activity screen = open(NewFeedbackActivity.class, null);
        send(screen, "Slow start", "");
        // Back from the reply view returns to the writing view instead of finishing the activity.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fb_feedback_title), title(screen));
        assertFalse(screen.isFinishing());
        // No reply exists yet, so the dot is hidden.
        assertEquals(View.GONE, redDot(screen).getVisibility());

        replyAndFetch("Fixed in the next version");
        assertEquals(View.VISIBLE, redDot(screen).getVisibility());
        assertTrue(row(records(screen), 0).contains("[Fixed in the next version]"));

        // Opening the reply tab marks replies read, which the count query below checks in the
        // reply table.
        screen.getActionBar().getCustomView().findViewById(R.id.fb_reply_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.fb_reply_title), title(screen));
        assertEquals(View.GONE, redDot(screen).getVisibility());
        assertFalse(manager.database.hasRecords("select count(*) from reply where is_read = ?",
                new String[] {"false"}));
    }

    @Test
    public void replyNotificationOpensTheReplyTab() throws Exception {
        Activity writer = open(NewFeedbackActivity.class, null);
        send(writer, "Crash on rotate", "");
        // The writer is closed before the fetch, so the reply can reach the user only through the
        // notification.
        screens.remove(0).pause().stop().destroy();
        replyAndFetch("Thanks, found it");

        // The notification's PendingIntent is unwrapped to the Intent it would start, which then
        // opens FeedBackActivity directly.
        Intent intent = shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent)
                .getSavedIntent();
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = open(FeedBackActivity.class, intent);
        assertEquals(app.getString(R.string.fb_reply_title), title(screen));
        assertTrue(records(screen).isShown());
        assertTrue(row(records(screen), 0).contains("[Thanks, found it]"));
    }

    @Test
    public void selectedRecordsAreDeleted() throws Exception {
        Activity writer = open(NewFeedbackActivity.class, null);
        send(writer, "First", "");
        // Back returns the same activity to the writing view for the second send.
        writer.onBackPressed();
        send(writer, "Second", "");
        screens.remove(0).pause().stop().destroy();

        Activity screen = open(FeedbackRecordActivity.class, null);
        ListView list = records(screen);
        assertEquals(2, list.getAdapter().getCount());
        // Long press selects "Second" (newest first); a tap checks "First", a second tap unchecks it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        list.getOnItemClickListener().onItemClick(list, null, 1, 1);
        list.getOnItemClickListener().onItemClick(list, null, 1, 1);
        // The bar stays visible because Second is still selected after First is unchecked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fb_selection_bar).getVisibility());
        screen.findViewById(R.id.fb_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, screen.findViewById(R.id.fb_selection_bar).getVisibility());
        // Only Second was deleted, both from the list and from the database.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("[First]"));
        assertEquals(1, manager.database.queryAll().size());
    }

    @Test
    public void sendWithServerDownShowsTheFailure() throws Exception {
        server.stop();
        // Set to null so tearDown doesn't stop the server a second time.
        server = null;
        Activity screen = open(NewFeedbackActivity.class, null);
        send(screen, "Offline note", "");

        // The failed post leaves the text in the editor and the screen on the writing view.
        assertEquals(SendState.SEND_FAILED, manager.getSendState());
        assertEquals(app.getString(R.string.fb_send_failed),
                ((TextView) screen.findViewById(R.id.fb_send_status)).getText().toString());
        assertEquals("Offline note",
                ((EditText) screen.findViewById(R.id.fb_content_edit)).getText().toString());
        assertEquals(app.getString(R.string.fb_feedback_title), title(screen));
    }
}
