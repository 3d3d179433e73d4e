/*
 * Shows one album item at a time full screen, reading the album through a delete filter, and
 * offers home, recover and delete actions. onCreate builds the selection host, executor, view and
 * PhotoDataAdapter. SafePhotoPageListener refreshes the title as the current photo changes, and
 * SafePhotoHandler shows or hides controls from posted messages. A swipe delete stays in
 * pendingItem until the next delete, onCommitDelete or onPause commits it, or onUndoDelete reverts
 * it. onPause commits that delete and then sends the filter set REQUEST_CLEAR.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.OrientationManager;
import com.obtatec.freya.gallery.core.app.PhotoDataAdapter;
import com.obtatec.freya.gallery.core.app.PhotoModel;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.FilterDeleteSet;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.dialog.ConfirmDialog;
import com.obtatec.freya.gallery.core.h.PluginListener;
import com.obtatec.freya.gallery.core.ui.ActionExecutor;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.PhotoView;
import com.obtatec.freya.gallery.core.ui.PhotoViewListener;

import java.text.DateFormat;
import java.util.Date;

public class SafePhotoPage extends AbstractPage implements View.OnClickListener, PhotoViewListener
{
    private static final String TAG = "SafePhotoPage";
    /**
     * Message codes read by SafePhotoHandler; the handler throws AssertionError for any other
     * code.
     */
    static final int MSG_HIDE_CONTROLS = 5;
    static final int MSG_ON_FULL_SCREEN_CHANGED = 16;
    static final int MSG_SHOW_CONTROLS = 7;
    /**
     * True between onResume and onPause. SafePhotoPageListener finishes an empty page only while
     * this is set.
     */
    boolean resumed;
    PhotoView pageView;
    /**
     * The open delete confirmation, or null. DeleteConfirmListener resets it when the user
     * answers, and onPause dismisses it if it is still set.
     */
    ConfirmDialog deleteDialog;
    FilterDeleteSet mediaSet;
    PhotoModel dataSource;
    GalleryHost selectionManager;
    MediaItem currentItem = null;
    boolean controlsVisible = false;
    ActionExecutor actionController;

    private ImageButton homeButton;
    private TextView titleView;

    private final ContentView contentView = new PhotoLayoutListener(this);
    private OrientationManager orientationManager;
    private String mediaSetPath;
    private Handler handler;
    private boolean forceLandscape;
    /**
     * Set by onControlsAllowed. While it is false, isTouchAllowed returns false and controls stay
     * hidden.
     */
    private volatile boolean active = true;
    /**
     * An item taken out of view but not yet deleted. firstItem records whether it was removed at
     * offset 0.
     */
    private CacheKey pendingItem;
    private boolean firstItem;
    /**
     * Position of the current photo, kept current by SafePhotoPageListener and handed back as
     * "return-index-hint".
     */
    int index = 0;

    /**
     * This formatter and Date are reused for every title update rather than created per photo.
     */
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    Date date = new Date();
    private PluginListener recoverDialog;

    void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Both methods check controlsVisible first, so a repeated call does not switch full screen or
     * animate the action bar again.
     */
    final void showControls() {
        if (!controlsVisible) {
            controlsVisible = true;
            activity.exitFullScreen();
            activity.actionBar.show(true);
        }
    }

    final void hideControls() {
        if (controlsVisible) {
            controlsVisible = false;
            activity.enterFullScreen();
            activity.actionBar.hide(true);
        }
    }

    final boolean isTouchAllowed() {
        // False after onControlsAllowed(false), or when the device reports no touchscreen.
        return active && activity.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
    }

    private void returnToHome() {
        Intent data = new Intent();
        data.putExtra("return-index-hint", index);
        setStateResult(data);
        // Uses super.onBackPressed because this class's own onBackPressed calls back into
        // returnToHome.
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        // The UI handler stays locked for the whole action and is unlocked in finally, even if the
        // action throws.
        activity.uiHandler.lock();
        try {
            onItemSelected(view.getId());
        } finally {
            activity.uiHandler.unlock();
        }
    }


    @Override
    public final void onCreate(Bundle savedState, Bundle state) {
        super.onCreate(savedState, state);
        selectionManager = new GalleryHost(activity, false);
        actionController = new ActionExecutor(activity, selectionManager);

        // 横屏还是竖屏
        forceLandscape = StoryUtils.isPhotoAutoRotate(activity);
        pageView = new PhotoView(activity, false);
        pageView.listener = this;
        contentView.addComponent(pageView);
        orientationManager = activity.orientationManager;
        activity.uiHandler.setOrientationSource(orientationManager);

        handler = new SafePhotoHandler(this, activity.uiHandler);

        mediaSetPath = savedState.getString("media-set-path");
        // A saved item path takes priority. Without one, the item at index-hint is chosen below.
        CacheKey key = savedState.getString("media-item-path") != null ? CacheKey.fromString(savedState
                .getString("media-item-path")) : null;
        index = savedState.getInt("index-hint", 0);
        Album album = activity.getDataManager().getMediaSet(mediaSetPath);
        // The selection host gets the plain album, while the page reads it through the filter set
        // named by the wrapped path.
        selectionManager.setSourceMediaSet(album);
        mediaSetPath = "/filter/delete/{" + mediaSetPath + "}";
        mediaSet = (FilterDeleteSet) activity.getDataManager().getMediaSet(mediaSetPath);

        // A missing set is only logged. With no item key, its count of 0 makes onCreate return
        // with dataSource unset, and onResume then finishes the page.
        if (mediaSet == null) {
            Log.w(TAG, "failed to restore " + mediaSetPath);
        }
        if (key == null) {
            int cnt = mediaSet == null ? 0 : mediaSet.getMediaItemCount();
            if (cnt <= 0)
                return;
            // An out-of-range hint falls back to the first item: with 3 items and index 5, index
            // becomes 0.
            index = index >= cnt ? 0 : index;
            key = ((MediaItem) mediaSet.getMediaItems(index, 1).get(0)).path;
        }

        PhotoDataAdapter adapter = new PhotoDataAdapter(activity, pageView, mediaSet, key, index);
        dataSource = adapter;
        pageView.setModel(dataSource);
        adapter.dataListener = new SafePhotoPageListener(this);
        pageView.setFilmMode(false);
    }

    @Override
    public final void onDeleteItem(CacheKey path, int offset) {
        // Any earlier pending delete is committed first, so at most one item is pending. The
        // offset is relative to index: index 4 with offset -1 adds position 3 to the filter.
        onCommitDelete();
        pendingItem = path;
        firstItem = offset == 0;
        mediaSet.sendRequest(FilterDeleteSet.REQUEST_ADD, path, index + offset);
    }

    @Override
    public final void onResume() {
        super.onResume();
        orientationManager.resume(activity);
        // The auto-rotate setting selects full sensor rotation; otherwise orientation is left
        // unspecified.
        activity.setRequestedOrientation(forceLandscape ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // dataSource is null only when onCreate found no item to show, so the page closes itself.
        if (dataSource == null) {
            activity.getStateManager().finishPage(this, null);
        } else {
            resumed = true;
            actionController.paused = false;
            dataSource.resume();
            pageView.resume();
            // Controls hidden before the pause are hidden again without animation, and full screen
            // is restored.
            if (!controlsVisible) {
                activity.actionBar.hide(false);
                activity.enterFullScreen();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        // A recover flow still in progress is completed when the page leaves.
        if (recoverDialog != null) {
            recoverDialog.onComplete();
        }
        // Controls are shown again before leaving, so the activity is not left in full screen.
        showControls();
        if (dataSource != null) {
            dataSource.pause();
        }
        pageView.pause();
        // The pending delete is committed before the filter set receives REQUEST_CLEAR.
        onCommitDelete();
        actionController.paused = true;
        if (mediaSet != null) {
            mediaSet.sendRequest(FilterDeleteSet.REQUEST_CLEAR, null, 0);
        }
        orientationManager.pause(activity);
    }

    @Override
    public final void onDestroy() {
        actionController.release();
        activity.uiHandler.setOrientationSource(null);
        // Drops queued control messages so none reach the page after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public final boolean onItemSelected(int action) {
        // Returns true, so the id counts as consumed, when there is no data or no current item; no
        // action runs then.
        if (dataSource == null) return true;
        PhotoItem current = this.dataSource.getMediaItem(0);
        if (current == null) {
            return true;
        }
        CacheKey item = current.path;
        switch (action) {
        case R.id.freya_title_home: {
            returnToHome();
            break;
        }
        case R.id.safe_action_recover: {
            // Recover acts on exactly the current item: the selection is cleared, the item toggled
            // on, and every selected item (limit Integer.MAX_VALUE) passed on. recoverDialog is
            // kept so onPause can complete it.
            recoverDialog = new CipherSelectionController(activity);
            selectionManager.clearSelection();
            selectionManager.toggle(item);
            recoverDialog.onItems(selectionManager.getSelected(true, Integer.MAX_VALUE));
            break;
        }
        case R.id.action_delete: {
            // Delete only asks first. DeleteConfirmListener later runs the same action id on this
            // item if confirmed.
            ConfirmDialog alertDialog = new ConfirmDialog(activity);
            alertDialog.setTitle(R.string.delete);
            alertDialog.setMessage(R.string.safe_delete_alert_msg);
            DeleteConfirmListener confirmListener = new DeleteConfirmListener(this, item, action);
            alertDialog.listener = confirmListener;
            deleteDialog = alertDialog;
            deleteDialog.show();
            break;
        }
        default:
            // Ids not handled here return false.
            return false;
        }
        return true;
    }
    @Override
    public final void onControlsAllowed(boolean allowed) {
        active = allowed;
        // The handler hides controls only when isTouchAllowed is false, so this hides them after
        // allowed=false and otherwise leaves them unchanged.
        handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
    }
    @Override
    public final void onTapCancelled() {
        // Cancels a tap toggle still waiting out its 200 ms delay.
        handler.removeMessages(MSG_ON_FULL_SCREEN_CHANGED);
    }
    @Override
    public final void onControlsRequested() {
        handler.sendEmptyMessage(MSG_SHOW_CONTROLS);
    }
    @Override
    public final void onPictureCentered() {
    }
    @Override
    public final void onSlide(int direction) {
    }
    @Override
    public final void onCommitDelete() {
        if (pendingItem != null) {
            // The deferred delete runs through the executor only now, then the pending slot is
            // emptied.
            actionController.startAction(R.id.action_delete, pendingItem);
            pendingItem = null;
        }
    }
    @Override
    public final void onUndoDelete() {
        if (pendingItem != null) {
            // Only a delete at offset 0 removed the photo being shown, so only then is it made
            // current again before the filter gives it back.
            if (firstItem) {
                dataSource.setCurrentPhoto(pendingItem);
            }
            mediaSet.sendRequest(FilterDeleteSet.REQUEST_REMOVE, pendingItem, 0);
            pendingItem = null;
        }
    }
    @Override
    public final boolean onMenuKeyDown() {
        if (active && !controlsVisible) {
            showControls();
        }
        return super.onMenuKeyDown();
    }
    @Override
    public final void onSingleTapUp(int vx, int vy) {
        // For playable items, a tap within one twelfth of the view size from the center sets this
        // and skips the toggle. For example, width 1200 and vx 650 give 50 * 12 = 600 <= 1200.
        boolean beyondThreshold = false;
        MediaItem item = dataSource.getMediaItem(0);
        if (item == null) {
            return;
        }
        if ((item.getSupportedOperations() & MediaItem.SUPPORT_PLAY) != 0) {
            int width = pageView.getWidth();
            int height = pageView.getHeight();
            beyondThreshold = Math.abs(vx - width / 2) * 12 <= width
                    && Math.abs(vy - height / 2) * 12 <= height;
        }
        if (!beyondThreshold) {
            // The toggle is posted with a 200 ms delay so that onTapCancelled can still remove it.
            handler.sendEmptyMessageDelayed(MSG_ON_FULL_SCREEN_CHANGED, 200);
        }
    }

    @Override
    public final ContentView getContentView() {
        return contentView;
    }

    @Override
    public final void onBackPressed() {
        returnToHome();
    }

    @Override
    public final void onCreateMenu() {
        activity.actionBar.setMenu(R.menu.safe_photo_page);
    }

    @Override
    public final void setupActionBar() {
        // The old button's listener is cleared before setHeadBackground() supplies a new title
        // layout and button.
        if (homeButton != null) {
            homeButton.setOnClickListener(null);
        }
        FreyaActionBar freyaActionBar = activity.actionBar;
        freyaActionBar.setHeadBackground(ContextCompat.getDrawable(activity, R.mipmap.photo_page_title_background), R.layout.photo_page_title_layout);
        titleView = (TextView) freyaActionBar.findViewById(R.id.freya_title_title);
        homeButton = (ImageButton) freyaActionBar.findViewById(R.id.freya_title_home);
        homeButton.setOnClickListener(this);
    }

    @Override
    public final void onFullScreenChanged(boolean hiden) {
        // Entering full screen disables controls, and leaving it enables them.
        onControlsAllowed(!hiden);
    }
}
