/*
 * Drives the log folder manager against a real folder. It empties the folder and seeds one .log
 * and one .txt file, then checks three things: init lists only the log, the watcher reports a new
 * log being added and removed, and the listener reports it being written. A second phase swaps the
 * folder for a plain file around the first timed poll. Once the folder is a directory again, the
 * test expects a change of one log to bring a change event for another log it did not touch.
 */
package com.sec.aronia.controller;

import static org.junit.Assert.assertEquals;

import com.sec.aronia.model.LogFile;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The log folder under LOCALAPPDATA, which the build points at target/test-localappdata.
 */
public class LogFolderManagerTest {

	@Test
	public void listsTheLogFilesAndFollowsThemAppearingChangingAndVanishing() throws Exception {
		// The backslash separators make this a nested folder path on Windows.
		File folder = new File(System.getenv("LOCALAPPDATA")
				+ "\\Packages\\SAMSUNGELECTRONICSCO.LTD.SmartThingsWindows_3c1yjt4zspk6g\\LocalState\\Logs");
		folder.mkdirs();
		// Emptying the folder first keeps the counts below free of files left by earlier runs.
		for (File f : folder.listFiles()) {
			f.delete();
		}
		Files.write(new File(folder, "old.log").toPath(), "x".getBytes());
		// notes.txt has no .log extension, so the single entry expected from getLogs shows that
		// other files are left out.
		Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes());
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		// started anchors the timing of the second phase to the moment init is called.
		long started = System.currentTimeMillis();
		LogFolderManager manager = LogFolderManager.getInstance();
		manager.addListener(name -> events.add("changed " + name));

		manager.init(new LogFolderManager.ILogFolderWatcher() {
			@Override
			public void onAdded(LogFile logFile) {
				events.add("added " + logFile.getName());
			}

			@Override
			public void onRemoved(LogFile logFile) {
				events.add("removed " + logFile.getName());
			}
		});
		// init lists the existing files before it returns, so old.log is already there.
		assertEquals(1, manager.getLogs().length);
		assertEquals("old.log", manager.getLogs()[0].getName());

		// The pause lets new.log appear only after the watch has had time to begin.
		Thread.sleep(500);
		File created = new File(folder, "new.log");
		Files.write(created.toPath(), "x".getBytes());
		// Each poll waits up to 10 s; the added event must come before the listener's change
		// event.
		assertEquals("added new.log", events.poll(10, TimeUnit.SECONDS));
		assertEquals("changed new.log", events.poll(10, TimeUnit.SECONDS));
		created.delete();
		assertEquals("removed new.log", events.poll(10, TimeUnit.SECONDS));
		// After the removal only old.log is listed again.
		assertEquals(1, manager.getLogs().length);

		// the folder is missing at the first poll, 10 s after init, and comes back:
		// the poll goes on and refreshes every log of the folder when one of them changes
		for (File f : folder.listFiles()) {
			f.delete();
		}
		folder.delete();
		// A plain file at the folder's path keeps the folder absent when the poll fires 10 s after
		// init.
		Files.write(folder.toPath(), "x".getBytes());
		// Sleeps until 10.5 s after started, half a second past that poll; Math.max keeps the
		// sleep non-negative if that time has already passed.
		Thread.sleep(Math.max(0, started + 10500 - System.currentTimeMillis()));
		folder.delete();
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for the folder to be a directory again before writing into it.
		while (!folder.isDirectory() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		File changed = new File(folder, "a.log");
		Files.write(changed.toPath(), "x".getBytes());
		Files.write(new File(folder, "b.log").toPath(), "x".getBytes());
		// The 3 s pause lets the events for the two new files arrive, so that clear drops them
		// before the change under test.
		Thread.sleep(3000);
		events.clear();
		// Only a.log's timestamp moves, a minute back; the loop skips other events until b.log is
		// reported or 10 s pass without any event.
		changed.setLastModified(changed.lastModified() - 60000);
		String event;
		do {
			event = events.poll(10, TimeUnit.SECONDS);
		} while (event != null && !event.equals("changed b.log"));
		assertEquals("changed b.log", event);
	}
}
