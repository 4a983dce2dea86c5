/*
 * Binds the promo action rows, that is the share and redeem entries: title, icon text and a click
 * listener that checks clickability at click time. Only the redeem row shows a subtitle with the
 * number of claimed vouchers. Unlike the plain action holder, this holder neither dims nor
 * highlights rows.
 */
package com.cyridor.app.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.taxisaintjean.app.R;

public class DrawerNewRecyclerAdapter$ViewHolderPromoCodesActionListItem extends DrawerNewRecyclerAdapter$ViewHolderListItem {
    final DrawerNewRecyclerAdapter adapter;

    protected LinearLayout backgroundLinearLayout;
    protected TextView titleTextView, listIconTextView, subtitleTextView;


    public DrawerNewRecyclerAdapter$ViewHolderPromoCodesActionListItem(DrawerNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        backgroundLinearLayout = (LinearLayout) view.findViewById(R.id.drawerlistitem);
        titleTextView = (TextView) view.findViewById(R.id.drawerItemText);
        listIconTextView = (TextView) view.findViewById(R.id.listIcon);
        subtitleTextView = (TextView) view.findViewById(R.id.drawerItemSubText);

    }

    @Override
    public void bind(final DrawerNewRecyclerAdapter$DrawerListItem item) {

        if (item instanceof DrawerNewRecyclerAdapter$ActionDrawerListItem) {
            DrawerNewRecyclerAdapter$ActionDrawerListItem actionDrawerListItem = (DrawerNewRecyclerAdapter$ActionDrawerListItem) item;

            titleTextView.setText(actionDrawerListItem.title);
            listIconTextView.setText(actionDrawerListItem.icon);

            // The subtitle is set to GONE for other rows, so a holder recycled from the redeem row
            // does not keep its subtitle text.
            if (item instanceof DrawerNewRecyclerAdapter$AddPromoCodeDrawerListItem) {
                subtitleTextView.setVisibility(View.VISIBLE);
                // Counts vouchers for the branded company and provider. For example, a count of 3
                // gives "3 " followed by the localized claimed-promotions string.
                int voucherCount = adapter.mApp.getClientSessionManager().getVoucherManager().getVoucherCount(CyriDorAppSettings.brandedCompanyId, CyriDorAppSettings.brandedProviderIdx);
                subtitleTextView.setText(Integer.toString(voucherCount) + " " + adapter.mParentActivity.getString(R.string.promotions_claimed));
            } else {
                subtitleTextView.setVisibility(View.GONE);
            }

            // Replaced on each bind, because the recycled holder may now show a different item.
            backgroundLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (item.isClickable()) {
                        item.onClick();
                    }
                }
            });
        }
    }
}
