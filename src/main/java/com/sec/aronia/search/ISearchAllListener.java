/*
 * Callback that receives a SearchGroup through onSearchAll.
 */
package com.sec.aronia.search;

import com.sec.aronia.model.search.SearchGroup;

public interface ISearchAllListener {
	public void onSearchAll(SearchGroup search);
}
