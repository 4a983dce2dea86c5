/*
 * Base for one row of CustomRecyclerAdapter, holding its view type, the holder class the adapter
 * builds for it, and a hidden flag. Subclasses decide visibility in shouldHide and hook their data
 * sources in subscribe and unsubscribe, which the adapter calls when the item is added or removed.
 */
package com.cyridor.app.base.fragment.adapter;

public abstract class CustomItem {
    private boolean hidden = false;
    /**
     * Also used by CustomRecyclerAdapter as the layout resource id to inflate.
     */
    private int viewType;
    private CustomRecyclerAdapter adapter;
    private final Class<? extends CustomItemViewHolder> viewHolderClass;

    public CustomRecyclerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CustomRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getViewType() {
        return viewType;
    }

    public CustomItem(int viewType, Class<? extends CustomItemViewHolder> holderClass) {
        this.viewType = viewType;
        viewHolderClass = holderClass;
        // shouldHide runs from the base constructor, before any subclass field initializers or
        // constructor body, so it must cope with those fields still at their default values.
        hidden=shouldHide();
    }

    public void setHidden(boolean hidden){
        this.hidden=hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public Class<? extends CustomItemViewHolder> getViewHolderClass() {
        return viewHolderClass;
    }

    public abstract void subscribe();

    public abstract void unsubscribe();

    public abstract boolean shouldHide();

    public abstract boolean isClickable();


    public abstract void onClick();


}
