/*
 * Serializable record for one place search result, holding an id, its type strings, a name and a
 * location.
 */
package it.rcs.gazzettabar.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class PlacesApiTextSearchResultResponse implements Serializable {

	private String placeId;
	private String [] types;
	private String name;
	/**
	 * Kept as latitude and longitude, because LatLng is parcelable, not serializable.
	 */
	private double[] location;
	
	public String[] getTypes() {
		return types;
	}
	public void setTypes(String[] types) {
		this.types = types;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public LatLng getLocation() {
		// Builds a new LatLng on each call from index 0 as latitude and index 1 as longitude; a
		// null array gives null.
		return location == null ? null : new LatLng(location[0], location[1]);
	}
	public void setLocation(LatLng location) {
		// Stores the coordinates as a two-element array, latitude first, so the object stays
		// serializable; passing null clears the location.
		this.location = location == null ? null : new double[]{location.latitude, location.longitude};
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

}
