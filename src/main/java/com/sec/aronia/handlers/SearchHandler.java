/*
 * Starts a search in the active part when it is a log viewer or a REST API editor, calling each
 * type's own search method. The editor's version also receives the part service.
 */
package com.sec.aronia.handlers;

import com.sec.aronia.parts.LogViewerPart;
import com.sec.aronia.parts.RestAPIEditPart;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class SearchHandler {

    @CanExecute
    public boolean canExecute(EPartService partService) {

        // A missing service or no active part disables the command.
        if (partService != null && partService.getActivePart() != null) {
            MPart part = partService.getActivePart();

            if (part.getObject() instanceof LogViewerPart || part.getObject() instanceof RestAPIEditPart) {
                return true;
            }
        }
        return false;
    }

    @Execute
    public void execute(EPartService partService) {

        MPart part = partService.getActivePart();
        Object partObject = part.getObject();

        // Any other kind of part falls through both branches and nothing happens.
        if (partObject instanceof LogViewerPart) {
            ((LogViewerPart)partObject).search();
        } else if (partObject instanceof RestAPIEditPart) {
            ((RestAPIEditPart)partObject).search(partService);
        }
    }

}
