/*
 * Reads a log file on one thread and assembles complete LogLine entries on another. start's reader
 * pushes raw lines into queue; when watching, it blocks at end of file on waitingQueue until
 * onChanged, called by LogFolderManager, adds a ping, then reads on. startConsume's consumer
 * parses each line with LogParser, appends continuation lines to the pending header entry and
 * dispatches it once eol is set. The String sentinels POISON and CLEAR also pass through queue,
 * and stop unregisters and poisons both queues.
 */
package com.sec.aronia.logcat;

import com.sec.aronia.controller.LogFolderManager;
import com.sec.aronia.model.LogLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

public class LogcatWatcher implements LogFolderManager.ILogFileChangeListener {
	public static final String POISON = "POISON";
	public static final String FIRE = "FIRE";
	public static final String CLEAR = "CLEAR";
	public static final char CR = '\r';
	public static final char LF = '\n';
	public static final String CRLF = "\r\n";

	/**
	 * Unbounded, so lines read before startConsume is called are buffered, not lost.
	 */
	private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	/**
	 * Wake-up signals for the reader: any ping makes it retry readLine, POISON ends it.
	 */
	private LinkedBlockingQueue<String> waitingQueue = new LinkedBlockingQueue<String>();

	private ILogcatChangeListener listener;
	private Thread thread;
	private String filename;
	private String fullFilepath;
	private boolean appendable;

	public LogcatWatcher() {
	}

	public void start(final File file, boolean watching) {
		LogFolderManager.getInstance().addListener(this);
		this.filename = file.getName();
		fullFilepath = file.getAbsolutePath();
		this.appendable = watching;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BufferedReader br = null;
				System.out.println("LogcatWatcherContextFunction thread start");
				try {
					br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
					String line = null;
					while (true) {
						if ((line = br.readLine()) == null) {
							// Without watching, end of file ends reading at once.
							if (appendable) {
								// wait for a file change ping and keep reading, until stopped
								String ping = waitingQueue.take();
								if (!ping.equals(POISON)) {
									continue;
								}
								waitingQueue.clear();
							}
							// Marks the end of input for the consumer; after stop in watching mode
							// queue holds two POISONs and the consumer exits at the first.
							queue.add(POISON);
							break;
						} else {
							queue.add(line);
						}
					}
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						br = null;
					}
				}
				System.out.println("LogcatWatcherContextFunction thread end");
			}
		}).start();
	}

	public void startConsume(ILogcatChangeListener listener) {
		this.listener = listener;
		createThread();
	}

	public void stop() {
		LogFolderManager.getInstance().removeListener(this);
		queue.add(POISON);
		waitingQueue.add(POISON);
	}

	public void clear() {
		queue.add(CLEAR);
	}

	public final boolean isAppendable() {
		return appendable;
	}

	private void createThread() {
		thread = new Thread(new Runnable() {
			// Numbers header entries from 1; continuation lines do not advance it.
			int line = 0;

			// 04-02 07:28:56.791 4316 3 E SmartThings SyncUpChannel : NotificationManager.cs
			// (130) [NotificationManager] Failed to open channel, System.Exception:
			// 만료 기간이 지나서 작업이 반환되었습니다. (Exception from HRESULT: 0x800705B4)
			@Override
			public void run() {
				String log = null;
				LogLine logLine = null;
				try {
					while (true) {
						log = queue.take();
						if (log.equals(POISON)) {
							dispatch(LogLine.POISON);
							break;
						} else if (log.equals(CLEAR)) {
							dispatch(LogLine.CLEAR);
							continue;
						}

						LogLine tempLine = LogParser.parse(log);

						// A pending entry that never got its eol line is replaced here by the next
						// header without being dispatched.
						if (tempLine.getDate() != null) { // start of line
							logLine = tempLine;
							logLine.setLine(++line);
						} else if (logLine != null) {
							// Continuation text is joined with CRLF, and the latest line's eol
							// flag decides when the entry is complete.
							logLine.setMessage(logLine.getMessage() + CRLF + tempLine.getMessage());
							logLine.setEol(tempLine.isEol());
						} else {
							// A continuation with no pending header is printed and dropped.
							System.out.println("unexpected case : " + tempLine.getMessage());
						}

						if (logLine != null && logLine.isEol()) {
							dispatch(logLine);
							logLine = null;
						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		});
		thread.start();
	}

	private void dispatch(LogLine log) {
		// With a null listener, entries are discarded.
		if (listener != null) {
			listener.onAdd(log);
		}
	}

	public interface ILogcatChangeListener {
		void onAdd(LogLine log);
	}

	@Override
	public void onChanged(String filename) {
		// Matches on the bare file name, not the full path.
		if (this.filename.equals(filename)) {
			System.out.println(filename + " ping~~");
			waitingQueue.add("ping");
		}
	}

	public String getFullFilePath() {
		return fullFilepath;
	}

	public String getFilename() {
		return filename;
	}
}
