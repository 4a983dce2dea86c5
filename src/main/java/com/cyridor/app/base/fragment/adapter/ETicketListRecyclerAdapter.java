/*
 * Lists e-tickets, building a VoucherViewHolder on one shared row layout for every position. The
 * constructor stores the caller's list itself, replacing the empty initial list, so changes the
 * caller makes to it appear after a notify call.
 */
package com.cyridor.app.base.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

public class ETicketListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<ETicketWrapper> etickets = new ArrayList<ETicketWrapper>();

    public ETicketListRecyclerAdapter(List<ETicketWrapper> etickets) {
        this.etickets = etickets;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VoucherViewHolder(this, LayoutInflater.from(parent.getContext())
                                                         .inflate(R.layout.view_eticket_list_item,
                                                                  parent,
                                                                  false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds VoucherViewHolder, and the
        // position indexes the list directly.
        VoucherViewHolder vh = (VoucherViewHolder)holder;
        vh.update(etickets.get(position));
    }

    @Override
    public int getItemCount() {
        // Every ticket in the list is a row; nothing is filtered.
        return etickets.size();
    }


}
