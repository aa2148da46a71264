/*
 * Checks that the context function rebuilds a DocumentInput from the persisted state of the part
 * in the context. The type, label, URL and id become the RestAPI, and the body becomes the
 * document text.
 */
package com.sec.aronia.editor;

import static org.junit.Assert.assertEquals;

import com.sec.aronia.model.RestAPI;

import java.util.Map;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.junit.Test;

public class DocumentInputContextFunctionTest {

	/**
	 * Fills each persisted key of a new part and sets the part as the only value of a fresh
	 * context.
	 */
	private static DocumentInput compute(String type, String body) {
		MPart part = MBasicFactory.INSTANCE.createPart();
		Map<String, String> state = part.getPersistedState();
		state.put(DocumentInput.KEY_TYPE, type);
		state.put(DocumentInput.KEY_BODY, body);
		state.put(DocumentInput.KEY_LABEL, "getDevices");
		state.put(DocumentInput.KEY_URL, "https://api.example.com/devices");
		state.put(DocumentInput.KEY_ID, "tx-42");
		IEclipseContext context = EclipseContextFactory.create();
		context.set(MPart.class, part);
		return (DocumentInput) new DocumentInputContextFunction().compute(context);
	}

	@Test
	public void restoresTheRestCallFromThePartState() {
		DocumentInput input = compute("0", "{\"items\": [1, 2]}");
		RestAPI api = input.getRestAPI();
		// The type is stored as the text "0" and read back as the number 0.
		assertEquals(0, api.getType());
		assertEquals("getDevices", api.getName());
		assertEquals("https://api.example.com/devices", api.getUrl());
		assertEquals("tx-42", api.getTransactionId());
		assertEquals("{\"items\": [1, 2]}", input.getDocument().get());

		// A second call with type "1" and an empty array body shows that the type is parsed rather
		// than fixed.
		assertEquals(1, compute("1", "[]").getRestAPI().getType());
	}
}
