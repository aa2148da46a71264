package com.sec.aronia.model.search;

/**
 * One hit of a Search All.
 */
public class SearchItem {
	private final SearchGroup parent;
	private final int line;
	private final String lineTxt;
	private final int offset;
	private final int length;
	/**
	 * offset counts from the start of the line and originOffset from the start of the document;
	 * nothing here ties them together, so the creator must pass both. For example, a hit at offset
	 * 4 of a line that starts at 4 has originOffset 8.
	 */
	private final int originOffset;

	/**
	 * @param parent the group this hit belongs to
	 * @param line 0-based line number of the hit
	 * @param lineTxt the text of that line
	 * @param offset where the hit starts within the line
	 * @param length length of the hit
	 * @param originOffset where the hit starts within the document
	 */
	public SearchItem(SearchGroup parent, int line, String lineTxt, int offset, int length, int originOffset) {
		this.parent = parent;
		this.line = line;
		this.lineTxt = lineTxt;
		this.offset = offset;
		this.length = length;
		this.originOffset = originOffset;
	}

	public SearchGroup getParent() {
		return parent;
	}

	public int getLine() {
		return line;
	}

	public String getLineTxt() {
		return lineTxt;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getOriginOffset() {
		return originOffset;
	}
}
