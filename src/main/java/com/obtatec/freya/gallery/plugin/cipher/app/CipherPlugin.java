/*
 * Moves local images and videos into the safe box. onItems submits an EncryptCallback to the
 * activity's thread pool, which posts the list back to CipherHandler, and that handler gives it to
 * the PluginRunner with this object as listener and item handler. onBegin resets the counters and
 * fetches the CipherManager, and onItem locks one path and deletes its original. onEnd marks a
 * cached safe album dirty and posts message 3 so CipherHandler can report the counts. successCount
 * and failCount are the state shared with that handler.
 */
package com.obtatec.freya.gallery.plugin.cipher.app;

import android.os.Handler;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.app.story.window.DeviceCheck;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.LocalImage;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.data.LocalVideo;
import com.obtatec.freya.gallery.core.h.PluginItemHandler;
import com.obtatec.freya.gallery.core.h.PluginListener;
import com.obtatec.freya.gallery.core.h.PluginRunner;
import com.obtatec.freya.gallery.core.util.ActionStrings;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.plugin.cipher.safebox.CipherManager;
import com.obtatec.freya.gallery.plugin.cipher.safebox.LockedItem;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxAlbum;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBoxPaths;

import java.io.File;
import java.util.ArrayList;

public final class CipherPlugin implements PluginListener, PluginItemHandler {
    GalleryActivity activity;
    PluginRunner runner;
    Handler handler;

    /**
     * Set in onBegin; while it is null, onItem refuses every path and does not count it as a
     * failure.
     */
    private CipherManager cipher;
    private StateLock dataManager;

    /**
     * Reset in onBegin and read by CipherHandler when it builds the result toast.
     */
    int successCount;
    int failCount;

    public CipherPlugin(GalleryActivity galleryActivity) {
        activity = galleryActivity;
        runner = new PluginRunner(galleryActivity);
        dataManager = galleryActivity.getDataManager();
        handler = new CipherHandler(this, galleryActivity.uiHandler);
    }

    @Override
    public final void onBegin() {
        successCount = 0;
        failCount = 0;
        // The event name is resolved from resources once and cached in ActionStrings for later
        // runs.
        if (ActionStrings.encryptPictureEvent == null) {
            ActionStrings.encryptPictureEvent = ActionStrings.getString(R.string.youju_encrypt_picture);
        }
        String event = ActionStrings.encryptPictureEvent;
        // The same string is passed as both event id and label to the Baidu statistics service.
        StatService.onEvent(activity, event, event);
        cipher = CipherManager.getInstance();
    }

    @Override
    public final boolean onItem(CacheKey path) {
        if (cipher == null) {
            return false;
        }
        PhotoItem mediaObject = dataManager.getMediaObject(path);

        LockedItem lockedItem;
        // Only local images and videos are expected here; any other type fails the assertion.
        if (mediaObject instanceof LocalImage) {
            LocalImage image = (LocalImage) mediaObject;
            lockedItem = LockedItem.fromRecord(image);
            // Images carry their orientation into the record as its rotation.
            lockedItem.rotation = image.orientation;
        } else if (mediaObject instanceof LocalVideo) {
            LocalVideo video = (LocalVideo) mediaObject;
            lockedItem = LockedItem.fromRecord(video);
            // Seconds become milliseconds, for example a 12 s video stores 12000.
            lockedItem.duration = (video.durationInSec * 1000);
        } else {
            Assertions.assertTrue(false);
            lockedItem = null;
        }

        // A failed insert is counted as a failure and returns false, leaving the original
        // untouched.
        if (!cipher.insertToSafeBox(lockedItem)) {
            failCount++;
            return false;
        }

        boolean encryptSucceed = false;
        try {
            // The original is deleted only after the locked copy was inserted, so a failure here
            // cannot lose the media.
            dataManager.delete(path);
            encryptSucceed = true;
        } catch (Exception e) {
            Log.w("CipherPlugin", e);
        }
        if (encryptSucceed) {
            // The first successful encryption decides, once, whether the private album tip is
            // enabled.
            if (!DeviceCheck.isTipChecked()) {
                DeviceCheck.markTipChecked();
                DeviceCheck.setTipEnabled(StoryUtils.shouldShowPrivateAlbumTip(activity));
            }
            successCount++;
        } else {
            // the original could not be removed, so drop the encrypted copy again
            File lockedFile = new File(SafeBoxPaths.FILES_DIR, lockedItem.fileName);
            lockedFile.delete();
            CipherManager.deleteRecord(lockedItem.mediaId);
            failCount++;
        }
        // True is returned whenever the insert succeeded, even when the rollback branch counted a
        // failure.
        return true;
    }

    @Override
    public final boolean onItems(ArrayList arraylist) {
        // No future listener is given and true is returned at once; the items are only processed
        // after CipherHandler receives message 2.
        activity.getThreadPool().submit(new EncryptCallback(this, arraylist), null);
        return true;
    }

    @Override
    public final void onEnd() {
        // A safe album already made (e.g. of an earlier visit) reads the new items on its next load.
        PhotoItem safeAlbum = StateLock.peek(CacheKey.fromString("/safebox/all"));
        // The album is marked dirty only if at least one item was added and the cached set really
        // is a SafeBoxAlbum.
        if (successCount > 0 && safeAlbum instanceof SafeBoxAlbum) {
            ((SafeBoxAlbum) safeAlbum).markDirty();
        }
        // report the result on the UI thread
        handler.sendEmptyMessage(3);
    }

    @Override
    public final void onComplete() {
        // nothing to do
    }
}
