/*
 * Row that opens the promo code share dialog. It is shown under the same conditions as the
 * referral code panel: branded build, active promo codes, referral campaign info and an expanded
 * section. It listens only to expansion changes. Voucher changes reach it when another row's
 * listener refreshes the whole adapter.
 */
package com.cyridor.app.adapter;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.dialog.PromoCodeShareDialog;

public class DrawerNewRecyclerAdapter$SharePromoCodeDrawerListItem extends DrawerNewRecyclerAdapter$ActionDrawerListItem implements DrawerNewRecyclerAdapter$PromoCodesExpansionListener {

    public DrawerNewRecyclerAdapter$SharePromoCodeDrawerListItem(DrawerNewRecyclerAdapter adapter, int icon, String title) {
        super(adapter, icon, title);

        // Uses the promo layout; its holder hides the subtitle because this is not the redeem row.
        this.type = DrawerNewRecyclerAdapter$DrawerListItemType.PROMO_CODES_ACTION_ITEM;
    }

    @Override
    public void onClick() {
        PromoCodeShareDialog promoCodeShareDialog = new PromoCodeShareDialog(adapter.mApp, adapter.mParentActivity);
        promoCodeShareDialog.showDialog();
    }

    @Override
    public void subscribe() {
        adapter.mExpansionController.addListener(this);
    }

    @Override
    public void unsubscribe() {
        adapter.mExpansionController.removeListener(this);
    }

    @Override
    public boolean shouldShow() {
        return CyriDorAppSettings.isBranded && adapter.mApp.getClientSessionManager().getVoucherManager().hasActivePromoCodes() && adapter.mApp.getClientSessionManager().getVoucherManager().hasReferralCampaignInfo() && adapter.mExpansionController.isExpanded();
    }

    @Override
    public boolean isClickable() {
        return adapter.mExpansionController.isExpanded();
    }

    @Override
    public void onExpansionChanged() {
        adapter.notifyCardChanged(this);
    }
}
