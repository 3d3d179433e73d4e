package com.obtatec.freya.gallery.core.util;

import android.widget.Toast;

import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.dialog.ProgressDialog2;

/**
 * State of one folder rename or creation: the activity it runs in, the progress dialog shown
 * while the media scanner catches up, and the receiver waiting for the scan to finish.
 */
public class RenameTask {

    public final GalleryActivity activity;
    public ProgressDialog2 progressDialog;
    public MediaScanReceiver receiver;

    public RenameTask(GalleryActivity activity) {
        this.activity = activity;
    }

    /**
     * Closes the progress dialog, if one is showing. Later calls do nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showToast(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }
}
