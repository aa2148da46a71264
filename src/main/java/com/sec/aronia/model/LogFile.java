package com.sec.aronia.model;

import java.io.File;

/**
 * A log file listed in the Log Explorer or unzipped from an archive.
 */
public class LogFile {
	/** Marks the end of a queue of log files */
	public static final LogFile POISON = new LogFile(null);

	private final File file;

	public LogFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return file.getName();
	}

	public String getFullPath() {
		return file.getAbsolutePath();
	}
}
