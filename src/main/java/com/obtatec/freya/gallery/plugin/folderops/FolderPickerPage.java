/*
 * A page that lists the albums under the path given in its "media-path" argument so the user can
 * pick a target folder. onCreate wires the slot view, album renderer, data loader, gesture
 * listener and handler. A tap posts the slot index through FolderHandler, and creating a folder
 * goes through InputDialog, NewFolderDialogListener and CreateFolderTask. Both routes end in
 * onFolderChosen, which closes the page and gives the path to the FolderCallback that CopyAction
 * or CutAction stored under "key_function". isActive, toggled by onResume and onPause, gates tap
 * handling.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.home.ThemeTransitionRenderer;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.AlbumSetConfig;
import com.obtatec.freya.gallery.core.app.AlbumSetDataLoader;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.dialog.InputDialog;
import com.obtatec.freya.gallery.core.ui.AlbumSetRenderer;
import com.obtatec.freya.gallery.core.ui.SlotView;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.NoImageView;
import com.obtatec.freya.gallery.core.util.ActionStrings;

public class FolderPickerPage extends AbstractPage implements View.OnClickListener {
    /**
     * A FolderHandler, created at the end of onCreate. It handles taps and created-folder paths.
     */
    Handler handler;
    protected SlotView slotView;
    private AlbumSetConfig config;
    AlbumSetDataLoader dataSet;
    private final ContentView contentView = new FolderLayout(this);
    private TextView titleView;
    private ImageButton homeButton;
    private ImageButton createFolderButton;
    /**
     * True only between onResume and onPause. notifyItemChanged and FolderHandler both check it.
     */
    boolean isActive = false;
    AlbumSetRenderer presenter;
    /**
     * The media set named by the "media-path" argument. It is the source for both the selection
     * state and the loader.
     */
    private Album mediaSet;
    protected GalleryHost selectionManager;
    ThemeTransitionRenderer transitionRenderer;

    @Override
    public final void onCreate(final Bundle data, final Bundle restoreState) {
        super.onCreate(data, restoreState);
        // The selection state is created first because the slot view and the renderer are built
        // with it.
        this.selectionManager = new GalleryHost(this.activity, true);
        this.config = AlbumSetConfig.getInstance(this.activity);

        final NoImageView emptyView = this.createEmptyView();

        this.slotView = new SlotView(this.activity, this.config, this.selectionManager, emptyView);

        this.presenter = new AlbumSetRenderer(this.activity, this.selectionManager, this.slotView, this.config.titleStyle, this.config.placeholderColor);

        this.transitionRenderer = this.activity.getTransitionRenderer();
        this.slotView.setSlotRenderer(this.presenter);
        // Gestures on the slot view go to FolderListener, which calls back into this page.
        this.slotView.listener = new FolderListener(this);
        this.contentView.addComponent(this.slotView);

        final String mediaPath = data.getString("media-path");
        this.mediaSet = this.activity.getDataManager().getMediaSet(mediaPath);
        this.selectionManager.setSourceMediaSet(this.mediaSet);
        this.dataSet = new AlbumSetDataLoader(this.activity, this.mediaSet);
        // The loader reports loading state to ActivityCallback, which updates the slot view
        // created above.
        this.dataSet.loadingListener = new ActivityCallback(this);
        this.presenter.setModel(this.dataSet);
        // The handler exists only after onCreate, so notifyItemChanged needs onCreate to have run
        // first.
        this.handler = new FolderHandler(this, this.activity.uiHandler);
    }

    /**
     * The request must carry a FolderCallback under "key_function", as CopyAction and CutAction
     * put there.
     */
    final void onFolderChosen(final String targetPath) {
    	FolderCallback actionCallback = (FolderCallback) request.get("key_function");
        // The page finishes before the callback runs, so the callback's toast or runner starts
        // after the picker has closed.
        this.activity.getStateManager().finishPage(this, null);
        actionCallback.onFolderSelected(targetPath);
    }

    @Override
    public final boolean onItemSelected(final int id) {
        boolean handled = false;
        switch (id) {
            case R.id.freya_title_create_new_folder: {
                final GalleryActivity galleryActivity = this.activity;
                if (ActionStrings.createNewFolderEvent == null) {
                    ActionStrings.createNewFolderEvent = ActionStrings.getString(R.string.youju_create_new_folder);
                }
                StatService.onEvent(galleryActivity, ActionStrings.createNewFolderEvent, ActionStrings.createNewFolderEvent);
                // The dialog starts empty, and its OK result is handled by
                // NewFolderDialogListener, which starts the folder creation off this page.
                InputDialog inputDialog = new InputDialog(this.activity);
                inputDialog.setTitle(R.string.create_new_folder);
                inputDialog.setText("");
                inputDialog.addPositiveButton();
                inputDialog.addNegativeButton();
                inputDialog.listener = new NewFolderDialogListener(this, inputDialog);
                inputDialog.show();
                handled = true;
                break;
            }

            case R.id.freya_title_home: {
                // This calls the base class directly and skips this class's onBackPressed
                // override, which only forwards to it anyway.
                super.onBackPressed();
                handled = true;
                break;
            }

            default: {
                // Ids not handled here return false.
                handled = false;
                break;
            }
        }
        return handled;
    }

    @Override
    public final ContentView getContentView() {
        return this.contentView;
    }

    public final void notifyItemChanged(final int index) {
        if (this.isActive) {
            // The slot index travels in arg1, and FolderHandler case 1 turns it into the cover's
            // parent folder.
            this.handler.sendMessage(this.handler.obtainMessage(1, index, 0));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The flag is set before the loader and renderer resume, so taps are accepted as soon as
        // data arrives.
        this.isActive = true;
        this.dataSet.resume();
        this.presenter.resume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared first so taps arriving during the pause are dropped.
        this.isActive = false;
        this.dataSet.pause();
        this.presenter.pause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.dataSet != null) {
            // The listener is detached before the renderer is destroyed, so it does not touch the
            // slot view after teardown.
            this.dataSet.loadingListener = null;
        }
        this.presenter.destroy();
    }

    @Override
    public final void setupActionBar() {
        if (this.homeButton != null) {
            // The home button found by an earlier call loses its listener before the action bar
            // content is replaced.
            this.homeButton.setOnClickListener(null);
        }
        final FreyaActionBar actionBar = this.activity.actionBar;
        // The title layout is inflated into the action bar, and the views below are looked up in
        // it.
        actionBar.setHeadBackground(null, R.layout.folder_select_page_title_layout);
        this.titleView = (TextView) actionBar.findViewById(R.id.freya_title_title);
        this.homeButton = (ImageButton) actionBar.findViewById(R.id.freya_title_home);
        this.createFolderButton = (ImageButton) actionBar.findViewById(R.id.freya_title_create_new_folder);
        this.homeButton.setOnClickListener(this);
        this.createFolderButton.setOnClickListener(this);

        // The title comes from the "key_title" argument, for example the copy or cut string, and
        // falls back to select_item.
        final int titleId = this.pageArgs.getInt("key_title", R.string.select_item);
        if (this.titleView != null) {
            this.titleView.setText(titleId);
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        // The UI handler's lock is held while the click is handled, and the finally block releases
        // it even if onItemSelected throws.
        this.activity.uiHandler.lock();
        try {
            this.onItemSelected(v.getId());
        } finally {
            this.activity.uiHandler.unlock();
        }
    }
}
