/*
 * Handles three menu actions for HomeTabController: encrypt, rename a folder, and move to other.
 * It returns false for any action it does not handle. Rename and move each open a dialog whose
 * listener does the work on confirm.
 */
package com.obtatec.freya.gallery.app.home;

import com.baidu.mobstat.StatService;
import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.util.ActionStrings;
import com.obtatec.freya.gallery.core.data.Album;
import com.obtatec.freya.gallery.core.data.CacheKey;
import com.obtatec.freya.gallery.core.dialog.InputDialog;
import com.obtatec.freya.gallery.core.dialog.OptionDialog;
import com.obtatec.freya.gallery.core.ui.MenuItemListener;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;

import java.util.ArrayList;

final class MenuItemHandler implements MenuItemListener {

    final HomeTabController presenter;

    MenuItemHandler(HomeTabController presenter) {
        this.presenter = presenter;
    }

    @Override
    public final boolean onMenuItemSelected(int action) {
        if (action == R.id.action_encrypt) {
            // If a key is already stored, the action is left unhandled; otherwise password setup
            // starts for a result.
            if (SafeBox.hasKey()) return false;
            SafeBox.startSetPasswordForResult(this.presenter.activity);
            return true;
        }
        if (action == R.id.action_rename) {
            GalleryActivity activity = this.presenter.activity;
            // The event name is read from resources once and cached in ActionStrings for later
            // calls.
            if (ActionStrings.renameFolderEvent == null) {
                ActionStrings.renameFolderEvent = ActionStrings.getString(R.string.youju_rename_folder);
            }
            String event = ActionStrings.renameFolderEvent;
            StatService.onEvent(activity, event, event);
            // Only the first selected key is used, so this needs at least one selection; an empty
            // list makes get(0) throw.
            ArrayList list = presenter.selectionManager.getSelected(false, Integer.MAX_VALUE);
            Album album = presenter.activity.getDataManager().getMediaSet((CacheKey) list.get(0));
            String name = album.getName();
            InputDialog dialog = new InputDialog(presenter.activity);
            dialog.setTitle(R.string.rename_folder);
            dialog.setText(name);
            // The current name is fully selected, so typing replaces it.
            dialog.editText.setSelection(0, name.length());
            dialog.addNegativeButton();
            dialog.addPositiveButton();
            dialog.listener = new RenameDialogListener(presenter, dialog, album);
            dialog.show();
            return true;
        }
        // The && runs the dialog helper only for the move action; every other action returns
        // false.
        return action == R.id.action_move_to_other && onMenuItemSelected();
    }

    private boolean onMenuItemSelected() {
        // Once the StoryUtils flag is set, the dialog is skipped and false is returned.
        if (StoryUtils.isHideFolderDialogShown(this.presenter.activity)) return false;
        OptionDialog dialog = new OptionDialog(this.presenter.activity);
        dialog.listener = new MoveToOtherConfirmListener(this.presenter, dialog);
        dialog.setTitle(R.string.hide_folder_manager_dialog_title);
        dialog.setMessage(R.string.hide_folder_manager_dialog_msg);
        dialog.setCheckboxText(R.string.video_encrypt_dialog_checkbox_text);
        dialog.addButtons();
        dialog.show();
        return true;
    }
}
