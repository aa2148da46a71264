/*
 * A viewer filter that keeps RestAPI elements whose name contains the search text, ignoring case;
 * with no search text set, every element passes.
 */
package com.sec.aronia.widget;

import com.sec.aronia.model.RestAPI;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class OutlineFilter extends ViewerFilter {
	private String searchString;

	public void setSearchText(String s) {
		// Quoting makes regex characters literal, and the ".*" wrap turns matches() into a
		// contains test; an empty string still builds a pattern, so elements with a null name are
		// then dropped.
		this.searchString = ".*" + Pattern.quote(s.toLowerCase()) + ".*";
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (searchString == null || searchString.length() == 0) {
			return true;
		}

		RestAPI p = (RestAPI) element;
		if (p != null) {
			if (p.getName() != null && p.getName().toLowerCase().matches(searchString)) {
				return true;
			}
		}

		return false;
	}
}
