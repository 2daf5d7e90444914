/*
 * Supplies rows for a navigation drawer menu that mixes group headers and section items.
 * getItemViewType classifies each entry, and getView inflates the matching layout only for a fresh
 * view, caching its subviews in a holder kept as the view tag. On every bind it restyles the row
 * from UiStyleManager keys looked up with the entry's title. setSelectedPosition records one
 * highlighted item and forces a rebind, so only that item row gets the selected background and
 * font style.
 */
package com.belnodex.platform.drawer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnodex.platform.ResourceIds;
import com.belnodex.platform.model.dto.drawer.DrawerMenuGroupDto;
import com.belnodex.platform.model.dto.drawer.DrawerMenuItemDto;
import com.belnodex.platform.model.dto.drawer.IDrawerMenu;
import com.belnodex.platform.ui.style.StateStyles;
import com.belnodex.platform.ui.theme.UiStyleManager;

import java.util.List;

public class DrawerMenuAdapter extends BaseAdapter {

    Context context;
    List<IDrawerMenu> menuItems;

    /**
     * -1 means no selection, since list positions start at 0 and can never match it.
     */
    private int selectedPosition = -1;

    public DrawerMenuAdapter(Context context, List<IDrawerMenu> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    public IDrawerMenu getMenuItem(int position) {
        return menuItems.get(position);
    }
    
    @Override
    public Object getItem(int position) {
    	return this.getMenuItem(position);
    }

    @Override
    public long getItemId(int position) {
        //item id is not used
        return 0;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public int getViewTypeCount() {
        //two types of view are used
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        int type = getItemViewType(position);
        // Only a fresh view is inflated; a recycled convertView comes from the pool of the same
        // view type and already has the right layout.
        if (view == null) {
            try {
                if (type == 0) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(ResourceIds.LayoutIds.item_list_drawer_menu_group, parent, false);

                } else if (type == 1) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    view = inflater.inflate(ResourceIds.LayoutIds.item_list_drawer_menu_item, parent, false);
                }
            } catch (ClassCastException e) {
                // On this path convertView is null, so a failed inflation hands back null.
                return convertView;
            }
        }

        try {
            if (type == 0) {

                // Type 0 came from isGroup, so the entry is expected to be a DrawerMenuGroupDto; a
                // mismatch, or a tag holding an ItemViewHolder, throws ClassCastException, caught
                // below, and the view is returned with whatever binding was done so far.
                DrawerMenuGroupDto group = (DrawerMenuGroupDto) getMenuItem(position);

                GroupViewHolder groupViewHolder = (GroupViewHolder) view.getTag();
                // The tag is empty only on the first bind of an inflated view; after that the
                // cached holder spares the findViewById lookups.
                if (groupViewHolder == null) {
                    groupViewHolder = new GroupViewHolder();

                    groupViewHolder.label = (TextView) view.findViewById(ResourceIds.ViewIds.tv_label);
                    groupViewHolder.container = (ViewGroup) view.findViewById(ResourceIds.ViewIds.vg_parent);
                    groupViewHolder.separator = view.findViewById(ResourceIds.ViewIds.v_separator);

                    view.setTag(groupViewHolder);
                }

                groupViewHolder.label.setGravity(
                    StateStyles.parseAlignment(
                        UiStyleManager.getInstance().getValue("ui.menu.group.text.alignment")
                    )
                );
                groupViewHolder.label.setText(group.getUrl());
                // The same color is passed for both states, so whatever states createColorList
                // tells apart look alike on a group label.
                int textColor = UiStyleManager.getInstance().getColor("ui.menu.group.text.color");
                groupViewHolder.label.setTextColor(StateStyles.createColorList(textColor, textColor));

                // The background color is looked up with the group title and the generic key;
                // normal and pressed drawables carry that one color.
                final int backgroundColor = UiStyleManager.getInstance().getGroupColor(
                    group.getTitle(),
                    "ui.menu.group.background.color"
                );
                final ColorDrawable background = new ColorDrawable(backgroundColor);
                StateListDrawable backgroundSelector = StateStyles.createPressedSelector(background, new ColorDrawable(backgroundColor));

                // setBackground exists from API 16 (Jelly Bean); older releases need the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    groupViewHolder.container.setBackground(backgroundSelector);
                } else {
                    groupViewHolder.container.setBackgroundDrawable(backgroundSelector);
                }
                
                groupViewHolder.separator.setBackgroundColor(
                    UiStyleManager.getInstance().getGroupColor(
                        group.getTitle(),
                        "ui.menu.group.separator.color"
                    )
                );

            } else if (type == 1) {

                // Type 1 came from isItem, so the entry is expected to be a DrawerMenuItemDto; a
                // mismatch is caught below like the group case.
                DrawerMenuItemDto itemSection = (DrawerMenuItemDto) getMenuItem(position);

                ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
                if (itemViewHolder == null) {
                    itemViewHolder = new ItemViewHolder();

                    itemViewHolder.label = (TextView) view.findViewById(ResourceIds.ViewIds.tv_label);
                    itemViewHolder.container = (ViewGroup) view.findViewById(ResourceIds.ViewIds.vg_parent);
                    itemViewHolder.separator = view.findViewById(ResourceIds.ViewIds.v_separator);
                    itemViewHolder.icon = (ImageView) view.findViewById(ResourceIds.ViewIds.iv_icon);

                    view.setTag(itemViewHolder);
                }

                itemViewHolder.label.setGravity(
                    StateStyles.parseAlignment(
                        UiStyleManager.getInstance().getValue("ui.menu.section.text.alignment")
                    )
                );

                itemViewHolder.label.setText(itemSection.getUrl());
                int textColor = UiStyleManager.getInstance().getColor("ui.menu.section.text.color");
                // The label gets separate normal and selected colors through one color state list.
                int selectedTextColor = UiStyleManager.getInstance().getColor("ui.menu.section.text.selected.color");
                itemViewHolder.label.setTextColor(
                    StateStyles.createColorList(textColor, selectedTextColor)
                );

                int backgroundColor = UiStyleManager.getInstance().getSectionColor(
                    itemSection.getTitle(),
                    "ui.menu.section.background.color"
                );

                // Normal and selected backgrounds are both looked up with the section title, then
                // combined into one selector below.
                int selectedBackgroundColor = UiStyleManager.getInstance().getSectionColor(
                    itemSection.getTitle(),
                    "ui.menu.section.selected.background.color"
                );

                ColorDrawable background = new ColorDrawable(backgroundColor);
                ColorDrawable selectedBackground = new ColorDrawable(selectedBackgroundColor);
                StateListDrawable backgroundSelector = StateStyles.createSelector(background, selectedBackground);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    itemViewHolder.container.setBackground(backgroundSelector);
                } else {
                    itemViewHolder.container.setBackgroundDrawable(backgroundSelector);
                }

                // Because the selector background and the font are set on every bind, a recycled
                // row that showed the selection before loses it here. The selected row then gets a
                // plain color in place of its selector.
                if (selectedPosition != -1 && selectedPosition == position) {
                    itemViewHolder.container.setBackgroundColor(selectedBackgroundColor); //selected
                    itemViewHolder.label.setTypeface(
                        null,
                        StateStyles.parseFontStyle(
                            UiStyleManager.getInstance().getValue("ui.menu.section.text.selected.style")
                        )
                    );
                } else {
                    itemViewHolder.label.setTypeface(
                        null,
                        StateStyles.parseFontStyle(
                            UiStyleManager.getInstance().getValue("ui.menu.section.text.style")
                        )
                    );
                }
                
                // The icon view is filled from the normal and selected icon keys for this section
                // title.
                UiStyleManager.getInstance().loadSectionIcons(
                    itemSection.getTitle(),
                    "ui.menu.section.icon.url",
                    "ui.menu.section.selected.icon.url",
                    itemViewHolder.icon
                );

                // With no drawable the icon is set to GONE, so it takes no space and the label
                // uses the whole row.
                if (itemViewHolder.icon.getDrawable() != null) {
                    itemViewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.icon.setVisibility(View.GONE);
                }

                itemViewHolder.separator.setBackgroundColor(
                    UiStyleManager.getInstance().getSectionColor(
                        itemSection.getTitle(),
                        "ui.menu.section.separator.color"
                    )
                );
            }
        } catch (ClassCastException e) {
            //the view does not match the item type: it is returned as it is
        }
        return view;
    }


    @Override
    public int getItemViewType(final int position) {
        IDrawerMenu drawerMenu = this.getMenuItem(position);
        // An entry that is neither item nor group gets -1, the platform value for a view type that
        // is not recycled. getView inflates and binds nothing for it and returns convertView as
        // passed.
        return (drawerMenu.isItem() ? 1 : (drawerMenu.isGroup() ? 0 : -1));
    }


    /**
     * Holds a group row's subviews; it is stored as the row's tag so they are looked up once per
     * inflated view.
     */
    public static class GroupViewHolder {
        public ViewGroup container;
        public TextView label;
        public View separator;
    }

    /**
     * Same caching for a section row, which also has an icon.
     */
    public static class ItemViewHolder {
        public ViewGroup container;
        public ImageView icon;
        public TextView label;
        public View separator;
    }
    
    /**
     * notifyDataSetChanged rebinds the visible rows, so the previous selection loses its highlight
     * and the new one gains it. Passing -1, or any position that matches no row, clears the
     * highlight.
     */
    public void setSelectedPosition(final int position) {
        selectedPosition = position;
        this.notifyDataSetChanged();
    }

}
