package com.obtatec.freya.gallery.core.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.app.home.ThemeBitmapLoader;
import com.obtatec.freya.gallery.app.home.ThemeTransitionRenderer;
import com.obtatec.freya.gallery.core.anim.TransitionManager;
import com.obtatec.freya.gallery.core.data.StateLock;
import com.obtatec.freya.gallery.core.ui.FreyaActionBar;
import com.obtatec.freya.gallery.core.ui.UiHandler;
import com.obtatec.freya.gallery.core.util.IntentUtils;
import com.obtatec.freya.gallery.core.util.ThreadPool;

/**
 * Host of the drawn pages. Its layout holds the root view (a UiHandler with id gl_root_view) and
 * a FreyaActionBar (id freya_action_bar) over it; setContentView finds both. The activity owns the
 * page stack (StateManager), the TransitionManager, the OrientationManager and the header
 * background renderer, and passes its lifecycle, the back and menu keys, menu item clicks and
 * activity results to the top page. The window is laid out under translucent system bars: pages
 * draw their head background under the status bar, and the action bar's head and footer are
 * moved clear of the bars.
 */
public class GalleryActivity extends Activity {
    /** The root view that draws the pages; its lock guards the page tree. */
    public UiHandler uiHandler;
    public FreyaActionBar actionBar;
    public OrientationManager orientationManager;
    /** Height of the action bar head, below the status bar. */
    public int actionBarHeight;
    public int statusBarHeight;

    TransitionManager transitionManager;
    /** Set while the in-process BatchService is bound (BatchServiceConnection). */
    BatchService batchService;
    private StateManager stateManager;
    private ThemeTransitionRenderer transitionRenderer;
    private HeaderBitmapListener headerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (IntentUtils.getNavigationBarHeight() > 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        orientationManager = new OrientationManager(this);
        transitionManager = new TransitionManager(this);
        stateManager = new StateManager(this);
    }

    /**
     * Besides setting the layout, binds the root view and the action bar of the layout. Subclasses
     * start their first page right after this, in their own onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        uiHandler = (UiHandler) findViewById(R.id.gl_root_view);
        actionBar = (FreyaActionBar) findViewById(R.id.freya_action_bar);
        statusBarHeight = IntentUtils.getStatusBarHeight();
        if (actionBar != null) {
            actionBarHeight = actionBar.getActionBarHeight();
            actionBar.setActionBarHeadTopMargin(statusBarHeight);
            actionBar.setActionBarFooterBottomMargin(IntentUtils.getNavigationBarHeight());
            actionBar.setOnMenuItemSelectedListener(new TopPageMenuListener(this));
        }
    }

    public StateManager getStateManager() {
        return stateManager;
    }

    /** The data manager of the application. */
    public StateLock getDataManager() {
        return ((AppComponents) getApplication()).getDataManager();
    }

    public ThreadPool getThreadPool() {
        return ((AppComponents) getApplication()).getThreadPool();
    }

    /**
     * The header background renderer, one per activity, made on first use. From then on it
     * follows the picture the application's theme loader shows.
     */
    public ThemeTransitionRenderer getTransitionRenderer() {
        if (transitionRenderer == null) {
            transitionRenderer = new ThemeTransitionRenderer(this);
            final ThemeBitmapLoader loader = ((AppComponents) getApplication()).getHomeState();
            headerListener = new HeaderBitmapListener(this, loader);
            loader.addListener(headerListener);
            if (loader.shownBitmap != null) {
                transitionRenderer.setNextBitmap(loader.shownBitmap);
            }
        }
        return transitionRenderer;
    }

    /** Hides the status bar. */
    public void enterFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Shows the status bar again. */
    public void exitFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uiHandler != null) {
            uiHandler.onResume();
        }
        stateManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stateManager.pause();
        if (uiHandler != null) {
            uiHandler.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        stateManager.destroy();
        if (headerListener != null) {
            headerListener.loader.removeListener(headerListener);
            headerListener = null;
        }
        super.onDestroy();
    }

    /** The top page takes the back key; with no page the activity finishes. */
    @Override
    public void onBackPressed() {
        if (!stateManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && stateManager.onMenuKeyDown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Results of activities started by a page go to the top page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        stateManager.onActivityResult(requestCode, resultCode, data);
    }
}
