package com.obtatec.feedback.ui;

import android.support.v4.view.cq;

final class PanelCallback implements cq {
	final PanelActivity owner;

	PanelCallback(PanelActivity owner) {
		this.owner = owner;
	}

	public final void a() {
		owner.onPanelUpdated();
	}

}
