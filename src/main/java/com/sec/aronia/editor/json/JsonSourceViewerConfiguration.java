package com.sec.aronia.editor.json;

import com.sec.aronia.AroniaActivator;
import com.sec.aronia.editor.json.util.reader.JsonDocReader;
import com.sec.aronia.editor.json.util.reader.JsonReaderException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.IReconcilingStrategyExtension;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

/**
 * Configures the viewer of a JSON editor: syntax coloring with the JsonScanner of the
 * AroniaActivator, and a reconciler that gives the editor one folding position for each object and
 * array spanning more than one line.
 */
public class JsonSourceViewerConfiguration extends SourceViewerConfiguration {

	private final IJsonTextEditor editor;

	public JsonSourceViewerConfiguration(IJsonTextEditor editor) {
		this.editor = editor;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(AroniaActivator.getInstance().getJsonScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		return reconciler;
	}

	@Override
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		return new MonoReconciler(new FoldingStrategy(editor, sourceViewer), false);
	}

	/**
	 * Finds the objects and arrays of the document and hands their folding positions to the editor on
	 * the UI thread, since the reconciler runs in a thread of its own and the editor changes the
	 * annotation model of its viewer.
	 */
	private static class FoldingStrategy implements IReconcilingStrategy, IReconcilingStrategyExtension {
		private final IJsonTextEditor editor;
		private final ISourceViewer sourceViewer;
		private IDocument document;

		FoldingStrategy(IJsonTextEditor editor, ISourceViewer sourceViewer) {
			this.editor = editor;
			this.sourceViewer = sourceViewer;
		}

		@Override
		public void setDocument(IDocument document) {
			this.document = document;
		}

		@Override
		public void setProgressMonitor(IProgressMonitor monitor) {
		}

		@Override
		public void initialReconcile() {
			updateFolding();
		}

		@Override
		public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
			updateFolding();
		}

		@Override
		public void reconcile(IRegion partition) {
			updateFolding();
		}

		private void updateFolding() {
			IDocument doc = document;
			if (doc == null) {
				return;
			}
			final List<Position> positions;
			try {
				positions = computePositions(doc);
			} catch (JsonReaderException | BadLocationException e) {
				e.printStackTrace();
				return;
			}
			Display display = Display.getDefault();
			if (display.isDisposed()) {
				return;
			}
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (sourceViewer != null) {
						StyledText textWidget = sourceViewer.getTextWidget();
						if (textWidget == null || textWidget.isDisposed()) {
							return;
						}
					}
					editor.updateFoldingStructure(positions);
				}
			});
		}

		/**
		 * @return for each object and array whose closing bracket is on a later line than its
		 *         opening bracket, the whole lines from the one to the other, sorted by offset
		 */
		private static List<Position> computePositions(IDocument doc) throws JsonReaderException, BadLocationException {
			List<Position> positions = new ArrayList<Position>();
			Deque<int[]> open = new ArrayDeque<int[]>();
			JsonDocReader reader = new JsonDocReader(doc);
			char end = (char) -1;
			char c;
			while ((c = reader.getNextClean()) != end) {
				if (c == '"') {
					skipString(reader);
				} else if (c == '{' || c == '[') {
					open.push(new int[] { c == '{' ? '}' : ']', reader.getPosition() });
				} else if ((c == '}' || c == ']') && !open.isEmpty() && open.peek()[0] == c) {
					int startLine = doc.getLineOfOffset(open.pop()[1]);
					int endLine = doc.getLineOfOffset(reader.getPosition());
					if (endLine > startLine) {
						int offset = doc.getLineOffset(startLine);
						int endOffset = endLine + 1 < doc.getNumberOfLines() ? doc.getLineOffset(endLine + 1) : doc.getLength();
						positions.add(new Position(offset, endOffset - offset));
					}
				}
			}
			positions.sort(Comparator.comparingInt((Position p) -> p.getOffset()).thenComparingInt(p -> -p.getLength()));
			return positions;
		}

		private static void skipString(JsonDocReader reader) throws JsonReaderException {
			char end = (char) -1;
			char c;
			while ((c = reader.getNextChar()) != end && c != '"') {
				if (c == '\\') {
					reader.getNextChar();
				}
			}
		}
	}
}
