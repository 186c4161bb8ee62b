/*
 * Intercepts unlock clicks in the chapter list. When startup recorded an install prompt or an
 * unavailable item, it clears those flags and shows the matching dialog instead of the normal
 * unlock.
 */
package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.util.ui.Dialogs;
import com.pelrotia.app.grade5.math.util.billing.AppStartup;

public class ObbCheckFragment extends ChapterListFragment {

	public void onUnlockClicked() {
		boolean promptsInstall = AppStartup.isInstallPrompted(getActivity());
		boolean itemUnavailable = AppStartup.isItemUnavailable(getActivity());
		if (itemUnavailable || promptsInstall) {
			// reset to default
			AppStartup.resetPrompts(getActivity());

			// Both flags were read before the reset. The install prompt wins when both are set.
			if (promptsInstall) {
				Dialogs.showInstallPromptDialog(getActivity());
			} else if (itemUnavailable) {
				Dialogs.showItemUnavailableDialog(getActivity());
			}
		} else {
			super.onUnlockClicked();
		}
	}

}
