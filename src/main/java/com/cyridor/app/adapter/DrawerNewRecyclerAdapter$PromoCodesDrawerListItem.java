/*
 * Header row of the promo code section, visible in branded builds with active promo codes and
 * clickable only while a session is open. It keeps the ACTION_ITEM type from its parent, so it
 * uses the plain action layout and is dimmed when not clickable. Its empty onClick is overridden
 * in the adapter to toggle the expansion controller.
 */
package com.cyridor.app.adapter;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.managers.ClientSessionManager;

public class DrawerNewRecyclerAdapter$PromoCodesDrawerListItem extends DrawerNewRecyclerAdapter$ActionDrawerListItem implements ClientSessionManager.ClientSessionListener {

    public DrawerNewRecyclerAdapter$PromoCodesDrawerListItem(DrawerNewRecyclerAdapter adapter, int icon, String title) {
        super(adapter, icon, title);
    }

    @Override
    public void onClick() {

    }

    @Override
    public void subscribe() {
        adapter.mApp.getClientSessionManager().subscribe(this);
    }

    @Override
    public void unsubscribe() {
        adapter.mApp.getClientSessionManager().unsubscribe(this);
    }

    @Override
    public boolean shouldShow() {
        return CyriDorAppSettings.isBranded && adapter.mApp.getClientSessionManager().getVoucherManager().hasActivePromoCodes();
    }

    @Override
    public boolean isClickable() {
        return adapter.mApp.getClientSessionManager().isSessionOpen();
    }

    @Override
    public void onClientSessionEvent(int event, Object data) {
        if (event == 11) {
            adapter.notifyCardChanged(this);
        }
    }
}
