/*
 * Calls selectAll on the active part when its object implements ISelectAll, and enables the
 * command only for such parts.
 */
package com.sec.aronia.handlers;

import com.sec.aronia.parts.ISelectAll;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class SelectAllHandler {
	@CanExecute
	public boolean canExecute(EPartService partService) {
		MPart mpart = partService.getActivePart();
		if (mpart == null) {
			return false;
		}
		if (mpart.getObject() instanceof ISelectAll) {
			return true;
		}

		return false;
	}

	@Execute
	public void execute(EPartService partService) {
		MPart mpart = partService.getActivePart();
		// The type check is repeated so that a part of any other kind is left untouched.
		if (mpart.getObject() instanceof ISelectAll) {
			((ISelectAll)mpart.getObject()).selectAll();
		}
	}
}
