/*
 * Handles the recent row's popup menu. Each of its two items resolves the targeted address to its
 * current flat position and forwards it to the callback, either to add it as a favorite or to
 * remove it from recents.
 */
package com.cyridor.app.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.cyridor.taxisaintjean.app.R;

class RecentItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final AddressSearchRecyclerAdapter adapter;

    RecentItemClickListener(AddressSearchRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int selectedAddressPosition;

        // The position is resolved at click time from mTargetedAddress, which the more-button
        // click sets before showing the menu, so it stays correct even if rows have shifted.
        if (menuItem.getItemId() == R.id.menu_list_item_recent_add_favorite) {
            selectedAddressPosition = adapter.getPositionOfAddress(adapter.mTargetedAddress);
            adapter.mCallback.addFavorite(selectedAddressPosition);
            return true;
        } else if(menuItem.getItemId() == R.id.menu_list_item_recent_remove) {
            selectedAddressPosition = adapter.getPositionOfAddress(adapter.mTargetedAddress);
            adapter.mCallback.removeRecent(selectedAddressPosition);
            return true;
        }
        // Any other menu item is not consumed.
        return false;
    }
}
