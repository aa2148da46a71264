/*
 * Extracts a zip archive into a new folder beside it on a background thread, and opens a log
 * viewer part for each extracted ".log" file as soon as it is written. The calling thread runs
 * under a busy indicator and blocks on a queue that the worker fills. The worker adds
 * LogFile.POISON in its finally block, which ends the consuming loop whether extraction succeeded
 * or failed.
 */
package com.sec.aronia.controller;

import com.sec.aronia.model.LogFile;
import com.sec.aronia.parts.LogViewerPart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class ZipController {

	public static void unzipAndOpenViewer(final File zipFile, final MApplication application,
			final EModelService modelService, final EPartService partService) {
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {

			@Override
			public void run() {
				LinkedBlockingQueue<LogFile> queue = new LinkedBlockingQueue<LogFile>();

				// Extraction runs on its own thread so that each log can be opened while later
				// entries are still being extracted.
				new Thread(() -> ZipController.unzip(zipFile, queue)).start();

				try {
					while (true) {
						// take() blocks until the worker queues a file or the POISON marker, so
						// the loop ends only after the worker has finished.
						LogFile logFile = queue.take();
						if (LogFile.POISON.equals(logFile)) {
							break;
						} else {
							LogViewerPart.createLogcatPart(logFile.getName(), logFile.getFile().getAbsolutePath(),
									application, modelService, partService, false);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private static File createUnzippedFolder(File zipFile) {
		// Strips the extension to get the base folder name, e.g. "logs.zip" gives "logs".
		String name = zipFile.getName().substring(0, zipFile.getName().lastIndexOf("."));
		File parentFolder = zipFile.getParentFile();
		String temp = null;
		// Tries "logs", then "logs_2", "logs_3" and so on, and returns the first candidate that is
		// not an existing directory, so an earlier extraction is never reused.
		for (int i = 1;; i++) {
			if (i > 1)
				temp = name + "_" + i;
			else
				temp = name;
			File newFolder = new File(parentFolder, temp);
			if (newFolder.exists() == false || newFolder.isDirectory() == false) {
				newFolder.mkdir();
				return newFolder;
			}
		}
	}

	private static void unzip(File zipFile, LinkedBlockingQueue<LogFile> queue) {
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		ZipInputStream zipInputStream = null;
		try {
			File unzipFolder = createUnzippedFolder(zipFile);
			System.out.println("folder : " + unzipFolder.getAbsolutePath());
			fileInputStream = new FileInputStream(zipFile);
			zipInputStream = new ZipInputStream(fileInputStream);
			ZipEntry zipEntry = null;
			File newLog;
			int length = 0;
			byte[] buffer = new byte[1024];
			// The trailing separator stops a sibling such as "logs_2" from passing the prefix
			// check meant for "logs".
			String unzipFolderPath = unzipFolder.getCanonicalPath() + File.separator;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				newLog = new File(unzipFolder, zipEntry.getName());
				// skip entries that would resolve outside the target folder
				if (!newLog.getCanonicalPath().startsWith(unzipFolderPath)) {
					continue;
				}
				System.out.println("unzipped file : " + zipEntry.getName() + " directory?" + zipEntry.isDirectory());
				if (zipEntry.isDirectory() == false) {
					if (newLog.getParentFile().exists() == false) {
						newLog.getParentFile().mkdirs();
					}
					fileOutputStream = new FileOutputStream(newLog);
					while ((length = zipInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, length);
					}
					// Takes the text after the last dot, e.g. "main.LOG" gives "LOG", which the
					// case-insensitive check accepts.
					String ext = newLog.getName().substring(newLog.getName().lastIndexOf(".") + 1,
							newLog.getName().length());
					if ("log".equalsIgnoreCase(ext)) {
						// The file is queued only after its entry has been fully read and written,
						// so the viewer opens complete content.
						queue.add(new LogFile(newLog));
					}
					zipInputStream.closeEntry();
					fileOutputStream.flush();
					fileOutputStream.close();
				} else {
					newLog.mkdir();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Adding POISON here guarantees that the waiting loop in unzipAndOpenViewer exits,
			// even after an IOException.
			queue.add(LogFile.POISON);
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (zipInputStream != null) {
					zipInputStream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}

}
