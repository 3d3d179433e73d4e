/*
 * Shows the album set named by the "media-path" argument as a grid and lets the user toggle items,
 * starting from the paths StoryUtils.getUnselectedPaths returns. LegacyPageLayoutCallback lays out
 * the grid and scroll bar, and LegacyPageSelectListener turns gestures into selectItem and
 * selectRange calls. LegacyPageSelectionCallback flips the loading flag as the loader runs, and
 * LegacyPageClickListener routes the header buttons to onItemSelected. On OK the chosen keys are
 * joined and saved with StoryUtils.setUnselectedPath, and the story album set is notified.
 * onCreate must run before onResume, onPause or any gesture, since it builds the loader, renderer
 * and selection those use.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.home.ThemeTransitionRenderer;
import com.obtatec.freya.gallery.app.story.data.StoryAlbumSet;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.AlbumSetDataLoader;
import com.obtatec.freya.gallery.core.app.AlbumSetConfig;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.GroupListener;
import com.obtatec.freya.gallery.core.ui.NoImageView;
import com.obtatec.freya.gallery.core.ui.SelectionListener;
import com.obtatec.freya.gallery.core.ui.AlbumSetRenderer;
import com.obtatec.freya.gallery.core.ui.SlotView;

import java.util.ArrayList;

public class LegacyPathSelectPage extends AbstractPage implements SelectionListener {
    /**
     * Selection state shared with the listener classes. This page registers as its listener, which
     * is how onSelectionChange refreshes the label.
     */
    GalleryHost selection;
    AlbumSetRenderer viewController;
    ThemeTransitionRenderer pageRenderer;
    GroupListener gridScroller;
    SlotView selectionView;
    /**
     * True from onCreate until the loader callback reports completion. While true, the count label
     * shows a loading string and okView is left as it is.
     */
    boolean loading = true;
    private Album mediaSet;
    private AlbumSetConfig environment;
    private final ContentView rootLayout =
            new LegacyPageLayoutCallback(this);
    /**
     * Saved paths read in onCreate and kept so onItemSelected can pass them to
     * StoryUtils.matchesSelection together with the new keys.
     */
    private String[] selectedPaths;
    private AlbumSetDataLoader itemLoader;
    private TextView countLabel;
    private TextView cancelView;
    private TextView okView;
    private View.OnClickListener clickListener =
            new LegacyPageClickListener(this);

    public LegacyPathSelectPage() {
    }

    @Override
    public final ContentView getContentView() {
        return this.rootLayout;
    }

    @Override
    public final void setupActionBar() {
        // Listeners are detached from the previously found buttons before the header is
        // re-inflated, so a stale view no longer routes clicks here.
        if (cancelView != null) {
            cancelView.setOnClickListener(null);
        }
        if (okView != null) {
            okView.setOnClickListener(null);
        }
        FreyaActionBar actionBar = this.activity.actionBar;
        actionBar.setHeadBackground(null, R.layout.path_select_page_button_layout,
                R.layout.path_select_page_number_layout);
        countLabel = (TextView) actionBar.findViewById(R.id.freya_path_number);
        cancelView = (TextView) actionBar.findViewById(R.id.freya_path_cancel);
        cancelView.setOnClickListener(clickListener);
        // okView must be looked up before the count is set below, because getSelectedCountText
        // calls setEnabled on it once loading is over.
        okView = (TextView) actionBar.findViewById(R.id.freya_path_ok);
        okView.setOnClickListener(clickListener);
        setCountText(getSelectedCountText());
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // itemLoader and viewController exist only after onCreate, so this and onResume assume it
        // has run.
        itemLoader.pause();
        viewController.pause();
    }

    @Override
    protected final NoImageView createEmptyView() {
        return new NoImageView(this.activity, R.string.gn_st_no_photo, R.mipmap.empty_logo, true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        itemLoader.resume();
        viewController.resume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (itemLoader != null) {
            // Detaching the loading listener stops later loader events from reaching
            // LegacyPageSelectionCallback after the page is gone.
            itemLoader.loadingListener = null;
        }
        viewController.destroy();
    }

    @Override
    public final void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        loading = true;
        selection = new GalleryHost(this.activity, true);
        selection.autoLeaveSelectionMode = false;
        selection.listener = this;
        this.environment = AlbumSetConfig.getInstance(activity);
        NoImageView emptyView = createEmptyView();
        selectionView = new SlotView(this.activity, environment, selection,
        		emptyView);
        viewController = new AlbumSetRenderer(this.activity, selection, selectionView,
                environment.titleStyle, environment.placeholderColor);
        pageRenderer = activity.getTransitionRenderer();
        selectionView.setSlotRenderer(viewController);
        gridScroller = new GroupListener(this.activity);
        gridScroller.slotView = selectionView;
        // Grid gestures reach selectItem, selectRange and the renderer's pressed state through
        // this listener.
        selectionView.listener = new LegacyPageSelectListener(this);
        rootLayout.addComponent(selectionView);
        rootLayout.addComponent(gridScroller);
        String mediaPath = data.getString("media-path");
        mediaSet = activity.getDataManager().getMediaSet(mediaPath);
        selection.setSourceMediaSet(mediaSet);
        itemLoader = new AlbumSetDataLoader(this.activity, mediaSet); 
        itemLoader.loadingListener = new LegacyPageSelectionCallback(this);
        viewController.setModel(itemLoader);
        // The selection is cleared before the saved paths are toggled, so each listed path ends up
        // selected once, while a path listed twice toggles back off. With paths {"a", "b"} both
        // keys are selected; a null array leaves nothing selected.
        selection.clearSelection();
        String[] paths = StoryUtils.getUnselectedPaths(activity);
        selectedPaths = paths;
        if (paths != null) {
            for (String path : paths) {
                CacheKey id = CacheKey.fromString(path);
                selection.toggle(id);
            }
        }
    }

    @Override
    public final void onSelectionModeChange(int position) {
    }

    @Override
    public final void onSelectionChange() {
        setCountText(getSelectedCountText());
    }

    /**
     * Toggles the item at a grid index; a null item changes nothing. Otherwise the label is
     * refreshed and the grid redrawn.
     */
    final void selectItem(int index) {
        PhotoItem item = itemLoader.get(index);
        if (item != null) {
            selection.toggle(item.path);
            setCountText(getSelectedCountText());
            selectionView.invalidate();
        }
    }

    public final boolean selectRange(int start, int end) {
        // -1 on either end means the gesture hit no slot, which is reported back as unhandled.
        if (start == -1 || end == -1) {
            return false;
        }
        // Both ends are inclusive and each item is toggled, so start 3 and end 5 flip items 3, 4
        // and 5, unselecting any that were already selected. An index whose lookup throws is
        // skipped. A start greater than end toggles nothing but still returns true.
        for (int i = start; i <= end; i += 1) {
            PhotoItem item = null;
            try {
                item = itemLoader.get(i);
            } catch (Exception exc) {
            }
            if (item != null) {
                selection.toggle(item.path);
            }
        }
        selectionView.invalidate();
        return true;
    }

    final String getSelectedCountText() {
        String text;
        if (loading) {
            text = activity.getResources().getString(
                    R.string.gn_selected_count_loading);
        } else {
            int count = selection.getSelectedCount();
            // OK is enabled only while the count is positive. For example, count 0 disables it,
            // while count 3 enables it and yields the plural text formatted with 3.
            if (count <= 0) {
                okView.setEnabled(false);
            } else {
                okView.setEnabled(true);
            }
            text = String.format(activity.getResources().getQuantityString(
                                    R.plurals.number_of_items_selected,
                                    count),
                            count);
        }
        return text;
    }

    void setCountText(String text) {
        // countLabel is null until setupActionBar has run, so earlier updates are dropped.
        if (countLabel != null) {
            countLabel.setText(text);
        }
    }

    @Override
    public final boolean onItemSelected(int id) {
        switch (id) {
            // Cancel leaves without saving anything.
            case R.id.freya_path_cancel:
                onBackPressed();
                return true;
            case R.id.freya_path_ok:
                GalleryHost selection = this.selection;
                ArrayList<CacheKey> ids = null;
                // The selection is collected according to the selection's mode flags
                if (selection.inverseSelection) {
                    if (selection.inSetMode) {
                        ids = selection.collectInverseSets(false, Integer.MAX_VALUE);
                    } else {
                        ids = selection.collectInverseItems(false, Integer.MAX_VALUE);
                    }
                } else {
                    if (selection.inSetMode) {
                        ids = selection.collectSelectedSets(Integer.MAX_VALUE);
                    } else {
                        ids = selection.collectSelectedItems(Integer.MAX_VALUE);
                    }
                }
                // Saving happens only when StoryUtils.matchesSelection returns true for the stored
                // paths and the new keys. The page goes back in either case.
                if (StoryUtils.matchesSelection(selectedPaths, ids)) {
                    String path = null;
                    // With no keys a null path is saved; one key is saved as its string, and keys
                    // x, y, z become "x:y:z".
                    if (ids == null || ids.size() == 0) {
                        path = null;
                    } else {
                        int size = ids.size();
                        if (size == 1) {
                            path = ids.get(0).toString();
                        } else if (size > 1) {
                            // Saved paths are joined with ':'
                            StringBuilder sb = new StringBuilder(ids.get(0)
                                    .toString());
                            for (int i = 1; i < size; i++) {
                                sb.append(":").append(ids.get(i).toString());
                            }
                            path = sb.toString();
                        }
                    }
                    StoryUtils.setUnselectedPath(activity, path);
                    // The new value is stored first and the story album set's change tracker is
                    // notified afterwards, so the notification follows the stored setting.
                    StoryAlbumSet set = (StoryAlbumSet) activity.getDataManager()
                            .getMediaSet(Gallery.getMediaPath());
                    set.changeTracker.notifyChange();
                    Toast.makeText(activity, R.string.select_files_path_success,
                            Toast.LENGTH_SHORT).show();
                }
                onBackPressed();
                return true;
        }
        return false;
    }
}
