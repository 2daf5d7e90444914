/*
 * Builds a flat drawer menu from a list of sections and their groups. Callers set groups and
 * sections through the chained setters, then call build, which keeps only sections that
 * SectionUtils finds enabled and within schedule, wraps each as a menu item, and nests items under
 * a group entry created on first use. The result lists top-level entries in first-seen order, each
 * group followed directly by its children.
 */
package com.belnodex.platform.util;

import com.belnodex.platform.DocumentStore;
import com.belnodex.platform.model.dto.drawer.DrawerMenuGroupDto;
import com.belnodex.platform.model.dto.drawer.DrawerMenuItemDto;
import com.belnodex.platform.model.dto.drawer.IDrawerMenu;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.model.dto.structure.section.SectionGroupDto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SectionMenuBuilder {
	private Map<String, SectionGroupDto>	groupsById = new LinkedHashMap<String, SectionGroupDto>();
	private List<SectionDto>				sections = new ArrayList<SectionDto>();
	private List<SectionDto>				visibleSections = new ArrayList<SectionDto>();
	private List<SectionDto>				hiddenSections = new ArrayList<SectionDto>();

	public SectionMenuBuilder() {
	}

	private void addItemToGroup(DrawerMenuGroupDto group, DrawerMenuItemDto item) {
		group.getChildren().add(item);
	}

	private boolean hasGroup(SectionDto section) {
		return section.getGroupId() != null;
	}

	public List<IDrawerMenu> build() {
		hiddenSections.clear();
		visibleSections.clear();
		Map<String, IDrawerMenu> items = new LinkedHashMap<String, IDrawerMenu>();
		long currentTime = DocumentStore.getInstance().now();
		for (SectionDto section : sections) {
			if (SectionUtils.isEnabledSection(section, currentTime)
					&& SectionUtils.isWithinSchedule(section, currentTime)) {
				visibleSections.add(section);
				DrawerMenuItemDto item = createItem(section.getSectionId(), section.getTitle());
				if (hasGroup(section)) {
					SectionGroupDto def = findGroup(section);
					// Group entries are stored under their group id, since createGroup puts the id
					// in the title, so this finds a group made for an earlier section; the
					// section's group id must have been registered by setGroups.
					DrawerMenuGroupDto group = (DrawerMenuGroupDto) items.get(def.getGroupId());
					if (group == null) {
						group = createGroup(def.getGroupId(), def.getTitle());
						items.put(group.getTitle(), group);
					}
					addItemToGroup(group, item);
				} else {
					// Ungrouped items are keyed by their title, which holds the section id, so a
					// repeated id replaces the earlier item while keeping its position.
					items.put(item.getTitle(), item);
				}
			} else {
				// Only sections outside their schedule are recorded as hidden; sections failing
				// the enabled check are just left out.
				if (!SectionUtils.isWithinSchedule(section, currentTime))
					hiddenSections.add(section);
			}
		}
		return flatten(items);
	}

	private List<IDrawerMenu> flatten(Map<String, IDrawerMenu> items) {
		List<IDrawerMenu> res = new ArrayList<IDrawerMenu>();
		for (IDrawerMenu value : new ArrayList<IDrawerMenu>(items.values())) {
			res.add(value);
			if (value.isGroup()) {
				DrawerMenuGroupDto group = (DrawerMenuGroupDto) value;
				res.addAll(group.getChildren());
			}
		}
		return res;
	}

	/**
	 * The title receives the first argument and the url the second, so build stores the section id
	 * as the title and the section title as the url.
	 */
	private DrawerMenuItemDto createItem(String title, String url) {
		DrawerMenuItemDto item = new DrawerMenuItemDto();
		item.setTitle(title);
		item.setUrl(url);
		return item;
	}

	private DrawerMenuGroupDto createGroup(String title, String url) {
		DrawerMenuGroupDto item = new DrawerMenuGroupDto();
		item.setTitle(title);
		item.setUrl(url);
		return item;
	}

	private SectionGroupDto findGroup(SectionDto section) {
		return groupsById.get(section.getGroupId());
	}

	/**
	 * Adds to the id map without clearing it, so repeated calls merge groups and a later group
	 * with the same id wins.
	 */
	public SectionMenuBuilder setGroups(List<SectionGroupDto> groups) {
		for (SectionGroupDto group : groups) {
			groupsById.put(group.getGroupId(), group);
		}
		return this;
	}

	public SectionMenuBuilder setSections(List<SectionDto> sections) {
		this.sections = sections;
		return this;
	}
}
