/*
 * Drives the selection-mode title bar on the trash page. It shows the selected count, switches the
 * select-all label, shows or hides the recover and delete-forever menu items, and routes bar
 * clicks and mode menu items to an ActionExecutor built over the same GalleryHost. The view fields
 * are public and assigned from outside. Each setter skips a null view, so updates made before the
 * views are bound are dropped. Each click or menu handler holds activity.uiHandler's lock for the
 * duration of the call and releases it in finally.
 */
package com.obtatec.freya.gallery.app.trash.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.util.Assertions;
import com.obtatec.freya.gallery.core.ui.ActionExecutor;
import com.obtatec.freya.gallery.core.ui.GalleryHost;
import com.obtatec.freya.gallery.core.ui.OnModeItemSelectedListener;
import com.obtatec.freya.gallery.core.ui.ProgressListener;
import com.obtatec.freya.gallery.core.ui.UiHandler;

public final class TrashSelectionBar implements View.OnClickListener,
    OnModeItemSelectedListener {

  public final ActionExecutor actionHandler;
  public final GalleryActivity activity;
  public final GalleryHost selectionModel;
  public ImageButton selectButton;
  public TextView countView;
  public TextView selectAllText;
  public AbstractPage host;
  /**
   * Created on the first delete-forever action and reused for all later ones.
   */
  private ProgressListener progressListener;

  public TrashSelectionBar(GalleryActivity activity, GalleryHost selectionModel) {
    this.activity = Assertions.checkNotNull(activity);
    this.selectionModel = Assertions.checkNotNull(selectionModel);
    actionHandler = new ActionExecutor(activity, selectionModel);
  }

  private void setTrashActionsEnabled(boolean enable) {
    ActionExecutor.setMenuItemVisible(activity.actionBar,
        R.id.action_delete_from_trash, enable);
    ActionExecutor.setMenuItemVisible(activity.actionBar,
        R.id.action_recover_from_trash, enable);
  }

  private void updateSelectAllText(boolean isAlreadySelected) {
    if (selectAllText != null) {
      selectAllText.setText(isAlreadySelected ? R.string.unselect_all : R.string.select_all);
    }
  }

  /**
   * Reads the count and the all-selected state from selectionModel afresh on each call; nothing
   * here caches them. For example, a count of 3 picks the plural form for 3 and formats it with 3.
   */
  public final void updateSelectionState() {
    final int count = selectionModel.getSelectedCount();
    final Resources res = activity.getResources();
    final String format = res.getQuantityString(
        R.plurals.number_of_items_selected, count);
    setCountText(String.format(format, count));

    if (selectionModel.isAllSelected()) { // 当全选时
      updateSelectAllText(true);
    } else {
      updateSelectAllText(false);
    }

    if (count == 0) { // 当没有选中项目时
      setTrashActionsEnabled(false);
    } else {
      setTrashActionsEnabled(true);
    }
  }

  @Override
  public final void onModeItemSelected(int itemId) {
    activity.uiHandler.lock();
    try {
      switch (itemId) {
      case R.id.action_recover_from_trash:
        // Recover passes no message text, unlike delete-forever, which passes a message, a title
        // and a progress listener.
        actionHandler.execute(itemId, null, true);
        break;
      case R.id.action_delete_from_trash:
        final String message = activity.getResources().getString(
            R.string.trash_delete_file_forever);
        final String title = activity.getResources().getText(R.string.delete)
            .toString();
        // The TrashWakeLock serves as the progress listener. It is created lazily once, so
        // repeated deletes share one instance.
        progressListener = progressListener != null ? progressListener
            : new TrashWakeLock(activity, "Gallery Delete Progress Listener");
        actionHandler.executeWithProgress(itemId, message, title, progressListener);
      }
    } finally {
      activity.uiHandler.unlock();
    }
  }

  public final void setCountText(String text) {
    if (countView != null) {
      countView.setText(text);
    }
  }

  @Override
  public final void onClick(View v) {
    final int viewId = v.getId();
    activity.uiHandler.lock();
    try {
      if (viewId == R.id.freya_title_home) {
        selectionModel.leaveSelectionMode();
      } else if (viewId == R.id.freya_title_select_reverse) {
        // The reverse-select button maps to the action_select_all id; any switching between select
        // and unselect is left to the executor.
        actionHandler.execute(R.id.action_select_all, null, false);
      }
    } finally {
      activity.uiHandler.unlock();
    }
  }

}
