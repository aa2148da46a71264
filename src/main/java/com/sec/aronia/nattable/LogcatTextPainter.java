package com.sec.aronia.nattable;

import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;

/**
 * Painter of the Message column: wraps the message, multi-line entries included, and grows the row
 * to the height of its text.
 */
public class LogcatTextPainter extends TextPainter {

	public LogcatTextPainter(boolean wrapText, boolean paintBg, int spacing, boolean calculateByTextLength,
			boolean calculateByTextHeight) {
		super(wrapText, paintBg, spacing, calculateByTextLength, calculateByTextHeight);
	}
}
