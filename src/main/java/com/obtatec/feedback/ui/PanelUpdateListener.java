package com.obtatec.feedback.ui;

/**
 * Told when the attachment panel changed (another page shown, or a page removed).
 */
interface PanelUpdateListener {
    void onPanelUpdate();
}
