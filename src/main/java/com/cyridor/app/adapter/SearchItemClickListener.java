/*
 * Handles the search result row's popup menu: its add-favorite item finds the targeted address's
 * current position and passes it to the callback's addFavorite.
 */
package com.cyridor.app.adapter;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.cyridor.taxisaintjean.app.R;

class SearchItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final AddressSearchRecyclerAdapter adapter;

    SearchItemClickListener(AddressSearchRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_list_item_search_add_favorite) {
            // The lookup matches on the search address's own fields, so the position is found even
            // if the list was rebuilt with equal entries.
            int selectedAddressPosition = adapter.getPositionOfAddress(adapter.mTargetedAddress);
            adapter.mCallback.addFavorite(selectedAddressPosition);

            return true;
        }

        return false;
    }
}
