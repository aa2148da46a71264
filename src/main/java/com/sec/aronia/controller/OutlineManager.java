/*
 * Keeps the RestAPI entries shown in an outline for one current RestAPIWatcher and forwards
 * changes to a single OutlineChangeListener. Entries from other watchers are ignored, and
 * switching watchers clears the list. add, setWatcher, focusWatcher, refresh and setSelection must
 * run on the SWT display thread and throw IllegalThreadStateException otherwise. The class also
 * finds or creates editor parts for a RestAPI in the e4 application model.
 */
package com.sec.aronia.controller;

import com.sec.aronia.Constant;
import com.sec.aronia.editor.DocumentInput;
import com.sec.aronia.logcat.RestAPIWatcher;
import com.sec.aronia.model.LogLine;
import com.sec.aronia.model.RestAPI;
import com.sec.aronia.parts.LogViewerPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Display;

public class OutlineManager {
	private static final OutlineManager instance = new OutlineManager();
	
	public interface OutlineChangeListener {
		void onAdd(RestAPI restAPI);
		void clear();
		void refresh();
		void setSelection(LogLine logLine);
	}
	
	private OutlineChangeListener listener;
	private RestAPIWatcher currentWatcher;
	private List<RestAPI> data = new ArrayList<>();

	private OutlineManager() {}
	
	public static final OutlineManager getInstance() {
        return instance;
    }
	
	public void setListener(OutlineChangeListener l) {
		this.listener = l;
	}
	
	public void add(RestAPIWatcher watcher, RestAPI restAPI) {
		if(Display.getDefault().getThread() == Thread.currentThread()) {
			// Dropped without notice when no listener is set or the entry comes from a watcher
			// other than the current one.
			if(listener != null && currentWatcher != null && currentWatcher == watcher) {
				data.add(restAPI);
				listener.onAdd(restAPI);
			}
		} else {
			throw new IllegalThreadStateException();
		}
	}
	
	public void setWatcher(RestAPIWatcher watcher) {
		if(Display.getDefault().getThread() == Thread.currentThread()) {
			// Clears before switching so entries of two watchers never mix; unlike focusWatcher it
			// does not load the new watcher's existing entries.
			reset();
			this.currentWatcher = watcher;
		} else {
			throw new IllegalThreadStateException();
		}
	}
	
	public void focusWatcher(RestAPIWatcher watcher) {
		if(Display.getDefault().getThread() == Thread.currentThread()) {
			// Same watcher is a no-op; otherwise the list is replaced by the watcher's entries and
			// the listener redrawn, which needs a listener already set since it is called without
			// a null check.
			if(this.currentWatcher != watcher) {
				this.currentWatcher = watcher;
				reset();
				data.addAll(watcher.getRestAPIList());
				listener.refresh();
			}
		} else {
			throw new IllegalThreadStateException();
		}
	}
	
	public void refresh(RestAPIWatcher watcher) {
		if(Display.getDefault().getThread() == Thread.currentThread()) {
			if(currentWatcher == watcher) {
				// Only clears and redraws; nothing is reloaded, so the list stays empty until
				// add() supplies entries again.
				reset();
				listener.refresh();
			}
		} else {
			throw new IllegalThreadStateException();
		}
	}
	
	public void setSelection(LogLine logLine) {
		if(Display.getDefault().getThread() == Thread.currentThread()) {
			listener.setSelection(logLine);
		} else {
			throw new IllegalThreadStateException();
		}
	}
	
	public RestAPI[] getData() {
		return data.toArray(new RestAPI[0]);
	}
	
	public RestAPI getData(int i) {
		return data.get(i);
	}
	
	public LogViewerPart getCurrentLogcatPart() {
		// Needs setWatcher or focusWatcher to have run first.
		return currentWatcher.getLogViewerPart();
	}
	
	/**
	 * Data should be cleared. (Regardless of Display/UI thread)
	 */
	private void reset() {
		data.clear();
		if(listener != null) {
			listener.clear();
		}
	}
	
	public MPart openRestAPIPart(RestAPI restAPI,
			MApplication application, EModelService modelService, EPartService partService) {
		
		final String label = restAPI.getName();

		final List<MPartStack> allPartStack = modelService.findElements(application, null, MPartStack.class, null);
		boolean newPart = true;
		MPart rstApiPart = null;
		MPart part;
		// An open part is reused only when label, tooltip (URL), icon URI and description
		// (transaction id) all match, the same fields createRestAPIPart writes; the break leaves
		// only the inner loop.
		for (MPartStack temp : allPartStack) {
			if (temp.getElementId().equals(Constant.PART_STACK_EDITORS_ID)) {
				for (MStackElement stackElement : temp.getChildren()) {
					part = (MPart) stackElement;
					if (label.equals(part.getLabel())) {
						if(part.getTooltip().equals(restAPI.getUrl())
								&& part.getIconURI().equals(restAPI.getImageUri())
								&& restAPI.getTransactionId().equals(part.getDescription())) {
							rstApiPart = part;
							newPart = false;
							partService.showPart(rstApiPart, EPartService.PartState.ACTIVATE);
							break;
						}
					}
				}
			}
		}
		
		if(newPart) {
			rstApiPart = getInstance().createRestAPIPart(restAPI, application, modelService, partService);
		}
		
		return rstApiPart;
	}
	
	public MPart createRestAPIPart(RestAPI restAPI,
			MApplication application, EModelService modelService, EPartService partService) {
				
		MPart rstApiPart = MBasicFactory.INSTANCE.createPart();
		rstApiPart.setLabel(restAPI.getName());
		rstApiPart.setIconURI(restAPI.getImageUri());
		rstApiPart.setTooltip(restAPI.getUrl());
		rstApiPart.setDescription(restAPI.getTransactionId());
		rstApiPart.setCloseable(true);
		// Created unrendered; adding it to the stack and showPart render it, and the removeOnHide
		// tag lets the workbench drop it from the model once hidden.
		rstApiPart.setContributionURI(Constant.URI_RESTAPI_EDIT_PART);
		rstApiPart.getTags().add("removeOnHide");
		rstApiPart.setToBeRendered(false);
		// Persisted state holds strings only, so the type is turned into text by appending an
		// empty string.
		rstApiPart.getPersistedState().put(DocumentInput.KEY_BODY, restAPI.getBody());
		rstApiPart.getPersistedState().put(DocumentInput.KEY_LABEL, restAPI.getName());
		rstApiPart.getPersistedState().put(DocumentInput.KEY_URL, restAPI.getUrl());
		rstApiPart.getPersistedState().put(DocumentInput.KEY_TYPE, restAPI.getType()+"");
		rstApiPart.getPersistedState().put(DocumentInput.KEY_ID, restAPI.getTransactionId());
		
		final List<MPartStack> allPartStack = modelService.findElements(application, null, MPartStack.class, null);
		for (MPartStack temp : allPartStack) {
			System.out.println(temp.getElementId());
			// If no stack has the editors id, the part is returned without being added to the
			// model or shown.
			if (temp.getElementId().equals(Constant.PART_STACK_EDITORS_ID)) {
				temp.getChildren().add(rstApiPart);
				partService.showPart(rstApiPart, EPartService.PartState.ACTIVATE);
				break;
			}
		}
		
		return rstApiPart;
	}
}
