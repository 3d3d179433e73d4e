/*
 * Moves the chosen media items into a folder the user picks. It copies each item and then deletes
 * the source. onItems records the selection, resets the counters and opens FolderPickerPage with
 * this object as "key_function". onFolderSelected stores the target and starts the PluginRunner
 * with this object. onItem performs each move. onEnd posts to CutResultHandler, which reports the
 * outcome from totalCount and failCount.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import android.os.Bundle;
import android.os.Handler;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.h.PluginItemHandler;
import com.obtatec.freya.gallery.core.h.PluginListener;
import com.obtatec.freya.gallery.core.h.PluginRunner;
import com.obtatec.freya.gallery.core.util.ActionStrings;

import java.util.ArrayList;

public final class CutAction implements PluginListener, PluginItemHandler, FolderCallback {
    GalleryActivity activity;
    private PluginRunner cutHelper;
    private Handler resultHandler;
     /**
      * Size of the selection, read by CutResultHandler.
      */
     int totalCount = 0;
     /**
      * Number of items that were not moved. An item counts here whether the copy or the delete
      * failed.
      */
     int failCount = 0;
    private ArrayList selectedItems;
    private String targetPath;

    public CutAction(final GalleryActivity galleryActivity) {
        this.activity = galleryActivity;
        this.cutHelper = new PluginRunner(galleryActivity);
        this.resultHandler = new CutResultHandler(this, galleryActivity.uiHandler);
    }

    @Override
    public final void onBegin() {
        final GalleryActivity galleryActivity = this.activity;
        if (ActionStrings.cutPictureEvent == null) {
            ActionStrings.cutPictureEvent = ActionStrings.getString(R.string.youju_cut_picture);
        }
        // The event name is cached in ActionStrings on first use and logged with StatService.
        StatService.onEvent(galleryActivity, ActionStrings.cutPictureEvent, ActionStrings.cutPictureEvent);
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onEnd() {
        // An empty message is enough, because CutResultHandler reads only this object's counters.
        resultHandler.sendEmptyMessage(0);
    }

    @Override
    public final void onFolderSelected(final String targetPath) {
        // The target must be set before the runner starts, because each onItem call copies into
        // it.
        this.targetPath = targetPath;
        // Unlike CopyAction, this path goes straight to the runner without comparing against
        // available space.
        cutHelper.execute(selectedItems, R.string.cutting, this);
    }

    @Override
    public final boolean onItem(final CacheKey cacheKey) {
        final StateLock dataManager = this.activity.getDataManager();
        final MediaItem mediaItem = (MediaItem) dataManager.getMediaObject(cacheKey);
        // The extension argument is ".jpg" only when the item has no MIME type.
        final String ext = mediaItem.getMimeType() == null ? ".jpg" : "";

        // The source is deleted only after the copy reports success, so a failed copy leaves the
        // original in place.
        final boolean isSuccess = StoryUtils.copyFileToFolder(this.activity, mediaItem.getFilePath(), this.targetPath, ext);
        boolean success = false;
        if (isSuccess) {
            try {
                dataManager.delete(cacheKey);
                success = true;
            } catch (final Exception ex) {
                this.failCount++;
            	success = false;
            }

        } else {
            this.failCount++;
            success = false;
        }
		return success;
    }

    @Override
    public final boolean onItems(final ArrayList selectedItems) {
        this.selectedItems = selectedItems;
        // Taken before the picker opens, and the last move's failures cleared, so the summary can
        // report successes as totalCount minus failCount.
        this.totalCount = selectedItems.size();
        this.failCount = 0;

        final Bundle data = new Bundle();
        data.putString("media-path", "/local/all");
        // The picker shows every set under "/local/all" and uses the cut string as its title.
        data.putInt("key_title", R.string.cut);

        final PageRequest request = new PageRequest(data);
        request.put("key_function", this);
        this.activity.getStateManager().startState(FolderPickerPage.class, 0, request);
        return true;
    }
}
