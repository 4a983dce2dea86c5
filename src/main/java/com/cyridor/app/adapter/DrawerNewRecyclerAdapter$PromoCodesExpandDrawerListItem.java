/*
 * Non-clickable panel that shows the user's referral code and message. It is visible only in
 * branded builds with active promo codes, available referral campaign info and an expanded promo
 * section. It subscribes to expansion changes and voucher updates, and each of these refreshes the
 * whole adapter. The panel therefore appears, disappears or rebinds with new campaign data
 * whenever either state changes.
 */
package com.cyridor.app.adapter;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.managers.VoucherManager;

public class DrawerNewRecyclerAdapter$PromoCodesExpandDrawerListItem extends DrawerNewRecyclerAdapter$DrawerListItem implements DrawerNewRecyclerAdapter$PromoCodesExpansionListener, VoucherManager.VoucherUpdateListener {

    public DrawerNewRecyclerAdapter$PromoCodesExpandDrawerListItem(DrawerNewRecyclerAdapter adapter) {
        super(adapter);

        this.type = DrawerNewRecyclerAdapter$DrawerListItemType.PROMO_CODES_EXPAND;
    }

    /**
     * Never triggered, since the holder for this row type sets no click listener.
     */
    @Override
    public void onClick() {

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
        return CyriDorAppSettings.isBranded && adapter.mApp.getClientSessionManager().getVoucherManager().hasActivePromoCodes() && adapter.mApp.getClientSessionManager().getVoucherManager().hasReferralCampaignInfo() && adapter.mExpansionController.isExpanded();
    }

    @Override
    public boolean isClickable() {
        return false;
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
