/*
 * Binds the referral panel from the voucher manager's current campaign info rather than from the
 * item, showing its message and code. The item argument is not read, so every rebind picks up the
 * latest campaign data.
 */
package com.cyridor.app.adapter;

import android.view.View;
import android.widget.TextView;

import com.cyridor.common.data.payment.voucher.CampaignInfo;
import com.cyridor.taxisaintjean.app.R;

public class DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem extends DrawerNewRecyclerAdapter$ViewHolderListItem {
    final DrawerNewRecyclerAdapter adapter;

    private View animatedView;
    private final TextView promoCodeDescriptionTextView;
    private final TextView promoCodeTextView;

    /**
     * Exposes the panel's animated child view to code outside this holder.
     */
    public View getAnimatedView() {
        return animatedView;
    }

    public DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem(DrawerNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        animatedView = view.findViewById(R.id.drawer_promo_codes_animated_view);
        promoCodeDescriptionTextView = (TextView) view.findViewById(R.id.drawer_promo_codes_text_view_user_code_description);
        promoCodeTextView = (TextView) view.findViewById(R.id.drawer_promo_codes_text_view_user_code);

    }

    @Override
    public void bind(DrawerNewRecyclerAdapter$DrawerListItem item) {

        CampaignInfo campaignInfo = adapter.mApp.getClientSessionManager().getVoucherManager().getReferralCampaignInfo();

        // With no campaign info the text views are left unchanged. The expand row's shouldShow()
        // already requires campaign info.
        if (campaignInfo != null) {
            promoCodeDescriptionTextView.setText(campaignInfo.message);
            promoCodeTextView.setText(campaignInfo.code);
        }
    }
}
