/*
 * Shows the album set named by the "media-path" argument as a grid so the user can choose cover
 * items, pre-selecting the paths StoryUtils.getCoverPaths returns once the first load finishes.
 * StoryPageLayoutCallback lays out the grid and scroll bar, and StoryPageSelectListener maps
 * gestures to selectItem and selectRange. StoryPageSelectionCallback drives the loading flag and
 * the one-time pre-selection, and StoryPageClickListener routes the header buttons to
 * onItemSelected. OK stores the chosen keys with StoryUtils.setCoverPath and refreshes the cover
 * album. onCreate must run first, as it builds everything the lifecycle methods and listeners use.
 */
package com.obtatec.freya.gallery.app.story.page;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.home.ThemeTransitionRenderer;
import com.obtatec.freya.gallery.app.story.data.StoryCoverAlbum;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.AlbumSetDataLoader;
import com.obtatec.freya.gallery.core.app.AlbumSetConfig;
import com.obtatec.freya.gallery.core.app.GalleryAppImpl;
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

public class StoryPathSelectPage extends AbstractPage implements SelectionListener {
    GalleryHost selection;
    AlbumSetRenderer viewController;
    GroupListener gridScroller;
    ThemeTransitionRenderer pageRenderer;
    SlotView selectionView;
    /**
     * mediaSet and selectedPaths are package-visible because StoryPageSelectionCallback scans the
     * one against the other.
     */
    Album mediaSet;
    String[] selectedPaths;
    /**
     * True until the loader callback reports a finished load; while true, the label shows a
     * loading string.
     */
    boolean loading = true;
    /**
     * Cleared by the first finished load, so saved paths are pre-selected only once per page
     * instance.
     */
    boolean needsRefresh = true;
    private final ContentView rootLayout =
            new StoryPageLayoutCallback(this);
    private AlbumSetDataLoader itemLoader;
    private AlbumSetConfig environment;
    private TextView countLabel;
    private TextView cancelView;
    private TextView okView;
    private View.OnClickListener clickListener =
            new StoryPageClickListener(this);

    public StoryPathSelectPage() {
    }

    @Override
    public final ContentView getContentView() {
        return this.rootLayout;
    }

    @Override
    public final void setupActionBar() {
        // Old buttons lose their listener before the header is re-inflated, so a stale view cannot
        // route clicks here.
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
        // okView is looked up before the count is set, because getSelectedCountText calls
        // setEnabled on it once loading has ended.
        okView = (TextView) actionBar.findViewById(R.id.freya_path_ok);
        okView.setOnClickListener(clickListener);
        setCountText(getSelectedCountText());
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The loader and renderer are built in onCreate, so pause and resume assume it has run.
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
            // With the listener detached, a load that finishes after destruction no longer reaches
            // StoryPageSelectionCallback.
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
        selectionView.listener = new StoryPageSelectListener(this);
        rootLayout.addComponent(selectionView);
        rootLayout.addComponent(gridScroller);
        String mediaPath = data.getString("media-path");
        mediaSet = activity.getDataManager().getMediaSet(mediaPath);
        if (StoryUtils.shownFlag) {
            // The flag is cleared before the tip is shown, so the tip appears only once while the
            // flag stays false.
            StoryUtils.shownFlag = false;
            Toast.makeText(activity, R.string.select_cover_path_tip,
                    Toast.LENGTH_SHORT).show();
        }
        selection.setSourceMediaSet(mediaSet);
        itemLoader = new AlbumSetDataLoader(this.activity, mediaSet); 
        itemLoader.loadingListener = new StoryPageSelectionCallback(this);
        viewController.setModel(itemLoader);
        // These paths are only read here; StoryPageSelectionCallback applies them later, when a
        // load finishes.
        selectedPaths = StoryUtils.getCoverPaths(activity);
    }

    @Override
    public final void onSelectionModeChange(int position) {
        // Mode changes also refresh the label, which re-evaluates whether OK is enabled.
        setCountText(getSelectedCountText());
    }

    @Override
    public final void onSelectionChange() {
        setCountText(getSelectedCountText());
    }

    final void selectItem(int index) {
        // A null item at that index leaves the selection, the label and the grid untouched.
        PhotoItem item = itemLoader.get(index);
        if (item != null) {
            selection.toggle(item.path);
            setCountText(getSelectedCountText());
            selectionView.invalidate();
        }
    }

    final boolean selectRange(int start, int end) {
        // -1 on either end means no slot was hit, which is reported back as unhandled.
        if (start == -1 || end == -1) {
            return false;
        }
        // Both ends are inclusive and each item is toggled, so start 3 and end 5 flip items 3, 4
        // and 5. An index whose lookup throws is skipped. A start above end toggles nothing but
        // still returns true.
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
            // As a side effect, OK is enabled only for a positive count. For example, 0 disables
            // it, while 2 enables it and formats the plural string with 2.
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
        // Null until setupActionBar has run, so earlier updates are dropped.
        if (countLabel != null) {
            countLabel.setText(text);
        }
    }

    @Override
    public final boolean onItemSelected(int containerId) {
        switch (containerId) {
            case R.id.freya_path_cancel:
                onBackPressed();
                return true;
            case R.id.freya_path_ok:
                // The selected keys are gathered in one call. OK saves only if
                // StoryUtils.matchesSelection returns true for the stored paths and these keys,
                // and goes back in either case.
                ArrayList<CacheKey> ids = selection.getSelected(false, Integer.MAX_VALUE);
                if (StoryUtils.matchesSelection(selectedPaths, ids)) {
                    String path = null;
                    // No keys save a null path, one key saves its string, and keys x, y, z save
                    // "x:y:z".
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
                    StoryUtils.setCoverPath(activity, path);
                    StoryCoverAlbum album = (StoryCoverAlbum) activity.getDataManager()
                            .getMediaObject(StoryCoverAlbum.COVER_PATH);
                    // The cover album reloads its bucket ids from the new setting, and the home
                    // header cover is flagged for a reload.
                    album.loadBucketIds();
                    GalleryAppImpl.getInstance().getHomeState().reloadPending = true;
                    Toast.makeText(activity, R.string.select_files_path_success,
                            Toast.LENGTH_SHORT).show();
                }
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Compares the path by exact string match against each saved path; a null array yields false.
     * For example, "b" in {"a", "b"} is found on the second entry.
     */
    static boolean containsPath(String path, String[] paths) {
        boolean result = false;
        if (paths != null) {
            for (String p : paths) {
                if (p.equals(path)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
