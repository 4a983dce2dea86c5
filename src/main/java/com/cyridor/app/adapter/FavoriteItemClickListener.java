/*
 * Handles the favorite row's popup menu: for the remove item, it finds the current position of the
 * address whose menu was opened and asks the adapter's callback to remove that favorite.
 */
package com.cyridor.app.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.cyridor.taxisaintjean.app.R;

class FavoriteItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final AddressSearchRecyclerAdapter adapter;

    FavoriteItemClickListener(AddressSearchRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning true marks the click as handled, while other items return false and are left
        // to the menu's default handling.
        if (menuItem.getItemId() == R.id.menu_list_item_favorite_remove_favorite) {
            int selectedAddressPosition = adapter.getPositionOfAddress(adapter.mTargetedAddress);
            adapter.mCallback.removeFavorite(selectedAddressPosition);

            return true;
        }

        return false;
    }
}
