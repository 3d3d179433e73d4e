/*
 * On confirm, stores the dialog's checkbox in the same StoryUtils flag that MenuItemHandler reads
 * before showing this dialog. It then runs the move action through the menu executor with progress
 * shown.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.story.geo.StoryUtils;
import com.obtatec.freya.gallery.core.dialog.ConfirmListener;
import com.obtatec.freya.gallery.core.dialog.OptionDialog;

final class MoveToOtherConfirmListener implements ConfirmListener {

    final HomeTabController presenter;
    final OptionDialog dialog;

    MoveToOtherConfirmListener(HomeTabController presenter, OptionDialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }

    @Override
    public final void onConfirm() {
        boolean checked = this.dialog.checkBox.isChecked();
        StoryUtils.setHideFolderDialogShown(presenter.activity, checked);
        presenter.actionBarManager.menuExecutor.executeWithProgress(R.id.action_move_to_other, null, null, null);
    }
}
