/*
 * Opens the find dialog on a read-only viewer whose document has three lines. The test fills every
 * text field of the dialog and fires a selection event at its Search All button. It then checks
 * the groups the dialog hands to its callback. Each hit is expected as a SearchItem holding its
 * line, its offset in the line, its offset in the document and its length.
 */
package com.sec.aronia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sec.aronia.model.search.SearchGroup;
import com.sec.aronia.model.search.SearchItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FindReplaceDialogTest {
	private Shell shell;
	private FindReplaceDialog dialog;
	private final List<SearchGroup> groups = new ArrayList<>();

	@Before
	public void setUp() {
		shell = new Shell();
		ProjectionViewer viewer = new ProjectionViewer(shell, null, null, false, SWT.MULTI);
		// Lines start at offset 0 ("tab"), 4 ("ab xAB ab", nine characters plus the line feed) and
		// 14 ("end").
		viewer.setDocument(new Document("tab\nab xAB ab\nend"));
		viewer.setEditable(false);
		// groups::add is the callback, so each group the dialog reports lands in the list the
		// tests read.
		dialog = new FindReplaceDialog(shell, viewer.getDocument(), viewer, groups::add);
		dialog.open();
	}

	@After
	public void tearDown() {
		dialog.close();
		shell.dispose();
	}

	private static void collect(Composite parent, List<Control> controls) {
		for (Control control : parent.getChildren()) {
			controls.add(control);
			if (control instanceof Composite) {
				collect((Composite) control, controls);
			}
		}
	}

	/**
	 * Controls are found by walking the dialog's shell, so the same text goes into every Text
	 * field and every button labelled Search All is fired.
	 */
	private void searchAll(String text) {
		List<Control> controls = new ArrayList<>();
		collect(dialog.getShell(), controls);
		for (Control control : controls) {
			if (control instanceof Text) {
				((Text) control).setText(text);
			}
		}
		for (Control control : controls) {
			if (control instanceof Button && "Search All".equals(((Button) control).getText())) {
				control.notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/**
	 * Every search in these tests is for a two-character text, hence the fixed length of 2.
	 */
	private static void assertHit(SearchItem item, int line, int offset, int originOffset) {
		assertEquals(line, item.getLine());
		assertEquals(offset, item.getOffset());
		assertEquals(originOffset, item.getOriginOffset());
		assertEquals(2, item.getLength());
	}

	@Test
	public void searchAllHandsEveryHit() {
		searchAll("ab");
		assertEquals(1, groups.size());
		List<SearchItem> items = groups.get(0).getItems();
		assertEquals(4, items.size());
		// Matching ignores case: "tab" gives a hit at 1, and "ab xAB ab" gives hits at 0, 4 and 7,
		// which are document offsets 4+0=4, 4+4=8 and 4+7=11.
		assertHit(items.get(0), 0, 1, 1);
		assertHit(items.get(1), 1, 0, 4);
		assertHit(items.get(2), 1, 4, 8);
		assertHit(items.get(3), 1, 7, 11);
		assertEquals("ab xAB ab", items.get(2).getLineTxt());
		// Every item points back at the group that holds it.
		assertSame(groups.get(0), items.get(3).getParent());
	}

	@Test
	public void noHitOrEmptyFieldHandsNothing() {
		searchAll("zz");
		searchAll("");
		// Neither a text with no hit nor an empty field hands a group to the callback.
		assertTrue(groups.isEmpty());
	}
}
