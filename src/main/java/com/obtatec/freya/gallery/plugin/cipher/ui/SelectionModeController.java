/*
 * Runs the safe box's selection mode. It keeps the title count, the select-all label and the
 * visibility of the delete and recover menu items in step with the GalleryHost selection. Recover
 * hands the whole selection to a new CipherSelectionController and then leaves selection mode.
 * Delete opens a ConfirmDialog whose ConfirmDialogListener later runs the delete through the
 * ActionExecutor with a ProgressWakeLock. Title-bar clicks either leave the mode or run select
 * all. Both entry points hold the activity's UiHandler lock while they work.
 */
package com.obtatec.freya.gallery.plugin.cipher.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.dialog.ConfirmDialog;
import com.obtatec.freya.gallery.core.h.PluginListener;
import com.obtatec.freya.gallery.core.ui.ActionExecutor;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.OnModeItemSelectedListener;
import com.obtatec.freya.gallery.core.ui.UiHandler;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.plugin.cipher.app.CipherSelectionController;

public final class SelectionModeController implements View.OnClickListener, OnModeItemSelectedListener {
	public final GalleryActivity selectionActivity;
	/**
	 * Created on the first delete and reused after that; ConfirmDialogListener passes it on as the
	 * progress listener.
	 */
	ProgressWakeLock wakeLock;
	public final ActionExecutor actionExecutor;
	public final GalleryHost selectionState;
	public PluginListener recoverTask;
	public AbstractPage page;
	/**
	 * selectAllText and titleText may stay null; updateSelectAllText and setTitleText then skip
	 * the update.
	 */
	public TextView selectAllText;
	public ImageButton homeButton;
	public TextView titleText;
	/**
	 * Set while the delete dialog is open; ConfirmDialogListener clears it on any result.
	 */
	public ConfirmDialog deleteDialog;

	public SelectionModeController(GalleryActivity activity, GalleryHost host) {
        selectionActivity = (GalleryActivity)Assertions.checkNotNull(activity);
        selectionState = (GalleryHost)Assertions.checkNotNull(host);
        actionExecutor = new ActionExecutor(activity, host);
    }
	
	private void setDeleteRecoverVisible(boolean flag) {
		ActionExecutor.setMenuItemVisible(selectionActivity.actionBar,
				R.id.action_delete, flag);
		ActionExecutor.setMenuItemVisible(selectionActivity.actionBar,
				R.id.safe_action_recover, flag);
	}

	private void updateSelectAllText(boolean flag) {
		if (selectAllText == null)
			return;
		int i = flag ? R.string.unselect_all : R.string.select_all;
		selectAllText.setText(i);
	}

	/**
	 * Example: with 3 items selected, the plural string for 3 is formatted with 3. The label reads
	 * unselect_all only when every item is selected, and delete and recover are hidden only when
	 * the count is 0.
	 */
	public final void refreshSelectionCount() {
		int i = selectionState.getSelectedCount();
		setTitleText(String.format(
				selectionActivity.getResources().getQuantityString(
						R.plurals.number_of_items_selected, i), Integer
						.valueOf(i)));
		if (selectionState.isAllSelected())
			updateSelectAllText(true);
		else
			updateSelectAllText(false);
		if (i == 0)
			setDeleteRecoverVisible(false);
		else
			setDeleteRecoverVisible(true);
	}

	@Override
	public final void onModeItemSelected(int item) {
		UiHandler uiHandler = selectionActivity.uiHandler;
		// Unlocking in finally keeps the lock balanced even if an action throws.
		uiHandler.lock();
		try {
			if (item == R.id.safe_action_recover) {
				recoverTask = new CipherSelectionController(selectionActivity);
				if (recoverTask != null) {
					// Integer.MAX_VALUE puts no practical cap on how many selected items are
					// handed over; selection mode is left only after the handler has them.
					recoverTask.onItems(selectionState.getSelected(true, Integer.MAX_VALUE));
					selectionState.leaveSelectionMode();
				}
			} else if (item == R.id.action_delete) {
				String message = selectionActivity.getResources().getString(
						R.string.safe_delete_alert_msg);
				String title = selectionActivity.getResources()
						.getText(R.string.delete).toString();
				if (wakeLock == null) {
					wakeLock = new ProgressWakeLock(selectionActivity,
							"Gallery Delete Progress Listener");
				}
				ConfirmDialog dialog = new ConfirmDialog(
						selectionActivity);
				dialog.setTitle(title);
				dialog.setMessage(message);
				ConfirmDialogListener dialogListener = new ConfirmDialogListener(
						this, item);
				// The listener stores the item id, here action_delete, so that confirming runs
				// that same action.
				dialog.listener = dialogListener;
				deleteDialog = dialog;
				dialog.show();
			}
		} finally {
			uiHandler.unlock();
		}
	}

	public final void setTitleText(String string) {
		if (titleText != null)
			titleText.setText(string);
	}

	@Override
	public final void onClick(View view) {
		int viewId = view.getId();
		UiHandler uiHandler = selectionActivity.uiHandler;
		uiHandler.lock();
		try {
			// The home button leaves selection mode, and the select-reverse button runs
			// action_select_all through the executor; refreshSelectionCount keeps its label up to
			// date.
			if (viewId == R.id.freya_title_home)
				selectionState.leaveSelectionMode();
			else if (viewId == R.id.freya_title_select_reverse)
				actionExecutor.execute(R.id.action_select_all, null, false);
		} finally {
			uiHandler.unlock();
		}
	}
}
