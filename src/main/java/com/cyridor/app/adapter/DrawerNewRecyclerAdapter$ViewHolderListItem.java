/*
 * Base for drawer view holders. onBind links the item to this holder, then delegates to the
 * subclass bind for the item's own fields.
 */
package com.cyridor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class DrawerNewRecyclerAdapter$ViewHolderListItem extends RecyclerView.ViewHolder {
    final DrawerNewRecyclerAdapter adapter;

    protected abstract void bind(DrawerNewRecyclerAdapter$DrawerListItem item);

    public DrawerNewRecyclerAdapter$ViewHolderListItem(DrawerNewRecyclerAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;
    }


    public void onBind(DrawerNewRecyclerAdapter$DrawerListItem item) {
        item.setViewHolder(this);

        bind(item);
    }
}
