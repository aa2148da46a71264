/*
 * Runs one WinAppDriver.exe, found relative to the working directory, on a background thread and
 * sends its combined output line by line to WinAppDriverConsolePart. The working flag marks an
 * active run: start() claims it atomically, stop() clears it and destroys the process, and the
 * thread clears it again when the output ends.
 */
package com.sec.aronia.controller;

import com.sec.aronia.AroniaActivator;
import com.sec.aronia.parts.WinAppDriverConsolePart;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.UIEvents;

public class WinAppDriverRunner {
	
	private static final WinAppDriverRunner INSTANCE = new WinAppDriverRunner();
	private AtomicBoolean working = new AtomicBoolean(false);
	private volatile Thread thread;
	private int threadIndex = 0;
	private volatile Process process;
	
	private WinAppDriverRunner() {}
	
	public static final WinAppDriverRunner getInstance() {
		return INSTANCE;
	}

	public boolean isWorking() {
		return working.get();
	}
	
	
	/**
	 * If not already running, starts WinAppDriver in a new thread
	 * and forwards its console output to the console part.
	 */
	public void start(IEventBroker eventBroker) {
		// getAndSet makes a call during an active run do nothing.
		if(!working.getAndSet(true)) {
			thread = new Thread(() -> {
				ProcessBuilder processBuilder = new ProcessBuilder("./winappdriver/WinAppDriver.exe");
				processBuilder.redirectErrorStream(true);
				try {
				    process = processBuilder.start();
				    // stop() may have come before the process was there to destroy
				    if(!working.get()) {
				    	process.destroy();
				    }

				    // Blocks until the output stream ends; if working is still true then, stop()
				    // was never called, so the process ended by itself and an enablement update is
				    // sent for all elements.
				    runCommand(process);
				    if(working.get()) {
				    	stop();
				    	System.out.println("unexpected stop case");
						eventBroker.send(UIEvents.REQUEST_ENABLEMENT_UPDATE_TOPIC, UIEvents.ALL_ELEMENT_ID);
				    }
				    
				} catch (IOException e) {
				    e.printStackTrace();
				    AroniaActivator.getInstance().error(e.getMessage());
				} finally {
					working.set(false);
				}
			}, "winappdriver"+(threadIndex++));
			thread.start();
		}
	}

	private void runCommand(Process process) {
		InputStreamReader isr = null;
		StringBuilder buffer = null;
		try {
			isr = new InputStreamReader(process.getInputStream(), "UTF-8");

			buffer = new StringBuilder();
			int read = -1;
			String line = null;
			char ch;
			// Reads one char at a time: NULs are skipped, carriage returns dropped and each
			// newline logs the buffer, so a\r\nb\n logs a and b; text after the last newline is
			// not logged.
			while ((read = isr.read()) > -1) {
				if (read == 0) {
					continue;
				}
				ch = (char) read;
				
				if (ch == '\r') {
				} else if (ch == '\n') {
					line = buffer.toString();
					WinAppDriverConsolePart.log(line);
					buffer.setLength(0);
				} else {
					buffer.append(ch);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			AroniaActivator.getInstance().error(e.getMessage());
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		System.out.println("Process end");
	}
	
	public void stop() {
		working.set(false);
		if(process != null) {
			process.destroy();
		}
		WinAppDriverConsolePart.log("Exiting...");
		if(thread != null && !thread.isInterrupted()) {
			thread.interrupt();
		}
	}
}
