/*
 * Base for drawer rows that show an icon and a title. The icon is a string resource id that view
 * holders render as text.
 */
package com.cyridor.app.adapter;

public abstract class DrawerNewRecyclerAdapter$ActionDrawerListItem extends DrawerNewRecyclerAdapter$DrawerListItem {
    protected int icon;
    protected String title;

    public DrawerNewRecyclerAdapter$ActionDrawerListItem(DrawerNewRecyclerAdapter adapter, int icon, String title) {
        super(adapter);

        this.type = DrawerNewRecyclerAdapter$DrawerListItemType.ACTION_ITEM;

        this.icon = icon;
        this.title = title;

    }
}
