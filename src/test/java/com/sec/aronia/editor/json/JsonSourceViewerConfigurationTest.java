/*
 * Runs the JSON folding strategy on a background thread and checks the positions the editor
 * receives. They must arrive on the UI thread and cover only the multi-line object and array,
 * leaving out the one-line object and the brackets inside strings.
 */
package com.sec.aronia.editor.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

public class JsonSourceViewerConfigurationTest {

	private List<Position> folded;
	private Thread foldingThread;

	@Test
	public void foldsMultiLineObjectsAndArraysOnTheUIThread() throws Exception {
		Display display = Display.getDefault();
		// The editor records the thread it is called on and the positions it is given.
		IJsonTextEditor editor = positions -> {
			foldingThread = Thread.currentThread();
			folded = positions;
		};
		IReconcilingStrategy strategy = new JsonSourceViewerConfiguration(editor).getReconciler(null)
				.getReconcilingStrategy(IDocument.DEFAULT_CONTENT_TYPE);
		IDocument doc = new Document("{\n    \"a\": [\n        1\n    ],\n    \"b\": {\"c\": \"}\\\"{\"},\n"
				+ "    \"d\": {\n        \"e\": \"]\"\n    }\n}");
		strategy.setDocument(doc);
		// Reconciling on another thread and joining it means the positions can reach the editor
		// only through the display's queue.
		Thread reconciler = new Thread(() -> strategy.reconcile(new Region(0, doc.getLength())));
		reconciler.start();
		reconciler.join();
		long deadline = System.currentTimeMillis() + 5000;
		// Dispatches UI events for up to 5 s until the queued runnable has set folded.
		while (folded == null && System.currentTimeMillis() < deadline) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}

		assertSame(display.getThread(), foldingThread);
		assertEquals(Arrays.asList(lines(doc, 0, 8), lines(doc, 1, 3), lines(doc, 5, 7)), folded);
	}

	/**
	 * Covers whole lines from the start of first to the end of last, line delimiter included; for
	 * the last line of the document that end is the document length.
	 */
	private static Position lines(IDocument doc, int first, int last) throws Exception {
		int offset = doc.getLineOffset(first);
		int end = doc.getLineOffset(last) + doc.getLineLength(last);
		return new Position(offset, end - offset);
	}
}
