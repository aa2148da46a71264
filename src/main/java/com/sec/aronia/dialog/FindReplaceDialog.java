/*
 * Offers a modeless Find dialog over a document shown in a projection viewer, searching it with a
 * FindReplaceDocumentAdapter built once in the constructor. The text field and status label are
 * made in createDialogArea, so buttonPressed, find and searchAll need the dialog to have been
 * opened. Find moves the viewer's selection to the next hit. Search All gathers each hit with its
 * line into a SearchGroup for the listener.
 */
package com.sec.aronia.dialog;

import com.sec.aronia.model.search.SearchGroup;
import com.sec.aronia.model.search.SearchItem;
import com.sec.aronia.search.ISearchAllListener;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Find dialog of a read-only viewer: Find selects the next hit, Search All hands every hit to a listener.
 * The search is plain text and ignores case.
 */
public class FindReplaceDialog extends Dialog {

	private static final int FIND_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int SEARCH_ALL_ID = IDialogConstants.CLIENT_ID + 2;

	private final IDocument document;
	private final ProjectionViewer viewer;
	private final ISearchAllListener searchAllListener;
	private final FindReplaceDocumentAdapter finder;

	private Text findText;
	private Label statusLabel;

	public FindReplaceDialog(Shell parentShell, IDocument document, ProjectionViewer viewer, ISearchAllListener searchAllListener) {
		super(parentShell);
		this.document = document;
		this.viewer = viewer;
		this.searchAllListener = searchAllListener;
		this.finder = new FindReplaceDocumentAdapter(document);
		// modeless and not blocking, so the editor and the Search part stay usable
		setShellStyle((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.MODELESS);
		setBlockOnOpen(false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Find");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The cast on the next line relies on Dialog giving its area a GridLayout; two columns put
		// the caption beside the field, and the status label spans both.
		Composite container = (Composite) super.createDialogArea(parent);
		((GridLayout) container.getLayout()).numColumns = 2;

		Label label = new Label(container, SWT.NONE);
		label.setText("Find : ");

		findText = new Text(container, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.widthHint = 250;
		findText.setLayoutData(gridData);

		// start with the selected text of the editor if it is a part of one line
		String selected = viewer.getTextWidget().getSelectionText();
		if (selected.indexOf('\n') < 0 && selected.indexOf('\r') < 0) {
			findText.setText(selected);
			findText.selectAll();
		}

		statusLabel = new Label(container, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Find is the default button, so Enter in the field runs it; Close uses CANCEL_ID, so
		// Dialog's own handling closes the shell.
		createButton(parent, FIND_ID, "Find", true);
		createButton(parent, SEARCH_ALL_ID, "Search All", false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId != FIND_ID && buttonId != SEARCH_ALL_ID) {
			super.buttonPressed(buttonId);
			return;
		}
		if (viewer.getTextWidget() == null || viewer.getTextWidget().isDisposed()) {
			// the editor has been closed
			close();
			return;
		}
		String text = findText.getText();
		if (text.isEmpty()) {
			statusLabel.setText("");
			return;
		}
		try {
			if (buttonId == FIND_ID) {
				find(text);
			} else {
				searchAll(text);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	private IRegion findFrom(int start, String text) throws BadLocationException {
		// At or past the end no call is made; null means no hit, as the adapter also returns when
		// nothing matches.
		if (start >= document.getLength()) {
			return null;
		}
		return finder.find(start, text, true, false, false, false);
	}

	/**
	 * Selects and reveals the next hit after the current selection, from the top again after the last one.
	 */
	private void find(String text) throws BadLocationException {
		Point selection = viewer.getSelectedRange();
		// Starting at the end of the selection skips a hit that is already selected: with
		// selection (10, 3) the search starts at 13.
		int start = Math.max(0, selection.x + selection.y);
		String status = "";
		IRegion region = findFrom(start, text);
		// A wrap is tried only when the first pass did not start at 0, since that pass already
		// covered everything; it may land on the selected hit again.
		if (region == null && start > 0) {
			region = findFrom(0, text);
			status = "Wrapped to the top";
		}
		if (region == null) {
			statusLabel.setText("'" + text + "' not found");
			return;
		}
		// Expanding any folded projection over the hit first lets the reveal and selection reach
		// text that was collapsed.
		viewer.exposeModelRange(region);
		viewer.revealRange(region.getOffset(), region.getLength());
		viewer.setSelectedRange(region.getOffset(), region.getLength());
		statusLabel.setText(status);
	}

	/**
	 * Hands every hit to the listener; nothing is handed when there is none.
	 */
	private void searchAll(String text) throws BadLocationException {
		SearchGroup group = new SearchGroup(text);
		int start = 0;
		IRegion region;
		while ((region = findFrom(start, text)) != null) {
			int line = document.getLineOfOffset(region.getOffset());
			IRegion lineInfo = document.getLineInformation(line);
			String lineTxt = document.get(lineInfo.getOffset(), lineInfo.getLength());
			// The column is the hit's distance from its line start: offset 57 on a line starting
			// at 50 gives column 7; lines count from 0.
			group.getItems().add(new SearchItem(group, line, lineTxt, region.getOffset() - lineInfo.getOffset(), region.getLength(), region.getOffset()));
			// Resuming at the hit's end keeps hits apart, so 'aa' in 'aaa' counts once, and each
			// step moves forward by the text's length.
			start = region.getOffset() + region.getLength();
		}
		if (group.getItems().isEmpty()) {
			statusLabel.setText("'" + text + "' not found");
			return;
		}
		statusLabel.setText(group.getItems().size() + " found");
		System.out.println("Search All '" + text + "': " + group.getItems().size() + " found");
		// No RestAPI is set on the group here, so its getText label has no ' in ...' part unless
		// the listener sets one.
		searchAllListener.onSearchAll(group);
	}
}
