/*
 * Serializable holder of text-search results; the list starts empty and getResults returns that
 * same mutable list rather than a copy.
 */
package it.rcs.gazzettabar.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlacesApiTextSearchResponse implements Serializable {

	private List<PlacesApiTextSearchResultResponse> results = new ArrayList<>();

	public List<PlacesApiTextSearchResultResponse> getResults() {
		return results;
	}

	public enum Types {
		route,
	}

}
