/*
 * Base holder that CustomRecyclerAdapter creates by reflection, so each subclass needs a public
 * constructor taking only a View; onBind forwards the item to the subclass's bind.
 */
package com.cyridor.app.base.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class CustomItemViewHolder<T extends CustomItem> extends RecyclerView.ViewHolder{
    public CustomItemViewHolder(View itemView) {
        super(itemView);
    }
    public void onBind(T item){
        bind(item);
    }
    protected abstract void bind(T item);
}
