package com.obtatec.feedback.ui;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {
	final PanelActivity owner;

	DialogConfirmListener(PanelActivity owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		owner.onDialogConfirmed();
	}
}
