package com.obtatec.freya.gallery.core.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.provider.OtherFolderColumns;
import com.obtatec.freya.gallery.app.trash.media.TrashMediaItem;
import com.obtatec.freya.gallery.app.trash.media.TrashMover;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.data.LocalAlbum;
import com.obtatec.freya.gallery.core.data.MediaItem;
import com.obtatec.freya.gallery.core.data.PhotoItem;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.dialog.ConfirmDialog;
import com.obtatec.freya.gallery.core.dialog.DialogResultListener;
import com.obtatec.freya.gallery.core.dialog.DismissCallback;
import com.obtatec.freya.gallery.core.dialog.ProgressDialog;
import com.obtatec.freya.gallery.core.i.ShareHelper;
import com.obtatec.freya.gallery.core.util.CancelSignal;
import com.obtatec.freya.gallery.core.util.FutureListener;
import com.obtatec.freya.gallery.core.util.Job;
import com.obtatec.freya.gallery.core.util.TaskFuture;
import com.obtatec.freya.gallery.plugin.cipher.app.CipherPlugin;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;

import java.util.ArrayList;

/**
 * Runs the selection-menu actions over a GalleryHost's selection: select all/none at once; the
 * others as one job on the thread pool over the selected paths, after an optional confirmation,
 * with an optional progress dialog, leaving selection mode when done. Actions:
 * <ul>
 * <li>action_delete: moves each selected local photo or video (or those of a selected folder) into
 * the trash, then removes it from MediaStore (TrashMover); nothing when the trash's space rules
 * refuse the selection; other objects are deleted through the data manager;</li>
 * <li>action_recover_from_trash: puts each selected trash item back at its path;</li>
 * <li>action_delete_from_trash: deletes each selected trash item for good;</li>
 * <li>action_move_to_other: adds each selected folder to the hidden folders (other_folder);</li>
 * <li>action_remove_from_other: takes each selected folder out of the hidden folders;</li>
 * <li>action_copy: a SelectionMenu sums the selection's size and starts the copy to a folder;</li>
 * <li>action_encrypt: once the safe-box pattern exists, CipherPlugin moves the selected photos and
 * videos into the safe box (PluginRunner shows the progress);</li>
 * <li>action_share: ShareHelper offers the selected photos and videos (their content Uris) to the
 * installed share targets, or to the system chooser.</li>
 * </ul>
 * Other ids are logged and ignored. Public methods are called on the UI thread.
 */
public class ActionExecutor {
    private static final String TAG = "ActionExecutor";

    /** True while the page is paused: results are not shown then. */
    public boolean paused;

    private final GalleryActivity activity;
    private final GalleryHost host;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ActionJob job;
    private ConfirmDialog confirmDialog;
    /** Copy: sums the selection's size, then opens the folder picker (made on first use). */
    private SelectionMenu selectionMenu;

    public ActionExecutor(GalleryActivity activity, GalleryHost host) {
        this.activity = activity;
        this.host = host;
    }

    /**
     * Enables (and shows in full) or disables (and dims) the bar's item with the id, if the bar has
     * it.
     */
    public static void setMenuItemVisible(FreyaActionBar actionBar, int id, boolean visible) {
        if (actionBar == null) {
            return;
        }
        View item = actionBar.findItemById(id);
        if (item != null) {
            item.setEnabled(visible);
            item.setAlpha(visible ? 1f : 0.4f);
        }
    }

    /**
     * Runs the action over the selection, after asking with confirmMsg when it is not null.
     * waitOnStop: a job of this action goes on to its end when the page pauses (else it is
     * cancelled).
     */
    public void execute(int action, String confirmMsg, boolean waitOnStop) {
        if (action == R.id.action_select_all) {
            if (host.isAllSelected()) {
                host.clearSelection();
            } else {
                host.selectAll();
            }
            return;
        }
        if (action == R.id.action_encrypt) {
            // The menu listener sends the user to set a pattern first; without one the safe box
            // has no key and nothing can go into it.
            if (!SafeBox.hasKey()) {
                SafeBox.startSetPasswordForResult(activity);
                return;
            }
            // Folders are expanded to their items; CipherPlugin runs them through PluginRunner.
            new CipherPlugin(activity).onItems(host.getSelected(true, Integer.MAX_VALUE));
            host.leaveSelectionMode();
            return;
        }
        if (action == R.id.action_share) {
            new ShareHelper(activity, shareIntent()).show();
            return;
        }
        if (action == R.id.action_copy) {
            if (selectionMenu == null) {
                selectionMenu = new SelectionMenu(activity, host);
            }
            selectionMenu.start(action);
            return;
        }
        confirmThenStart(action, confirmMsg, null, null, false, waitOnStop, null);
    }

    /**
     * ACTION_SEND (one item) or ACTION_SEND_MULTIPLE with the content Uris of the selected photos
     * and videos (folders give their items); the type is image/*, video/* or, when mixed, any type.
     */
    private Intent shareIntent() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        int types = 0;
        for (CacheKey key : host.getSelected(true, Integer.MAX_VALUE)) {
            PhotoItem object = activity.getDataManager().getMediaObject(key);
            if (object instanceof MediaItem) {
                uris.add(object.getContentUri());
                types |= ((MediaItem) object).getMediaType();
            }
        }
        String type = types == MediaItem.MEDIA_TYPE_IMAGE ? "image/*"
                : types == MediaItem.MEDIA_TYPE_VIDEO ? "video/*" : "*/*";
        boolean one = uris.size() == 1;
        Intent intent = new Intent(one ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (one) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        return intent.setType(type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Runs the action over the selection with a progress dialog, after asking (title and msg)
     * when msg is not null; listener, if any, hears when the job starts and ends.
     */
    public void executeWithProgress(int action, String msg, String title, ProgressListener listener) {
        confirmThenStart(action, msg, title, listener, true, false, null);
    }

    /** Runs the action on one item, at once and without progress (e.g. deleting the shown photo). */
    public void startAction(int action, CacheKey key) {
        startJob(action, null, false, false, key);
    }

    /** Cancels the running job (unless it waits on stop) and closes the dialogs. */
    public void release() {
        if (selectionMenu != null) {
            selectionMenu.cancel();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        ActionJob running = job;
        if (running != null && !running.waitOnStop) {
            running.cancel();
            job = null;
        }
    }

    private void confirmThenStart(final int action, String message, String title,
            final ProgressListener listener, final boolean showProgress, final boolean waitOnStop,
            final CacheKey single) {
        if (message == null) {
            startJob(action, listener, showProgress, waitOnStop, single);
            return;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        dialog.listener = new DialogResultListener() {
            @Override
            public void onResult(int which) {
                if (confirmDialog == dialog) {
                    confirmDialog = null;
                }
                if (which == -1) {
                    startJob(action, listener, showProgress, waitOnStop, single);
                }
            }
        };
        confirmDialog = dialog;
        dialog.show();
    }

    private void startJob(int action, ProgressListener listener, boolean showProgress,
            boolean waitOnStop, CacheKey single) {
        if (job != null) {
            job.cancel();
        }
        ArrayList<CacheKey> keys = null;
        if (single != null) {
            keys = new ArrayList<CacheKey>();
            keys.add(single);
        }
        ActionJob next = new ActionJob(action, keys, listener, waitOnStop);
        job = next;
        if (showProgress) {
            next.showProgress();
        }
        if (listener != null) {
            listener.onProgressStart();
        }
        next.future = activity.getThreadPool().submit(next, next);
    }

    /** One run of an action; its progress and end are posted to the UI thread. */
    private final class ActionJob implements Job, FutureListener, DismissCallback {
        final int action;
        final ProgressListener listener;
        final boolean waitOnStop;
        ArrayList<CacheKey> keys;
        TaskFuture future;
        ProgressDialog progress;
        volatile boolean finished;
        int failed;
        /** Delete: the trash's space rules refused the selection; nothing was deleted. */
        boolean refused;

        ActionJob(int action, ArrayList<CacheKey> keys, ProgressListener listener, boolean waitOnStop) {
            this.action = action;
            this.keys = keys;
            this.listener = listener;
            this.waitOnStop = waitOnStop;
        }

        void showProgress() {
            progress = new ProgressDialog(activity);
            progress.setMessage(R.string.action_in_progress);
            progress.dismissCallback = this;
            progress.show();
        }

        void cancel() {
            if (future != null) {
                future.cancel();
            }
            dismissProgress();
        }

        private void dismissProgress() {
            ProgressDialog p = progress;
            progress = null;
            if (p != null) {
                p.dismiss();
            }
        }

        /** The user closed the progress dialog: the job stops. */
        @Override
        public void onDismiss() {
            if (!finished && progress != null && future != null) {
                progress = null;
                future.cancel();
            }
        }

        @Override
        public Object run(CancelSignal signal) {
            ArrayList<CacheKey> selected = keys;
            if (selected == null) {
                selected = host.getSelected(false, Integer.MAX_VALUE);
            }
            if (selected == null) {
                return Boolean.FALSE;
            }
            final int total = selected.size();
            postProgress(0, total);
            StateLock dataManager = activity.getDataManager();
            if (action == R.id.action_delete) {
                ArrayList<CacheKey> local = TrashMover.collectLocalItems(dataManager, selected);
                if (!local.isEmpty() && !TrashMover.fitsInTrash(local)) {
                    refused = true;
                    return Boolean.FALSE;
                }
            }
            int done = 0;
            for (CacheKey key : selected) {
                if (signal.isCancelled()) {
                    return Boolean.FALSE;
                }
                try {
                    if (!perform(dataManager, key)) {
                        failed++;
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "action failed on " + key, e);
                    failed++;
                } catch (Exception e) {
                    // A trash file that cannot be deleted throws DeleteFailedException unchecked.
                    Log.w(TAG, "action failed on " + key, e);
                    failed++;
                }
                postProgress(++done, total);
            }
            return Boolean.TRUE;
        }

        private boolean perform(StateLock dataManager, CacheKey key) {
            if (action == R.id.action_delete) {
                return TrashMover.delete(dataManager, key);
            }
            if (action == R.id.action_delete_from_trash) {
                dataManager.delete(key);
                return true;
            }
            if (action == R.id.action_recover_from_trash) {
                PhotoItem object = dataManager.getMediaObject(key);
                return object instanceof TrashMediaItem && ((TrashMediaItem) object).recover();
            }
            if (action == R.id.action_move_to_other) {
                return setHidden(dataManager, key, true);
            }
            if (action == R.id.action_remove_from_other) {
                return setHidden(dataManager, key, false);
            }
            Log.w(TAG, "no job for action " + action);
            return true;
        }

        /** Adds the folder to, or takes it out of, the hidden folders (other_folder). */
        private boolean setHidden(StateLock dataManager, CacheKey key, boolean hidden) {
            PhotoItem object = dataManager.getMediaObject(key);
            if (!(object instanceof LocalAlbum)) {
                return false;
            }
            String bucketId = String.valueOf(((LocalAlbum) object).getBucketId());
            ContentResolver resolver = activity.getContentResolver();
            String where = "other_bucket_id = ?";
            String[] args = new String[] {bucketId};
            if (!hidden) {
                resolver.delete(OtherFolderColumns.contentUri, where, args);
                return true;
            }
            Cursor cursor = resolver.query(OtherFolderColumns.contentUri, new String[] {"_id"},
                    where, args, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            ContentValues values = new ContentValues();
            values.put("other_bucket_id", Integer.valueOf(bucketId));
            resolver.insert(OtherFolderColumns.contentUri, values);
            return true;
        }

        private void postProgress(final int done, final int total) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog p = progress;
                    if (p != null) {
                        p.setMax(total);
                        p.setProgress(done);
                    }
                }
            });
        }

        @Override
        public void onFutureDone(final TaskFuture f) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(f);
                }
            });
        }

        private void finish(TaskFuture f) {
            finished = true;
            dismissProgress();
            if (listener != null) {
                listener.onProgressComplete();
            }
            if (job == this) {
                job = null;
            }
            if (f.isCancelled() || paused) {
                return;
            }
            if (refused) {
                Toast.makeText(activity, R.string.trash_too_large, Toast.LENGTH_LONG).show();
            } else if (failed > 0 && (action == R.id.action_delete
                    || action == R.id.action_delete_from_trash)) {
                Toast.makeText(activity, R.string.action_delete_failed, Toast.LENGTH_SHORT).show();
            } else if (failed > 0 && action == R.id.action_recover_from_trash) {
                Toast.makeText(activity, R.string.trash_recover_failed, Toast.LENGTH_SHORT).show();
            }
            UiHandler root = activity.uiHandler;
            root.lock();
            try {
                host.leaveSelectionMode();
            } finally {
                root.unlock();
            }
        }
    }
}
