/*
 * Checks how single log lines are split into fields. A line starting with a date is a new entry
 * and any other line is a continuation. A trailing pipe marks the end of an entry.
 */
package com.sec.aronia.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sec.aronia.model.LogLine;

import org.junit.Test;

public class LogParserTest {

	@Test
	public void parsesEntryStartsAndContinuationLines() {
		LogLine l = LogParser.parse("04-02 07:28:29.780 4316  3     I SmartThings PrintAppStartLog : App.xaml.cs (78) Offline finding not supported!! | ");
		assertEquals("04-02", l.getDate());
		assertEquals("07:28:29.780", l.getTime());
		assertEquals("4316", l.getPid());
		assertEquals("3", l.getTid());
		assertEquals("I", l.getLevel());
		assertEquals("SmartThings", l.getTag());
		assertEquals("PrintAppStartLog", l.getMethod());
		assertEquals("App.xaml.cs", l.getFilename());
		assertEquals("78", l.getFileline());
		assertEquals("Offline finding not supported!!", l.getMessage());
		assertTrue(l.isEol());

		// Without the trailing pipe the entry stays open, so the lines after it belong to its
		// message.
		LogLine open = LogParser.parse("04-02 07:28:56.791 4316  3     E SmartThings SyncUpChannel : NotificationManager.cs (130) Failed to open channel ");
		assertEquals("E", open.getLevel());
		assertEquals("Failed to open channel", open.getMessage());
		assertFalse(open.isEol());

		// A continuation has no date and keeps its leading spaces; only the pipe is stripped.
		LogLine rest = LogParser.parse("   at SmartThings.Managers.NotificationManager.SyncUpChannel() | ");
		assertNull(rest.getDate());
		assertEquals("   at SmartThings.Managers.NotificationManager.SyncUpChannel()", rest.getMessage());
		assertTrue(rest.isEol());
	}

	@Test
	public void takesTheRestAsMessageWhenTheFilenameOrLineIsMissing() {
		// With no colon after the method, filename stays null and the message is everything after
		// the time, from the pid on.
		LogLine noColon = LogParser.parse("04-02 07:28:30.400 4316  3     W SmartThings Watchdog heartbeat missed | ");
		assertEquals("W", noColon.getLevel());
		assertNull(noColon.getFilename());
		assertEquals("4316  3     W SmartThings Watchdog heartbeat missed", noColon.getMessage());
		assertTrue(noColon.isEol());

		// A colon without a filename and (line) leaves fileline null, and the message is the text
		// after the colon.
		LogLine noLine = LogParser.parse("04-02 07:28:30.500 4316  3     W SmartThings Watchdog : heartbeat missed again | ");
		assertNull(noLine.getFileline());
		assertEquals("heartbeat missed again", noLine.getMessage());
	}
}
