/*
 * Checked exception without a message, thrown when a document read fails.
 */
package com.sec.aronia.editor.json.util.reader;

public class JsonReaderException extends Exception {
	private static final long serialVersionUID = 7836795816982549124L;
}
