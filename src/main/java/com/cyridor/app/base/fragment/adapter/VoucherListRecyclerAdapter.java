/*
 * Binds a list of vouchers to RecyclerView rows, each inflated from view_voucher_list_item and
 * filled by the voucher view holder's update.
 */
package com.cyridor.app.base.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

public class VoucherListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Voucher> vouchers = new ArrayList<Voucher>();

    public VoucherListRecyclerAdapter(List<Voucher> vouchers) {
        // Keeps the caller's list itself, replacing the empty default, so rows follow whatever
        // that list holds when they are bound. A null list makes getItemCount throw
        // NullPointerException.
        this.vouchers = vouchers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_voucher_list_item, parent, false);
        return new VoucherListRecyclerAdapter$VoucherViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final VoucherListRecyclerAdapter$VoucherViewHolder cardHolder = (VoucherListRecyclerAdapter$VoucherViewHolder) holder;
        // A position out of range throws from List.get.
        cardHolder.update(vouchers.get(position));
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

}
