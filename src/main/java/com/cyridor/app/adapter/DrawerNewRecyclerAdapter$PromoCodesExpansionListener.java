/*
 * Notified by the expansion controller after the promo section expands or collapses.
 */
package com.cyridor.app.adapter;

public interface DrawerNewRecyclerAdapter$PromoCodesExpansionListener {
    void onExpansionChanged();
}
