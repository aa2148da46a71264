/*
 * Drives the tag dialog that the handler opens by queuing widget events before the handler runs,
 * then reads the tags saved in the settings preference node. Each edit adds tags, removes the
 * list's first entry and closes with the named button. Successive calls build on what the previous
 * OK saved.
 */
package com.sec.aronia.handlers;

import static org.junit.Assert.assertEquals;

import com.sec.aronia.Constant;
import com.sec.aronia.dialog.ManageTagsDialog;

import java.util.Arrays;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

public class ManageTagsHandlerTest {
	private final Shell shell = new Shell(Display.getDefault());
	private final Preferences node = InstanceScope.INSTANCE.getNode(Constant.PREFERENCES).node(Constant.SETTINGS_NODE);

	/**
	 * Searches the widget tree depth-first for the first control of the given type. A non-null
	 * text is compared with the Button label, so text is only used to pick buttons.
	 */
	private static Control find(Composite parent, Class<?> type, String text) {
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText()))) {
				return control;
			}
			if (control instanceof Composite) {
				Control found = find((Composite) control, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the dialog through the handler, adds the tags, removes the first one and presses the button. */
	private java.util.List<String> edit(String button, String... added) {
		// Queued before the handler opens the dialog, so it runs when the dialog's event loop
		// dispatches it and the dialog is the first child shell.
		Display.getDefault().asyncExec(() -> {
			Shell dialog = shell.getShells()[0];
			for (String tag : added) {
				((Text) find(dialog, Text.class, null)).setText(tag);
				((Button) find(dialog, Button.class, "Add")).notifyListeners(org.eclipse.swt.SWT.Selection, null);
			}
			((List) find(dialog, List.class, null)).select(0);
			((Button) find(dialog, Button.class, "Remove")).notifyListeners(org.eclipse.swt.SWT.Selection, null);
			((Button) find(dialog, Button.class, button)).notifyListeners(org.eclipse.swt.SWT.Selection, null);
		});
		new ManageTagsHandler().execute(shell);
		return ManageTagsDialog.getTags(node);
	}

	@Test
	public void okSavesTheTagsThatTheNextDialogAndTheTagComboRead() {
		// Clearing the stored tags brings back the defaults, whatever an earlier run saved.
		node.remove(Constant.PREFERENCE_TAGS);
		assertEquals(Arrays.asList(Constant.DEFAULT_TAGS.split(",")), ManageTagsDialog.getTags(node));

		// The blank tag does not appear in the saved list.
		assertEquals(Arrays.asList("STF", "RestAPI", "SmartThingsBackgroundTask", "LogFooter", "SmartThingsSystrayComponent", "MyTag"),
				edit("OK", "MyTag", "  ", "STF"));
		assertEquals(Arrays.asList("RestAPI", "SmartThingsBackgroundTask", "LogFooter", "SmartThingsSystrayComponent", "MyTag"),
				edit("OK"));
		// Cancel leaves the tags as the previous OK saved them, although a tag was added and one
		// removed.
		assertEquals(Arrays.asList("RestAPI", "SmartThingsBackgroundTask", "LogFooter", "SmartThingsSystrayComponent", "MyTag"),
				edit("Cancel", "Other"));
		shell.dispose();
	}
}
