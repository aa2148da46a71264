/*
 * Unzips one archive twice with ZipController and checks where the files land and which editor
 * parts it opens. Both services are proxies. The model service answers findElements with a list
 * holding one editors stack, and every other call returns null. The parts the controller adds to
 * that stack are therefore what the test inspects.
 */
package com.sec.aronia.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipControllerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a proxy of a service interface whose findElements returns the given result and whose
	 * other methods return null, so only methods with object results may be called on it.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T service(Class<T> type, Object result) {
		return (T) Proxy.newProxyInstance(ZipControllerTest.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> "findElements".equals(method.getName()) ? result : null);
	}

	@Test
	public void unzipsBesideTheArchiveIntoANewFolderAndOpensEachLog() throws IOException {
		File zip = folder.newFile("logs.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Two logs, one nested and with an upper-case extension, plus a text file, so the
			// checks cover subfolders, case and files that are not logs.
			for (String name : new String[] { "a.log", "sub/b.LOG", "readme.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		MPartStack editors = MBasicFactory.INSTANCE.createPartStack();
		editors.setElementId("com.sec.aronia.partstack.editors");
		EModelService modelService = service(EModelService.class, Arrays.asList(editors));
		EPartService partService = service(EPartService.class, null);
		// Makes sure a display exists on this thread before the controller runs.
		Display.getDefault();

		ZipController.unzipAndOpenViewer(zip, null, modelService, partService);
		// The second run finds logs already taken beside the archive, so it unpacks into logs_2.
		ZipController.unzipAndOpenViewer(zip, null, modelService, partService);

		File first = new File(folder.getRoot(), "logs");
		File second = new File(folder.getRoot(), "logs_2");
		assertTrue(new File(first, "readme.txt").isFile());
		assertTrue(new File(second, "sub/b.LOG").isFile());
		// Four parts are the two logs of each run; readme.txt gets none, and b.LOG counts as a log
		// despite its case.
		assertEquals(4, editors.getChildren().size());
		// The parts follow the archive order: index 1 is the first run's b.LOG, index 2 the second
		// run's a.log.
		MPart part = (MPart) editors.getChildren().get(1);
		assertEquals("b.LOG", part.getLabel());
		assertEquals(new File(first, "sub/b.LOG").getAbsolutePath(), part.getTooltip());
		// A part opened from an archive stores watching as N and its absolute path under filepath.
		assertEquals("N", part.getPersistedState().get("watching"));
		assertEquals(new File(second, "a.log").getAbsolutePath(), ((MPart) editors.getChildren().get(2)).getPersistedState().get("filepath"));
	}
}
