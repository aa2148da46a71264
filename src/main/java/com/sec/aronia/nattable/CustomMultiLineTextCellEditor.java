/*
 * Builds a read-only, multi-line, word-wrapping NatTable cell editor. Ctrl+A in it selects the
 * whole text, and the caret starts at the beginning instead of the text being selected.
 */
package com.sec.aronia.nattable;

import org.eclipse.nebula.widgets.nattable.edit.editor.EditorSelectionEnum;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class CustomMultiLineTextCellEditor extends TextCellEditor {
	
	@Override
	public Text createEditorControl(Composite parent) {
		// Keeps the cell's horizontal alignment and adds multi-line, border and wrap styles to it.
		int style = HorizontalAlignmentEnum.getSWTStyle(this.cellStyle) | SWT.MULTI | SWT.BORDER | SWT.WRAP;
		final Text textControl = super.createEditorControl(parent, style);
		textControl.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				System.out.println("KeyEvent " + e.keyCode + " " + e.stateMask);
				// Checks the CTRL bit of the modifier mask; SWT reports letter keys as lowercase
				// characters, hence 'a'.
				if (((e.stateMask & SWT.CTRL) == SWT.CTRL) && e.keyCode == 'a') { // CTRL + A
					System.out.println("CTRL+A");
					textControl.setSelection(0, textControl.getText().length());
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				
			}
		});
		// Places the caret at the start when the editor opens rather than selecting the content.
		setSelectionMode(EditorSelectionEnum.START);
		return textControl;
	}
	
	@Override
	public boolean isEditable() {
		return false;
	}

}
