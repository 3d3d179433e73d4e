/*
 * Renames an album's folder on disk when the rename dialog is confirmed, then gets the media
 * library rescanned. The folder is taken from the album cover's file path. The rename is refused
 * for a storage volume root, for a name already used in the parent directory, or when the move
 * fails; each refusal dismisses the progress dialog and shows a toast. On success it queues old
 * and new file URIs on a MediaScanReceiver registered for scanner-finished broadcasts.
 */
package com.obtatec.freya.gallery.app.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.util.MediaScanReceiver;
import com.obtatec.freya.gallery.core.util.RenameTask;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.Folder;
import com.obtatec.freya.gallery.core.dialog.DialogResultListener;
import com.obtatec.freya.gallery.core.dialog.InputDialog;
import com.obtatec.freya.gallery.core.dialog.ProgressDialog2;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

final class RenameDialogListener implements DialogResultListener {

    final HomeTabController presenter;
    final InputDialog dialog;
    final Album album;

    RenameDialogListener(HomeTabController presenter, InputDialog dialog, Album album) {
        this.presenter = presenter;
        this.dialog = dialog;
        this.album = album;
    }

    @Override
    public final void onResult(int result) {
        // Any result other than 2 is ignored. Otherwise the selection is cleared before any check
        // runs, so it is lost even when the rename then fails.
        if (result != 2) return;
        this.presenter.selectionManager.clearSelection();

        String name = this.dialog.getText();

        RenameTask task = new RenameTask(presenter.activity);
        Album album = this.album;
        ProgressDialog2 progress = new ProgressDialog2(task.activity);
        progress.setMessage(R.string.rename_refresh);
        progress.show();
        task.progressDialog = progress;
        String filePath = ((Folder) album.getCoverMediaItem()).getFilePath();
        int separatorIndex = filePath.lastIndexOf(File.separator);
        // Example: a cover at /sdcard/DCIM/Camera/a.jpg gives the folder /sdcard/DCIM/Camera. A
        // path with no separator aborts the rename.
        String folderPath = separatorIndex == -1 ? null : filePath.substring(0, separatorIndex);
        if (folderPath == null) {
            task.dismissProgress();
            task.showToast(R.string.rename_fail_as_other_reason);
            return;
        }

        // 根目录不能重命名
        HashSet<String> roots = new HashSet<>();
        StoryUtils.collectStorageVolumes(roots, task.activity);
        boolean isRoot = false;
        Iterator<String> iterator = roots.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equalsIgnoreCase(folderPath)) {
                isRoot = true;
                break;
            }
        }
        if (isRoot) {
            task.dismissProgress();
            task.showToast(R.string.rename_fail_as_root_dir);
            return;
        }

        File folder = new File(folderPath);
        int parentIndex = folderPath.lastIndexOf(File.separator);
        String parentPath = parentIndex == -1 ? null : folderPath.substring(0, parentIndex);
        if (parentPath == null) {
            task.dismissProgress();
            task.showToast(R.string.rename_fail_as_other_reason);
            return;
        }
        // The new name is joined to the parent, so in the Camera example the name Trip gives
        // /sdcard/DCIM/Trip.
        File target = new File(parentPath + File.separator + name);
        if (target.exists()) {
            task.dismissProgress();
            task.showToast(R.string.rename_fail_as_file_exit);
            return;
        }
        // Listed before the rename, while the files are still under the old path; the list is
        // needed to build both URIs for each file.
        File[] files = folder.listFiles();
        if (!folder.renameTo(target)) {
            task.dismissProgress();
            task.showToast(R.string.rename_fail_as_other_reason);
            return;
        }

        // 重命名成功后扫描父目录以刷新媒体库
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
        filter.addDataScheme("file");
        task.receiver = new MediaScanReceiver(task);
        task.activity.registerReceiver(task.receiver, filter);
        task.activity.getDataManager().setRefreshing(true);
        task.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR", Uri.parse("file://" + parentPath)));
        // The platform scanner knows no SCAN_DIR and sends no FINISHED for it: each moved file is
        // scanned at its old path (its row goes) and its new one (a row comes).
        for (int i = 0; files != null && i < files.length; i++) {
            task.receiver.pending.add(Uri.fromFile(files[i]));
            task.receiver.pending.add(Uri.fromFile(new File(target, files[i].getName())));
        }
        task.receiver.scanNext();
    }
}
