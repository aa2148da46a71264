/*
 * Feeds a temporary log file to a LogcatWatcher and checks what the viewer, the Outline and the
 * Check List show of it. The Outline and Check List parts are built on child shells before the
 * watcher starts and the viewer is constructed. The viewer reaches the check list only through a
 * proxy part service. Results arrive through the display's event queue, so each check first polls
 * with waitFor while dispatching events. The Outline data lives in the OutlineManager singleton.
 */
package com.sec.aronia.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sec.aronia.controller.OutlineManager;
import com.sec.aronia.logcat.LogcatWatcher;
import com.sec.aronia.model.LogLine;
import com.sec.aronia.model.RestAPI;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A watched log file read into a viewer, as the Log Explorer opens it, with the Outline and the Check List beside it.
 */
public class LogViewerPartTest {
	private static final String REQUEST = "04-02 07:28:30.100 4316  3     I RestAPI Send : RestClient.cs (50) Request|1|tx-1|https://api.example/v1/devices/d1|{\"a\":1} | ";
	private static final String RESPONSE = "04-02 07:28:30.300 4316  3     I RestAPI Receive : RestClient.cs (60) Response|tx-1|https://api.example/v1/devices/d1|{\"b\":2} | ";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Display display = Display.getDefault();
	private Shell shell = new Shell(display);
	private File file;
	private LogcatWatcher watcher = new LogcatWatcher();
	private LogViewerPart viewer = new LogViewerPart();
	private CheckListPart checkList;
	private Tree checkTree;
	private Table outlineTable;

	@Before
	public void setUp() throws IOException {
		file = folder.newFile("SmartThings_1.log");
		// Six file lines make five entries, because the unpiped error line continues onto the "at"
		// line. The request is entry 3 at list index 2, and the response is entry 4.
		append("04-02 07:28:29.780 4316  3     I SmartThings Start : App.xaml.cs (78) started | ",
				"04-02 07:28:29.900 4316  3     E SmartThings Sync : Manager.cs (130) Failed to open channel ",
				"   at SmartThings.Managers.Sync() | ", REQUEST, RESPONSE,
				"04-02 07:28:31.000 4316  3     D SmartThings Next : App.xaml.cs (80) after the call | ");

		new OutlinePart().postConstruct(new Shell(shell), null, null, null, null);
		// The outline shell is the first child shell. Its table is its second child, after the
		// search text used further down.
		outlineTable = (Table) shell.getShells()[0].getChildren()[1];
		Shell checkShell = new Shell(shell);
		checkList = new CheckListPart(checkShell);
		checkList.postConstruct(checkShell, null, null, null);
		checkTree = (Tree) checkShell.getChildren()[0];
		MPart checkPart = MBasicFactory.INSTANCE.createPart();
		checkPart.setObject(checkList);
		// Only findPart answers, with the part that holds the check list; every other service call
		// returns null.
		viewer.partService = (EPartService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EPartService.class },
				(proxy, method, args) -> "findPart".equals(method.getName()) ? checkPart : null);

		watcher.start(file, true);
		viewer.postConstruct(shell, watcher);
	}

	@After
	public void tearDown() {
		watcher.stop();
		shell.dispose();
	}

	private void append(String... lines) throws IOException {
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
	}

	/**
	 * Polls the condition while dispatching pending display events, since the test runs on the
	 * display thread. Fails once 10 seconds pass.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			while (display.readAndDispatch()) {
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void readsEntriesAndListsTheRestCallsInTheOutline() throws Exception {
		waitFor(() -> viewer.eventList.size() == 5 && OutlineManager.getInstance().getData().length == 2);

		LogLine multiLine = viewer.eventList.get(1);
		assertEquals(2, multiLine.getLine());
		// The continuation is appended to the open entry's message after a CRLF.
		assertEquals("Failed to open channel" + LogcatWatcher.CRLF + "   at SmartThings.Managers.Sync()", multiLine.getMessage());

		RestAPI request = OutlineManager.getInstance().getData(0);
		RestAPI response = OutlineManager.getInstance().getData(1);
		assertEquals(0, request.getType());
		assertEquals(1, response.getType());
		assertEquals("tx-1", request.getTransactionId());
		assertEquals("tx-1", response.getTransactionId());
		assertEquals("https://api.example/v1/devices/d1", response.getUrl());
		assertEquals("{\"a\":1}", request.getBody());
		// The name is the URL path after the host.
		assertEquals("v1/devices/d1", request.getName());
		assertEquals(2, request.getIndex());
		assertEquals(4, response.getLine());

		// a row selected in the viewer selects the call at or above it in the Outline
		OutlineManager.getInstance().setSelection(viewer.eventList.get(2));
		assertEquals(0, outlineTable.getSelectionIndex());
		// Entry 4 lies below the response, so the response row is chosen.
		OutlineManager.getInstance().setSelection(viewer.eventList.get(4));
		assertEquals(1, outlineTable.getSelectionIndex());

		// with the Outline's search on, the rows it leaves are the ones selected
		append("04-02 07:28:31.500 4316  3     I RestAPI Send : RestClient.cs (50) Request|2|tx-2|https://api.example/v1/locations/l1|{} | ");
		// Tells the watcher directly that the file changed, so the appended line is read now.
		watcher.onChanged(file.getName());
		waitFor(() -> viewer.eventList.size() == 6 && OutlineManager.getInstance().getData().length == 3);
		Text search = (Text) shell.getShells()[0].getChildren()[0];
		search.setText("locations");
		// The search filters on key release, which leaves only the new locations request.
		search.notifyListeners(SWT.KeyUp, new Event());
		assertEquals(1, outlineTable.getItemCount());
		OutlineManager.getInstance().setSelection(viewer.eventList.get(4));
		// The call for entry 4 is filtered out, so nothing is selected.
		assertEquals(-1, outlineTable.getSelectionIndex());
		OutlineManager.getInstance().setSelection(viewer.eventList.get(5));
		assertEquals(0, outlineTable.getSelectionIndex());
	}

	@Test
	public void clearLogsEmptiesTheViewerAndItsCheckListGroupThenTailsTheFile() throws Exception {
		waitFor(() -> viewer.eventList.size() == 5);
		assertTrue(viewer.isPossibleClear());
		// One checked entry under the file's path gives the tree one item.
		checkList.add(file.getAbsolutePath(), Arrays.asList(viewer.eventList.get(0)), true);
		assertEquals(1, checkTree.getItemCount());

		viewer.clear();
		waitFor(() -> viewer.eventList.isEmpty() && OutlineManager.getInstance().getData().length == 0);
		// Clearing also drops this file's group from the check list.
		assertEquals(0, checkTree.getItemCount());

		// a line read while the table holds the list's lock is added once the lock is let go
		viewer.eventList.getReadWriteLock().readLock().lock();
		try {
			append("04-02 07:29:00.000 4316  3     W SmartThings Later : App.xaml.cs (90) appended | ");
			watcher.onChanged(file.getName());
			// While the read lock is held the new entry is not added, even after a second.
			Thread.sleep(1000);
			assertTrue(viewer.eventList.isEmpty());
		} finally {
			viewer.eventList.getReadWriteLock().readLock().unlock();
		}
		waitFor(() -> viewer.eventList.size() == 1);
		assertEquals("appended", viewer.eventList.get(0).getMessage());
		// Line numbers count entries and carry on from before the clear, while the list index
		// starts again at 0.
		assertEquals(6, viewer.eventList.get(0).getLine());
		assertEquals(0, viewer.eventList.get(0).getIndex());
	}
}
