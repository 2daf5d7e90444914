/*
 * Static checks that decide which sections appear in the menu, plus helpers that drop sections
 * meant for another device type and queue a section for loading by broadcast. A section is enabled
 * when it is shown on the menu and its type is not the opening start mode; the schedule is judged
 * separately against a time given by the caller.
 */
package com.belnodex.platform.util;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.broadcast.PlatformBroadcaster;
import com.belnodex.platform.conf.ConfigTypes;
import com.belnodex.platform.manager.BaseApplication;
import com.belnodex.platform.model.dto.structure.StructureDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;

import java.util.ArrayList;
import java.util.List;

public final class SectionUtils {

	public static boolean isEnabledSection(SectionDto section, long currentTime) {
		boolean isValidSectionConditions = true;
		isValidSectionConditions &= section.getShowOnMenu();
		isValidSectionConditions &= !(section.getSectionType() == ConfigTypes.StartMode.opening);
		return isValidSectionConditions;
	}

	/**
	 * Dates of zero or below mean no bound, and both bounds are inclusive. With start 100 and end
	 * 200, time 150 gives true, 250 gives false and 50 gives false; with start 100 and end 0, any
	 * time from 100 on gives true.
	 */
	public static boolean isWithinSchedule(SectionDto section, long currentTime) {
		boolean isAfterStart = true;
		boolean isBeforeEnd = true;
		boolean result = true;

		if (section.getStartDate() > 0) {
			if (currentTime >= section.getStartDate()) {
				isAfterStart = true;
			} else {
				isAfterStart = false;
			}
		}

		if (section.getEndDate() > 0) {
			if (!isAfterStart) {
				isBeforeEnd = false;
			} else {
				if (currentTime <= section.getEndDate()) {
					isBeforeEnd = true;
				} else {
					isBeforeEnd = false;
				}
			}
		}

		if (section.getEndDate() > 0) {
			if (isAfterStart && isBeforeEnd) result = true;
			else result = false;
		} else {
			result = isAfterStart;
		}

		return result;
	}

	/**
	 * Keep sections for the current platform by removing hidden ones.
	 */
	public static void removeHiddenSections(StructureDto structure) {
		// find hidden sections
		List<SectionDto> hiddenSections = new ArrayList<SectionDto>();
		List<SectionDto> sections = structure.getSections();
		// Sections with no device stay. A smartphone section is dropped on tablets and a tablet
		// section on phones; removal waits until after the loop so the list is not changed while
		// it is iterated.
		for (SectionDto section : sections) {
			if (section.getDevice() != null) {
				if ((section.getDevice() == ConfigTypes.DeviceType.smartphone)
						&& !DeviceUtils.isPhone(BaseApplication.getInstance()
								.getApplicationContext())) {
					hiddenSections.add(section);
				} else if ((section.getDevice() == ConfigTypes.DeviceType.tablet)
						&& !DeviceUtils.isTablet(BaseApplication.getInstance()
								.getApplicationContext())) {
					hiddenSections.add(section);
				}
			}
		}
		// remove all hidden sections
		sections.removeAll(hiddenSections);
	}

	/**
	 * Queues the requested section with high or low priority.
	 * 
	 * @param high
	 *            use high priority
	 */
	public static void applySectionState(int sectionIdRequested, boolean high, boolean force) {
		SectionDto dto = DocumentStore.getInstance().getSection(sectionIdRequested);
		PlatformBroadcaster broadcaster = new PlatformBroadcaster(BaseApplication.getInstance()
				.getApplicationContext());
		if (high) broadcaster.sendAddHighToQueue(dto, force);
		else broadcaster.sendAddLowToQueue(dto, force);
	}
}
