/*
 * TrashPage wires its parts in onCreate. The selection manager reports back to this page, and the
 * slot view draws through TrashSlotRenderer, which reads its entries from an AlbumDataLoader over
 * the trash album. The loader's start and end events drive the loading state and the selection
 * update. Selection mode changes swap the action bar's head between the album title and the
 * selection bar's count and select-all views. onResume and onPause start and stop the selection
 * bar's action handler, the loader and the renderer together.
 */
package com.obtatec.freya.gallery.app.trash.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.trash.ui.TrashSelectionBar;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.ActivityLifecycle;
import com.obtatec.freya.gallery.core.app.AlbumDataLoader;
import com.obtatec.freya.gallery.core.app.TrashConfig;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.NoImageView;
import com.obtatec.freya.gallery.core.ui.SelectionListener;
import com.obtatec.freya.gallery.core.ui.SlotGestureListener;
import com.obtatec.freya.gallery.core.ui.SlotView;
import com.obtatec.freya.gallery.core.ui.TrashSlotRenderer;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.util.IntentUtils;

/**
 * The trash page: a grid of the trashed items, oldest deletion first, each with its "N days left"
 * label. A long tap starts selection mode, whose bar (TrashSelectionBar) recovers the selected
 * items or deletes them for good; the grid follows the album as it changes.
 */
public class TrashPage extends AbstractPage implements SelectionListener, View.OnClickListener {
    GalleryHost selectionManager;
    SlotView slotView;
    TrashSlotRenderer slotRenderer;
    AlbumDataLoader dataLoader;
    TrashSelectionBar selectionBar;
    private Album mediaSet;
    private ImageButton homeButton;

    private final ContentView contentView = new ContentView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The grid starts under the title bar and the status bar.
            int contentTop = activity.actionBarHeight + IntentUtils.getStatusBarHeight();
            // Sizes are local to the content view; for example, a 1080×1920 view with a 144 px bar
            // and a 72 px status bar gives a grid from y = 216 to 1920.
            slotView.layout(0, contentTop, right - left, bottom - top);
        }
    };

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        selectionManager = new GalleryHost(activity, false);
        // Mode and selection changes come back to onSelectionModeChange and onSelectionChange.
        selectionManager.listener = this;

        TrashConfig config = TrashConfig.getInstance(activity);
        // The page's own empty view makes an empty trash show the trash-empty text in place of the
        // grid.
        slotView = new SlotView(activity, config, selectionManager, createEmptyView());
        slotRenderer = new TrashSlotRenderer(activity, slotView, selectionManager, config);
        slotView.setSlotRenderer(slotRenderer);
        slotView.listener = new TrashSlotListener();
        contentView.addComponent(slotView);

        String path = data.getString("media-path");
        mediaSet = activity.getDataManager().getMediaSet(path);
        if (mediaSet == null) {
            // The path must name a media set, because everything below reads mediaSet.
            Assertions.fail("MediaSet is null. Path = %s", new Object[] {path});
        }
        // The selection manager and the loader are given the same album.
        selectionManager.setSourceMediaSet(mediaSet);
        dataLoader = new AlbumDataLoader(activity, mediaSet);
        dataLoader.loadingListener = new LoadingListener();
        // The renderer draws each slot from the loader's entries, so size and get of the loader
        // decide what the grid shows.
        slotRenderer.setModel(dataLoader);

        selectionBar = new TrashSelectionBar(activity, selectionManager);
        // The bar can reach back to this page through host.
        selectionBar.host = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action handler is unpaused before loading restarts, mirroring onPause.
        selectionBar.actionHandler.paused = false;
        dataLoader.resume();
        slotRenderer.resume();
        // -1 clears any press left from before the pause.
        slotRenderer.setPressedIndex(-1);
        // On return in selection mode, the bar's count and state are drawn again.
        if (selectionManager.inSelectionMode) {
            selectionBar.updateSelectionState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is paused and released before the loader and renderer stop.
        selectionBar.actionHandler.paused = true;
        selectionBar.actionHandler.release();
        dataLoader.pause();
        slotRenderer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a loader message still queued finds no listener to call.
        dataLoader.loadingListener = null;
        slotRenderer.destroy();
    }

    @Override
    public ContentView getContentView() {
        return contentView;
    }

    @Override
    protected NoImageView createEmptyView() {
        return new NoImageView(activity, R.string.trash_empty, R.mipmap.empty_logo, false);
    }

    @Override
    public void setupActionBar() {
        // setupActionBar runs each time the page comes on top and after selection mode ends, so
        // the old head's button is unhooked before a new head replaces it.
        if (homeButton != null) {
            homeButton.setOnClickListener(null);
        }
        FreyaActionBar actionBar = activity.actionBar;
        actionBar.setHeadBackground(null, R.layout.album_page_title_layout);
        homeButton = (ImageButton) actionBar.findViewById(R.id.freya_title_home);
        homeButton.setOnClickListener(this);
        TextView titleView = (TextView) actionBar.findViewById(R.id.freya_title_title);
        if (titleView != null) {
            titleView.setText(mediaSet.getName());
            // The head lies on the light page, so its texts take the light title bars' dark colour.
            titleView.setTextColor(activity.getResources().getColor(R.color.base_title_bar_text));
        }
    }

    @Override
    public boolean onItemSelected(int id) {
        if (id == R.id.freya_title_home) {
            // This calls the superclass method directly, bypassing this class's override, so the
            // home button closes the page even in selection mode.
            super.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only outside it does the page close.
        if (selectionManager.inSelectionMode) {
            selectionManager.leaveSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectionModeChange(int mode) {
        TrashSelectionBar bar = selectionBar;
        FreyaActionBar actionBar = activity.actionBar;
        // Mode 1 installs the selection head and menu, and mode 2 restores the title head. Any
        // other mode only refreshes the bar and the grid.
        switch (mode) {
            case 1: {
                // The grid leaves room for the footer menu while it shows.
                slotView.setFooterHeight(actionBar.getFooterHeight());
                actionBar.setHeadBackground(null, R.layout.story_freya_action_bar_mode_layout);
                actionBar.setMenu(R.menu.trash_mode_op);
                actionBar.setOnModeItemSelectedListener(bar);
                // The bar's views come from the head just installed, and the bar listens to its
                // select and select-all views.
                bar.countView = (TextView) actionBar.findViewById(R.id.freya_title_title);
                bar.selectButton = (ImageButton) actionBar.findViewById(R.id.freya_title_home);
                bar.selectButton.setOnClickListener(bar);
                bar.selectAllText = (TextView) actionBar.findViewById(R.id.freya_title_select_reverse);
                bar.selectAllText.setOnClickListener(bar);
                bar.countView.setTextColor(activity.getResources().getColor(R.color.base_title_bar_text));
                bar.selectAllText.setTextColor(activity.getResources().getColor(R.color.base_title_bar_text));
                bar.updateSelectionState();
                break;
            }
            case 2: {
                actionBar.setOnModeItemSelectedListener(null);
                actionBar.setMenu(0);
                if (bar.selectButton != null) {
                    bar.selectButton.setOnClickListener(null);
                }
                if (bar.selectAllText != null) {
                    bar.selectAllText.setOnClickListener(null);
                }
                // The bar drops its references so that it keeps no views of the head that
                // setupActionBar is about to replace.
                bar.countView = null;
                bar.selectButton = null;
                bar.selectAllText = null;
                setupActionBar();
                // The grid takes back the room it left for the footer menu.
                slotView.setFooterHeight(0);
                slotView.invalidate();
                break;
            }
            default:
                bar.updateSelectionState();
                slotView.invalidate();
                break;
        }
    }

    @Override
    public void onSelectionChange() {
        selectionBar.updateSelectionState();
        slotView.invalidate();
    }

    /** Taps: in selection mode a tap toggles the item; a long tap toggles and starts the mode. */
    private final class TrashSlotListener extends SlotGestureListener {
        @Override
        public void onDown(int index) {
            slotRenderer.setPressedIndex(index);
        }

        @Override
        public void onUp(boolean cancelled) {
            // A cancelled touch drops the press at once; a finished one goes through setPressedUp.
            if (cancelled) {
                slotRenderer.setPressedIndex(-1);
            } else {
                slotRenderer.setPressedUp();
            }
        }

        @Override
        public void onSingleTapUp(int index) {
            // Outside selection mode a plain tap does nothing, because trash items are not opened
            // from here.
            if (selectionManager.inSelectionMode) {
                toggle(index, false);
            }
        }

        @Override
        public void onLongTap(int index) {
            toggle(index, true);
        }

        @Override
        public boolean onRangeSelected(int first, int last) {
            // Both ends are included and each slot is toggled rather than set. For example, first
            // 3 and last 5 toggle slots 3, 4 and 5, so a slot that was already selected in that
            // range ends up unselected.
            for (int i = first; i <= last; i++) {
                toggle(i, true);
            }
            return true;
        }

        private void toggle(int index, boolean keepMode) {
            PhotoItem item = dataLoader.get(index);
            // get gives null for an index not yet loaded or out of range, and such taps change
            // nothing.
            if (item != null) {
                // The flag is set before every toggle, so each gesture passes its own value and
                // none is left over from the previous one.
                selectionManager.keepSelectionMode = keepMode;
                selectionManager.toggle(item.path);
                slotView.invalidate();
            }
        }
    }

    /** The grid shows "loading" while a load runs; after it the selection follows the album. */
    private final class LoadingListener implements ActivityLifecycle {
        @Override
        public void onResume() {
            // The loader calls onResume when a load starts and onPause after it ends, once the new
            // entries are in place.
            slotView.setLoading(true);
        }

        @Override
        public void onPause() {
            slotView.setLoading(false);
            // After each load the selection is brought in line with the album's current entries.
            selectionManager.updateSelection();
        }
    }
}
