/*
 * Intercepts the encrypt action when no safe-box key exists and starts password setup for a result
 * instead. Every other case returns false, leaving the item unhandled here.
 */
package com.obtatec.freya.gallery.app.home;

import com.obtatec.freya.gallery.R;
import com.obtatec.freya.gallery.core.ui.MenuItemListener;
import com.obtatec.freya.gallery.plugin.cipher.safebox.SafeBox;

final class HomeMenuListener implements MenuItemListener {
	final HomeController home;
	HomeMenuListener(HomeController stage){
		this.home = stage;
	}
	@Override
	public boolean onMenuItemSelected(int menuItem) {
		if (menuItem == R.id.action_encrypt) {
			if (!SafeBox.hasKey()) {
				SafeBox.startSetPasswordForResult(home.activity);
				return true;
			}
		}
		return false;
	}
	
}
