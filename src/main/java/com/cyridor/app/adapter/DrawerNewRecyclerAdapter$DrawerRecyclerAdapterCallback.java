/*
 * Receives the view number of a clicked fragment-selection row.
 */
package com.cyridor.app.adapter;

public interface DrawerNewRecyclerAdapter$DrawerRecyclerAdapterCallback {
    void onItemSelected(int position);
}
