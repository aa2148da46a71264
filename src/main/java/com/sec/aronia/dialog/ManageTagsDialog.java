/*
 * Edits the tag list that the log viewers' Tag filter offers, stored as one comma-joined string in
 * a preferences node. getTags splits that string, falling back to Constant.DEFAULT_TAGS when
 * nothing is stored, and the dialog fills its list from it. Add and Remove change only the list
 * widget. okPressed joins the items back into one string and flushes the node, and the dialog
 * stays open if flushing fails.
 */
package com.sec.aronia.dialog;

import com.sec.aronia.Constant;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ManageTagsDialog extends Dialog {

	private static final String SEPARATOR = ",";

	private Preferences node;
	private org.eclipse.swt.widgets.List tagList;

	public ManageTagsDialog(Shell parentShell, Preferences node) {
		super(parentShell);
		this.node = node;
	}

	/**
	 * @return the tags saved under the Tags preference of the node, the built-in ones when none are saved
	 */
	public static List<String> getTags(Preferences node) {
		List<String> tags = new ArrayList<String>();
		// Empty pieces are dropped, so "a,,b" gives [a, b] and an empty stored string gives no
		// tags.
		for (String tag : node.get(Constant.PREFERENCE_TAGS, Constant.DEFAULT_TAGS).split(SEPARATOR)) {
			if (!tag.isEmpty()) {
				tags.add(tag);
			}
		}
		return tags;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Manage Tags");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Two columns: the text field and Add on the first row under the message, and the list and
		// Remove on the next.
		Composite container = (Composite) super.createDialogArea(parent);
		((GridLayout) container.getLayout()).numColumns = 2;

		Label message = new Label(container, SWT.NONE);
		message.setText("Tags offered by the Tag filter of the log viewers");
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		final Text tagText = new Text(container, SWT.BORDER);
		tagText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button addButton = new Button(container, SWT.PUSH);
		addButton.setText("Add");
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		tagList = new org.eclipse.swt.widgets.List(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
		listData.heightHint = 150;
		listData.widthHint = 250;
		tagList.setLayoutData(listData);
		tagList.setItems(getTags(node).toArray(new String[0]));

		Button removeButton = new Button(container, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Commas are removed so that a tag cannot split into several tags when saved, e.g.
				// " a,b " becomes "ab"; blank and duplicate tags are ignored.
				String tag = tagText.getText().trim().replace(SEPARATOR, "");
				if (!tag.isEmpty() && tagList.indexOf(tag) < 0) {
					tagList.add(tag);
				}
				tagText.setText("");
			}
		});

		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The list allows multiple selection, so every selected tag is removed in one
				// step.
				tagList.remove(tagList.getSelectionIndices());
			}
		});

		return container;
	}

	@Override
	protected void okPressed() {
		node.put(Constant.PREFERENCE_TAGS, String.join(SEPARATOR, tagList.getItems()));
		try {
			// Flushing writes the node to its backing store. On failure the early return skips
			// super.okPressed, so the dialog stays open with the edits intact.
			node.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
			MessageDialog.openError(getShell(), "Manage Tags", "The tags could not be saved: " + e.getMessage());
			return;
		}
		System.out.println("Tags saved : " + node.get(Constant.PREFERENCE_TAGS, ""));
		super.okPressed();
	}
}
