/*
 * Lets the user choose one of two update repositories through a read-only combo that starts at the
 * index given to the constructor. On OK it stores the chosen index and maps it to one of the two
 * URL constants. Callers read both values through the getters. If the dialog is cancelled,
 * repository stays null and the cached type keeps its constructor value.
 */
package com.sec.aronia.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UpdateSettingDialog extends Dialog {

	private String repository;
	public static final String PRIVATE_URL = "https://private-updates.example/repository";
	public static final String PUBLIC_URL = "https://public-updates.example/repository";

	/**
	 * Index into the combo items: 0 is "Private Network", 1 is "Public Network".
	 */
	private int cachedRepositoryType = 0;

	private Combo combo;

	public UpdateSettingDialog(Shell parentShell, int cachedRepositoryType) {
		super(parentShell);
		this.cachedRepositoryType = cachedRepositoryType;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Update");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// Label
		Label message = new Label(container, SWT.WRAP);
		message.setText("Select a repository for update");

		Composite composite = new Composite(container, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);

		Label repositoryLabel = new Label(composite, SWT.NONE);
		repositoryLabel.setText("Repository : ");
		final String items[] = { "Private Network", "Public Network" };

		combo = new Combo(composite, SWT.READ_ONLY);
		combo.setItems(items);

		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				System.out.println("Selected index: " + combo.getSelectionIndex() + ", selected item: "
						+ combo.getItem(combo.getSelectionIndex()) + ", text content in the text field: "
						+ combo.getText());
			}
		});
		combo.select(cachedRepositoryType);

		return container;
	}

	@Override
	protected void okPressed() {
		this.cachedRepositoryType = this.combo.getSelectionIndex();
		// Index 0 maps to PRIVATE_URL; any other index, including -1 when nothing is selected,
		// maps to PUBLIC_URL.
		if (this.combo.getSelectionIndex() == 0) {
			this.repository = PRIVATE_URL;
		} else {
			this.repository = PUBLIC_URL;
		}
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button keeps OK_ID and is only relabelled "Update", so pressing it still runs
		// okPressed.
		createButton(parent, IDialogConstants.OK_ID, "Update", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	public String getRepository() {
		return repository;
	}

	public int getCachedRepositoryType() {
		return cachedRepositoryType;
	}

}
