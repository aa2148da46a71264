package com.sec.aronia.editor.json.util;

import com.sec.aronia.AroniaActivator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * The colors of the JSON token kinds. The keys are {@link #KEY}, {@link #STRING}, {@link #NUMBER},
 * {@link #CONSTANT} (true, false and null) and {@link #DEFAULT} (brackets, commas, colons and anything
 * else); an unknown key gets the default color.
 */
public class JsonColorProvider {

	public static final String KEY = "json_key"; //$NON-NLS-1$
	public static final String STRING = "json_string"; //$NON-NLS-1$
	public static final String NUMBER = "json_number"; //$NON-NLS-1$
	public static final String CONSTANT = "json_constant"; //$NON-NLS-1$
	public static final String DEFAULT = "json_default"; //$NON-NLS-1$

	private final Map<String, RGB> rgbs = new HashMap<String, RGB>();

	public JsonColorProvider() {
		rgbs.put(KEY, new RGB(0, 0, 160));
		rgbs.put(STRING, new RGB(0, 128, 0));
		rgbs.put(NUMBER, new RGB(200, 90, 0));
		rgbs.put(CONSTANT, new RGB(127, 0, 85));
		rgbs.put(DEFAULT, new RGB(0, 0, 0));
	}

	/**
	 * @param key one of the keys of this class
	 * @return the color of that token kind, from the shared text colors of the bundle
	 */
	public Color getColor(String key) {
		RGB rgb = rgbs.get(key);
		return AroniaActivator.getInstance().getSharedTextColors().getColor(rgb != null ? rgb : rgbs.get(DEFAULT));
	}
}
