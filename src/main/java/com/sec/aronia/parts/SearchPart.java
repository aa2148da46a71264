/*
 * Lists search results as a one-column tree: each SearchGroup is a top-level node and its
 * SearchItem matches are its children. searchList is both the backing list and the viewer's input.
 * add appends a group to the list and inserts it into the tree without a full refresh, then
 * expands and selects it. The label provider renders items as one-based line labels with the
 * matched text on a yellow background. Opening an item opens the RestAPI editor of its group
 * through OutlineManager and selects the match there.
 */
package com.sec.aronia.parts;

import com.sec.aronia.controller.OutlineManager;
import com.sec.aronia.model.RestAPI;
import com.sec.aronia.model.search.SearchGroup;
import com.sec.aronia.model.search.SearchItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SearchPart {
	private TreeViewer viewer;
	TreeViewerColumn column;
	/**
	 * This list object is passed to setInput, so getInput in add returns it.
	 */
	private List<SearchGroup> searchList = new ArrayList<>();

	static class TreeContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List<?>) {
				return ((List<?>) inputElement).toArray();
			}
			// Any input other than a List yields null instead of an array.
			return null;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof SearchGroup) {
				return ((SearchGroup) parentElement).getItems().toArray();
			}
			return null;
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if (element instanceof SearchGroup) {
				// Every group reports children, even when its item list is empty.
				return true;
			}
			return false;
		}
	}
	
	static class TreeLabelProvider extends StyledCellLabelProvider {
		@Override
		public void update(ViewerCell cell) {
			
			if (cell.getElement() instanceof SearchGroup) {
				cell.setImage(((SearchGroup) cell.getElement()).getRestAPI().getImage());
				cell.setText(((SearchGroup) cell.getElement()).getText());
			} else if (cell.getElement() instanceof SearchItem) {
				SearchItem item = (SearchItem) (cell.getElement());
				String line = "Line " + (item.getLine() + 1) + ": ";

				int lineLength = line.length();

				cell.setText(line + item.getLineTxt());

				// Foreground null keeps the default text colour; only the background of the match
				// is yellow.
				StyleRange myStyledRange = new StyleRange(lineLength + item.getOffset(), item.getLength(), null, Display.getCurrent()
						.getSystemColor(SWT.COLOR_YELLOW));
				StyleRange[] range = { myStyledRange };
				cell.setStyleRanges(range);

			}
			// The superclass applies the text, image and style ranges set above to the widget.
			super.update(cell);
		}
	}

	@Inject
	public SearchPart(Composite parent) {
		// The tree is created in the constructor, so it exists before postConstruct sets its
		// provider and input.
		viewer = new TreeViewer(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	@PostConstruct
	public void postConstruct(Composite parent, EPartService partService, MApplication application, EModelService modelService) {
		viewer.setContentProvider(new TreeContentProvider());
		viewer.setInput(searchList);

		column = new TreeViewerColumn(viewer, SWT.NONE);
		column.setLabelProvider(new TreeLabelProvider());
		TreeColumnLayout layout = new TreeColumnLayout();
		parent.setLayout(layout);
		// Weight 100 on the only column makes it take the full width of the parent.
		layout.setColumnData(column.getColumn(), new ColumnWeightData(100));

		/****************************************************************************************/
		viewer.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				final IStructuredSelection s = (IStructuredSelection) event.getSelection();
				// Only a single SearchItem reacts to opening; opening a group does nothing here.
				// The returned part's object is cast to RestAPIEditPart before its text is
				// selected.
				if (s.size() == 1 && s.getFirstElement() instanceof SearchItem) {
					SearchItem item = (SearchItem) s.getFirstElement();
					RestAPI api = item.getParent().getRestAPI();
					MPart part = OutlineManager.getInstance().openRestAPIPart(api, application, modelService, partService);
					RestAPIEditPart editPart = (RestAPIEditPart) part.getObject();
					editPart.setSelection(item.getOriginOffset(), item.getLength());
				}

			}
		});
	}

	Object[] getSearchList() {
		// Returns a fresh array, so callers cannot change searchList through it.
		return searchList.toArray();
	}

	public void add(SearchGroup group) {
		searchList.add(group);
		// Inserts under the root input without a full refresh. The list is appended first so the
		// content provider already includes the group.
		viewer.add(viewer.getInput(), group);
		// Level 1 expands the new group so its matches are visible at once.
		viewer.expandToLevel(group, 1);
		// select and reveal the new group
		viewer.setSelection(new StructuredSelection(group), true);
		// column pack
		column.getColumn().pack();
	}

}
