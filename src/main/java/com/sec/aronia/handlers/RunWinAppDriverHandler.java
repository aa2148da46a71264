/*
 * Starts the shared WinAppDriverRunner and sets the toolbar so run is disabled and stop is
 * enabled. StopWinAppDriverHandler does the reverse, and both tie enablement to the runner's
 * isWorking flag.
 */
package com.sec.aronia.handlers;

import com.sec.aronia.Constant;
import com.sec.aronia.controller.WinAppDriverRunner;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.menu.MItem;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBar;
import org.eclipse.e4.ui.model.application.ui.menu.MToolBarElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class RunWinAppDriverHandler {
	/**
	 * Event broker injected by the framework and handed to the runner when it starts.
	 */
	@Inject IEventBroker broker; 
	@CanExecute
	public boolean canExecute() {
		// Prints the result to standard output and enables the command only while the runner is
		// not working.
		System.out.println("RunWinAppDriverHandler canExecute? " + !WinAppDriverRunner.getInstance().isWorking());
		return !WinAppDriverRunner.getInstance().isWorking();
	}

	@Execute
	public void execute(MApplication application, EModelService modelService) {
		WinAppDriverRunner.getInstance().start(broker);

		List<MToolBar> list = modelService.findElements(application, null,
				MToolBar.class, null);
		for (MToolBar mToolBar : list) {
			for (MToolBarElement elem : mToolBar.getChildren()) {
				System.out.println("MToolBarElement " + elem.getElementId());
				// Every toolbar in the model is scanned, so each item with the run or stop id is
				// updated wherever it sits.
				if (elem.getElementId().equals(Constant.TOOLITEM_RUN_ID)) {
					((MItem) elem).setEnabled(false);
				} else if (elem.getElementId().equals(Constant.TOOLITEM_STOP_ID)) {
					((MItem) elem).setEnabled(true);
				}
			}
		}
	}
}
