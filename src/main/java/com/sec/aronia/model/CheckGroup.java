/*
 * Holds the log lines checked in one file, together with that file's path and an appendable flag.
 * The lines stay ordered by date-time and then by line number. SortedList re-sorts its whole
 * backing list after every insertion. Callers therefore see the items in order whatever index they
 * insert at.
 */
package com.sec.aronia.model;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CheckGroup {
	private String filepath;
	
	private class SortedList extends AbstractList<LogLine> {
		private List<LogLine> internalList = new ArrayList<LogLine>();
		
		private int compare(LogLine o1, LogLine o2) {
			int c = o1.getDateTime().compareTo(o2.getDateTime());
			if (c == 0) return o1.getLine() - o2.getLine();
			return c;
		}
		
		@Override
		public void add(int position, LogLine e) {
			// The requested position is ignored: the element is appended and the full sort decides
			// where it ends up.
			internalList.add(e);
			Collections.sort(internalList, this::compare);
		}
		
		@Override
		public boolean addAll(int index, Collection<? extends LogLine> c) {
			// Delegates to the index-free addAll, so the index is ignored here too.
			return addAll(c);
		}
		
		@Override
		public boolean addAll(Collection<? extends LogLine> c) {
			boolean ok = internalList.addAll(c);
			Collections.sort(internalList, this::compare);
			return ok;
		}
		
		@Override
		public LogLine remove(int index) {
			return internalList.remove(index);
		}
		
		@Override
		public LogLine get(int index) {
			return internalList.get(index);
		}
		
		@Override
		public int size() {
			return internalList.size();
		}
	}
	
	private List<LogLine> items = new SortedList();
	private boolean appendable;
	
	public String getFilepath() {
		return filepath;
	}
	
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	
	public List<LogLine> getItems() {
		return items;
	}
	
	public void add(List<LogLine> logs) {
		items.addAll(logs);
	}
	
	public boolean remove(List<LogLine> logs) {
		return items.removeAll(logs);
	}
	
	public boolean remove(LogLine log) {
		return items.remove(log);
	}

	public boolean isAppendable() {
		return appendable;
	}

	public void setAppendable(boolean appendable) {
		this.appendable = appendable;
	}
}
