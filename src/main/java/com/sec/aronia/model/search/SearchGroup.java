package com.sec.aronia.model.search;

import com.sec.aronia.model.RestAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * The hits of one Search All in one REST API call.
 */
public class SearchGroup {
	private final String findText;
	private final List<SearchItem> items = new ArrayList<>();
	private RestAPI restAPI;

	public SearchGroup(String findText) {
		this.findText = findText;
	}

	public RestAPI getRestAPI() {
		return restAPI;
	}

	public void setRestAPI(RestAPI restAPI) {
		this.restAPI = restAPI;
	}

	public List<SearchItem> getItems() {
		return items;
	}

	/**
	 * @return the label in the Search tree, e.g. "'id' - 3 matches in v1/devices/d1"
	 */
	public String getText() {
		String text = "'" + findText + "' - " + items.size() + (items.size() == 1 ? " match" : " matches");
		if (restAPI != null && restAPI.getName() != null) {
			text += " in " + restAPI.getName();
		}
		return text;
	}
}
