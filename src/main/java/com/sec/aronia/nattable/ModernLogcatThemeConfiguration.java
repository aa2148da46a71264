/*
 * Uses NatTable's modern theme, centres body and column-header text, and draws no column group
 * header cells.
 */
package com.sec.aronia.nattable;

import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;

public class ModernLogcatThemeConfiguration extends ModernNatTableThemeConfiguration {
	public ModernLogcatThemeConfiguration() {
		super();
		defaultHAlign = HorizontalAlignmentEnum.CENTER;
		cHeaderHAlign = HorizontalAlignmentEnum.CENTER;
		cGroupHeaderCellPainter = null;
	}

}
