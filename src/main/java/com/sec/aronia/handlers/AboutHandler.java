/*
 * Shows an information dialog with the version of the OSGi bundle that loaded this class, followed
 * by a contact line.
 */
package com.sec.aronia.handlers;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

public class AboutHandler {
	@Execute
	public void execute(Shell shell) {
		Version version = FrameworkUtil.getBundle(getClass()).getVersion();
		MessageDialog.openInformation(shell, "About",
				"SmartThings LogTool " + version.toString() + "\nContact : support@mail.example");
	}
}
