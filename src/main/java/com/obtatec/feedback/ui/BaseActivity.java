package com.obtatec.feedback.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the feedback screens: builds the screen in four steps, in this order.
 */
public abstract class BaseActivity extends Activity {
    /** This screen, set before the steps run. */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps build the pages anew; pages restored from a saved state would show twice.
        super.onCreate(null);
        context = this;
        initData();
        createContentView();
        setupActionBar();
        initFragments();
    }

    /** Gets the data and managers the next steps need. */
    protected abstract void initData();

    /** Sets the content view (the container of the pages). */
    protected abstract void createContentView();

    /** Sets up the action bar. */
    protected abstract void setupActionBar();

    /** Adds the pages and shows the first one. */
    protected abstract void initFragments();
}
