package com.sec.aronia.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class ManageTagsDialog extends Dialog {

	public ManageTagsDialog(Shell parentShell) {
		super(parentShell);
	}


}
