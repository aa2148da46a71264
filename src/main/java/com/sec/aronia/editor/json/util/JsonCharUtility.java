package com.sec.aronia.editor.json.util;

/**
 * Character classes of the JSON grammar.
 */
public class JsonCharUtility {

	private JsonCharUtility() {
	}

	/**
	 * @return true for the four characters JSON allows between tokens: space, tab, line feed and
	 *         carriage return
	 */
	public static boolean isWhiteSpace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}
}
