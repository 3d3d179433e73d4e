package com.obtatec.feedback.ui;

import android.view.View;

final class PanelToggleListener implements View.OnClickListener {
	final PanelActivity owner;

	PanelToggleListener(PanelActivity owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {
		if (owner.panel.isShowing()) {
			owner.panel.hide();
		} else {
			owner.panel.show();
		}
		owner.invalidateOptionsMenu();
	}
}
