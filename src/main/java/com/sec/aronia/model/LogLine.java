package com.sec.aronia.model;

/**
 * One parsed entry of a SmartThings log file. Continuation lines of a multi-line entry are joined
 * into its message until the line that ends the entry (eol).
 */
public class LogLine {
	/** Marks the end of the log stream */
	public static final LogLine POISON = new LogLine();
	/** Asks the listeners to clear what they hold */
	public static final LogLine CLEAR = new LogLine();

	private int line;
	private String date;
	private String time;
	private String pid;
	private String tid;
	private String level;
	private String tag;
	private String method;
	private String filename;
	private String fileline;
	private String message;
	private String fullLog;
	private boolean eol;
	private int index;
	private boolean checked;

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFileline() {
		return fileline;
	}

	public void setFileline(String fileline) {
		this.fileline = fileline;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFullLog() {
		return fullLog;
	}

	public void setFullLog(String fullLog) {
		this.fullLog = fullLog;
	}

	public boolean isEol() {
		return eol;
	}

	public void setEol(boolean eol) {
		this.eol = eol;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * @return "MM-dd HH:mm:ss.SSS", which orders entries by date and time
	 */
	public String getDateTime() {
		return date + " " + time;
	}

	/**
	 * @return the entry on one line: line number, date, time, level, tag and the message's first line
	 */
	public String getShortLog() {
		String text = message == null ? "" : message;
		int end = text.indexOf('\r') >= 0 ? text.indexOf('\r') : text.indexOf('\n');
		if (end >= 0) {
			text = text.substring(0, end) + " ...";
		}
		return line + " " + getDateTime() + " " + level + " " + tag + " " + text;
	}

	@Override
	public String toString() {
		return "LogLine [line=" + line + ", date=" + date + ", time=" + time + ", pid=" + pid + ", tid=" + tid
				+ ", level=" + level + ", tag=" + tag + ", method=" + method + ", filename=" + filename
				+ ", fileline=" + fileline + ", message=" + message + ", eol=" + eol + "]";
	}
}
