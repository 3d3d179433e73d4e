/*
 * Shows the albums of the "/local/other/all" media set in a slot grid, with a selection mode for
 * acting on several albums at once. onCreate must run first: it builds the selection manager, slot
 * view, renderer, scroll bar, data loader and the helper classes. The helpers are the root view,
 * slot listener, loading listener and transition handler, and each reaches back into this page's
 * package-private fields. Resume and pause are forwarded to the loader, renderer and action-mode
 * helper. Selection-mode changes reported by the selection manager resize the footer and start or
 * finish the action mode.
 */
package com.obtatec.freya.gallery.core.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.home.ThemeTransitionRenderer;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.ActionModeHelper;
import com.obtatec.freya.gallery.core.ui.AlbumSetRenderer;
import com.obtatec.freya.gallery.core.data.BitmapPool;
import com.obtatec.freya.gallery.core.ui.CenterPoint;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.GroupListener;
import com.obtatec.freya.gallery.core.ui.NoImageView;
import com.obtatec.freya.gallery.core.ui.SelectionListener;
import com.obtatec.freya.gallery.core.ui.SlotView;

public class OtherAlbumSetPage extends AbstractPage implements View.OnClickListener, 
        SelectionListener {
    GalleryHost selectionManager;
    SlotView slotView;
    
    AlbumSetRenderer albumSetAdapter;
    
    private TextView titleView;

    Handler handler;

    /**
     * Read by the slot listener and the transition handler to ignore taps and pending messages
     * while paused.
     */
    boolean resumed = false;
    /**
     * Toggled by LoadingStateListener; while true, getSelectedCountText shows the loading text
     * instead of a count.
     */
    boolean loading = true;
    final ContentView rootView = new OtherAlbumSetRootView(this);
    private AlbumSetConfig config;
    /**
     * Shared with the slot view; the root view sets its top offset on each layout.
     */
    CenterPoint centerPoint = new CenterPoint();

    private Album mediaSet;
    AlbumSetDataLoader dataLoader;
    private ImageButton homeButton;
    ActionModeHelper actionBarHelper;
    ThemeTransitionRenderer backgroundRenderer;

    GroupListener scrollBar;

    @Override
    public final void onCreate(Bundle data, Bundle state) {
        super.onCreate(data, state);
        selectionManager = new GalleryHost(activity, true);
        // Makes this page receive onSelectionModeChange and onSelectionChange.
        selectionManager.listener = this;
        config = AlbumSetConfig.getInstance(activity);
        backgroundRenderer = activity.getTransitionRenderer();
        NoImageView emptyView = createEmptyView();
        slotView = new SlotView(activity, config, selectionManager, emptyView);
        albumSetAdapter = new AlbumSetRenderer(activity, selectionManager,
                slotView, config.titleStyle, config.placeholderColor);
        slotView.setSlotRenderer(albumSetAdapter);

        scrollBar = new GroupListener(activity);
        scrollBar.slotView = slotView;
        slotView.listener = new OtherAlbumSetSlotListener(this);
        actionBarHelper = new OtherAlbumSetActionMode(activity, selectionManager);
        rootView.addComponent(slotView);
        rootView.addComponent(scrollBar);

        mediaSet = activity.getDataManager().getMediaSet("/local/other/all");
        selectionManager.setSourceMediaSet(mediaSet);
        dataLoader = new AlbumSetDataLoader(activity, mediaSet);
        dataLoader.loadingListener = new LoadingStateListener(this);
        albumSetAdapter.setModel(dataLoader);

        // restore the center point handed over by the previous page
        if (state == null && data != null) {
            // Only on a fresh start (no saved state) and only when the caller supplied a center.
            int[] center = data.getIntArray("set-center");
            if (center != null) {
                centerPoint.set(center[0], center[1]);
                slotView.setCenterPoint(centerPoint);
            }
        }

        // Created last, since its messages read dataLoader, slotView and rootView.
        handler = new DetailTransitionHandler(this, activity.uiHandler);
    }

    @Override
    public final boolean onItemSelected(int actionBarButtonId) {
        boolean isSelected = true;
        switch (actionBarButtonId) {
            case R.id.freya_title_home :
                // Calls the base back handling directly, so a home tap leaves the page even in
                // selection mode.
                super.onBackPressed();
                break;
            default :
                isSelected = false;
        }

        return isSelected;
    }

    @Override
    public final ContentView getContentView() {
        return rootView;
    }

    public final boolean selectRange(int firstIndex, int endIndex) {
        // Both ends are inclusive: 2..4 toggles items 2, 3 and 4. Items already selected become
        // unselected, and indexes whose lookup throws or returns null are skipped.
        for (int i = firstIndex; i <= endIndex; i += 1) {
            PhotoItem item = null;
            try {
                item = dataLoader.getItem(i);
            } catch (Exception e) {
                item = null;
            }
            if (item != null) {
                // Set before each toggle so the selection manager stays in selection mode.
                selectionManager.keepSelectionMode = true;
                selectionManager.toggle(item.path);
            }
        }
        slotView.invalidate();
        // Always reports the range as handled.
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        dataLoader.resume();
        albumSetAdapter.resume();
        actionBarHelper.resume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        dataLoader.pause();
        albumSetAdapter.pause();
        actionBarHelper.pause();
        // Pausing also empties the bitmap pool.
        BitmapPool.clearAll();
    }

    @Override
    public final void onSelectionModeChange(int newMode) {
        switch (newMode) {
            case 1 :
                // Reserves room at the bottom of the grid for the action bar footer while the
                // action mode is shown.
                slotView.setFooterHeight(activity.actionBar.getFooterHeight());
                actionBarHelper.startActionMode(this);
                break;
            case 2 :
                actionBarHelper.finishActionMode();
                // Returning the footer to 0 gives the grid its full height again.
                slotView.setFooterHeight(0);
                slotView.invalidate();
                break;
            case 3 :
                actionBarHelper.refresh();
                slotView.invalidate();
                break;
            case 4 :
                actionBarHelper.refresh();
                slotView.invalidate();
                break;
            default :
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (dataLoader != null) {
            // Detached so the loader no longer calls back into a destroyed page.
            dataLoader.loadingListener = null;
        }
        actionBarHelper.destroy();
        albumSetAdapter.destroy();
    }

    @Override
    protected final NoImageView createEmptyView() {
        return new NoImageView(activity, R.string.other_album_set_page_tip_text, R.mipmap.empty_logo, false);
    }

    @Override
    public final void setupActionBar() {
        if (homeButton != null) {
            // Detaches the old button before the header layout is replaced, since setupActionBar
            // can run more than once.
            homeButton.setOnClickListener(null);
        }
        FreyaActionBar actionBar = activity.actionBar;
        actionBar.setHeadBackground(null, R.layout.album_page_title_layout);
        titleView = (TextView) actionBar.findViewById(R.id.freya_title_title);
        homeButton = (ImageButton) actionBar.findViewById(R.id.freya_title_home);
        homeButton.setOnClickListener(this);
        if (titleView != null) {
            titleView.setText(R.string.title_other);
        }
    }

    @Override
    public final void onSelectionChange() {
        actionBarHelper.setTitle(getSelectedCountText());
        actionBarHelper.refresh();
    }
    
    final String getSelectedCountText() {
        String text = null;

        if (loading) {
            text = activity.getResources().getString(R.string.gn_selected_count_loading);
        } else {
            // For example, count 3 picks the plural form for 3, and String.format inserts 3 into
            // it.
            int count = selectionManager.getSelectedCount();
            text = String.format(
                    activity.getResources().getQuantityString(R.plurals.number_of_items_selected, count), Integer.valueOf(count));
        }

        return text;
    }

    @Override
    public final void onBackPressed() {
        // Back first leaves selection mode, and only a second press leaves the page.
        if (selectionManager.inSelectionMode) {
            selectionManager.leaveSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        GalleryActivity activity = this.activity;
        // The UI handler stays locked while the click is handled and is unlocked in finally even
        // if handling throws.
        activity.uiHandler.lock();
        try {
            onItemSelected(v.getId());
        } finally {
            activity.uiHandler.unlock();
        }
    }
}
