/*
 * Maps each row kind to a layout and a view holder class. The adapter uses a constant's ordinal as
 * the RecyclerView view type and later indexes values() with it to build the matching holder.
 */
package com.cyridor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.taxisaintjean.app.R;

import java.lang.reflect.InvocationTargetException;

public enum DrawerNewRecyclerAdapter$DrawerListItemType {
    TOP(R.layout.drawer_top_container, DrawerNewRecyclerAdapter$ViewHolderTopListItem.class),
    ACTION_ITEM(R.layout.drawer_list_item, DrawerNewRecyclerAdapter$ViewHolderActionListItem.class),
    PROMO_CODES_ACTION_ITEM(R.layout.drawer_promo_codes_list_item, DrawerNewRecyclerAdapter$ViewHolderPromoCodesActionListItem.class),
    PROMO_CODES_EXPAND(R.layout.drawer_promo_codes, DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem.class);

    private int layoutResourceId;
    private Class<?> viewHolderClass;

    DrawerNewRecyclerAdapter$DrawerListItemType(int layoutResourceId, Class<?> viewHolderClass) {
        this.layoutResourceId = layoutResourceId;
        this.viewHolderClass = viewHolderClass;
    }

    /**
     * Inflates the layout without attaching it, because RecyclerView attaches holder views itself.
     * It then reflectively calls the holder's public (DrawerNewRecyclerAdapter, View) constructor,
     * so every listed holder class must declare exactly that signature. Any reflection failure is
     * printed and the method returns null.
     */
    public RecyclerView.ViewHolder getViewHolder(DrawerNewRecyclerAdapter adapter, ViewGroup parent) {
        try {
            return (RecyclerView.ViewHolder) viewHolderClass.getConstructor(DrawerNewRecyclerAdapter.class, View.class).newInstance(adapter, LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

}
