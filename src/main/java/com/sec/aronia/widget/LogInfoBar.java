/*
 * Shows the current log file's name, last-modified time and size in a one-line label. It registers
 * with LogFolderManager when created and refreshes the label when a change is reported for a file
 * with the same name. On dispose it clears the file and unregisters.
 */
package com.sec.aronia.widget;

import com.sec.aronia.controller.LogFolderManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.DecimalFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class LogInfoBar implements LogFolderManager.ILogFileChangeListener {

	private File logFile;
	private Label label;

	@PostConstruct
	public void createGui(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		body.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

		label = new Label(body, SWT.NONE);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, false);

		label.setLayoutData(data);
		label.setText("");

		LogFolderManager.getInstance().addListener(this);
	}

	@PreDestroy
	public void close() {
		// With the file cleared, a late onChanged call does nothing.
		logFile = null;
		LogFolderManager.getInstance().removeListener(this);
	}

	public void setLogFile(File f) {
		logFile = f;

		displayInfo();
	}

	public void debugForRefresh() {
		// Each call adds another "..." to the label.
		label.setText(label.getText() + "...");
	}

	private void displayInfo() {
		if (logFile != null) {
			String lastModified = "";
			try {
				// If this throws, the time stays empty and the label still shows the name and
				// size.
				FileTime fileTime = Files.getLastModifiedTime(Paths.get(logFile.getAbsolutePath()));
				System.out.println(fileTime);
				lastModified = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
						.format(fileTime.toInstant());
			} catch (IOException e) {
				e.printStackTrace();
			}

			DecimalFormat df = new DecimalFormat("#,###.0");
			// Sizes above 1024 bytes are shown in KB with one decimal: 1536 bytes gives "1.5KB",
			// and exactly 1024 gives "1024B" because the test is strict.
			float sizeKb = 1024L;
			String size = "";
			if (logFile.length() > sizeKb) {
				size = df.format(logFile.length() / sizeKb) + "KB";
			} else {
				size = logFile.length() + "B";
			}

			label.setText(logFile.getName() + " " + lastModified + " " + size);
		}
	}

	@Override
	public void onChanged(String filename) {
		// only the currently shown file is refreshed
		if (logFile != null && filename.equals(logFile.getName())) {
			// asyncExec runs the refresh on the UI thread without blocking the thread that sent
			// the notice.
			Display.getDefault().asyncExec(() -> {
				displayInfo();
			});
		}
	}

}
