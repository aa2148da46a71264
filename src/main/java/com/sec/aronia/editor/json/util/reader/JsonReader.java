/*
 * Character source for JSON scanning: plain or whitespace-skipping reads, the last two characters
 * and a position.
 */
package com.sec.aronia.editor.json.util.reader;

public interface JsonReader {
	char getPrevious();
	char getCurrent();
	char getNextClean() throws JsonReaderException;
	char getNextChar() throws JsonReaderException;
	int getPosition();
}
