/*
 * Lets the user pick a .log or .zip file and opens it. A log goes to a viewer part in the editor
 * stack, and an already open one is reused. A zip goes to ZipController to unpack and show.
 */
package com.sec.aronia.handlers;

import com.sec.aronia.Constant;
import com.sec.aronia.controller.ZipController;
import com.sec.aronia.parts.LogViewerPart;

import java.io.File;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class OpenHandler {
	@Execute
	public void execute(Shell shell, EPartService partService, MApplication application, EModelService modelService) {
		FileDialog dialog = new FileDialog (shell);
		dialog.setFilterExtensions (new String[] {"*.log", "*.zip"});
		String result = dialog.open();

		if(result != null){
			File logFile = new File(result);
			// Takes the text after the last dot: "app.LOG" gives "LOG", which is matched
			// case-insensitively. A name with no dot gives the whole name, which matches neither
			// branch.
			String extension = logFile.getName().substring(logFile.getName().lastIndexOf(".")+1, logFile.getName().length());
			if("log".equalsIgnoreCase(extension)){
					
				boolean newEditor = true;
				boolean stackFound = false;
				// Searches every part stack in the application model for the editor stack by its
				// element id.
				List<MPartStack> list = modelService.findElements(application, null,
						MPartStack.class, null);
				for (MPartStack stack : list) {
					if(stack.getElementId().equals(Constant.PART_STACK_EDITORS_ID)){
						stackFound = true;
						for(MStackElement child: stack.getChildren()){
							MPart part = (MPart)child;
							// An open log is recognized by a tooltip equal to the path the dialog
							// returned. A match is activated instead of being opened twice.
							if(result.equals(part.getTooltip())){
								partService.showPart(part, EPartService.PartState.ACTIVATE);
								newEditor = false;
								break;
							}
						}
						// Only the first stack with the editor id is examined.
						break;
					}
				}
				// Without the editor stack there is nowhere to open the log
				if(!stackFound)
					return;
				if(newEditor)
					LogViewerPart.createLogcatPart(logFile.getName(),
							logFile.getAbsolutePath(),
							application,
							modelService,
							partService, false);
			} else if("zip".equalsIgnoreCase(extension)){
				ZipController.unzipAndOpenViewer(logFile, application, modelService,partService);
			}
		}
	}
}
