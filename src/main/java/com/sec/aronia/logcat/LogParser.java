/*
 * Splits one text log line into a LogLine. A line starting with an MM-dd date is a header: its
 * fixed-width date and time, its space-separated pid, tid, level, tag and method, an optional
 * "file (line)" and the message are extracted. Any other line is a continuation that carries only
 * message text. Both kinds set eol when the second-to-last character is '|', and main just prints
 * three sample parses.
 */
package com.sec.aronia.logcat;

import com.sec.aronia.model.LogLine;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

public class LogParser {

	/**
	 * SimpleDateFormat is not thread-safe, so checkDate, its only user, is synchronized.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd");
	private static final char EOL = '|';

	public static void main(String[] args) {
		LogLine logLine;
		String str = "04-02 07:28:29.780 4316  3     I SmartThings PrintAppStartLog : App.xaml.cs (78) Offline finding not supported!! | ";
		logLine = parse(str);
		System.out.println(logLine);

		str = "04-02 07:28:56.791 4316  3     E SmartThings SyncUpChannel : NotificationManager.cs (130) "
				+ "[NotificationManager] Failed to open channel, System.Exception: 만료 기간이 지나서 작업이 반환되었습니다. (Exception from HRESULT: 0x800705B4)";
		logLine = parse(str);
		System.out.println(logLine);

		str = "   at SmartThings.Managers.NotificationManager.SyncUpChannel() | ";
		logLine = parse(str);
		System.out.println(logLine.getMessage() + " " + logLine.isEol());
	}

	/**
	 * A header needs at least 19 characters so that the date/time slice 0–17 and the remainder
	 * from index 19 both exist.
	 */
	public static LogLine parse(String log) {
		LogLine logLine = new LogLine();

		// 01234567890123456789012345678901234567890
		// 04-02 07:28:29.780 4316 3 I SmartThings
		// PrintAppStartLog : App.xaml.cs (78) Offline finding not supported!!
		if (log.length() < 19 || !checkDate(log.substring(0, 5))) {
			// continuation line of a multi-line log entry
			logLine.setEol(checkEOL(log));
			if (logLine.isEol()) {
				// Cuts the last three characters, e.g. "...SyncUpChannel() | " becomes
				// "...SyncUpChannel()".
				logLine.setMessage(log.substring(0, log.length() - 3));
			} else {
				logLine.setMessage(log);
			}
			return logLine;
		}

		String time;
		String restLog;
		int index;

		time = log.substring(0, 18);
		StringTokenizer stk = new StringTokenizer(time, " ", false);
		if (stk.hasMoreElements()) {
			logLine.setDate(stk.nextToken());
		} else {
			return logLine;
		}

		if (stk.hasMoreElements()) {
			logLine.setTime(stk.nextToken());
		} else {
			return logLine;
		}

		// Index 18 is the space after the time, so the remainder starts at the pid.
		restLog = log.substring(19, log.length());

		// 4316 3 I SmartThings PrintAppStartLog : App.xaml.cs (78) Offline finding not
		// supported!!
		stk = new StringTokenizer(restLog, " ", false);
		if (stk.hasMoreElements()) {
			logLine.setPid(stk.nextToken());
		} else {
			return logLine;
		}

		if (stk.hasMoreElements()) {
			logLine.setTid(stk.nextToken());
		} else {
			return logLine;
		}

		if (stk.hasMoreElements()) {
			logLine.setLevel(stk.nextToken());
		} else {
			return logLine;
		}

		if (stk.hasMoreElements()) {
			logLine.setTag(stk.nextToken());
		} else {
			return logLine;
		}

		if (stk.hasMoreElements()) {
			logLine.setMethod(stk.nextToken());
		} else {
			return logLine;
		}

		// Skipping two past the first colon passes it and its space; traced, "PrintAppStartLog :
		// App.xaml.cs (78) Offline finding not supported!! | " gives filename "App.xaml.cs",
		// fileline "78", and a message starting two past ')'.
		int filenameStartIndex = restLog.indexOf(":");
		// With no colon the remainder stays whole, so the message below begins at the pid.
		restLog = restLog.substring(filenameStartIndex < 0 ? 0 : filenameStartIndex + 2, restLog.length());
		int filenameEndIndex = restLog.indexOf("(");
		int fileLineEndIndex = restLog.indexOf(")");
		index = 0;
		// without "method : filename (line)" the whole remainder is the message
		if (filenameStartIndex >= 0 && filenameEndIndex > 0 && fileLineEndIndex > filenameEndIndex) {
			String filename = restLog.substring(0, filenameEndIndex - 1);
			String filelineStr = restLog.substring(filenameEndIndex + 1, fileLineEndIndex);
			logLine.setFilename(filename);
			logLine.setFileline(filelineStr);
			index = Math.min(fileLineEndIndex + 2, restLog.length());
		}
		int length = restLog.length();
		String message = restLog.substring(index, length);

		logLine.setEol(checkEOL(message));
		// A message without the '|' ending still loses its last character; one of length 0 or 1 is
		// kept as is.
		if (message.length() > 1) {
			logLine.setMessage(
					message.substring(0, logLine.isEol() ? message.length() - 3 : message.length() - 1));
		} else {
			logLine.setMessage(message);
		}
		logLine.setFullLog(log);
		return logLine;
	}

	private static synchronized boolean checkDate(String str) {
		try {
			DATE_FORMAT.parse(str);
		} catch (ParseException ex) {
			return false;
		}
		return true;
	}

	/**
	 * A line ending in "| " qualifies; lines of two or fewer characters never do.
	 */
	private static boolean checkEOL(String message) {
		if (message.length() > 2 && EOL == message.charAt(message.length() - 2)) {
			return true;
		}
		return false;
	}
}
