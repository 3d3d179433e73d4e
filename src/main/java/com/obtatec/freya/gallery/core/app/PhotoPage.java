package com.obtatec.freya.gallery.core.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.LocalImage;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.LockedHandler;
import com.obtatec.freya.gallery.core.ui.PhotoView;
import com.obtatec.freya.gallery.core.ui.PhotoViewListener;
import com.obtatec.freya.gallery.plugin.tuYa.app.TuYaActivity;

import java.text.DateFormat;
import java.util.Date;

/**
 * The photo viewer: the items of a set ("media-set-path") full screen, starting at
 * "media-item-path" (or the item at "index-hint"), with swipes to the neighbours; without a set,
 * the item alone. A tap shows or
 * hides the title bar (the date of the item, back) and the menu (the doodle editor on the photo);
 * a tap on the middle of a video plays it in a player app. Opened from a grid with the Incoming
 * transition, it takes the transition's sprite when that ends (SlotViewHost) and lets it go.
 * Back returns the index of the item shown as "return-index-hint", so the grid can scroll to it.
 */
public class PhotoPage extends AbstractPage implements PhotoViewListener, SlotViewHost,
        View.OnClickListener {
    private static final String TAG = "PhotoPage";
    /** Request code of the doodle editor. */
    static final int REQUEST_TUYA = 16;
    private static final int MSG_TOGGLE_CONTROLS = 1;
    private static final int MSG_HIDE_CONTROLS = 2;
    private static final int MSG_SHOW_CONTROLS = 3;
    private static final long TAP_DELAY = 200;

    PhotoView photoView;
    PhotoDataAdapter model;
    int currentIndex;
    private Album mediaSet;
    private boolean resumed;
    private boolean controlsVisible;
    private boolean controlsAllowed = true;
    private Handler handler;
    private TextView titleView;
    private ImageButton homeButton;
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.SHORT);

    private final ContentView contentView = new ContentView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            photoView.layout(0, 0, right - left, bottom - top);
        }
    };

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        photoView = new PhotoView(activity, true);
        photoView.listener = this;
        contentView.addComponent(photoView);
        handler = new LockedHandler(activity.uiHandler) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TOGGLE_CONTROLS:
                        if (controlsVisible) {
                            hideControls();
                        } else if (controlsAllowed) {
                            showControls();
                        }
                        break;
                    case MSG_HIDE_CONTROLS:
                        hideControls();
                        break;
                    case MSG_SHOW_CONTROLS:
                        if (controlsAllowed) {
                            showControls();
                        }
                        break;
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };

        final String setPath = data.getString("media-set-path");
        final String itemPath = data.getString("media-item-path");
        currentIndex = data.getInt("index-hint", 0);
        mediaSet = setPath == null ? null : activity.getDataManager().getMediaSet(setPath);
        if (mediaSet == null && (setPath != null || itemPath == null)) {
            // onResume finishes the page.
            Log.w(TAG, "no set at " + setPath);
            return;
        }
        // Without a set the item is shown on its own.
        final CacheKey key = itemPath == null ? null : CacheKey.fromString(itemPath);
        model = new PhotoDataAdapter(activity, photoView, mediaSet, key, currentIndex);
        model.dataListener = new PhotoDataListener() {
            @Override
            public void onPhotoChanged(int index, CacheKey path) {
                currentIndex = index;
                updateTitle();
            }

            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFinished() {
                if (model.isEmpty()) {
                    // Nothing left to show (the set was emptied meanwhile).
                    if (resumed) {
                        finishWithIndex();
                    }
                    return;
                }
                updateTitle();
            }
        };
        photoView.setModel(model);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (model == null) {
            activity.getStateManager().finishPage(this, null);
            return;
        }
        resumed = true;
        model.resume();
        photoView.resume();
        if (!controlsVisible) {
            activity.actionBar.hide(false);
            activity.enterFullScreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        handler.removeCallbacksAndMessages(null);
        // The next page or the grid below gets the bars back.
        showControls();
        if (model != null) {
            model.pause();
        }
        photoView.pause();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public ContentView getContentView() {
        return contentView;
    }

    @Override
    public void setupActionBar() {
        if (homeButton != null) {
            homeButton.setOnClickListener(null);
        }
        final FreyaActionBar actionBar = activity.actionBar;
        actionBar.setHeadBackground(ContextCompat.getDrawable(activity,
                R.mipmap.photo_page_title_background), R.layout.photo_page_title_layout);
        titleView = (TextView) actionBar.findViewById(R.id.freya_title_title);
        homeButton = (ImageButton) actionBar.findViewById(R.id.freya_title_home);
        homeButton.setOnClickListener(this);
        updateTitle();
    }

    @Override
    public void onCreateMenu() {
        activity.actionBar.setMenu(R.menu.photo_page);
    }

    @Override
    public boolean onItemSelected(int id) {
        switch (id) {
            case R.id.freya_title_home:
                finishWithIndex();
                return true;
            case R.id.action_tuya:
                startDoodle();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onMenuKeyDown() {
        if (!controlsVisible && controlsAllowed) {
            showControls();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finishWithIndex();
    }

    /** Leaves with the index of the item shown as "return-index-hint". */
    private void finishWithIndex() {
        final Intent result = new Intent();
        result.putExtra("return-index-hint", currentIndex);
        setStateResult(result);
        activity.getStateManager().finishPage(this, null);
    }

    /** The doodle editor on the shown photo; its saved copy comes back in onActivityResult. */
    private void startDoodle() {
        final MediaItem item = model == null ? null : model.getMediaItem(0);
        if (item == null || item.getMediaType() != MediaItem.MEDIA_TYPE_IMAGE
                || item.getContentUri() == null) {
            return;
        }
        final Intent intent = new Intent(activity, TuYaActivity.class);
        intent.setData(item.getContentUri());
        // The viewer shows the saved copy itself.
        intent.putExtra("start_single_photo", false);
        try {
            activity.startActivityForResult(intent, REQUEST_TUYA);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no doodle editor", e);
        }
    }

    /** The doodle editor's saved copy (a new MediaStore image) becomes the photo shown. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TUYA || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || model == null) {
            return;
        }
        try {
            final long id = ContentUris.parseId(data.getData());
            if (id >= 0) {
                model.setCurrentPhoto(LocalImage.ITEM_PATH.getChild((int) id));
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "not a MediaStore image: " + data.getData(), e);
        }
    }

    private void updateTitle() {
        if (titleView == null || model == null) {
            return;
        }
        final MediaItem item = model.getMediaItem(0);
        if (item == null) {
            titleView.setText("");
            return;
        }
        long time = item.getDateTaken();
        if (time == 0) {
            time = item.getDateModifiedInSec() * 1000L;
        }
        titleView.setText(dateFormat.format(new Date(time)));
    }

    private void showControls() {
        if (!controlsVisible) {
            controlsVisible = true;
            activity.exitFullScreen();
            activity.actionBar.show(true);
        }
    }

    private void hideControls() {
        if (controlsVisible) {
            controlsVisible = false;
            activity.enterFullScreen();
            activity.actionBar.hide(true);
        }
    }

    /** A tap on the middle (a twelfth of the size around the centre) of a video plays it. */
    @Override
    public void onSingleTapUp(int x, int y) {
        final MediaItem item = model == null ? null : model.getMediaItem(0);
        if (item == null) {
            return;
        }
        final int width = photoView.getWidth();
        final int height = photoView.getHeight();
        if (item.getMediaType() == MediaItem.MEDIA_TYPE_VIDEO
                && Math.abs(x - width / 2) * 12 <= width && Math.abs(y - height / 2) * 12 <= height) {
            playVideo(item);
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_TOGGLE_CONTROLS, TAP_DELAY);
    }

    private void playVideo(MediaItem item) {
        final Uri uri = item.getContentUri();
        if (uri == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, item.getMimeType() != null ? item.getMimeType() : "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no video player", e);
        }
    }

    @Override
    public void onTapCancelled() {
        handler.removeMessages(MSG_TOGGLE_CONTROLS);
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        onControlsAllowed(!fullScreen);
    }

    @Override
    public void onControlsAllowed(boolean allowed) {
        controlsAllowed = allowed;
        if (!allowed) {
            handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
        }
    }

    @Override
    public void onControlsRequested() {
        handler.sendEmptyMessage(MSG_SHOW_CONTROLS);
    }

    @Override
    public void onPictureCentered() {
    }

    @Override
    public void onSlide(int direction) {
    }

    /** The viewer is read-only: nothing is flung away. */
    @Override
    public void onDeleteItem(CacheKey path, int offset) {
    }

    @Override
    public void onUndoDelete() {
    }

    @Override
    public void onCommitDelete() {
    }

    /**
     * The Incoming transition ended and hands over its sprite: the page shows its own picture, so
     * the sprite's decoding stops and its images go.
     */
    @Override
    public void setCallback(ContentSource source) {
        if (source != null) {
            source.notifyDataChanged();
        }
    }

    /** The viewer has no slots. */
    @Override
    public Rect getSlotRect(int index) {
        return null;
    }

    @Override
    public void setScrollPosition(int index) {
    }
}
