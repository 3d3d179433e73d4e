/*
 * Copies the chosen media items into a folder the user picks. onItems stores the selection and its
 * size, then opens FolderPickerPage with this object in the request under "key_function". The
 * picker later calls onFolderSelected with a directory. If there is enough free space, the
 * selection goes to a PluginRunner together with this object, which implements both the listener
 * and the per-item handler interfaces. onItem counts failures in failCount, and onEnd posts a
 * message to CopyResultHandler, which builds its summary from totalCount and failCount.
 */
package com.obtatec.freya.gallery.plugin.folderops;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.app.PageRequest;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.h.PluginItemHandler;
import com.obtatec.freya.gallery.core.h.PluginListener;
import com.obtatec.freya.gallery.core.h.PluginRunner;
import com.obtatec.freya.gallery.core.util.ActionStrings;
import com.obtatec.freya.gallery.core.util.StorageUtils;

import java.util.ArrayList;

public final class CopyAction implements PluginListener, PluginItemHandler, FolderCallback {
    private ArrayList selectedItems;
    private String targetPath;
    private PluginRunner copyHelper;
    private Handler resultHandler;
    /**
     * Size of the selection, set in onItems. CopyResultHandler reads it for the summary.
     */
    int totalCount = 0;
    /**
     * Number of items whose copy returned false. CopyResultHandler compares it with totalCount.
     */
    int failCount = 0;
    /**
     * Free space must be strictly greater than this number of bytes before copying starts.
     */
    public long requiredSpace = 0;

    GalleryActivity activity;

    public CopyAction(final GalleryActivity galleryActivity) {
        this.activity = galleryActivity;
        this.copyHelper = new PluginRunner(galleryActivity);
        // The result handler is built on the activity's UI handler, so the summary toast is shown
        // from there.
        this.resultHandler = new CopyResultHandler(this, galleryActivity.uiHandler);
    }

    @Override
    public final void onBegin() {
        final GalleryActivity galleryActivity = this.activity;
        // The event name is looked up once and cached in ActionStrings. It is then passed to
        // StatService as both the event id and the label.
        if (ActionStrings.copyPictureEvent == null) {
            ActionStrings.copyPictureEvent = ActionStrings.getString(R.string.youju_copy_picture);
        }
        final String event = ActionStrings.copyPictureEvent;
        StatService.onEvent(galleryActivity, event, event);
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onEnd() {
        // The message content does not matter: CopyResultHandler reads only the counters on this
        // object.
        this.resultHandler.sendEmptyMessage(0);
    }

    @Override
    public final void onFolderSelected(final String targetPath) {
        // The check uses <=, so equal values are refused. For example, 5,000 bytes free with
        // requiredSpace of 5,000 shows the no-space toast and nothing is copied.
        if (StorageUtils.getAvailableBytes(targetPath) <= this.requiredSpace) {
            Toast.makeText(activity, R.string.storage_has_no_space, Toast.LENGTH_SHORT).show();
        } else {
            // The target is stored before execute because onItem reads it for every item.
            this.targetPath = targetPath;
            this.copyHelper.execute(this.selectedItems, R.string.copying, this);
        }
    }

    @Override
    public final boolean onItem(final CacheKey cacheKey) {
        final MediaItem mediaItem = (MediaItem) this.activity.getDataManager().getMediaObject(cacheKey);
        // An item with no MIME type gets ".jpg" passed as the extension, and any other item gets
        // an empty string.
        final String ext = mediaItem.getMimeType() == null ? ".jpg" : "";
        final boolean success = StoryUtils.copyFileAndScan(this.activity, mediaItem.getFilePath(), this.targetPath, ext);
        if (!success) {
            // Failures only add to this counter; nothing in this class resets it.
            this.failCount++;
        }
        return success;
    }

    @Override
    public final boolean onItems(final ArrayList selectedItems) {
        this.selectedItems = selectedItems;
        this.totalCount = selectedItems.size();

        // The picker lists the sets under "/local/all", and its title is the copy string.
        final Bundle data = new Bundle();
        data.putString("media-path", "/local/all");
        data.putInt("key_title", R.string.copy);

        final PageRequest request = new PageRequest(data);
        // FolderPickerPage.onFolderChosen reads this entry back and casts it to FolderCallback.
        request.put("key_function", this);
        this.activity.getStateManager().startState(FolderPickerPage.class, 0, request);
        return true;
    }
}
