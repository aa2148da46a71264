/*
 * Refreshes the shared LogFolderManager, then calls debugForRefresh on the LogInfoBar tool control
 * found by its element id. The folder refresh always runs before the bar is touched.
 */
package com.sec.aronia.handlers;

import com.sec.aronia.Constant;
import com.sec.aronia.controller.LogFolderManager;
import com.sec.aronia.widget.LogInfoBar;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.menu.impl.ToolControlImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Shell;

public class RefreshHandler {
	@Execute
	public void execute(Shell shell, MApplication application, EModelService modelService) {
		LogFolderManager.getInstance().refresh();
		
		List<ToolControlImpl> toolControls = modelService.findElements(application, null,
				ToolControlImpl.class, null);
		for (ToolControlImpl toolControl : toolControls) {
			if(Constant.CONTROL_INFOBAR_ID.equals(toolControl.getElementId())){
				// The cast requires the control's object to be a LogInfoBar; the loop stops at the
				// first matching control.
				LogInfoBar bar = (LogInfoBar) toolControl.getObject();
				bar.debugForRefresh();
				break;
			}
		}

	}
}
