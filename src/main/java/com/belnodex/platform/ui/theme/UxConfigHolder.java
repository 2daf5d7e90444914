/*
 * Singleton holding the current UxDto and handing out its navigation bar and drawer entry lists.
 * Each getter copies the list from the current navigation into a static field when one is present
 * and otherwise returns the list kept from an earlier call, which starts empty.
 */
package com.belnodex.platform.ui.theme;

import com.belnodex.platform.model.dto.ux.UxDto;
import com.belnodex.platform.model.dto.ux.UxNavigationBarEntryDto;
import com.belnodex.platform.model.dto.ux.UxNavigationRuleEntryDto;

import java.util.ArrayList;
import java.util.List;

public class UxConfigHolder {
	private static List<UxNavigationBarEntryDto> barEntries	= new ArrayList<UxNavigationBarEntryDto>();
	private static List<UxNavigationBarEntryDto> drawerEntries	= new ArrayList<UxNavigationBarEntryDto>();
	private static List<UxNavigationRuleEntryDto> ruleEntries = new ArrayList<UxNavigationRuleEntryDto>();
	private static Object lock = new Object();
	/**
	 * Starts as an empty UxDto so the getters can run before setUx is called.
	 */
	private UxDto ux = new UxDto();
	private static UxConfigHolder	instance;

	private UxConfigHolder() {
	}

	public static UxConfigHolder getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new UxConfigHolder();
				}
			}
		}
		return instance;
	}

	public void setUx(UxDto ux) {
		this.ux = ux;
	}

	public UxDto getUx() {
		return ux;
	}

	public List<UxNavigationBarEntryDto> getBarEntries() {
		// With no navigation or no bar entries in the current ux, the list kept from an earlier
		// call is returned, even after setUx replaced the ux.
		if (ux.getNavigation() != null && ux.getNavigation().getBarEntries() != null) barEntries = ux.getNavigation().getBarEntries();
		return barEntries;
	}

	public List<UxNavigationBarEntryDto> getDrawerEntries() {
		if (ux.getNavigation() != null && ux.getNavigation().getDrawerEntries() != null) drawerEntries = ux.getNavigation().getDrawerEntries();
		return drawerEntries;
	}

}
