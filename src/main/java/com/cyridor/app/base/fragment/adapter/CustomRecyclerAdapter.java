/*
 * Shows a list of CustomItem rows in which hidden items stay in the list but are skipped, so every
 * adapter position counts only visible items. addItem records each item's view type and holder
 * class, which lets onCreateViewHolder inflate the view type as a layout and build the holder by
 * reflection. refreshItem compares an item's stored hidden flag with its current shouldHide and
 * sends a removal, insertion or change notice to match. Items subscribe when added and unsubscribe
 * when removed, and subscribeAll and unsubscribeAll do the same for all of them at once.
 */
package com.cyridor.app.base.fragment.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.app.base.CyriDorAppBase;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class CustomRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private CyriDorAppBase mApp;
    private ArrayList<CustomItem> mCustomItems = new ArrayList<>();
    /**
     * Items sharing a view type share one entry, and the class of the last one added wins.
     */
    private HashMap<Integer, Class<? extends CustomItemViewHolder>> viewTypeViewHolderMap = new HashMap<>();

    public CustomRecyclerAdapter(Activity activity) {
        mApp = (CyriDorAppBase) activity.getApplication();
    }

    @Override
    public int getItemViewType(int position) {
        return getCustomItemAtPosition(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The holder class must have a public constructor taking a View; on any of the reflection
        // errors below the stack trace is printed and null is returned to RecyclerView.
        try {
            // The view type doubles as the layout resource id
            viewHolder = viewTypeViewHolderMap.get(viewType)
                                              .getConstructor(View.class)
                                              .newInstance(LayoutInflater.from(parent.getContext())
                                                                         .inflate(viewType,
                                                                                  parent,
                                                                                  false));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomItem item = getCustomItemAtPosition(position);
        // Holders that are not CustomItemViewHolder subclasses are left unbound.
        if (holder instanceof CustomItemViewHolder) {
            ( (CustomItemViewHolder) holder ).onBind(item);
        }
    }

    @Override
    public int getItemCount() {
        // Only visible items count, so five items with two hidden give 3.
        int itemCount=0;
        for(CustomItem customItem:mCustomItems){
            if(!customItem.isHidden()){
                itemCount++;
            }
        }
        return itemCount;
    }

    /**
     * Walks the list advancing p only on visible items; with A hidden, then B and C visible,
     * position 1 returns C, and any position at or past the visible count returns null.
     */
    public CustomItem getCustomItemAtPosition(int position) {
        int p = 0;
        for (CustomItem customItem : mCustomItems) {
            if (!customItem.isHidden()) {
                if (p == position) {
                    return customItem;
                } else {
                    p++;
                }
            }
        }
        return null;
    }
    /**
     * The position is the number of visible items before this one, which is its old slot when it
     * is becoming hidden and its new slot when it is becoming shown, so the same value serves both
     * notices.
     */
    public void refreshItem(CustomItem customItem){
        int position=getItemPosition(customItem);
        if(customItem.isHidden()!=customItem.shouldHide()){
            customItem.setHidden(customItem.shouldHide());
            if(customItem.shouldHide()){
                notifyItemRemoved(position);
            }else{
                notifyItemInserted(position);
            }
        }else{
            notifyItemChanged(position);
        }
    }

    /**
     * Returns the count of visible items before the first equal item, whether or not that item is
     * itself hidden, or -1 if absent; for A visible, B hidden, C, asking for C gives 1.
     */
    public int getItemPosition(CustomItem customItem) {
        int p = 0;
        for (CustomItem ci : mCustomItems) {
            if (ci.equals(customItem)) {
                return p;
            }
            if (!ci.isHidden()) {
                p++;
            }
        }
        return -1;
    }

    /**
     * Registers the holder class before the item is added so onCreateViewHolder can find it, and
     * hands the item this adapter so it can reach it through getAdapter.
     */
    public void addItem(CustomItem customItem) {
        viewTypeViewHolderMap.put(customItem.getViewType(), customItem.getViewHolderClass());
        customItem.setAdapter(this);
        mCustomItems.add(customItem);
        customItem.subscribe();
        CustomRecyclerAdapter.this.notifyDataSetChanged();
    }

    public void removeItem(CustomItem customItem) {
        // Removes the first equal item; unsubscribe is called even if the item was not in the
        // list.
        mCustomItems.remove(customItem);
        customItem.unsubscribe();
        CustomRecyclerAdapter.this.notifyDataSetChanged();
    }

    /**
     * Calls subscribe on every stored item, hidden ones included.
     */
    public void subscribeAll() {
        for (CustomItem customItem : mCustomItems) {
            customItem.subscribe();
        }
    }

    /**
     * Calls unsubscribe on every stored item, hidden ones included.
     */
    public void unsubscribeAll() {
        for (CustomItem customItem : mCustomItems) {
            customItem.unsubscribe();
        }
    }
}
