package com.obtatec.freya.gallery.core.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obtatec.freya.gallery.core.anim.TransitionManager;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.UiHandler;

import java.util.ArrayList;

/**
 * The page stack of a GalleryActivity. startState makes a page, pushes it and shows its content
 * in the root view (through the TransitionManager when the request names a transition);
 * finishPage pops it, hands its result to the page below when that page started it for a result,
 * and finishes the activity when the stack is empty. Only the top page is resumed, and only while
 * the activity is. All of this runs on the main thread under the root view's lock.
 */
public class StateManager {
    private static final String TAG = "StateManager";
    private static final String KEY_ANIM_KIND = "key_anim_kind_type";

    /** The pages, bottom first. */
    public final ArrayList<AbstractPage> stateStack = new ArrayList<AbstractPage>();

    private final GalleryActivity activity;
    private boolean resumed;

    public StateManager(GalleryActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts a page that hands back no result.
     *
     * @param request may be null
     */
    public void startState(Class<? extends AbstractPage> pageClass, PageRequest request) {
        push(pageClass, -1, request);
    }

    /**
     * Starts a page for a result: when it finishes, the page that is then on top gets
     * onActivityResult(requestCode, RESULT_OK or RESULT_CANCELED, result).
     *
     * @param request may be null
     */
    public void startState(Class<? extends AbstractPage> pageClass, int requestCode,
            PageRequest request) {
        push(pageClass, requestCode, request);
    }

    private void push(Class<? extends AbstractPage> pageClass, int requestCode,
            PageRequest request) {
        final AbstractPage page;
        try {
            page = pageClass.newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        final Bundle args = request != null ? request.data : new Bundle();
        page.activity = activity;
        page.request = request;
        page.pageArgs = args;
        page.requestCode = requestCode;

        final UiHandler root = activity.uiHandler;
        lock(root);
        try {
            page.onCreate(args, null);

            final AbstractPage oldTop = getTopState();
            if (oldTop != null && resumed) {
                oldTop.onPause();
            }
            stateStack.add(page);

            final TransitionManager transitionManager = activity.transitionManager;
            transitionManager.stop();
            if (oldTop != null && request != null && request.get(KEY_ANIM_KIND) != null) {
                transitionManager.start(oldTop, page, request, null);
            } else if (root != null) {
                root.setContentPane(page.getContentView());
            }
            showActionBar(page);
            if (resumed) {
                page.onResume();
            }
        } finally {
            unlock(root);
        }
    }

    /**
     * Pops the page. Its result is the given one (RESULT_OK) or, when null, what it stored with
     * setStateResult. A page that is not on top is only logged.
     */
    public void finishPage(AbstractPage page, Intent result) {
        final UiHandler root = activity.uiHandler;
        lock(root);
        try {
            if (getTopState() != page) {
                Log.w(TAG, "finishPage: not the top page: " + page);
                return;
            }
            if (result != null) {
                page.setStateResult(result);
            }
            activity.transitionManager.stop();
            stateStack.remove(stateStack.size() - 1);
            if (resumed) {
                page.onPause();
            }
            page.onStop();
            page.onDestroy();

            final AbstractPage top = getTopState();
            if (top == null) {
                // The root keeps drawing until the window goes: it shows nothing of the popped page.
                if (root != null) {
                    root.setContentPane(null);
                }
                activity.finish();
                return;
            }
            if (page.requestCode >= 0) {
                top.onActivityResult(page.requestCode, page.resultCode, page.resultData);
            }
            if (root != null) {
                root.setContentPane(top.getContentView());
            }
            showActionBar(top);
            if (resumed) {
                top.onResume();
            }
        } finally {
            unlock(root);
        }
    }

    /** The bar is cleared of the previous page's menu and mode listener before the page sets it. */
    private void showActionBar(AbstractPage page) {
        final FreyaActionBar actionBar = activity.actionBar;
        if (actionBar != null) {
            actionBar.setOnModeItemSelectedListener(null);
            actionBar.setMenu(0);
        }
        page.setupActionBar();
        page.onCreateMenu();
    }

    /** @return the top page, or null when the stack is empty */
    AbstractPage getTopState() {
        return stateStack.isEmpty() ? null : stateStack.get(stateStack.size() - 1);
    }

    void resume() {
        final UiHandler root = activity.uiHandler;
        lock(root);
        try {
            if (resumed) {
                return;
            }
            resumed = true;
            final AbstractPage top = getTopState();
            if (top != null) {
                top.onResume();
            }
        } finally {
            unlock(root);
        }
    }

    void pause() {
        final UiHandler root = activity.uiHandler;
        lock(root);
        try {
            if (!resumed) {
                return;
            }
            // A running transition ends at once, so the page is shown when the activity is back.
            activity.transitionManager.stop();
            resumed = false;
            final AbstractPage top = getTopState();
            if (top != null) {
                top.onPause();
            }
        } finally {
            unlock(root);
        }
    }

    /** Stops and destroys every page, top first: they all leave the stack. */
    void destroy() {
        final UiHandler root = activity.uiHandler;
        lock(root);
        try {
            for (int i = stateStack.size() - 1; i >= 0; i--) {
                stateStack.get(i).onStop();
                stateStack.get(i).onDestroy();
            }
            stateStack.clear();
        } finally {
            unlock(root);
        }
    }

    /** @return false when there is no page to take the back key */
    boolean onBackPressed() {
        final UiHandler root = activity.uiHandler;
        lock(root);
        try {
            final AbstractPage top = getTopState();
            if (top == null) {
                return false;
            }
            top.onBackPressed();
            return true;
        } finally {
            unlock(root);
        }
    }

    boolean onMenuKeyDown() {
        final UiHandler root = activity.uiHandler;
        lock(root);
        try {
            final AbstractPage top = getTopState();
            return top != null && top.onMenuKeyDown();
        } finally {
            unlock(root);
        }
    }

    boolean onItemSelected(int id) {
        final UiHandler root = activity.uiHandler;
        lock(root);
        try {
            final AbstractPage top = getTopState();
            return top != null && top.onItemSelected(id);
        } finally {
            unlock(root);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        final UiHandler root = activity.uiHandler;
        lock(root);
        try {
            final AbstractPage top = getTopState();
            if (top != null) {
                top.onActivityResult(requestCode, resultCode, data);
            }
        } finally {
            unlock(root);
        }
    }

    private static void lock(UiHandler root) {
        if (root != null) {
            root.lock();
        }
    }

    private static void unlock(UiHandler root) {
        if (root != null) {
            root.unlock();
        }
    }
}
