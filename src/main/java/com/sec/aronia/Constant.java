/*
 * Shared string constants: preference node and key names, the default tag list, e4 contribution
 * URIs, and ids of application model elements such as the editor part stack, parts, commands and
 * toolbar items.
 */
package com.sec.aronia;

public class Constant {
	public static final String PREFERENCES = "com.sec.aronia.tool.preferences";
	public static final String SETTINGS_NODE = "settings";
	
	public static final String PREFERENCE_REPOSITORY_TYPE = "RepositoryType";
	public static final String PREFERENCE_TAGS = "Tags";
	/**
	 * One comma-separated string with six entries; TAG_RESTAPI below repeats one of them.
	 */
	public static final String DEFAULT_TAGS = "SmartThings,STF,RestAPI,SmartThingsBackgroundTask,LogFooter,SmartThingsSystrayComponent";
	public static final String TAG_RESTAPI = "RestAPI";
	/**
	 * Both URIs use the e4 bundleclass scheme, bundle symbolic name then fully qualified class;
	 * OutlineManager sets the REST API one as the contribution URI of the parts it creates.
	 */
	public static final String URI_LOGCAT_EDIT_PART = "bundleclass://com.sec.aronia/com.sec.aronia.parts.LogViewerPart";
	public static final String URI_RESTAPI_EDIT_PART = "bundleclass://com.sec.aronia/com.sec.aronia.parts.RestAPIEditPart";
	public static final String PART_STACK_EDITORS_ID = "com.sec.aronia.partstack.editors";
	public static final String PART_CHECKLIST_ID = "com.sec.aronia.part.checklist";
	public static final String PART_SEARCH_ID = "com.sec.aronia.part.search";
	public static final String CONTROL_INFOBAR_ID = "com.sec.aronia.toolcontrol.infobar";
	public static final String COMMAND_UPDATE_ID = "com.sec.aronia.command.updatecommand";
	public static final String COMMAND_REFRESH_ID = "com.sec.aronia.command.refreshcommand";
	public static final String COMMAND_RUN_WINAPPDRIVER_ID = "com.sec.aronia.command.runwinappdrivercommand";
	public static final String TOOLITEM_RUN_ID = "com.sec.aronia.handleditem.trimbar.top.run";
	public static final String TOOLITEM_STOP_ID = "com.sec.aronia.handleditem.trimbar.top.stop";
}
