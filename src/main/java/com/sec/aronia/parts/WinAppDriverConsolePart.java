/*
 * Shows log and error text in a read-only console widget. Callers, through either the instance or
 * the static methods, put strings on one shared static queue, and errors are wrapped in <e>…</e>
 * markers. A background thread started by postConstruct drains the queue. It appends plain lines
 * that arrive within 500 ms of each other as one block, and paints each error line red, running
 * the widget work on the UI thread through syncExec. After the thread starts, postConstruct runs
 * the command Constant.COMMAND_RUN_WINAPPDRIVER_ID.
 */
package com.sec.aronia.parts;

import com.sec.aronia.AroniaActivator;
import com.sec.aronia.Constant;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class WinAppDriverConsolePart implements ISelectAll, IConsole {
	StyledText styledText;
	private Thread thread;
	/**
	 * Static and unbounded, so it is shared by every instance and the static log/error methods,
	 * offer never blocks, and lines queued while no console thread runs wait here.
	 */
	private static final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

	@Inject
	Logger logger;

	@Inject
	private ECommandService commandService;

	@Inject
	private EHandlerService handlerService;

	@Inject
	public WinAppDriverConsolePart() {
		System.out.println("WinAppDriverConsolePart");
	}

	@PostConstruct
	public void postConstruct(Composite parent) {
		AroniaActivator.getInstance().setLogger(logger);
		Font font = new Font(Display.getCurrent(), "Courier New", 10, SWT.NORMAL);
		styledText = new StyledText(parent,
				SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		styledText.setEditable(false);

		styledText.setText("");

		styledText.setFont(font);
		// The font holds a native resource, so it is released together with the widget.
		styledText.addDisposeListener(e -> font.dispose());

		// The reader thread starts before the command runs, so output the command queues is
		// drained straight away.
		start();

		Command cmd = commandService.getCommand(Constant.COMMAND_RUN_WINAPPDRIVER_ID);
		ParameterizedCommand pcmd = ParameterizedCommand.generateCommand(cmd, null);
		handlerService.executeHandler(pcmd);

	}

	public void addLog(String log) {
		queue.offer(log);
	}

	public void addError(String error) {
		queue.offer("<e>" + error + "</e>");
	}

	public static void log(String log) {
		queue.offer(log);
	}

	public static void error(String error) {
		queue.offer("<e>" + error + "</e>");
	}

	private void appendUI(String log) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				styledText.append(log);
				styledText.setTopIndex(styledText.getLineCount() - 1);
			}
		});
	}

	private void appendError(String error) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				StyleRange style = new StyleRange();
				style.foreground = Display.getDefault().getSystemColor(SWT.COLOR_RED);
				// The start is taken before the append, so the range covers only the error text
				// and not the newline; with 10 characters already shown and error "boom", the red
				// range is 10..13.
				style.start = styledText.getText().length();
				style.length = error.length();
				StyleRange[] sr = { style };

				styledText.append(error + "\n");
				styledText.replaceStyleRanges(style.start, style.length, sr);
				styledText.setTopIndex(styledText.getLineCount() - 1);
			}
		});
	}

	private void start() {
		// Batches queued lines and flushes them to the UI; error lines are shown separately in red
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Holds the line returned by the blocking take(), which is handled at the top of
				// the next round before a new batch is polled.
				String first = null;
				String error = "";
				StringBuilder sb = null;
				try {
					while (true) {
						sb = new StringBuilder();
						if (first != null) {
							// An error that arrives as the first line is painted at once, ahead of
							// the batch that follows it.
							if (checkError(first)) {
								appendError(trimError(first));
							} else {
								sb.append(first).append("\n");
							}
						}
						while (true) {
							// Returns null once the queue stays empty for 500 ms, which closes the
							// current batch.
							String log = queue.poll(500, TimeUnit.MILLISECONDS);
							if (log == null) {
								break;
							}
							if (checkError(log)) {
								error = trimError(log);
								// Stopping at an error lets the plain lines before it be appended
								// first, so the order on screen matches the queue order.
								break;
							}

							sb.append(log).append("\n");
						}

						if (sb.length() > 0) {
							appendUI(sb.toString());
						}

						if (error.length() > 0) {
							appendError(error);
							error = "";
						}

						// Blocks while idle instead of polling in a loop.
						first = queue.take();
					}
				} catch (InterruptedException e) {
					// Reached when preDestroy interrupts a poll or take, which ends the loop and
					// the thread.
					e.printStackTrace();
				}
			}
		}, "ConsolePart");

		thread.start();
	}

	@PreDestroy
	public void preDestroy() {
		// the console thread ends with the part, leaving the queued lines to the next console
		thread.interrupt();
	}

	private boolean checkError(String line) {
		// Both markers must be present; a line with only one of them is shown as plain text.
		if (line.startsWith("<e>") && line.endsWith("</e>")) {
			return true;
		}

		return false;
	}

	private String trimError(String error) {
		// Drops the three-character opening marker and the four-character closing marker:
		// "<e>boom</e>" has 11 characters, and substring(3, 7) gives "boom".
		return error.substring(3, error.length() - 4);
	}

	@Override
	public void clear() {
		// Only the widget text is cleared; lines still queued are shown later.
		styledText.setText("");
	}

	/**
	 * Paste action for the console
	 */
	public void paste() {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		System.out.println("saved text " + text);
		// The clipboard holds native resources, so it is disposed right after it is read.
		clipboard.dispose();
	}

	/**
	 * Copy action for the console
	 */
	public void copy() {
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		String textData = styledText.getSelectionText();
		// With an empty selection the clipboard keeps its previous contents.
		if (textData != null && textData.length() > 0) {
			System.out.println(textData);
			clipboard.setContents(new Object[] { textData }, new Transfer[] { TextTransfer.getInstance() });
		}
		clipboard.dispose();
	}

	@Override
	public void selectAll() {
		styledText.selectAll();
	}
}
