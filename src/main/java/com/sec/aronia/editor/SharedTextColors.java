package com.sec.aronia.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colors shared by the text viewers: one Color for each RGB, made when it is first asked for and
 * kept until {@link #dispose()}.
 */
public class SharedTextColors implements ISharedTextColors {

	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	@Override
	public synchronized Color getColor(RGB rgb) {
		if (rgb == null) {
			return null;
		}
		Color color = colors.get(rgb);
		if (color == null || color.isDisposed()) {
			color = new Color(rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	@Override
	public synchronized void dispose() {
		for (Color color : colors.values()) {
			color.dispose();
		}
		colors.clear();
	}
}
