/*
 * Reads a JFace document one character at a time for JSON scanning. It keeps the current and
 * previous characters and an index just past the last character read.
 */
package com.sec.aronia.editor.json.util.reader;

import com.sec.aronia.editor.json.util.JsonCharUtility;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class JsonDocReader implements JsonReader {
	private IDocument doc;
	private int position;
	private char previous;
	private char current;

	public JsonDocReader(IDocument doc) {
		super();
		this.doc = doc;
	}

	@Override
	public char getCurrent() {
		return current;
	}

	@Override
	public char getNextChar() throws JsonReaderException {
		char c = next();
		previous = current;
		current = c;
		return current;
	}

	private char next() throws JsonReaderException {
		try {
			if (position >= doc.getLength()) {
				return (char) -1;
			}
			char character = doc.getChar(position);
			position++;

			return character;
		} catch (BadLocationException e) {
			throw new JsonReaderException();
		}
	}

	@Override
	public char getNextClean() throws JsonReaderException {
		// Starting from a space forces at least one read, then skips whatever JsonCharUtility
		// counts as whitespace.
		char c = ' ';
		while (JsonCharUtility.isWhiteSpace(c)) {
			c = next();
		}

		previous = current;
		current = c;

		return current;
	}

	/**
	 * Index of the current character: after reading "ab" the index is 2, so this returns 1.
	 */
	@Override
	public int getPosition() {
		return position - 1;
	}

	@Override
	public char getPrevious() {
		return previous;
	}
}
