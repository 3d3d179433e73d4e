/*
 * Activity that builds its content by passing itself to HomeLauncher, and does nothing for the
 * empty state.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.core.app.BaseActivity;

public class HomeActivity extends BaseActivity {

    @Override
    protected final void onCreateContent() {
        HomeLauncher.launch(this, null);
    }

    @Override
    protected final void onSetupEmpty() {
    }
}
