/*
 * Shows one log file as a filterable, sortable NatTable and lets the user check lines into a
 * separate checklist part. Log lines arrive through onAdd from the injected LogcatWatcher and are
 * written into eventList under its write lock. A thread-safe GlazedLists view, a SortedList and a
 * FilterList stack on top of eventList, and the table reads only the filtered view. postConstruct
 * must build the table and assign natTableHandler before the watcher starts feeding lines, because
 * onAdd and every public command method go through that handler. Each line is also forwarded to a
 * RestAPIWatcher that this part owns.
 */
package com.sec.aronia.parts;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.TransformedList;

import com.sec.aronia.Constant;
import com.sec.aronia.controller.OutlineManager;
import com.sec.aronia.dialog.ManageTagsDialog;
import com.sec.aronia.logcat.LogcatWatcher;
import com.sec.aronia.logcat.RestAPIWatcher;
import com.sec.aronia.model.LogLine;
import com.sec.aronia.nattable.CustomMultiLineTextCellEditor;
import com.sec.aronia.nattable.LogcatTextPainter;
import com.sec.aronia.nattable.NothingKeyAction;
import com.sec.aronia.widget.LogInfoBar;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.menu.impl.ToolControlImpl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.nattable.Messages;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.config.NullComparator;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ReflectiveColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsSortModel;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.filterrow.DefaultGlazedListsFilterStrategy;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowDataLayer;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowHeaderComposite;
import org.eclipse.nebula.widgets.nattable.filterrow.command.ClearAllFiltersCommand;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.hideshow.command.ColumnHideCommand;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.AggregateConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.search.action.SearchAction;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectAllCommand;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectRowsCommand;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.ColumnSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.sort.SortConfigAttributes;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.config.SingleClickSortConfiguration;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.LetterOrDigitKeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.menu.AbstractHeaderMenuConfiguration;
import org.eclipse.nebula.widgets.nattable.ui.menu.IMenuItemProvider;
import org.eclipse.nebula.widgets.nattable.ui.menu.PopupMenuBuilder;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Receives log lines as a LogcatWatcher listener and answers select-all requests by delegating to
 * the NatTable built in postConstruct.
 */
public class LogViewerPart implements LogcatWatcher.ILogcatChangeListener, ISelectAll{
 	/**
 	 * Header texts for the eleven columns; they double as config labels, so the Message label is
 	 * also the key for the message cell painter.
 	 */
 	private static String COLUMN_LINE_LABEL = "Line";
	private static String COLUMN_DATE_LABEL = "Date";
	private static String COLUMN_TIME_LABEL = "Time";
	private static String COLUMN_PID_LABEL = "PID";
	private static String COLUMN_TID_LABEL = "TID";
	private static String COLUMN_LEVEL_LABEL = "Level";
	private static String COLUMN_TAG_LABEL = "Tag";
	private static String COLUMN_METHOD_LABEL = "Method";
	private static String COLUMN_FILENAME_LABEL = "Filename";
	private static String COLUMN_FILELINE_LABEL = "Fileline";
	private static String COLUMN_MESSAGE_LABEL = "Message";
	/**
	 * Config labels attached per column or per row and resolved in LogcatConfiguration to a
	 * comparator, an alignment, an editor or a background style.
	 */
	private static String NO_SORT_LABEL = "NOSORT";
	private static String CENTER_ALIGN_LABEL = "CENTER";
	private static String CHECKED_LABEL = "CHECKED";
	private static String UNCHECKED_LABEL = "UNCHECKED";
	private static String NONEDITABLE_LABEL ="NONEDITABLE";

	
	/**
	 * Injected into postConstruct; it feeds lines through startConsume, supplies the file path for
	 * menus and the info bar, and decides whether logs may be cleared.
	 */
	LogcatWatcher watcher;
	RestAPIWatcher restAPIWatcher;
	
	@Inject
	EPartService partService;
	
	@Inject
	IEventBroker broker;
	
	EventList<LogLine> eventList;
	/**
	 * Auto-scroll state: toggled by the "Scroll to the end" header menu item, read by moveBottom,
	 * and reset to false whenever selectRow jumps to a line.
	 */
	private boolean bottomFix=false;
	/**
	 * Set by clear() and never reset here; once true, selectRowCommand finds rows by the index
	 * stored in onAdd instead of by line number.
	 */
	private boolean partial=false;
	
	/**
	 * Assigned near the end of postConstruct because its methods capture the table and its layers;
	 * before then, onAdd and the command methods would hit a null handler.
	 */
	INatTableHandler natTableHandler;
	
	/**
	 * The REST watcher is created here and only started at the end of postConstruct, after the
	 * table can take rows.
	 */
	public LogViewerPart() {
		this.restAPIWatcher = new RestAPIWatcher(this);
	}

	/**
	 * Builds the whole table on the SWT parent, then hides two columns and starts both watchers;
	 * the watchers are started last so that incoming lines find natTableHandler already set.
	 */
	@PostConstruct
	public void postConstruct(Composite parent, LogcatWatcher watcher) {
		this.watcher = watcher;
		
		parent.setLayout(new FillLayout());
		
		ConfigRegistry configRegistry = new ConfigRegistry();
		// The order of these property names fixes the column indexes (0 line through 10 message)
		// used by the width, label and hide calls below.
		String[] propertyNames = { "line", "date", "time","pid", "tid", "level","tag", "method", "filename", "fileline", "message" };
		Map<String, String> propertyToLabelMap = new HashMap<String, String>();
		propertyToLabelMap.put("line", COLUMN_LINE_LABEL);
		propertyToLabelMap.put("date", COLUMN_DATE_LABEL);
		propertyToLabelMap.put("time", COLUMN_TIME_LABEL);
		propertyToLabelMap.put("pid", COLUMN_PID_LABEL);
		propertyToLabelMap.put("tid", COLUMN_TID_LABEL);
		propertyToLabelMap.put("level", COLUMN_LEVEL_LABEL);
		propertyToLabelMap.put("tag", COLUMN_TAG_LABEL);
		propertyToLabelMap.put("method", COLUMN_METHOD_LABEL);
		propertyToLabelMap.put("filename", COLUMN_FILENAME_LABEL);
		propertyToLabelMap.put("fileline", COLUMN_FILELINE_LABEL);
		propertyToLabelMap.put("message", COLUMN_MESSAGE_LABEL);
		
		// Reads each column value from LogLine by reflection, using the matching property name.
		IColumnPropertyAccessor<LogLine> columnPropertyAccessor = new ReflectiveColumnPropertyAccessor<LogLine>(propertyNames);

		eventList = GlazedLists.eventList(new ArrayList<LogLine>());
		// Readers of the table go through this thread-safe view, while onAdd and clearInternal
		// lock eventList's own write lock when changing it.
		TransformedList<LogLine, LogLine> rowObjectsGlazedList = GlazedLists.threadSafeList(eventList);

		// use the SortedList constructor with 'null' for the Comparator
		// because the Comparator will be set by configuration
		final SortedList<LogLine> sortedList = new SortedList<LogLine>(rowObjectsGlazedList, null);
		// With no matcher set here, the FilterList passes every row through until the filter row
		// strategy installs one.
		final FilterList<LogLine> filterList = new FilterList<LogLine>(sortedList);

		// Every body row index is a position in filterList, so only lines that pass the filters
		// are visible or addressable by position.
		final IRowDataProvider<LogLine> bodyDataProvider = new ListDataProvider<LogLine>(filterList, columnPropertyAccessor);
		final DataLayer bodyDataLayer = new DataLayer(bodyDataProvider);
		
		// Setup the default column widths
		bodyDataLayer.setColumnWidthByPosition(0, 40);
		bodyDataLayer.setColumnWidthByPosition(1, 40);
		bodyDataLayer.setColumnWidthByPosition(2, 80);
		bodyDataLayer.setColumnWidthByPosition(3, 40);
		bodyDataLayer.setColumnWidthByPosition(4, 40);
		bodyDataLayer.setColumnWidthByPosition(5, 30);
		
		bodyDataLayer.setColumnWidthByPosition(6, 80);
		bodyDataLayer.setColumnWidthByPosition(7, 80);
		bodyDataLayer.setColumnWidthByPosition(8, 80);
		
		bodyDataLayer.setColumnWidthByPosition(9, 40);
		// The Message column, index 10, gets most of the width; the other columns stay between 30
		// and 80 pixels.
		bodyDataLayer.setColumnWidthByPosition(10, 900);
		
		// create the label accumulator combining column labels and the checked state of each row
		final AggregateConfigLabelAccumulator labelAccumulator = new AggregateConfigLabelAccumulator();
		// register specific label display
		final ColumnOverrideLabelAccumulator columnLabelAccumulator = new ColumnOverrideLabelAccumulator(bodyDataLayer);
		labelAccumulator.add(columnLabelAccumulator);
		
		// Adds CHECKED or UNCHECKED to every cell of a row according to its LogLine, so checked
		// rows pick up the yellow style registered for CHECKED_LABEL.
		labelAccumulator.add(new IConfigLabelAccumulator(){
			@Override
			public void accumulateConfigLabels(LabelStack configLabels,	int columnPosition, int rowPosition) {
			      // The row position is used directly as a filterList index; this data layer sits
			      // at the bottom of the stack, where positions equal indexes.
			      LogLine log = bodyDataProvider.getRowObject(rowPosition);
			      configLabels.addLabel(log.isChecked() ? CHECKED_LABEL : UNCHECKED_LABEL); 
			}});

		bodyDataLayer.setConfigLabelAccumulator(labelAccumulator);

		// register column labels
		registerColumnLabels(columnLabelAccumulator);

		// layer for event handling of GlazedLists and PropertyChanges
		GlazedListsEventLayer<LogLine> eventLayer = new GlazedListsEventLayer<LogLine>(bodyDataLayer, filterList);

		// No layer between the data layer and the selection layer reorders or hides rows, so the
		// selected row positions used in the menus map straight to filterList indexes.
		ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(eventLayer);
		ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);
		SelectionLayer selectionLayer = new SelectionLayer(columnHideShowLayer);
		ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);

		// create the column header layer stack
		IDataProvider columnHeaderDataProvider = new DefaultColumnHeaderDataProvider(propertyNames, propertyToLabelMap);
		DataLayer columnHeaderDataLayer = new DefaultColumnHeaderDataLayer(columnHeaderDataProvider);
		ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, viewportLayer, selectionLayer);

		columnHeaderDataLayer.setConfigLabelAccumulator(columnLabelAccumulator);

		// The sort model sets comparators on sortedList; every column except Line carries
		// NO_SORT_LABEL, so only Line is given a real comparator.
		SortHeaderLayer<LogLine> sortHeaderLayer = new SortHeaderLayer<LogLine>(columnHeaderLayer,
				new GlazedListsSortModel(sortedList, columnPropertyAccessor, configRegistry, columnHeaderDataLayer));

		// Input typed in the filter row is turned into a matcher on filterList, which shrinks the
		// visible rows.
		FilterRowHeaderComposite<LogLine> filterRowHeaderLayer = new FilterRowHeaderComposite<LogLine>(
				new DefaultGlazedListsFilterStrategy<LogLine>(filterList, columnPropertyAccessor, configRegistry),
				sortHeaderLayer, columnHeaderDataProvider, configRegistry);
				

		// layer stack for the row header column
		IDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyDataProvider);
		DataLayer rowHeaderDataLayer = new DefaultRowHeaderDataLayer(rowHeaderDataProvider);
		ILayer rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, viewportLayer, selectionLayer);

		// layer stack for the table in the upper left corner
		IDataProvider cornerDataProvider = new DefaultCornerDataProvider(columnHeaderDataProvider, rowHeaderDataProvider);
		DataLayer cornerDataLayer = new DataLayer(cornerDataProvider);
		ILayer cornerLayer = new CornerLayer(cornerDataLayer, rowHeaderLayer, filterRowHeaderLayer);

		// grid layer combining body, headers and corner
		GridLayer gridLayer = new GridLayer(viewportLayer, filterRowHeaderLayer, rowHeaderLayer, cornerLayer);

		// Created with auto-configuration off, so every configuration added below only takes
		// effect when configure() runs afterwards.
		NatTable natTable = new NatTable(parent, gridLayer, false);
		natTable.setConfigRegistry(configRegistry);

		natTable.addConfiguration(new DefaultNatTableStyleConfiguration());

		// configure the single click sorting
		natTable.addConfiguration(new SingleClickSortConfiguration());

		natTable.addConfiguration(new LogcatConfiguration());

		// Adds extra entries to the column header, corner and row header popup menus, on top of
		// the defaults from the superclass.
		natTable.addConfiguration(new AbstractHeaderMenuConfiguration(natTable) {
			
			protected PopupMenuBuilder createColumnHeaderMenu(NatTable natTable) {
				return super.createColumnHeaderMenu(natTable)
						.withHideColumnMenuItem()
						.withShowAllColumnsMenuItem()
						.withMenuItemProvider(new IMenuItemProvider() {
				  			public void addMenuItem(NatTable natTable, Menu popupMenu) {
				  				MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
				  				menuItem.setText(Messages.getLocalizedMessage("%MenuItemProviders.clearAllFilters"));
				  				menuItem.setImage(GUIHelper.getImage("remove_filter"));
				  				menuItem.setEnabled(true);

				  				menuItem.addSelectionListener(new SelectionAdapter() {
				  					@Override
				  					public void widgetSelected(SelectionEvent e) {
				  						clearAllFiltersCommand();
				  					}
				  					
				  				});
				  			}
				  		}) 
						.withMenuItemProvider(new IMenuItemProvider() {
							// Check item that toggles bottomFix; turning it on scrolls at once,
							// and later onAdd calls keep the last row in view until selectRow
							// turns it off.
							public void addMenuItem(NatTable natTable, Menu popupMenu) {
								MenuItem menuItem = new MenuItem(popupMenu, SWT.CHECK);
								menuItem.setText("Scroll to the end");
								menuItem.setImage(GUIHelper.getImage("arrow_down_end"));
								menuItem.setEnabled(true);
								
								menuItem.addSelectionListener(new SelectionAdapter() {
					  				public void widgetSelected(SelectionEvent e) {
										bottomFix = ! bottomFix;
										if(bottomFix) {
											natTableHandler.moveBottom();
										}
					  				}
					  				
					  			});
								// The check mark shows the value bottomFix has at the moment this
								// item is added.
								menuItem.setSelection(bottomFix);
							}
						});
			}
			
			// The corner menu always has "Show in Explorer"; "Clear logs" is added only when the
			// watcher reports its log as appendable at the time the menu is built.
			protected PopupMenuBuilder createCornerMenu(NatTable natTable) {
				
				PopupMenuBuilder builder = super.createCornerMenu(natTable)
				.withShowAllColumnsMenuItem()
				.withMenuItemProvider(new IMenuItemProvider() {
					public void addMenuItem(NatTable natTable, Menu popupMenu) {
		  				MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
		  				menuItem.setText("Show in Explorer");
		  				try {
							menuItem.setImage(GUIHelper.getImageByURL(new URL("platform:/plugin/com.sec.aronia/icons/folder.png")));
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
						}
		  				menuItem.setEnabled(true);
		  				
		  				menuItem.addSelectionListener(new SelectionAdapter() {
		  					@Override
		  					public void widgetSelected(SelectionEvent e) {
								File f = new File(watcher.getFullFilePath());
								// Opens the directory that holds the watched file, not the file
								// itself.
								Program.launch(f.getParent());
		  					}
		  				});
					}});
				
				if(watcher.isAppendable()) {
					builder.withMenuItemProvider(new IMenuItemProvider() {
						public void addMenuItem(NatTable natTable, Menu popupMenu) {
			  				MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
			  				menuItem.setText("Clear logs");
			  				try {
								menuItem.setImage(GUIHelper.getImageByURL(new URL("platform:/plugin/com.sec.aronia/icons/context-clear.gif")));
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							}
			  				menuItem.setEnabled(watcher.isAppendable());
			  				
			  				menuItem.addSelectionListener(new SelectionAdapter() {
			  					@Override
			  					public void widgetSelected(SelectionEvent e) {
									clear();
			  					}
			  				});
						}});
				}
				
				return builder;
			}
			
	  		// The row header menu offers Check and Uncheck; both act on fully selected rows and
	  		// then clear the selection.
	  		protected PopupMenuBuilder createRowHeaderMenu(NatTable natTable) {
	  			return super.createRowHeaderMenu(natTable).withMenuItemProvider(new IMenuItemProvider() {
	  	  			public void addMenuItem(NatTable natTable, Menu popupMenu) {
	  	  				MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
	  	  				menuItem.setText("Check");
	  	  				menuItem.setImage(GUIHelper.getImage("checked"));
	  	  				System.out.println(selectionLayer.getSelectedRowCount());
	  	  				
	  	  				menuItem.addSelectionListener(new SelectionAdapter() {
	  	  					@Override
	  	  					public void widgetSelected(SelectionEvent e) {
	  	  						List<LogLine> logs = new ArrayList<LogLine>();
	  	  				    	// Negative positions are skipped, and rows that are already
	  	  				    	// checked are left out, so the checklist receives only rows whose
	  	  				    	// state changed.
	  	  				    	for (int i : selectionLayer.getFullySelectedRowPositions()) {
	  	  				    		if (i >= 0) {
	  	  				            	LogLine log = bodyDataProvider.getRowObject(i);
	  	  				            	if(!log.isChecked()) {
	  	  				            	log.setChecked(true);
		  	  				            logs.add(log);
	  	  				            	}
	  	  				    	    }
	  	  				    	}
	  	  				    	
	  	  				    	// The checklist part is found and activated only when something
	  	  				    	// changed; it gets the file path and appendable flag so it can
	  	  				    	// tell this file's lines apart.
	  	  				    	if(logs.size() >0) {
		  	  				    	 MPart part = partService.findPart(Constant.PART_CHECKLIST_ID);
		  				    			partService.activate(part);
		  	  				    	 ((CheckListPart)part.getObject()).add(watcher.getFullFilePath(), logs, watcher.isAppendable());
	  	  				    	}
	  	  				    	
	  	  				    	selectionLayer.clear();
	  	  					}
	  	  					
	  	  				});
	  	  		}}).withMenuItemProvider((nt, popupMenu) -> {
	  	  				MenuItem menuItem = new MenuItem(popupMenu, SWT.PUSH);
	  	  				menuItem.setText("Uncheck");
	  	  				menuItem.setImage(GUIHelper.getImage("unchecked"));
	  	  				menuItem.addSelectionListener(new SelectionAdapter() {
	  	  					@Override
	  	  					public void widgetSelected(SelectionEvent e) {
	  	  						List<LogLine> logs = new ArrayList<LogLine>();
	  	  				    	// Mirror of Check: only rows that were checked are unchecked and
	  	  				    	// then removed from the checklist for this file.
	  	  				    	for (int i : selectionLayer.getFullySelectedRowPositions()) {
	  	  				    		if (i >= 0) {
	  	  				            	LogLine log = bodyDataProvider.getRowObject(i);
	  	  				            	if(log.isChecked()) {
	  	  				            	log.setChecked(false);
		  	  				            logs.add(log);
	  	  				            	}
	  	  				    	    }
	  	  				    	}
	  	  				    	
	  	  				    	if(logs.size() >0) {
		  	  				    	 MPart part = partService.findPart(Constant.PART_CHECKLIST_ID);
		  				    			partService.activate(part);
		  	  				    	 ((CheckListPart)part.getObject()).remove(watcher.getFullFilePath(), logs);
	  	  				    	}
	  	  				    	
	  	  				    	selectionLayer.clear();
	  	  					}
	  	  					
	  	  				});
	  	  		});
	  			}
		});
		
		
		// Sends the LogLine of a clicked body cell to the outline; column-header selections are
		// only printed, and row selections are ignored.
		natTable.addLayerListener(new ILayerListener() {

			@Override
			public void handleLayerEvent(ILayerEvent event) {
				if(event instanceof CellSelectionEvent) {
					CellSelectionEvent cellEvent = (CellSelectionEvent)event;
					// Row position -1 is a header cell and has no LogLine behind it.
					if(cellEvent.getRowPosition() == -1)
						return;
					
					System.out.println("Selected cell: [" 
	                        + cellEvent.getRowPosition() + ", " 
	                        + cellEvent.getColumnPosition() + "], " 
	                        + natTable.getDataValueByPosition(
	                                cellEvent.getColumnPosition(),
	                                cellEvent.getRowPosition())
	                                + " "
	                                + natTable.getRowIndexByPosition(cellEvent.getRowPosition()));
					
	                // The NatTable position is turned into a row index before it is used on the
	                // filtered data provider.
	                LogLine l = bodyDataProvider.getRowObject(natTable.getRowIndexByPosition(cellEvent.getRowPosition()));
	                if(l!=null) {
	                	System.out.println("LogLine : line " + l.getLine() + ", index " + l.getIndex());
	                	OutlineManager.getInstance().setSelection(l);
	                }
				}else if(event instanceof ColumnSelectionEvent) {
					ColumnSelectionEvent columnEvent = (ColumnSelectionEvent)event;
					System.out.println("Selected Column: " 
                            + columnEvent.getColumnPositionRanges());
				}else if(event instanceof RowSelectionEvent) {
					
				}
				
			}
		});
		
		// Applies all configurations added above; the theme is set afterwards.
		natTable.configure();

		// fill the area with natTable without considering the preferred size
		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		natTable.setTheme(new ModernNatTableThemeConfiguration());
		
		// Commands that need the table and its layers after construction; the public command
		// methods of the part forward to it.
		natTableHandler = new INatTableHandler() {
			public void selectRow(int index) {
				// index is a position in the unfiltered eventList; it is turned into a filtered
				// position so the right visible row is selected.
				final LogLine logLine = eventList.get(index);
				int position = bodyDataProvider.indexOfRowObject(logLine);
				System.out.println("position : " + position);
				
				bottomFix = false;
				if(position<0) {
					int i=0;
					int line = logLine.getLine();
					for(LogLine log : filterList) {
						if(log.getLine() >= line) {
							natTable.doCommand(new SelectRowsCommand(selectionLayer, 0, i, false, false));
							break;
						}
						i++;
					}
				}else {
					natTable.doCommand(new SelectRowsCommand(selectionLayer, 0, position, false, false));
				}
				natTable.setFocus();
			}
			
			public void moveBottom() {
				if(bottomFix){
					// The scroll is queued on the SWT display thread, and bottomFix is checked
					// again there because the menu may have turned it off while the task waited.
					Display.getDefault().asyncExec(() -> {
						if(bottomFix)
							viewportLayer.moveRowPositionIntoViewport(filterList.size()-1);
					});
				}
			}
			
			// Remembers the LogLine of the first selected row range, clears every filter, then
			// tries to select that line again.
			public void clearFilter() {
				Set<Range> ranges = selectionLayer.getSelectedRowPositions();
				int i=0;
				LogLine log=null;
				if(ranges!=null && ranges.size()>0) {
					Range first = ranges.iterator().next();
					i = first.start;
					// Range.start is the first row position of that selection range in the
					// filtered view.
					log = bodyDataProvider.getRowObject(i);
					System.out.println("selected " + i + " line : " + log.getLine());
				}
					
				natTable.doCommand(new ClearAllFiltersCommand());
				natTable.setFocus();
				
				if(log!=null) {
					int index = log.getIndex();
					// The reselection is deferred by 500 ms on the UI thread rather than issued
					// straight after the clear command; it selects the position equal to the index
					// assigned in onAdd.
					Display.getDefault().timerExec(500, new Runnable(){
						@Override
						public void run() {
							natTable.doCommand(new SelectRowsCommand(selectionLayer, 0, index, false, false));
						}});
					
				}
			}
			
			@Override
			public void search() {
				SearchAction action = new SearchAction();
				action.run(natTable, null);
			}
			
			@Override
			public void selectAll() {
				natTable.doCommand(new SelectAllCommand());
			}
		};
		
		//Hide the Date and TID columns by default
		natTable.doCommand(new ColumnHideCommand(gridLayer.getBodyLayer(), 4));
		// TID (index 4) is hidden before Date (index 1), so hiding the first column cannot shift
		// the position of the second.
		natTable.doCommand(new ColumnHideCommand(gridLayer.getBodyLayer(), 1));
		
		if(watcher!=null) {
			// Lines start arriving through onAdd from this call on, so it comes after
			// natTableHandler is set.
			watcher.startConsume(this);
		}else {
			System.out.println("abnormal case : watcher is null");
		}
		
		restAPIWatcher.start();
	}
	
	/**
	 * Each column gets its own header label; all columns get NONEDITABLE_LABEL and all except Line
	 * get NO_SORT_LABEL, and PID, TID and Level are also centred.
	 */
	private void registerColumnLabels(ColumnOverrideLabelAccumulator columnLabelAccumulator) {
		columnLabelAccumulator.registerColumnOverrides(0, COLUMN_LINE_LABEL, NONEDITABLE_LABEL);
		columnLabelAccumulator.registerColumnOverrides(1, COLUMN_DATE_LABEL, NO_SORT_LABEL, NONEDITABLE_LABEL);
		columnLabelAccumulator.registerColumnOverrides(2, COLUMN_TIME_LABEL, NO_SORT_LABEL, NONEDITABLE_LABEL);
		columnLabelAccumulator.registerColumnOverrides(3, COLUMN_PID_LABEL, NO_SORT_LABEL, CENTER_ALIGN_LABEL, NONEDITABLE_LABEL);
		columnLabelAccumulator.registerColumnOverrides(4, COLUMN_TID_LABEL, NO_SORT_LABEL, CENTER_ALIGN_LABEL, NONEDITABLE_LABEL);
		columnLabelAccumulator.registerColumnOverrides(5, COLUMN_LEVEL_LABEL, NO_SORT_LABEL, CENTER_ALIGN_LABEL, NONEDITABLE_LABEL);
		
		columnLabelAccumulator.registerColumnOverrides(6, COLUMN_TAG_LABEL, NO_SORT_LABEL, NONEDITABLE_LABEL);
		columnLabelAccumulator.registerColumnOverrides(7, COLUMN_METHOD_LABEL, NO_SORT_LABEL, NONEDITABLE_LABEL);
		columnLabelAccumulator.registerColumnOverrides(8, COLUMN_FILENAME_LABEL, NO_SORT_LABEL, NONEDITABLE_LABEL);
		columnLabelAccumulator.registerColumnOverrides(9, COLUMN_FILELINE_LABEL, NO_SORT_LABEL, NONEDITABLE_LABEL);
		columnLabelAccumulator.registerColumnOverrides(10, COLUMN_MESSAGE_LABEL, NO_SORT_LABEL, NONEDITABLE_LABEL);
	}

	
	@Override
	public void onAdd(LogLine log) {
		// CLEAR empties the table, POISON is neither stored nor shown, and any other line is
		// appended.
		if(LogLine.CLEAR.equals(log)) {
			clearInternal();
		}else if(!LogLine.POISON.equals(log)) {
			eventList.getReadWriteLock().writeLock().lock();
			try{
				// Set under the same write lock as the add, so each line's index equals its
				// position in eventList; for example the third line stored since the last clear
				// gets index 2.
				log.setIndex(eventList.size());
				eventList.add(log);
			}finally{
				eventList.getReadWriteLock().writeLock().unlock();
			}
			// Scrolls to the last row only while bottomFix is on.
			natTableHandler.moveBottom();
		}
		
		//every received log, including marker logs, is forwarded to the REST API watcher
		if(restAPIWatcher!=null)
			restAPIWatcher.add(log);
	}
	
	/**
	 * Stops the watcher when the part is destroyed; the REST watcher gets no call here.
	 */
	@PreDestroy
	public void close(MPart part, Shell shell) {
		if(watcher!=null) {
			watcher.stop();
		}
	}
	
	@Focus
	public void onFocus(MApplication application, EModelService modelService) {
		if(watcher!=null) {
			// All tool controls of the application are searched, and the loop stops at the first
			// one with the info bar id.
			List<ToolControlImpl> controls = modelService.findElements(application, null, ToolControlImpl.class, null);
			for (ToolControlImpl control : controls) {
				if (Constant.CONTROL_INFOBAR_ID.equals(control.getElementId())) {
					LogInfoBar infoBar = (LogInfoBar) control.getObject();
					infoBar.setLogFile(new File(watcher.getFullFilePath()));
					break;
				}
			}
		}
		
		if(restAPIWatcher!=null)
			restAPIWatcher.focusWatcher();
	}

	 /**
	  * Table operations that capture local layers of postConstruct, exposed to the rest of the
	  * part.
	  */
	 interface INatTableHandler {
		 public void selectRow(int index);
		 public void moveBottom();
		 public void clearFilter();
		 public void search();
		 public void selectAll();
	 }
	 
	 /**
	  * Registers cell styles, painters, editors and comparators by label, and replaces some key
	  * bindings.
	  */
	 class LogcatConfiguration extends AbstractRegistryConfiguration {
		 		
		 	public void configureRegistry(IConfigRegistry configRegistry) {
			    Style cstyle = new Style();
			    // Yellow background for rows whose LogLine is checked, resolved through the
			    // CHECKED label from the row accumulator.
			    cstyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, GUIHelper.COLOR_YELLOW);
			    configRegistry.registerConfigAttribute(
			            CellConfigAttributes.CELL_STYLE, cstyle, DisplayMode.NORMAL, CHECKED_LABEL);
			 		
			 	
			 	Style style = new Style();
			    style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.CENTER);
			    configRegistry.registerConfigAttribute(
			            CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, CENTER_ALIGN_LABEL);
			 
			     
			    LogcatTextPainter tp = new LogcatTextPainter(true, true, 3, false, true);
			    tp.setWordWrapping(true);
			    tp.setTrimText(false);
			    // The message column wraps long text onto several lines instead of trimming it.
			    configRegistry.registerConfigAttribute(
			                CellConfigAttributes.CELL_PAINTER,
			                tp,
			                DisplayMode.NORMAL,
			                COLUMN_MESSAGE_LABEL);
			                

			    
			    //cells are editable; the body columns use the multi-line text editor
			    configRegistry.registerConfigAttribute(
	                EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE);

			    configRegistry.registerConfigAttribute(
		                EditConfigAttributes.CELL_EDITOR,
		                new CustomMultiLineTextCellEditor(),
		                DisplayMode.NORMAL,
		                NONEDITABLE_LABEL);

			    // Attached to every NO_SORT column, so these columns do not get the default sort
			    // comparator.
			    configRegistry.registerConfigAttribute(
		                SortConfigAttributes.SORT_COMPARATOR,
		                new NullComparator(), DisplayMode.NORMAL, NO_SORT_LABEL);
			    
			    
			    
			    // Filter row editor for the Level column, index 5, offering the fixed level
			    // letters.
			    ComboBoxCellEditor editor = new ComboBoxCellEditor(Arrays.asList("D",
	                "I", "W", "E", "C"));
			    
			    configRegistry.registerConfigAttribute(
			            EditConfigAttributes.CELL_EDITOR, editor, DisplayMode.NORMAL, FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX + 5);
			    
			    
			    // Filter row editor for the Tag column, index 6, filled from the tags in the
			    // settings preference node; free edit also lets the user type a tag that is not
			    // listed.
			    ComboBoxCellEditor tagComboBoxCellEditor = new ComboBoxCellEditor(ManageTagsDialog.getTags(
			    		InstanceScope.INSTANCE.getNode(Constant.PREFERENCES).node(Constant.SETTINGS_NODE)));
			    tagComboBoxCellEditor.setFreeEdit(true);
			    
			    configRegistry.registerConfigAttribute(
			            EditConfigAttributes.CELL_EDITOR, tagComboBoxCellEditor, DisplayMode.NORMAL, FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX + 6);
			    
			}
		    
		    public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		    	// Removes the default binding for the plain Space key.
		    	uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.NONE,SWT.SPACE));
		    	
		    	// Letter and digit keys, plain and with the MOD2 modifier, are bound ahead of any
		    	// existing bindings so their handling goes to NothingKeyAction.
		    	uiBindingRegistry.registerFirstKeyBinding(new LetterOrDigitKeyEventMatcher(), 
	                    new NothingKeyAction());
		    	
		    	uiBindingRegistry.registerFirstKeyBinding(new LetterOrDigitKeyEventMatcher(SWT.MOD2), 
	                    new NothingKeyAction());
		    	  
		    }
	 }

	/**
	 * True only when a watcher exists and reports its log as appendable; the same flag controls
	 * the "Clear logs" menu item.
	 */
	public boolean isPossibleClear() {
		if(watcher!=null) {
			return watcher.isAppendable();
		}
		return false;
	}
	
	/**
	 * Does nothing without a watcher; otherwise switches row lookup to stored indexes, asks the
	 * watcher to clear, removes this file's entries from the checklist and clears all filters.
	 */
	public void clear() {
		if(watcher!=null) {
			this.partial = true;
			watcher.clear();
				
			MPart part = partService.findPart(Constant.PART_CHECKLIST_ID);
			partService.activate(part);
			((CheckListPart)part.getObject()).remove(watcher.getFullFilePath());
			
			clearAllFiltersCommand();
		}
	}
	
	/**
	 * Empties the table under the write lock; it is reached when onAdd receives the CLEAR marker.
	 */
	private void clearInternal() {
		eventList.getReadWriteLock().writeLock().lock();
		try{
			eventList.clear();
		}finally{
			eventList.getReadWriteLock().writeLock().unlock();
		}
	}

	/**
	 * index is a position in the unfiltered eventList, as selectRow expects.
	 */
	public void selectRowCommand(int index) {
		natTableHandler.selectRow(index);
	}
	
	/**
	 * Sets the checked flag of the stored line and selects its row.
	 */
	public void selectRowCommand(LogLine line, boolean checked) {
		int index = 0;
		if(partial) {
			index = line.getIndex();
		}else {
			index = line.getLine()-1;
		}
		
		eventList.get(index).setChecked(checked);
		natTableHandler.selectRow(index);
	}
	
	public void clearAllFiltersCommand() {
		natTableHandler.clearFilter();
	}
	
	public void search() {
		natTableHandler.search();
	}
	
	@Override
	public void selectAll() {
		System.out.println("SelectAll");
		natTableHandler.selectAll();
	}
	
	/**
	 * Creates a closeable part model for a log file, keeps the path and watch flag (Y or N) in its
	 * persisted state, and shows it in the editors stack.
	 */
	public static final void createLogcatPart(String labelName, String filename, final MApplication application, final EModelService modelService, final EPartService partService, boolean watching) {
	    MPart part = MBasicFactory.INSTANCE.createPart();
	    part.setLabel(labelName);
	    part.setIconURI("platform:/plugin/com.sec.aronia/icons/file_obj.png");
	    part.setCloseable(true);
	    part.setContributionURI(Constant.URI_LOGCAT_EDIT_PART);
	    part.setTooltip(filename);
	    part.getTags().add("removeOnHide");//destroy on hidden
	    // Not rendered until showPart below renders and activates it.
	    part.setToBeRendered(false);
		part.getPersistedState().put("filepath", filename);
		part.getPersistedState().put("watching", watching?"Y":"N");
	    
	    // Only the first stack with the editors id receives the part; if none matches, the part is
	    // never added or shown.
	    List<MPartStack> stacks = modelService.findElements(application, null, MPartStack.class, null);
		for(MPartStack stack : stacks){
			System.out.println(stack.getElementId());
			if(stack.getElementId().equals(Constant.PART_STACK_EDITORS_ID)){
				stack.getChildren().add(part);
				partService.showPart(part, EPartService.PartState.ACTIVATE);
				break;
			}
		}
	  }	
}
