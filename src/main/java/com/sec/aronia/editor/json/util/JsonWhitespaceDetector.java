/*
 * Tells JFace text rules that a character is whitespace exactly when Character.isWhitespace says
 * so.
 */
package com.sec.aronia.editor.json.util;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class JsonWhitespaceDetector implements IWhitespaceDetector {

	@Override
	public boolean isWhitespace(final char character) {
		return Character.isWhitespace(character);
	}
}
