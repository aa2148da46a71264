/*
 * Shows the RestAPI entries held by the OutlineManager singleton in a lazily filled table that can
 * be narrowed by a search box, and links the table to the log view and to request editors. The
 * constructor registers this part as the manager's change listener, so onAdd, clear and refresh
 * update the viewer once postConstruct has built it. Selecting a row activates the current logcat
 * part in the editors stack, jumps it to the entry's index, and colours that row and its paired
 * entry red. selectedData is shared by the selection listener, the SetData listener and
 * matchAndShow. setSelection maps a log line back to a table row.
 */
package com.sec.aronia.parts;

import com.sec.aronia.Constant;
import com.sec.aronia.controller.OutlineManager;
import com.sec.aronia.model.LogLine;
import com.sec.aronia.model.RestAPI;
import com.sec.aronia.widget.OutlineFilter;

import java.util.List;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class OutlinePart implements OutlineManager.OutlineChangeListener {

	private TableViewer viewer;
	/**
	 * System colours belong to the display, so this one is not disposed here.
	 */
	private Color red;
	/**
	 * Set by the selection listener and cleared by matchAndShow once the paired row is found;
	 * while set, the SetData listener paints any lazily created row with the same transaction id
	 * red.
	 */
	private RestAPI selectedData;
	/**
	 * The same filter is used by the viewer and by setSelection, so row positions computed there
	 * match the rows shown.
	 */
	private OutlineFilter filter;

	public OutlinePart() {
		// Registration happens before postConstruct creates the viewer, which is why onAdd and
		// clear check viewer for null.
		OutlineManager.getInstance().setListener(this);
	}

	@PostConstruct
	public void postConstruct(Composite parent, IEclipseContext context, EPartService partService, MApplication application, EModelService modelService) {
		parent.setLayout(new GridLayout(1, false));
		red = Display.getDefault().getSystemColor(SWT.COLOR_RED);
		/************* search ***************/
		final Text searchText = new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL);
		searchText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		searchText.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				Text t = (Text) event.widget;
				String msg = t.getMessage();
				if (event.detail == SWT.ICON_CANCEL)
					System.out.println("ICON_CANCEL");
				else
					System.out.println(msg);
			}
		});
		filter = new OutlineFilter();
		searchText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				// On every key release the current text becomes the filter text, and the refresh
				// re-runs the filter over all entries. The selection is then cleared because row
				// positions change.
				filter.setSearchText(searchText.getText());
				viewer.refresh();
				viewer.getTable().deselectAll();
			}
		});

		/************* table ***************/
		viewer = new TableViewer(parent, SWT.VIRTUAL);
		viewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// Entries come from the manager only when it is the input; any other input yields an empty
		// table.
		viewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public RestAPI[] getElements(Object inputElement) {
				if (inputElement instanceof OutlineManager) {
					return ((OutlineManager) inputElement).getData();
				}
				return new RestAPI[0];
			}
		});

		viewer.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				if (element instanceof RestAPI) {
					return ((RestAPI) element).getImage();
				}
				return null;
			}

			public String getText(Object element) {
				if (element instanceof RestAPI) {
					return " " + ((RestAPI) element).getName();
				}
				return null;
			}
		});

		viewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				if (element instanceof RestAPI) {
					return ((RestAPI) element).getImage();
				}
				return null;
			}

			@Override
			public String getText(Object element) {
				if (element instanceof RestAPI) {
					return " " + ((RestAPI) element).getName();
				}
				return null;
			}

			// Feeds the hover text shown by ColumnViewerToolTipSupport, enabled further down.
			@Override
			public String getToolTipText(final Object element) {
				if (element instanceof RestAPI) {
					return " " + ((RestAPI) element).getUrl();
				}
				return null;
			}
		});

		// A row is painted red only when selectedData, its transaction id and the item's data are
		// all non-null and the ids are equal.
		viewer.getTable().addListener(SWT.SetData, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				if (selectedData != null && selectedData.getTransactionId() != null && item.getData() != null
						&& selectedData.getTransactionId().equals(((RestAPI) item.getData()).getTransactionId())) {
					System.out.println("same with selected item:" + item.getData());
					item.setForeground(red);
				}
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				// Only a single RestAPI selection is handled. The part stack with the editors id
				// is searched for the part whose object is the current logcat part. That part is
				// activated and moved to the entry's index, and the search stops at the first
				// match. If no such part exists, nothing changes and selectedData keeps its old
				// value.
				if (selection.size() == 1 && selection.getFirstElement() instanceof RestAPI) {
					RestAPI restAPI = (RestAPI) selection.getFirstElement();
					List<MPartStack> stacks = modelService.findElements(application, null, MPartStack.class, null);

					for (MPartStack stack : stacks) {
						if (stack.getElementId().equals(Constant.PART_STACK_EDITORS_ID)) {
							for (MStackElement element : stack.getChildren()) {
								// Every child of the editors stack is cast to MPart.
								MPart part = (MPart) element;

								if (part.getObject() == OutlineManager.getInstance().getCurrentLogcatPart()) {
									partService.showPart(part, EPartService.PartState.ACTIVATE);
									OutlineManager.getInstance().getCurrentLogcatPart().selectRowCommand(restAPI.getIndex());

									selectedData = restAPI;
									// find other one and highlight it
									matchAndShow(restAPI);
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
			public void open(final OpenEvent event) {
				final IStructuredSelection s = (IStructuredSelection) event.getSelection();
				if (s.size() == 1 && s.getFirstElement() instanceof RestAPI) {
					final RestAPI restAPI = (RestAPI) s.getFirstElement();
					// Double-click or Enter opens an editor only for entries whose body is
					// non-null and non-empty.
					if (restAPI.getBody() != null && restAPI.getBody().length() > 0) {
						OutlineManager.getInstance().openRestAPIPart(restAPI, application, modelService, partService);
					}

				}
			}
		});

		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);

		// Hash lookup lets add and refresh find elements through equals/hashCode of RestAPI
		// instead of a linear scan.
		viewer.setUseHashlookup(true);

		/************* table ***************/
		/*** set input at last ! ***/
		viewer.setInput(OutlineManager.getInstance());
		// Adding a filter refreshes the viewer, so the table is filtered as soon as input is set.
		viewer.addFilter(filter);

	}

	/**
	 * find matched RestAPI and Response
	 * 
	 * set default item color to others
	 * 
	 * @param selected
	 */
	private void matchAndShow(RestAPI selected) {
		// A type 0 entry scans forward from the selected row for a type 1 entry with the same
		// transaction id; any other type scans backward for a type 0 one. matchedIndex moves with
		// the loop, so without a match it ends at size or -1, which matches no row. Example:
		// selected row 3 is type 0 and row 5 is type 1 with the same id, so matchedIndex is 5;
		// rows 3 and 5 turn red and all others get the default colour.
		int matchedIndex;
		boolean find = false;
		Table table = viewer.getTable();
		int size = table.getItemCount();
		matchedIndex = table.getSelectionIndex();
		if (selected.getType() == 0) {
			for (int i = table.getSelectionIndex(); i < size; i++) {
				RestAPI restAPI = (RestAPI) table.getItem(i).getData();
				if (restAPI != null && restAPI.getType() == 1 && !restAPI.equals(selected) && restAPI.getTransactionId() != null
						&& restAPI.getTransactionId().equals(selected.getTransactionId())) {
					find = true;
					break;
				}
				matchedIndex++;
			}
		} else {
			for (int i = table.getSelectionIndex(); i >= 0; i--) {
				RestAPI restAPI = (RestAPI) table.getItem(i).getData();
				if (restAPI != null && restAPI.getType() == 0 && !restAPI.equals(selected) && restAPI.getTransactionId() != null
						&& restAPI.getTransactionId().equals(selected.getTransactionId())) {
					find = true;
					break;
				}
				matchedIndex--;
			}
		}
		if (find) {
			// Once the pair is found, the SetData listener stops colouring rows by this
			// transaction id.
			selectedData = null;
		}

		for (int i = 0; i < size; i++) {
			if (i != table.getSelectionIndex()) {
				if (i != matchedIndex) {
					table.getItem(i).setForeground(null);
				} else {
					table.getItem(i).setForeground(red);
				}
			} else {
				table.getItem(i).setForeground(red);
			}
		}

	}

	@Override
	public void setSelection(final LogLine l) {
		Table table = viewer.getTable();
		// the calls the search filter leaves, in the order of the table rows
		Object[] rows = filter.filter(viewer, (Object) null, OutlineManager.getInstance().getData());
		int size = rows.length;
		for (int i = size - 1; i >= 0; i--) {
			RestAPI restAPI = (RestAPI) rows[i];
			if (restAPI != null && restAPI.getLine() <= l.getLine() && l.getIndex() >= restAPI.getIndex()) {
				// Table.setSelection sends no selection event, so this does not trigger the
				// selection listener's jump back into the log view.
				table.setSelection(i);
				break;
			}
		}
	}

	/*************************************************************************
	 * OutlineChangeListener interface
	 ********************************************************************************/
	@Override
	public void onAdd(RestAPI restAPI) {
		if (viewer != null) {
			// viewer.add runs the new entry through the viewer's filters, so it appears only if it
			// matches the current search text. This call and clear touch the viewer directly and
			// must run on the UI thread.
			viewer.add(restAPI);
		}
	}

	@Override
	public void clear() {
		if (viewer != null) {
			viewer.refresh();
		}
	}

	@Override
	public void refresh() {
		// The refresh is posted to the UI thread, so this method may be called from any thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (viewer != null) {
					viewer.refresh();
				}
			}
		});
	}

}
