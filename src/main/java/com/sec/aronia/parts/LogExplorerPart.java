/*
 * Lists the log files supplied by LogFolderManager in a table sorted by name in descending order.
 * The part registers itself as the manager's watcher, so onAdded and onRemoved update the table on
 * the UI thread. Opening a file activates the editor part whose tooltip equals its path, or else
 * creates an appendable viewer. Selecting a file also points the info bar at it. Dropped .log
 * files open as non-appendable viewers, and dropped .zip files go to ZipController.
 */
package com.sec.aronia.parts;

import com.sec.aronia.Constant;
import com.sec.aronia.controller.LogFolderManager;
import com.sec.aronia.controller.ZipController;
import com.sec.aronia.model.LogFile;
import com.sec.aronia.widget.LogInfoBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.menu.impl.ToolControlImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LogExplorerPart implements LogFolderManager.ILogFolderWatcher {
	private TableViewer viewer;
	private List<LogFile> logs = new ArrayList<LogFile>();
	@Inject
	private ESelectionService selectionService;

	@PostConstruct
	public void postConstruct(Composite parent, IEclipseContext context, EPartService partService, MApplication application, EModelService modelService) {
		parent.setLayout(new GridLayout(1, false));
		
		// Hands this part to the folder manager as its watcher; the callbacks check viewer for
		// null before using it.
		LogFolderManager.getInstance().init(this);
		viewer = new TableViewer(parent, SWT.VIRTUAL);
		viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object inputElement) {
				// Ignores the input and asks the manager on every call, so a refresh shows its
				// current list.
				return LogFolderManager.getInstance().getLogs();
			}
			
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof LogFile) {
					return " " + ((LogFile) element).getName();
				}
				return null;	
			}
		});
		
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				LogFile t1 = (LogFile) e1;
				LogFile t2 = (LogFile) e2;
				// Negating the comparison sorts names in descending order, so "b.log" is listed
				// above "a.log".
				return t1.getName().compareTo(t2.getName()) * -1;
			}
		});
		
		viewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				IStructuredSelection s = (IStructuredSelection) event.getSelection();
				// Only the first selected element is acted on.
				if (s.getFirstElement() instanceof LogFile) {
					LogFile logFile = (LogFile) s.getFirstElement();
					
					List<MPartStack> stacks = modelService.findElements(application, null, MPartStack.class, null);
					for (MPartStack stack: stacks) {
						if (stack.getElementId().equals(Constant.PART_STACK_EDITORS_ID)) {
							boolean newPart = true;
							for (MStackElement element: stack.getChildren()) {
								MPart part = (MPart) element;
								// Existing viewers are found by comparing the file's full path
								// with the part tooltip; calling equals on the path copes with
								// parts that have no tooltip.
								if (logFile.getFullPath().equals(part.getTooltip())) {
									partService.showPart(part, PartState.ACTIVATE);
									newPart = false;
									break;
								}
							}
							if (newPart) {
								// Files from the watched folder open as appendable, unlike dropped
								// files.
								boolean appendable = true;
								LogViewerPart.createLogcatPart(logFile.getName(), logFile.getFile().getAbsolutePath(), application, modelService, partService, appendable);
								
							}
							// Only the editor stack is processed; the search stops once it has
							// been handled.
							break;
						}
					}
				}
			}
		});
		
		
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				if (selection.size() == 1 && selection.getFirstElement() instanceof LogFile) {
					LogFile logFile = (LogFile) selection.getFirstElement();
					
					// Finds the info bar tool control by id and points it at the selected file.
					List<ToolControlImpl> controls = modelService.findElements(application, null, ToolControlImpl.class, null);
					for (ToolControlImpl control: controls) {
						if (Constant.CONTROL_INFOBAR_ID.equals(control.getElementId())) {
							LogInfoBar infoBar = (LogInfoBar) control.getObject();
							infoBar.setLogFile(logFile.getFile());
							break;
						}
					}
					
					// Selection only activates a viewer that is already open; it never creates
					// one.
					List<MPartStack> stacks = modelService.findElements(application, null, MPartStack.class, null);
					for (MPartStack stack: stacks) {
						if (stack.getElementId().equals(Constant.PART_STACK_EDITORS_ID)) {
							for (MStackElement element: stack.getChildren()) {
								MPart part = (MPart) element;
								if (logFile.getFullPath().equals(part.getTooltip())) {
									partService.showPart(part, PartState.ACTIVATE);
									return;
								}
							}
						}
					}
				}
			}
		});
		
		// Drop Support
		Transfer[] transferTypes = new Transfer[]{FileTransfer.getInstance()};
		viewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT, transferTypes, new DropTargetAdapter() {
			@Override
			public void drop(DropTargetEvent event) {
				// For a file transfer the drop data is an array of path strings.
				String[] files = (String[])event.data;
				for(String filename: files) {
					System.out.println(filename);
					
					File logFile = new File(filename);
					// The extension is the text after the last dot. For "main.LOG" that gives
					// "LOG", matched without case. A name with no dot gives lastIndexOf -1, so the
					// whole name is compared.
					String ext = logFile.getName().substring(logFile.getName().lastIndexOf(".") + 1, logFile.getName().length());
					System.out.println(ext);
					if ("log".equalsIgnoreCase(ext)) {
						List<MPartStack> stacks = modelService.findElements(application, null, MPartStack.class, null);
						for (MPartStack stack: stacks) {
							if (stack.getElementId().equals(Constant.PART_STACK_EDITORS_ID)) {
								boolean newPart = true;
								for (MStackElement element: stack.getChildren()) {
									MPart part = (MPart) element;
									// Dropped files are matched by absolute path against the part
									// tooltips.
									if (logFile.getAbsolutePath().equals(part.getTooltip())) {
										partService.showPart(part, PartState.ACTIVATE);
										newPart = false;
										break;
									}
								}
								if (newPart) {
									boolean appendable = false;
									LogViewerPart.createLogcatPart(logFile.getName(), logFile.getAbsolutePath(), application, modelService, partService, appendable);
									
								}
								break;
							}
						}
					} else if ("zip".equalsIgnoreCase(ext)) {
						// Zip archives are handed over whole; other extensions are ignored.
						ZipController.unzipAndOpenViewer(logFile, application, modelService, partService);
					}
				}
			}
		});
		
		
		// Hash lookup lets the viewer map an element to its table item quickly, as remove(f)
		// needs.
		viewer.setUseHashlookup(true);
		viewer.setInput(LogFolderManager.getInstance().getLogs());
	}

	@Override
	public void onAdded(LogFile f) {
		// The refresh is posted with asyncExec so it runs on the UI thread whichever thread
		// reports the change.
		Display.getDefault().asyncExec(() -> {
			if (viewer != null)
				viewer.refresh();
		});
	}

	@Override
	public void onRemoved(LogFile f) {
		Display.getDefault().asyncExec(() -> {
			// Removes just that file's row rather than refreshing the whole table.
			if (viewer != null)
				viewer.remove(f);
		});
	}
}
