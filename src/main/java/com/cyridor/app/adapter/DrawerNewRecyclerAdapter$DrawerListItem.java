/*
 * Base for every drawer row. Subclasses decide visibility through shouldShow(), along with
 * clickability and the click action, and register for change events in subscribe(), which the
 * adapter calls as soon as the item is added. The adapter calls shouldShow() directly on each
 * position lookup rather than reading the cached showing flag.
 */
package com.cyridor.app.adapter;

public abstract class DrawerNewRecyclerAdapter$DrawerListItem {
    final DrawerNewRecyclerAdapter adapter;

    protected DrawerNewRecyclerAdapter$DrawerListItemType type;

    private boolean showing;

    private DrawerNewRecyclerAdapter$ViewHolderListItem viewHolder;

    public DrawerNewRecyclerAdapter$DrawerListItem(DrawerNewRecyclerAdapter adapter) {
        this.adapter = adapter;
        showing = shouldShow();
    }

    public abstract boolean shouldShow();

    public DrawerNewRecyclerAdapter$DrawerListItemType getDrawerListItemType() {
        return type;
    }

    public void subscribe() {
    }

    public void unsubscribe() {
    }

    public abstract void onClick();

    public abstract boolean isClickable();

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setViewHolder(DrawerNewRecyclerAdapter$ViewHolderListItem viewHolder) {
        this.viewHolder = viewHolder;
    }
}
