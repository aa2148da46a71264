/*
 * Checks that checked lines added in separate batches come back sorted by date, then by time.
 */
package com.sec.aronia.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CheckGroupTest {

	private static LogLine log(int line, String date, String time) {
		LogLine log = new LogLine();
		log.setLine(line);
		log.setDate(date);
		log.setTime(time);
		return log;
	}

	@Test
	public void keepsCheckedLinesInDateAndTimeOrder() {
		CheckGroup group = new CheckGroup();
		group.add(Arrays.asList(log(7, "04-03", "01:00:00.000"), log(3, "04-02", "23:59:59.999")));
		// Entries 3 and 5 share date and time, and the expected order puts 3, which was added
		// earlier, first.
		group.add(Arrays.asList(log(5, "04-02", "23:59:59.999"), log(1, "04-02", "08:00:00.000")));

		int[] lines = group.getItems().stream().mapToInt(LogLine::getLine).toArray();
		assertEquals("[1, 3, 5, 7]", Arrays.toString(lines));
	}
}
