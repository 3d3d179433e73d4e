package com.obtatec.freya.gallery.core.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.ui.ContentView;
import com.obtatec.freya.gallery.core.ui.NoImageView;

/**
 * A page drawn in a GalleryActivity. The StateManager makes it through its public no-argument
 * constructor, sets activity, request and pageArgs and calls onCreate; the page's content view is
 * then shown in the activity's root view while it is the top of the page stack. The hooks run on
 * the main thread; the ones the StateManager calls run under the root view's lock.
 */
public abstract class AbstractPage {
    /** The hosting activity; set before onCreate. */
    public GalleryActivity activity;
    /** The request the page was started with; null when it was started without one. */
    protected PageRequest request;
    /** The request's Bundle, or an empty one; never null. */
    protected Bundle pageArgs;
    /** Hears the page's events (e.g. the shown photo's index); null when nobody listens. */
    public PageObserver pageObserver;

    /** Request code of a page started for a result, else -1. */
    int requestCode = -1;
    int resultCode = Activity.RESULT_CANCELED;
    Intent resultData;

    public AbstractPage() {
    }

    /**
     * @param data the request's Bundle (the same as pageArgs)
     * @param restoreState always null: pages are not restored
     */
    public void onCreate(Bundle data, Bundle restoreState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Called only when the page leaves the stack, after onPause and before onDestroy. */
    public void onStop() {
    }

    public void onDestroy() {
    }

    /** By default the back key finishes the page with the result stored by setStateResult. */
    public void onBackPressed() {
        activity.getStateManager().finishPage(this, null);
    }

    /** The component tree shown in the root view while this page is on top. */
    public abstract ContentView getContentView();

    /** Installs the page's head on activity.actionBar; called each time the page comes on top. */
    public void setupActionBar() {
    }

    /** Installs the page's footer menu; called after setupActionBar. */
    public void onCreateMenu() {
    }

    /**
     * A click on an action bar menu item while this page is on top.
     *
     * @return true when the page handled it
     */
    public boolean onItemSelected(int id) {
        return false;
    }

    /**
     * A click on a view of the page's head (for pages that listen to their head's buttons):
     * handled as onItemSelected of the view's id, under the root view's lock.
     */
    public void onClick(View view) {
        activity.uiHandler.lock();
        try {
            onItemSelected(view.getId());
        } finally {
            activity.uiHandler.unlock();
        }
    }

    /**
     * @return true when the page used the menu key
     */
    public boolean onMenuKeyDown() {
        return false;
    }

    /**
     * The result of a page or an activity that this page started for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Stores RESULT_OK with the data as this page's result, handed to the page that started it
     * when this page finishes.
     */
    protected void setStateResult(Intent data) {
        resultCode = Activity.RESULT_OK;
        resultData = data;
    }

    /** The view shown in place of an empty grid. */
    protected NoImageView createEmptyView() {
        return new NoImageView(activity, R.string.gn_st_no_photo, R.mipmap.empty_logo, false);
    }
}
