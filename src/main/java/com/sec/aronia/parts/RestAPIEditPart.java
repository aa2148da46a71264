/*
 * Shows the JSON document of a DocumentInput in a read-only viewer with line numbers, folding, a
 * context menu and select-all. postConstruct reformats the document text in place before attaching
 * it, then switches projection on and captures the projection annotation model.
 * updateFoldingStructure receives fold positions through IJsonTextEditor and swaps the fold
 * annotations, using oldAnnotations to remember the previous set. setSelection reveals and selects
 * a range for callers such as the search view. search opens a find dialog whose search-all results
 * go to the search part, each tagged with this input's RestAPI.
 */
package com.sec.aronia.parts;

import com.sec.aronia.AroniaActivator;
import com.sec.aronia.Constant;
import com.sec.aronia.dialog.FindReplaceDialog;
import com.sec.aronia.editor.DocumentInput;
import com.sec.aronia.editor.json.IJsonTextEditor;
import com.sec.aronia.editor.json.JsonSourceViewerConfiguration;
import com.sec.aronia.editor.json.text.JsonTextFormatter;
import com.sec.aronia.model.search.SearchGroup;
import com.sec.aronia.search.ISearchAllListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;

public class RestAPIEditPart implements IJsonTextEditor, ISelectAll {

	ProjectionViewer viewer;
	private ProjectionAnnotationModel annotationModel;
	/**
	 * Starts null, so the first folding update removes nothing.
	 */
	private Annotation[] oldAnnotations;
	private DocumentInput input;
	Shell shell;

	@PostConstruct
	public void postConstruct(final Composite parent, Shell shell, DocumentInput input) {

		this.shell = shell;
		parent.setLayout(new FillLayout());

		this.input = input;

		IDocument document = input.getDocument();
		CompositeRuler ruler = new CompositeRuler();
		LineNumberRulerColumn lnrc = new LineNumberRulerColumn();
		// Index 0 places the line numbers as the ruler's first column.
		ruler.addDecorator(0, lnrc);
		viewer = new ProjectionViewer(parent, ruler, null, false, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.FULL_SELECTION);
		viewer.configure(new JsonSourceViewerConfiguration(this));
		// get json view
		JsonTextFormatter textFormatter = new JsonTextFormatter(document.get());
		// The shared document itself is rewritten, so every holder of this input's document sees
		// the formatted JSON from here on.
		document.set(textFormatter.formatText());
		viewer.setDocument(document, new AnnotationModel());
		// The view is read-only; the text can be selected and searched but not edited.
		viewer.setEditable(false);
		ProjectionSupport projectionSupport = new ProjectionSupport(viewer, new DefaultMarkerAnnotationAccess(), AroniaActivator.getInstance()
				.getSharedTextColors());
		projectionSupport.install();

		// TOGGLE switches projection on after the support is installed, which enables folding.
		viewer.doOperation(ProjectionViewer.TOGGLE);

		// Captured after projection is enabled; updateFoldingStructure writes all fold changes
		// into this model.
		annotationModel = viewer.getProjectionAnnotationModel();

		/********************* context menu *****************/
		MenuManager mgr = new MenuManager();
		viewer.getTextWidget().setMenu(mgr.createContextMenu(viewer.getTextWidget()));
		// The menu is emptied each time it opens, and the listener below rebuilds the three
		// actions on every opening.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new Action("Collapse All", imageDescriptorFromURI(URI.createURI("platform:/plugin/com.sec.aronia/icons/collapse_all.gif"))) { //$NON-NLS-1$
					public void run() {
						viewer.doOperation(ProjectionViewer.COLLAPSE_ALL);
					}
				});

				manager.add(new Action("Expand All", imageDescriptorFromURI(URI.createURI("platform:/plugin/com.sec.aronia/icons/expand_all.gif"))) { //$NON-NLS-1$
					public void run() {
						viewer.doOperation(ProjectionViewer.EXPAND_ALL);
					}
				});

				// Text after the tab is shown as the shortcut label; the action itself binds no
				// key.
				manager.add(new Action("Select All\tCtrl+A", null) { //$NON-NLS-1$
					public void run() {
						selectAll();
					}
				});

			}
		});

	};

	@Override
	public void updateFoldingStructure(List<Position> positions) {
		// Every position gets a new ProjectionAnnotation. The previous set is removed in the same
		// modifyAnnotations call. Example: three positions replace whatever folds existed with
		// three new ones, which become oldAnnotations for the next call.
		Annotation[] annotations = new Annotation[positions.size()];
		// this will hold the new annotations along
		// with their corresponding positions
		HashMap<ProjectionAnnotation, Position> newAnnotations = new HashMap<ProjectionAnnotation, Position>();

		for (int i = 0; i < positions.size(); i++) {
			ProjectionAnnotation annotation = new ProjectionAnnotation();
			newAnnotations.put(annotation, positions.get(i));
			annotations[i] = annotation;
		}

		annotationModel.modifyAnnotations(oldAnnotations, newAnnotations, null);
		oldAnnotations = annotations;
	}

	/**
	 * The range is revealed first so the selection is scrolled into view. Calls made before
	 * postConstruct are ignored.
	 */
	public void setSelection(int offset, int length) {
		if (viewer != null) {
			viewer.revealRange(offset, length);
			viewer.setSelectedRange(offset, length);
		}
	}

	public void search(EPartService partService) {
		// The search part is activated first so its results are visible. Its object is cast to
		// SearchPart when results arrive.
		final MPart part = partService.findPart(Constant.PART_SEARCH_ID);
		partService.activate(part);
		FindReplaceDialog dialog = new FindReplaceDialog(shell, viewer.getDocument(), viewer, new ISearchAllListener() {
			@Override
			public void onSearchAll(SearchGroup searchGroup) {
				// Tagging the group with this input's RestAPI lets SearchPart reopen this editor
				// when a match is opened.
				searchGroup.setRestAPI(input.getRestAPI());
				((SearchPart) part.getObject()).add(searchGroup);
			}
		});
		dialog.open();
	}

	/*****************************************************************************
	 ****************************** Select All ************************************
	 *****************************************************************************/
	@Override
	public void selectAll() {
		// Selects from offset 0 to the document length; an empty document gives an empty
		// selection.
		TextSelection selection = new TextSelection(viewer.getDocument(), 0, viewer.getDocument().getLength());
		viewer.setSelection(selection);
	}

	/**
	 * @param iconPath
	 * @return an ImageDescriptor, never null
	 */
	public ImageDescriptor imageDescriptorFromURI(URI iconPath) {
		try {
			// A malformed URI falls back to the missing-image descriptor, so callers never receive
			// null.
			return ImageDescriptor.createFromURL(new URL(iconPath.toString()));
		} catch (MalformedURLException e) {
			System.err.println("iconURI \"" + iconPath.toString() + "\" is invalid, a \"missing image\" icon will be shown");
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

}
