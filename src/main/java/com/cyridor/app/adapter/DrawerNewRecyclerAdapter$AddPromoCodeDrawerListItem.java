/*
 * Row that opens the voucher claim dialog. It is shown only in branded builds with active promo
 * codes, and only while the promo section is expanded. It listens to both the expansion controller
 * and the voucher manager. Each event refreshes the whole adapter, so visibility and the
 * claimed-count subtitle are recomputed.
 */
package com.cyridor.app.adapter;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.dialog.VoucherClaimDialog;
import com.cyridor.app.managers.VoucherManager;

public class DrawerNewRecyclerAdapter$AddPromoCodeDrawerListItem extends DrawerNewRecyclerAdapter$ActionDrawerListItem implements DrawerNewRecyclerAdapter$PromoCodesExpansionListener, VoucherManager.VoucherUpdateListener {

    public DrawerNewRecyclerAdapter$AddPromoCodeDrawerListItem(DrawerNewRecyclerAdapter adapter, int icon, String title) {
        super(adapter, icon, title);

        // Replaces the ACTION_ITEM type set by the super constructor, so this row uses the promo
        // layout. That layout's holder adds a voucher count subtitle for this class only.
        this.type = DrawerNewRecyclerAdapter$DrawerListItemType.PROMO_CODES_ACTION_ITEM;
    }

    @Override
    public void onClick() {
        VoucherClaimDialog voucherClaimDialog = new VoucherClaimDialog(adapter.mApp, adapter.mParentActivity);
        voucherClaimDialog.showDialog();
    }

    @Override
    public void subscribe() {
        adapter.mExpansionController.addListener(this);
        adapter.mApp.getClientSessionManager().getVoucherManager().addListener(this);
    }

    @Override
    public void unsubscribe() {
        adapter.mExpansionController.removeListener(this);
        adapter.mApp.getClientSessionManager().getVoucherManager().removeListener(this);
    }

    @Override
    public boolean shouldShow() {
        return CyriDorAppSettings.isBranded && adapter.mApp.getClientSessionManager().getVoucherManager().hasActivePromoCodes() && adapter.mExpansionController.isExpanded();
    }

    @Override
    public boolean isClickable() {
        return adapter.mExpansionController.isExpanded();
    }

    @Override
    public void onExpansionChanged() {
        adapter.notifyCardChanged(this);
    }

    @Override
    public void onVoucherUpdateEvent() {
        adapter.notifyCardChanged(this);
    }
}
