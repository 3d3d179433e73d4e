package com.obtatec.freya.gallery.core.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.home.ThemeTransitionRenderer;
import com.obtatec.freya.gallery.app.home.actionmode.HomeActionMode;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.ActionModeHelper;
import com.obtatec.freya.gallery.core.ui.AlbumSlotRenderer;
import com.obtatec.freya.gallery.core.ui.CenterPoint;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.GroupListener;
import com.obtatec.freya.gallery.core.ui.SelectionListener;
import com.obtatec.freya.gallery.core.ui.SlotView;
import com.obtatec.freya.gallery.core.util.Assertions;

/**
 * The grid of one album ("media-path"), opened from the home album tab and the hidden-folder
 * list; it opens with a short zoom out of "set-center" (the tapped album's centre). A tap opens
 * the item in PhotoPage (60 ms later, so the press shows); a long press starts selection mode
 * with the album's action mode; back leaves selection mode first, then the page. When the photo
 * viewer returns, the grid scrolls to the item it showed last ("return-index-hint"). Its parts:
 * ContentRenderer (layout and background), ScrollListener (slot gestures), MessageHandler (the
 * delayed open) and ActivityLifecycleImpl (the loader's loading state).
 */
public class AlbumPage extends AbstractPage implements View.OnClickListener, SelectionListener {
    /** Message of MessageHandler: open the item at arg1. */
    static final int MSG_OPEN_ITEM = 1;
    /** Request code of the photo viewer started from here. */
    static final int REQUEST_PHOTO = 2;
    private static final long OPEN_DELAY = 60;

    ThemeTransitionRenderer backgroundDrawer;
    SlotView slotView;
    GroupListener scrollBar;
    AlbumDataLoader dataLoader;
    AlbumSlotRenderer slotRenderer;
    GalleryHost selectionManager;
    boolean resumed;

    private final ContentView contentView = new ContentRenderer(this);
    private final CenterPoint centerPoint = new CenterPoint();
    private ActionModeHelper actionMode;
    private Handler handler;
    private Album mediaSet;
    private CacheKey mediaPath;
    private TextView titleView;
    private ImageButton homeButton;

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        selectionManager = new GalleryHost(activity, false);
        selectionManager.listener = this;
        final AlbumConfig config = AlbumConfig.getInstance(activity);
        backgroundDrawer = activity.getTransitionRenderer();
        slotView = new SlotView(activity, config, selectionManager, createEmptyView());
        slotRenderer = new AlbumSlotRenderer(activity, slotView, selectionManager, config.placeholderColor);
        slotView.setSlotRenderer(slotRenderer);
        slotView.listener = new ScrollListener(this);
        scrollBar = new GroupListener(activity);
        scrollBar.slotView = slotView;
        contentView.addComponent(slotView);
        contentView.addComponent(scrollBar);
        actionMode = new HomeActionMode(activity, selectionManager);

        mediaPath = CacheKey.fromString(data.getString("media-path"));
        mediaSet = activity.getDataManager().getMediaSet(mediaPath);
        if (mediaSet == null) {
            Assertions.fail("MediaSet is null. Path = %s", new Object[] {mediaPath});
        }
        selectionManager.setSourceMediaSet(mediaSet);
        dataLoader = new AlbumDataLoader(activity, mediaSet);
        dataLoader.loadingListener = new ActivityLifecycleImpl(this);
        slotRenderer.setModel(dataLoader);

        final int[] center = data.getIntArray("set-center");
        if (restoreState == null && center != null) {
            centerPoint.set(center[0], center[1]);
            centerPoint.setTopOffset(activity.actionBarHeight + activity.statusBarHeight);
            slotView.setCenterPoint(centerPoint);
        }
        handler = new MessageHandler(this, activity.uiHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        dataLoader.resume();
        slotRenderer.resume();
        slotRenderer.setPressedIndex(-1);
        actionMode.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        handler.removeMessages(MSG_OPEN_ITEM);
        dataLoader.pause();
        slotRenderer.pause();
        actionMode.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dataLoader.loadingListener = null;
        slotRenderer.destroy();
        actionMode.destroy();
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
        actionBar.setHeadBackground(null, R.layout.album_page_title_layout);
        titleView = (TextView) actionBar.findViewById(R.id.freya_title_title);
        homeButton = (ImageButton) actionBar.findViewById(R.id.freya_title_home);
        homeButton.setOnClickListener(this);
        if (titleView != null) {
            titleView.setText(mediaSet.getName());
        }
    }

    /** The home button leaves the page, in selection mode too. */
    @Override
    public boolean onItemSelected(int id) {
        if (id == R.id.freya_title_home) {
            super.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (selectionManager.inSelectionMode) {
            selectionManager.leaveSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    /** The photo viewer came back: show the item it showed last. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PHOTO && data != null) {
            slotView.makeSlotVisible(data.getIntExtra("return-index-hint", 0));
        }
    }

    void onDown(int index) {
        slotRenderer.setPressedIndex(index);
    }

    /** @param cancelled the touch ended other than as a tap: the press goes at once */
    void onUp(boolean cancelled) {
        if (cancelled) {
            slotRenderer.setPressedIndex(-1);
        } else {
            slotRenderer.setPressedUp();
        }
    }

    /** The grid scrolls on flings itself. */
    boolean onFling(int velocityY, int velocityX) {
        return false;
    }

    /** In selection mode a tap toggles the item; otherwise it opens it a moment later. */
    void onSingleTapUp(int index) {
        if (!resumed) {
            return;
        }
        if (selectionManager.inSelectionMode) {
            final PhotoItem item = dataLoader.get(index);
            if (item != null) {
                selectionManager.toggle(item.path);
                slotView.invalidate();
            }
            return;
        }
        slotRenderer.setPressedIndex(index);
        slotRenderer.setPressedUp();
        handler.sendMessageDelayed(handler.obtainMessage(MSG_OPEN_ITEM, index, 0), OPEN_DELAY);
    }

    /** A long press selects the item (entering selection mode). */
    void onLongTap(int index) {
        final PhotoItem item = dataLoader.get(index);
        if (item != null) {
            selectionManager.keepSelectionMode = true;
            selectionManager.toggle(item.path);
            slotView.invalidate();
        }
    }

    /** MessageHandler's open: the photo viewer at the item, if the page is still in front. */
    void handleUpdate(int index) {
        if (!resumed) {
            return;
        }
        final PhotoItem item = dataLoader.get(index);
        if (!(item instanceof MediaItem)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("index-hint", index);
        bundle.putString("media-set-path", mediaPath.toString());
        bundle.putString("media-item-path", item.path.toString());
        activity.getStateManager().startState(PhotoPage.class, REQUEST_PHOTO, new PageRequest(bundle));
    }

    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case 1:
                slotView.setFooterHeight(activity.actionBar.getFooterHeight());
                actionMode.startActionMode(this);
                updateSelectionTitle();
                break;
            case 2:
                actionMode.finishActionMode();
                slotView.setFooterHeight(0);
                contentView.invalidate();
                break;
            case 3:
            case 4:
                updateSelectionTitle();
                contentView.invalidate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectionChange() {
        updateSelectionTitle();
    }

    private void updateSelectionTitle() {
        final int count = selectionManager.getSelectedCount();
        final String format = activity.getResources().getQuantityString(
                R.plurals.number_of_items_selected, count);
        actionMode.setTitle(String.format(format, count));
        actionMode.refresh();
    }
}
