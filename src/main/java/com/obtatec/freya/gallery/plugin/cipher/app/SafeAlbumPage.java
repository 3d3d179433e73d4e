/*
 * Shows the safe box album as a slot grid with a scroll bar and hosts its selection mode. onCreate
 * builds the grid, renderer, range selector and data loader for the set named by the "media-path"
 * argument. The GalleryHost reports back through onSelectionModeChange and onSelectionChange,
 * which switch the action bar between this page's title layout and SelectionModeController's mode
 * layout. Taps come in through SafeAlbumListener, and item openings go through SafeAlbumHandler to
 * SafePhotoPage under request code 14. The active flag, true between onResume and onPause, gates
 * those taps.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.home.ThemeTransitionRenderer;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.AlbumConfig;
import com.obtatec.freya.gallery.core.app.AlbumDataLoader;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.ui.AlbumSlotRenderer;
import com.obtatec.freya.gallery.core.ui.SlotView;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.GroupListener;
import com.obtatec.freya.gallery.core.ui.NoImageView;
import com.obtatec.freya.gallery.core.ui.SelectionListener;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.plugin.cipher.ui.SelectionModeController;

public class SafeAlbumPage extends AbstractPage implements View.OnClickListener, SelectionListener {
    /**
     * Created with the field, so onCreate can add components to it.
     */
    private final ContentView contentView = new SafeAlbumContentView(this);

    SlotView albumView;
    AlbumSlotRenderer slotRenderer;

    GalleryHost selectionManager;
    private SelectionModeController modeHelper;
    GroupListener rangeSelector;

    private Album mediaSet;
    AlbumDataLoader dataLoader;
    CacheKey mediaPath;

    ThemeTransitionRenderer renderer;

    Handler delayHandler;
    /**
     * Read by SafeAlbumListener and SafeAlbumHandler to drop taps while the page is paused.
     */
    boolean active = false;

    private TextView titleView;
    private ImageButton homeButton;
    private ImageButton settingButton;

    @Override
    public final void onCreate(Bundle data, Bundle savedData) {
        super.onCreate(data, savedData);
        selectionManager = new GalleryHost(activity, false);
        // Selection mode and selection changes come back to this page through the listener.
        selectionManager.listener = this;

        AlbumConfig config = AlbumConfig.getInstance(activity);

        NoImageView emptyView = createEmptyView();
        albumView = new SlotView(activity, config, selectionManager, emptyView);
        renderer = activity.getTransitionRenderer();
        slotRenderer = new AlbumSlotRenderer(activity, albumView, selectionManager, config.placeholderColor);
        albumView.setSlotRenderer(slotRenderer);

        rangeSelector = new GroupListener(activity);
        rangeSelector.slotView = albumView;

        // Gestures on the grid are routed to SafeAlbumListener, which works on this page's fields.
        albumView.listener = new SafeAlbumListener(this);

        contentView.addComponent(albumView);
        contentView.addComponent(rangeSelector);
        modeHelper = new SelectionModeController(activity, selectionManager);

        // The arguments must contain "media-path"; it names the album to show and is reused when
        // opening items.
        mediaPath = CacheKey.fromString(data.getString("media-path"));
        mediaSet = activity.getDataManager().getMediaSet(mediaPath);
        // A missing set is reported through Assertions.fail.
        if (mediaSet == null) {
            Assertions.fail("MediaSet is null. Path = %s", new Object[]{mediaPath});
        }
        selectionManager.setSourceMediaSet(mediaSet);
        // The loader is created only after the selection manager knows its source set.
        dataLoader = new AlbumDataLoader(activity, mediaSet);

        dataLoader.loadingListener = new SafeAlbumModeListener(this);
        slotRenderer.setModel(dataLoader);

        delayHandler = new SafeAlbumHandler(this, activity.uiHandler);
    }

    @Override
    public final void onResume() {
        super.onResume();
        active = true;
        dataLoader.resume();
        slotRenderer.resume();
        // -1 clears any press highlight left from before the pause.
        slotRenderer.setPressedIndex(-1);
        // The count shown in the mode bar is refreshed only if selection mode survived the pause.
        if (modeHelper.selectionState.inSelectionMode) {
            modeHelper.refreshSelectionCount();
        }
        modeHelper.actionExecutor.paused = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        active = false;
        // The renderer's slot filter is cleared on every pause.
        this.slotRenderer.slotFilter = null;
        // An open delete dialog is closed and dropped so it does not outlive the paused page.
        if (modeHelper.deleteDialog != null) {
            modeHelper.deleteDialog.dismiss();
            modeHelper.deleteDialog = null;
        }
        // The action executor is marked paused before it is released.
        modeHelper.actionExecutor.paused = true;
        modeHelper.actionExecutor.release();
        // A pending recover task is finished and dropped.
        if (modeHelper.recoverTask != null) {
            modeHelper.recoverTask.onComplete();
            modeHelper.recoverTask = null;
        }
        dataLoader.pause();

        this.slotRenderer.pause();
    }

    @Override
    public final ContentView getContentView() {
        return contentView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The loader listener is detached so the loader stops calling back into this page.
        if (dataLoader != null) {
            dataLoader.loadingListener = null;
        }
        this.slotRenderer.destroy();
    }

    @Override
    protected final NoImageView createEmptyView() {
        return new NoImageView(activity, R.string.gn_st_no_safe_picture, R.mipmap.safe_empty_logo, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of SafePhotoPage; the grid scrolls to the returned index, or to slot 0 when
            // the extra is absent.
            case 14: {
                if (data != null) {
                    albumView.makeSlotVisible(data.getIntExtra("return-index-hint", 0));
                }
                break;
            }
            case 15:
                // The grid is reloaded on request 15.
                albumView.reload();
                break;
        }
    }

    public final void onIndexChanged(int index, int slotIndex) {
        this.albumView.makeSlotVisible(slotIndex);
    }

    @Override
    public final boolean onItemSelected(int action) {
        switch (action) {
            // Home calls the base back handling directly, skipping this page's check for selection
            // mode.
            case R.id.freya_title_home:
                super.onBackPressed();
                break;
            case R.id.freya_title_private_setting: {
                try {
                    Intent intent = new Intent(activity, SafeSettingActivity.class);
                    // The settings screen is started in a new task with lower activities cleared;
                    // a missing activity is only logged.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("SafeAlbumPage", "", e);
                }
                break;
            }
            default:
                // Other ids are left unhandled, and false tells the caller so.
                return false;
        }
        return true;
    }

    @Override
    public final void onSelectionModeChange(int action) {
        switch (action) {
            // entering selection mode
            case 1: {
                // The grid leaves room at the bottom for the mode footer.
                this.albumView.setFooterHeight(activity.actionBar.getFooterHeight());
                SelectionModeController helper = this.modeHelper;
                // Stores this page so leaving selection mode can restore its title bar through
                // setupActionBar.
                helper.page = this;
                FreyaActionBar actionBar = helper.selectionActivity.actionBar;
                // The action bar switches to the mode layout and menu, and the controller listens
                // to its title, home and select-all views.
                actionBar.setHeadBackground(null, R.layout.freya_action_bar_mode_layout);
                actionBar.setMenu(R.menu.safe_box_mode_op);
                actionBar.setOnModeItemSelectedListener(helper);
                helper.titleText = ((TextView) actionBar.findViewById(R.id.freya_title_title));
                helper.homeButton = ((ImageButton) actionBar.findViewById(R.id.freya_title_home));
                helper.homeButton.setOnClickListener(helper);
                helper.selectAllText = ((TextView) actionBar.findViewById(R.id.freya_title_select_reverse));
                helper.selectAllText.setOnClickListener(helper);
                helper.refreshSelectionCount();
                break;
            }
            // leaving selection mode
            case 2: {
                SelectionModeController helper = this.modeHelper;
                FreyaActionBar actionBar = helper.selectionActivity.actionBar;
                // Restores this page's own title bar before the controller's reference to it is
                // dropped.
                helper.page.setupActionBar();
                helper.page = null;
                actionBar.setOnModeItemSelectedListener(null);
                // Menu 0 removes the mode menu.
                actionBar.setMenu(0);
                helper.homeButton.setOnClickListener(null);
                helper.selectAllText.setOnClickListener(null);
                helper.titleText = null;
                helper.selectAllText = null;
                // Removing the footer height gives the grid its full height again.
                this.albumView.setFooterHeight(0);
                this.contentView.invalidate();
                break;
            }
            // Codes 3 and 4 are handled alike: refresh the selected count and redraw.
            case 3:
                this.modeHelper.refreshSelectionCount();
                this.contentView.invalidate();
                break;
            case 4:
                this.modeHelper.refreshSelectionCount();
                this.contentView.invalidate();
                break;
        }
    }

    @Override
    public final void onSelectionChange() {
        int count = this.selectionManager.getSelectedCount();
        // The plural form is picked by count and then formatted, for example count 3 gives the
        // text for 3 items.
        String title = this.activity.getResources().getQuantityString(R.plurals.number_of_items_selected, count);
        this.modeHelper.setTitleText(String.format(title, Integer.valueOf(count)));
        this.modeHelper.refreshSelectionCount();
    }

    @Override
    public final void onBackPressed() {
        // Back first leaves selection mode and only leaves the page when not selecting.
        if (this.selectionManager.inSelectionMode) {
            this.selectionManager.leaveSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void setupActionBar() {
        // Listeners are removed from the previous buttons before the title layout is replaced and
        // the views are looked up again.
        if (this.homeButton != null) {
            this.homeButton.setOnClickListener(null);
        }
        if (this.settingButton != null) {
            this.settingButton.setOnClickListener(null);
        }
        FreyaActionBar actionBar = this.activity.actionBar;
        actionBar.setHeadBackground(null, R.layout.safe_album_page_title_layout);
        this.titleView = (TextView) actionBar.findViewById(R.id.freya_title_title);
        this.settingButton = (ImageButton) actionBar.findViewById(R.id.freya_title_private_setting);
        this.settingButton.setOnClickListener(this);
        this.homeButton = (ImageButton) actionBar.findViewById(R.id.freya_title_home);
        this.homeButton.setOnClickListener(this);
        // The title is the album set's name.
        String title = this.mediaSet.getName();
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        // The UI handler is locked for the duration of the action, and the finally block unlocks
        // it even if the action throws.
        activity.uiHandler.lock();
        try {
            onItemSelected(view.getId());
        } finally {
            activity.uiHandler.unlock();
        }
    }
}
