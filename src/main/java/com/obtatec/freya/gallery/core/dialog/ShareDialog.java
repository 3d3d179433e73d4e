package com.obtatec.freya.gallery.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;

/**
 * The list of share targets: a title (hidden until the caller shows it) over a list the caller
 * fills and listens to. The dialog exists from the constructor; callers show, ask and dismiss it
 * through {@link #dialog} and may drop it (set it to null) once dismissed.
 */
public class ShareDialog {
    public Dialog dialog;
    public final TextView titleView;
    public final ListView listView;

    public ShareDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog_layout);
        dialog.setCanceledOnTouchOutside(true);
        titleView = (TextView) dialog.findViewById(R.id.share_dialog_title);
        listView = (ListView) dialog.findViewById(R.id.share_dialog_list);
    }
}
