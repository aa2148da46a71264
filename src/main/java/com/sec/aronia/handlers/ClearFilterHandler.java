/*
 * Clears all filters in the active log viewer. Both methods repeat the same active-part check, so
 * execute does nothing if the part has changed since the command was enabled.
 */
package com.sec.aronia.handlers;

import com.sec.aronia.parts.LogViewerPart;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class ClearFilterHandler {
    @CanExecute
    public boolean canExecute(EPartService partService) {
        MPart mpart = partService.getActivePart();
        // A null part and a part of any other kind both disable the command.
        if (mpart == null || !(mpart.getObject() instanceof LogViewerPart)) {
            return false;
        }
        return true;
    }

    @Execute
    public void execute(EPartService partService) {
        MPart mpart = partService.getActivePart();
        if (mpart == null || !(mpart.getObject() instanceof LogViewerPart)) {
            return;
        }

        ((LogViewerPart) mpart.getObject()).clearAllFiltersCommand();
    }
}
