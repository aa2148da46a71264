/*
 * Supplies a DocumentInput to the Eclipse context on demand. It reads the active part's
 * persisted-state entries, using DocumentInput's key constants, into a new RestAPI and wraps that.
 */
package com.sec.aronia.editor;

import com.sec.aronia.model.RestAPI;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;

public class DocumentInputContextFunction extends ContextFunction {

	@Override
	public Object compute(IEclipseContext context) {
		
		MPart mpart = context.get(MPart.class);
		RestAPI restAPI = new RestAPI();
		// Only the exact string "0" gives type 0; a missing entry or any other value, such as "2",
		// gives type 1.
		restAPI.setType("0".equals(mpart.getPersistedState().get(DocumentInput.KEY_TYPE)) ? 0 : 1);
		restAPI.setBody(mpart.getPersistedState().get(DocumentInput.KEY_BODY));
		restAPI.setName(mpart.getPersistedState().get(DocumentInput.KEY_LABEL));
		restAPI.setUrl(mpart.getPersistedState().get(DocumentInput.KEY_URL));
		restAPI.setTransactionId(mpart.getPersistedState().get(DocumentInput.KEY_ID));
		
		return new DocumentInput(restAPI);
	}

	/**
	 * The operation is ignored, so both forms return the same kind of new input.
	 */
	@Override
	public Object compute(IEclipseContext context, String operation) {
		return compute(context);
	}
	
}
