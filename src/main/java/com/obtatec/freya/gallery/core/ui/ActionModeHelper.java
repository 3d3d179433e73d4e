package com.obtatec.freya.gallery.core.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.app.AbstractPage;
import com.obtatec.freya.gallery.core.app.GalleryActivity;
import com.obtatec.freya.gallery.core.util.Assertions;

/**
 * Base of the selection-mode bars. startActionMode(page) stores the page and lets the subclass
 * install its head layout and menu (setupActionMode), looking up titleView, homeButton and
 * selectReverseView; finishActionMode() gives the bar back to the page. Menu clicks go first to
 * menuListener, and to menuExecutor when the listener does not handle them; the home button leaves
 * selection mode and the select-reverse label toggles select all/none.
 */
public abstract class ActionModeHelper implements View.OnClickListener, OnModeItemSelectedListener {
    public final GalleryActivity activity;
    /** Runs the selection actions (delete, encrypt, move, share, select all) over the host's selection. */
    public final ActionExecutor menuExecutor;
    /** Asked first on every menu click; may be null. */
    public MenuItemListener menuListener;
    /** The page that owns the bar while selection mode is on. */
    public AbstractPage page;
    public TextView titleView;
    public ImageButton homeButton;
    public TextView selectReverseView;

    protected final GalleryHost host;
    /** Last text given to setTitle, applied again to a freshly installed title view by refresh(). */
    private String title;

    public ActionModeHelper(GalleryActivity activity, GalleryHost host) {
        this.activity = Assertions.checkNotNull(activity);
        this.host = Assertions.checkNotNull(host);
        menuExecutor = new ActionExecutor(activity, host);
    }

    /**
     * Installs the selection-mode head and menu on activity.actionBar for the page and wires the
     * views, ending with refresh(). The page is already stored in {@link #page}.
     */
    public abstract void setupActionMode(AbstractPage page);

    /** Called when the host enters selection mode. */
    public void startActionMode(AbstractPage page) {
        this.page = page;
        setupActionMode(page);
    }

    /**
     * Called when the host leaves selection mode: the mode menu and its listeners are dropped and
     * the page sets up its own action bar again.
     */
    public void finishActionMode() {
        FreyaActionBar actionBar = activity.actionBar;
        actionBar.setOnModeItemSelectedListener(null);
        actionBar.setMenu(0);
        releaseViews();
        if (page != null) {
            page.setupActionBar();
        }
    }

    /**
     * Brings the bar in step with the selection: the title last set, the select-reverse label
     * ("unselect all" only while everything is selected) and which actions are enabled (none
     * without a selection; rename only for exactly one item).
     */
    public void refresh() {
        if (titleView != null && title != null) {
            titleView.setText(title);
        }

        if (selectReverseView != null) {
            selectReverseView.setText(host.isAllSelected() ? R.string.unselect_all : R.string.select_all);
        }

        int count = host.getSelectedCount();
        FreyaActionBar actionBar = activity.actionBar;
        setItemEnabled(actionBar, R.id.action_delete, count > 0);
        setItemEnabled(actionBar, R.id.action_encrypt, count > 0);
        setItemEnabled(actionBar, R.id.action_move_to_other, count > 0);
        setItemEnabled(actionBar, R.id.action_copy, count > 0);
        setItemEnabled(actionBar, R.id.action_share, count > 0);
        setItemEnabled(actionBar, R.id.action_rename, count == 1);
    }

    private static void setItemEnabled(FreyaActionBar actionBar, int id, boolean enabled) {
        View item = actionBar.findItemById(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Lets actions run again after pause(). */
    public void resume() {
        menuExecutor.paused = false;
    }

    /** Stops the running action job while the page is not shown. */
    public void pause() {
        menuExecutor.paused = true;
        menuExecutor.release();
    }

    /** Drops the running job, the listeners and the views; the helper is not used again. */
    public void destroy() {
        menuExecutor.release();
        menuListener = null;
        releaseViews();
    }

    /**
     * Runs a menu action as a click would: menuListener first, then menuExecutor. Delete asks for
     * confirmation before it runs.
     */
    public void performAction(int id) {
        if (menuListener != null && menuListener.onMenuItemSelected(id)) {
            return;
        }

        if (id == R.id.action_delete) {
            String message = activity.getString(R.string.action_mode_delete_confirm_message);
            String confirmTitle = activity.getString(R.string.action_mode_delete_confirm_title);
            menuExecutor.executeWithProgress(id, message, confirmTitle, null);
        } else {
            menuExecutor.execute(id, null, true);
        }
    }

    @Override
    public void onModeItemSelected(int id) {
        UiHandler uiHandler = activity.uiHandler;
        uiHandler.lock();
        try {
            performAction(id);
        } finally {
            uiHandler.unlock();
        }
    }

    @Override
    public void onClick(View view) {
        UiHandler uiHandler = activity.uiHandler;
        uiHandler.lock();
        try {
            if (view == homeButton) {
                host.leaveSelectionMode();
            } else if (view == selectReverseView) {
                menuExecutor.execute(R.id.action_select_all, null, false);
            }
        } finally {
            uiHandler.unlock();
        }
    }

    private void releaseViews() {
        if (homeButton != null) {
            homeButton.setOnClickListener(null);
        }
        if (selectReverseView != null) {
            selectReverseView.setOnClickListener(null);
        }
        titleView = null;
        homeButton = null;
        selectReverseView = null;
    }
}
