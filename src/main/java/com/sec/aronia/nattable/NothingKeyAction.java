/*
 * Key action that does nothing but print the key event to standard output.
 */
package com.sec.aronia.nattable;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.swt.events.KeyEvent;

public class NothingKeyAction implements IKeyAction {

	@Override
	public void run(NatTable natTable, KeyEvent event) {
		System.out.println("KeyEvent : " + event);
	}
	
}
