/*
 * Drives a page over the media set at "/local/show/all" through a StoryAdapter. attach creates and
 * wires the selection host, the adapter and its StoryLoader, the empty-state component, the
 * action-mode callback and an AlbumSetDataLoader. onEnter and onLeave resume and pause the two
 * loaders and the action mode, with isResumed making repeated calls do nothing. onLeave also
 * clears the bitmap pool, and onPause detaches the loading listener and destroys the action mode
 * and story loader. Selection changes reported by the selection host drive the action mode, its
 * title, the adapter's footer height and adapter reloads.
 */
package com.obtatec.freya.gallery.app.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.window.Item;
import com.obtatec.freya.gallery.app.story.window.StoryAdapter;
import com.obtatec.freya.gallery.app.story.window.StoryLoader;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.AlbumSetSlotConfig;
import com.obtatec.freya.gallery.core.app.ContentSource;
import com.obtatec.freya.gallery.core.app.AlbumSetDataLoader;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.GroupListener;
import com.obtatec.freya.gallery.core.ui.NoImageView;
import com.obtatec.freya.gallery.core.ui.SelectionListener;
import com.obtatec.freya.gallery.core.data.BitmapPool;

public final class HomeTabController implements HomePage, SelectionListener {
    GalleryActivity activity;
    private ContentView rootView = new HomeLayoutView(this);
    boolean isResumed = false;
    /**
     * While true, getSelectionTitle shows the loading string instead of a count; nothing in this
     * class clears it.
     */
    boolean isLoading = true;
    private AbstractPage hostPage;
    StoryAdapter storyAdapter;
    GroupListener emptyView;
    GalleryHost selectionManager;
    AlbumSetDataLoader dataLoader;
    private AlbumSetSlotConfig albumSet;
    HomeActionModeCallback actionBarManager;
    private Album mediaSet;
    StoryLoader storyLoader;
    Handler handler;

    @Override
    public final void onEnter() {
        if (!isResumed) {
            isResumed = true;
            dataLoader.resume();
            storyLoader.resume();
            actionBarManager.resume();
        }
    }

    @Override
    public final void onPageSelected(int index) {
    }

    @Override
    public final void onScrollChanged(int scrollX, int scrollY) {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 resets the adapter's selected item to a new Item with id -1 and reloads only
        // when the layout has items. Request 10 performs the encrypt action only for RESULT_OK
        // with data whose confirm_result is 0; a missing extra reads as -1 and does nothing. Other
        // request codes are ignored.
        switch (requestCode) {
            case 1: {
                StoryAdapter adapter = storyAdapter;
                adapter.selectedItem = new Item();
                adapter.selectedItem.id = -1L;
                if (adapter.layout.itemCount != 0) {
                    adapter.reload();
                }
                break;
            }
            case 10: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int result = data.getIntExtra("confirm_result", -1);
                    if (result == 0) {
                        actionBarManager.performAction(R.id.action_encrypt);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void attach(GalleryActivity activity, AbstractPage page) {
        this.activity = activity;
        hostPage = page;
        // attach must run before the other methods, which use the fields it sets; only onPause
        // checks dataLoader for null.
        handler = new HomeClickHandler(this, activity.uiHandler);
        selectionManager = new GalleryHost(activity, true);
        selectionManager.listener = this;
        albumSet = AlbumSetSlotConfig.getInstance(activity);
        NoImageView noImageView = new NoImageView(activity,
                R.string.gn_st_no_photo, R.mipmap.empty_logo, true);
        storyAdapter = new StoryAdapter(activity, albumSet, selectionManager,
                noImageView);
        rootView.addComponent(storyAdapter);
        storyLoader = new StoryLoader(activity, selectionManager, storyAdapter, albumSet);
        StoryAdapter adapter = storyAdapter;
        // The loader is given to the adapter and then receives the adapter's current focus index
        // and visible range, so it starts in step with the adapter.
        adapter.storyLoader = storyLoader;
        if (adapter.storyLoader != null) {
            adapter.storyLoader.setPressedIndex(adapter.layout.focusIndex);
            adapter.storyLoader.setActiveRange(adapter.layout.visibleStart, adapter.layout.visibleEnd);
        }
        emptyView = new GroupListener(activity);
        rootView.addComponent(emptyView);
        emptyView.slotView = storyAdapter;
        storyAdapter.gridListener = new HomeGridListener(this);
        actionBarManager = new HomeActionModeCallback(activity, selectionManager, true);
        actionBarManager.menuListener = new MenuItemHandler(this);
        // The media set must exist before it becomes the selection source and the AlbumSetDataLoader's
        // set, and dataLoader before it is handed to storyLoader.
        mediaSet = activity.getDataManager().getMediaSet("/local/show/all");
        selectionManager.setSourceMediaSet(mediaSet);
        dataLoader = new AlbumSetDataLoader(activity, mediaSet);
        // onPause sets this listener back to null.
        dataLoader.loadingListener = new VisibilityListener(this, (byte) 0);
        storyLoader.setModel(dataLoader);
    }

    @Override
    public final void setCallback(ContentSource source) {
    }

    @Override
    public final Rect getItemRect(int index) {
        return null;
    }

    @Override
    public final void onLeave() {
        if (isResumed) {
            isResumed = false;
            dataLoader.pause();
            storyLoader.pause();
            actionBarManager.pause();
            // Leaving also clears every pooled bitmap through BitmapPool.clearAll.
            BitmapPool.clearAll();
        }
    }

    /**
     * Tries indexes start through end inclusive: start 2, end 4 tries 2, 3 and 4. An index whose
     * lookup throws or returns null is skipped; each found item sets keepSelectionMode and has its
     * path added to the selection host. The adapter is reloaded and true returned every time, also
     * when start > end adds nothing.
     */
    public final boolean loadItemRange(int start, int end) {
        for (int index = start; index <= end; index++) {
            PhotoItem item = null;
            try {
                item = dataLoader.getItem(index);
            } catch (Exception ignored) {
            }
            if (item != null) {
                selectionManager.keepSelectionMode = true;
                selectionManager.addPath(item.path);
            }
        }

        storyAdapter.reload();

        return true;
    }

    @Override
    public final void onPause() {
        if (dataLoader != null) {
            dataLoader.loadingListener = null;
        }
        // Passing null removes every pending callback and message of the click handler.
        handler.removeCallbacksAndMessages(null);
        actionBarManager.destroy();
        storyLoader.destroy();
    }

    @Override
    public final void onSelectionModeChange(int state) {
        // State 1 opens the action mode with a bottom margin of the footer height; 2 closes it and
        // clears the margin; 3 and 4 set the title to the count now selected and refresh.
        switch (state) {
            case 1: {
                storyAdapter.setFooterHeight(activity.actionBar.getFooterHeight());
                actionBarManager.startActionMode(hostPage);
                break;
            }
            case 2: {
                actionBarManager.finishActionMode();
                storyAdapter.setFooterHeight(0);
                storyAdapter.reload();
                break;
            }
            case 3: {
                onSelectionChange();
                storyAdapter.reload();
                break;
            }
            case 4: {
                onSelectionChange();
                storyAdapter.reload();
                break;
            }
        }
    }

    /**
     * True exactly while the selection host is in selection mode.
     */
    @Override
    public final boolean isTransitioning() {
        return selectionManager.inSelectionMode;
    }

    @Override
    public final ContentView getView() {
        return rootView;
    }

    /**
     * Leaves selection mode when it is on and returns true only then; otherwise changes nothing
     * and returns false.
     */
    @Override
    public final boolean hasContent() {
        boolean handled = false;
        if (selectionManager.inSelectionMode) {
            selectionManager.leaveSelectionMode();
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onSelectionChange() {
        actionBarManager.setTitle(getSelectionTitle());
        actionBarManager.refresh();
    }

    /**
     * With isLoading false and 3 items selected, the plural string for 3 is formatted with 3;
     * while loading, the count is not read.
     */
    final String getSelectionTitle() {
        int count;
        String selection;

        if (isLoading) {
            selection = activity.getResources().getString(
                    R.string.gn_selected_count_loading);
        } else {
            count = selectionManager.getSelectedCount();
            selection = String.format(activity.getResources()
                            .getQuantityString(R.plurals.number_of_items_selected, count),
                    count);
        }
        return selection;
    }
}
