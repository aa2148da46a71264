/*
 * Shows checked log lines in a tree, with one top-level group per source file path and that file's
 * lines as children. Other code feeds it through add and the two remove methods. Selecting a
 * single line activates the open log viewer whose tooltip equals the group's path and selects that
 * row there. Opening a group activates that viewer or creates one. The context menu unchecks lines
 * or clears everything. checkList is the viewer's input, so every change to it is followed by a
 * matching viewer add, remove or refresh.
 */
package com.sec.aronia.parts;

import com.sec.aronia.Constant;
import com.sec.aronia.model.CheckGroup;
import com.sec.aronia.model.LogLine;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CheckListPart {
	private TreeViewer viewer;
	private TreeViewerColumn column;
	/**
	 * The very list passed to setInput; edits here do not show until the viewer is told.
	 */
	private List<CheckGroup> checkList = new ArrayList<>();
	
	static class TreeContentProvider implements ITreeContentProvider {
		
		@Override
		public Object[] getElements(Object inputElement) {
			// Top-level elements are the groups in the input list; any other input yields null.
			if (inputElement instanceof List) {
				return ((List<?>) inputElement).toArray();
			}
			return null;
		}
		
		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof CheckGroup) {
				return ((CheckGroup) parentElement).getItems().toArray();
			}
			return null;
		}
		
		@Override
		public Object getParent(Object element) {
			// Parents are never reported; callers get a line's group from the selection's tree
			// path instead.
			return null;
		}
		
		@Override
		public boolean hasChildren(Object element) {
			// Every group claims children, even an empty one, so the tree does not have to fetch
			// items to decide.
			if (element instanceof CheckGroup)
				return true;
			return false;
		}
	}
	
	static class TreeLabelProvider extends StyledCellLabelProvider {
		
		@Override
		public void update(ViewerCell cell) {
			if (cell.getElement() instanceof CheckGroup) {
				cell.setText(((CheckGroup) cell.getElement()).getFilepath());
				
			} else if (cell.getElement() instanceof LogLine) {
				LogLine item = (LogLine) cell.getElement();
				cell.setText(item.getShortLog());
			}
			// Text is set first so the styled provider's own update applies to the new label.
			super.update(cell);
		}
	}
	
	@Inject
	public CheckListPart(Composite parent) {
		// The tree is created at construction; columns, providers and listeners follow in
		// postConstruct.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	}
	
	@PostConstruct
	public void postConstruct(Composite parent, EPartService partService, MApplication application, EModelService modelService) {
		viewer.setContentProvider(new TreeContentProvider());
		viewer.setInput(checkList);
		
		column = new TreeViewerColumn(viewer, SWT.NONE);
		column.setLabelProvider(new TreeLabelProvider());
		
		// A single column with weight 100 takes the full width of the parent.
		TreeColumnLayout layout = new TreeColumnLayout();
		parent.setLayout(layout);
		layout.setColumnData(column.getColumn(), new ColumnWeightData(100));
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ITreeSelection selection = (ITreeSelection) event.getSelection();
				// Reacts only to a single selected log line. Its parent path's last segment is its
				// group, since lines appear only directly under groups.
				if (selection.size() == 1 && selection.getFirstElement() instanceof LogLine) {
					LogLine logLine = (LogLine) selection.getFirstElement();
					CheckGroup group = (CheckGroup) selection.getPaths()[0].getParentPath().getLastSegment();
					
					System.out.println("selected " + group.getFilepath());
					// Looks through every part stack for the editor stack and matches parts by
					// tooltip equal to the group's path; it stops at the first match.
					List<MPartStack> stacks = modelService.findElements(application, null, MPartStack.class, null);
					for (MPartStack stack: stacks) {
						if (stack.getElementId().equals(Constant.PART_STACK_EDITORS_ID)) {
							for (MStackElement element: stack.getChildren()) {
								MPart part = (MPart) element;
								System.out.println("part " + part.getLabel());
								if (part.getTooltip() != null && part.getTooltip().equals(group.getFilepath())) {
									partService.showPart(part, PartState.ACTIVATE);
									// The matched part's object is taken to be a LogViewerPart so
									// the row can be selected in it.
									LogViewerPart viewer = (LogViewerPart) part.getObject();
									viewer.selectRowCommand(logLine, true);
									return;
								}
							}
						}
					}
				}
			}
		});
		
		viewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				IStructuredSelection s = (IStructuredSelection) event.getSelection();
				if (s.size() == 1 && s.getFirstElement() instanceof CheckGroup) {
					CheckGroup group = (CheckGroup) s.getFirstElement();
					
					List<MPartStack> stacks = modelService.findElements(application, null, MPartStack.class, null);
					// Set to false once an existing viewer for the path is found in the editor
					// stack.
					boolean newPart = true;
					for (MPartStack stack: stacks) {
						if (stack.getElementId().equals(Constant.PART_STACK_EDITORS_ID)) {
							for (MStackElement element: stack.getChildren()) {
								MPart part = (MPart) element;
								if (part.getTooltip() != null && part.getTooltip().equals(group.getFilepath())) {
									partService.showPart(part, PartState.ACTIVATE);
									newPart = false;
									break;
								}
							}
						}
					}
					if (newPart == true) {
						// A new viewer is created only if the file still exists on disk; otherwise
						// opening the group does nothing.
						File f = new File(group.getFilepath());
						if (f.exists())
							LogViewerPart.createLogcatPart(f.getName(), group.getFilepath(), application, modelService, partService, group.isAppendable());
					}
				}
			}
		});
		
		MenuManager mgr = new MenuManager();
		viewer.getControl().setMenu(mgr.createContextMenu(viewer.getControl()));
		// The menu is emptied before each showing, and the listener rebuilds it, so the actions'
		// isEnabled checks run against the current selection.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new IMenuListener() {
			
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Action("Uncheck", GUIHelper.getImageDescriptor("unchecked")) {
					@Override
					public void run() {
						ITreeSelection selection = (ITreeSelection) viewer.getSelection();
						for (Iterator it = selection.iterator(); it.hasNext();) {
							Object o = it.next();
							if (o instanceof CheckGroup) {
								CheckGroup group = (CheckGroup) o;
								// Removing a group drops it from both list and tree and clears the
								// checked flag on all of its lines.
								checkList.remove(group);
								for (LogLine log: group.getItems())
									log.setChecked(false);
								viewer.remove(group);
							} else {
								LogLine log = (LogLine) o;
								// A line's group comes from its tree path in the selection.
								CheckGroup group = (CheckGroup) selection.getPathsFor(log)[0].getParentPath().getLastSegment();
								boolean ok = group.remove(log);
								
								// The flag and tree are touched only if the line was really in the
								// group.
								if (ok) {
									log.setChecked(false);
									viewer.remove(group, new Object[] {log});
								}
							}
						}

					}
					
					// enabled only when the selection is all groups or all log lines
					@Override
					public boolean isEnabled() {
						
						ITreeSelection selection = (ITreeSelection) viewer.getSelection();
						// i records the kind seen so far: 0 none, 1 group, 2 line. For the
						// selection group, line, the line sees i == 1 and returns false. An empty
						// selection returns true.
						int i = 0;
						for (Iterator it = selection.iterator(); it.hasNext();) {
							if (it.next() instanceof CheckGroup) {
								if (i == 2) return false;
								i = 1;
							} else {
								if (i == 1) return false;
								i = 2;
							}
						}
						return true;
					}
				});
				
				manager.add(new Action("Clear All", null) {
					@Override
					public void run() {
						// Unchecks every line of every group, whatever is selected, then empties
						// the list and redraws.
						for (CheckGroup g: checkList)
							for (LogLine log: g.getItems())
								log.setChecked(false);
						checkList.clear();
						viewer.refresh();
					}
					
					@Override
					public boolean isEnabled() {
						IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
						// Clear All is offered only while something is selected.
						if (selection.size() > 0) return true;
						return false;
					}
				});
			}
		});
	}
	
	/**
	 * An existing group with the same path gets the new lines merged in sorted order, and those
	 * lines are selected. The isAppendable argument is used only when a new group is created. The
	 * column is packed afterwards in both cases so it fits the new labels.
	 */
	public void add(String filename, java.util.List<LogLine> logs, boolean isAppendable) {
		boolean newGroup = true;
		
		for (CheckGroup g: checkList) {
			if (g.getFilepath().equals(filename)) {
				g.add(logs);
				newGroup = false;
				viewer.refresh(g);
				viewer.setSelection(new StructuredSelection(logs), true);
				column.getColumn().pack();
				break;
			}
		}
		if (newGroup) {
			CheckGroup group = new CheckGroup();
			group.setAppendable(isAppendable);
			group.setFilepath(filename);
			group.add(logs);
			checkList.add(group);
			// Adding under the viewer input makes the group a top-level node.
			viewer.add(viewer.getInput(), group);
			viewer.expandToLevel(group, 1); // for opening specific group's children only
			viewer.setSelection(new StructuredSelection(group), true);
			column.getColumn().pack();
		}
	}
	
	public void remove(String filename, java.util.List<LogLine> logs) {
		for (CheckGroup g: checkList) {
			if (g.getFilepath().equals(filename)) {
				// removeAll matches by equals; it reports true if any line was removed, so the
				// fallback runs only when none matched.
				boolean ok = g.remove(logs);
				// fall back to matching by line number when the instances differ
				if (!ok) {
					for (LogLine log: logs) {
						// Iterates over a copy so matching lines can be removed from the live
						// list; every item whose line number matches is removed.
						for (LogLine l: new ArrayList<>(g.getItems())) {
							if (l.getLine() == log.getLine()) {
								g.getItems().remove(l);
							}
						}
					}
				}
				viewer.refresh(g);
				break;
			}
		}
	}
	
	/**
	 * Drops the whole group for the path and redraws the tree. Unlike Uncheck, it leaves the
	 * lines' checked flags as they are. Iterating a copy lets the list be edited inside the loop.
	 */
	public void remove(String filename) {
		for (CheckGroup g: new ArrayList<>(checkList)) {
			if (g.getFilepath().equals(filename)) {
				checkList.remove(g);
				viewer.refresh();
				break;
			}
		}
	}
	
}
