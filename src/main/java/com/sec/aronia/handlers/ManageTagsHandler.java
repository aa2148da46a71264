/*
 * Opens the tag management dialog on the settings child of this application's instance-scope
 * preference node. Preferences.node creates that child if it does not exist yet.
 */
package com.sec.aronia.handlers;

import com.sec.aronia.Constant;
import com.sec.aronia.dialog.ManageTagsDialog;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.Preferences;

public class ManageTagsHandler {
	@Execute
	public void execute(Shell shell) {
		Preferences preferences = InstanceScope.INSTANCE.getNode(Constant.PREFERENCES);
		Preferences node = preferences.node(Constant.SETTINGS_NODE);

		ManageTagsDialog dialog = new ManageTagsDialog(shell, node);
		dialog.open();
	}
}
