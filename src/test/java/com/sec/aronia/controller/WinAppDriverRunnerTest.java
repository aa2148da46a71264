/*
 * Starts the driver through its runner and reads what the driver prints from the console part's
 * static queue, checking the start-up lines, the working flag and the exit line after stop.
 */
package com.sec.aronia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sec.aronia.AroniaActivator;
import com.sec.aronia.parts.WinAppDriverConsolePart;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WinAppDriverRunnerTest {

	@Test
	public void startsTheDriverForwardsItsLinesToTheConsoleAndStopsIt() throws Exception {
		// The console queue is a private static field, so it is read by reflection; clearing it
		// drops lines left by earlier tests.
		Field field = WinAppDriverConsolePart.class.getDeclaredField("queue");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		BlockingQueue<String> console = (BlockingQueue<String>) field.get(null);
		console.clear();
		new AroniaActivator().start(null);
		WinAppDriverRunner runner = WinAppDriverRunner.getInstance();

		runner.start(null);
		assertTrue(runner.isWorking());
		assertTrue(console.poll(10, TimeUnit.SECONDS).startsWith("Windows Application Driver listening for requests at: "));
		assertEquals("Press ENTER to exit.", console.poll(10, TimeUnit.SECONDS));

		// After stop the runner no longer reports working, and the driver's last line is expected
		// within 10 s.
		runner.stop();
		assertFalse(runner.isWorking());
		assertEquals("Exiting...", console.poll(10, TimeUnit.SECONDS));
	}
}
