package com.obtatec.feedback.ui;

final class PanelCallback implements PanelUpdateListener {
	final PanelActivity owner;

	PanelCallback(PanelActivity owner) {
		this.owner = owner;
	}

	public final void onPanelUpdate() {
		owner.onPanelUpdated();
	}

}
