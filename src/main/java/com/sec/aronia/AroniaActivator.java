package com.sec.aronia;

import com.sec.aronia.editor.SharedTextColors;
import com.sec.aronia.editor.json.text.JsonScanner;
import com.sec.aronia.editor.json.util.JsonColorProvider;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for this plug-in. getInstance returns null until start has run, and every
 * static use of the activator depends on that.
 */
public class AroniaActivator implements BundleActivator {
	
	private BundleContext context;
	private static AroniaActivator instance;
	private ISharedTextColors fSharedTextColors;
	private JsonScanner fJsonScanner;
	private JsonColorProvider fColorProvider;
	private IPreferenceStore store;
	
    /** Preference key for auto indent strategy for deleting tabs */
    public final static String SPACES_FOR_TABS = "spaces_for_tabs"; //$NON-NLS-1$
    /** Preference key for JSON spaces for tabs number */
    public final static String NUM_SPACES = "num_spaces"; //$NON-NLS-1$
    // Matching brackets preferences
    public final static String EDITOR_MATCHING_BRACKETS = "matchingBrackets"; //$NON-NLS-1$
    public final static String EDITOR_MATCHING_BRACKETS_COLOR = "matchingBracketsColor"; //$NON-NLS-1$
    
	
	public BundleContext getContext() {
		return context;
	}
	
	public static AroniaActivator getInstance() {
		return instance;
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		this.context = context;
		instance = this;
		fSharedTextColors = new SharedTextColors();
		System.out.println("AroniaActivator start");
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		System.out.println("AroniaActivator stop");
		// Releases the colors created in start. This assumes start ran first, because
		// fSharedTextColors is only assigned there.
		fSharedTextColors.dispose();
	}

    /**
     * Returns the Shared text colors for applying color scheme to text viewers
     * 
     * @return the shared text colors
     */
    public ISharedTextColors getSharedTextColors() {
        return fSharedTextColors;
    }
	
	
    /**
     * Returns the JsonEditor line scanner.
     * 
     * @return the single line scanner of the JsonEditor, creating it if
     *         needed
     */

    public RuleBasedScanner getJsonScanner() {
        // Built on first call and then reused. The scanner is given the same color provider that
        // getColorProvider hands out.
        if (fJsonScanner == null) {
            fJsonScanner = new JsonScanner(getColorProvider());
        }
        return fJsonScanner;
    }
    
    /**
     * Returns the Json color provider
     * 
     * @return the JsonColorProvider instance
     */
    public JsonColorProvider getColorProvider() {
        if (fColorProvider == null) {
            fColorProvider = new JsonColorProvider();
        }
        return fColorProvider;
    }
    
    
    /**
     * @Return the preference store for the Json bundle
     */
    public IPreferenceStore getJsonPreferenceStore() {
        // Defaults are registered only when the store is first built. Values saved in the instance
        // scope under "com.sec.aronia" take precedence over them.
        if (store == null) {
            
            // Create the preference store lookup for the UI plug-in.
            store = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.sec.aronia"); //$NON-NLS-1$
            store.setDefault(SPACES_FOR_TABS, true);
            store.setDefault(NUM_SPACES, 4);
            store.setDefault(EDITOR_MATCHING_BRACKETS, true);

            // The matching-bracket highlight defaults to the same RGB as the JSON string color.
            PreferenceConverter.setDefault(store, EDITOR_MATCHING_BRACKETS_COLOR, getColorProvider().getColor(JsonColorProvider.STRING).getRGB());
            return store;
        }
        return store;
    }
    
    
    /**
     * The logger is optional. Until setLogger is called, debug, error and info drop their
     * messages.
     */
    Logger logger;
    public void setLogger(Logger logger) {
    	this.logger = logger;
    }
    
    public void debug(String log) {
    	if(logger != null) {
    		logger.debug(log);
    	}
    }
    
    public void error(String log) {
    	if(logger != null) {
    		logger.error(log);
    	}
    }
    
    public void info(String log) {
    	if(logger != null) {
    		logger.info(log);
    	}
    }
}
