/*
 * Row that switches the main content: a click records its view number as the globally selected one
 * and passes it to the adapter callback. It refreshes on session event 11, because the anonymous
 * subclasses in the adapter tie visibility and clickability to whether the session is open.
 */
package com.cyridor.app.adapter;

import com.cyridor.app.base.fragment.NavigationDrawerFragment;
import com.cyridor.app.managers.ClientSessionManager;

public abstract class DrawerNewRecyclerAdapter$FragmentSelectionDrawerListItem extends DrawerNewRecyclerAdapter$ActionDrawerListItem implements ClientSessionManager.ClientSessionListener {

    protected int view;

    public DrawerNewRecyclerAdapter$FragmentSelectionDrawerListItem(DrawerNewRecyclerAdapter adapter, int icon, String title, int view) {
        super(adapter, icon, title);

        this.view = view;
    }


    @Override
    public void onClick() {
        // Set before the callback so the next bind highlights this row as selected.
        NavigationDrawerFragment.mCurrentSelectedViewType = view;
        adapter.mCallback.onItemSelected(view);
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
    public void onClientSessionEvent(int event, Object data) {
        if (event == 11) {
            adapter.notifyCardChanged(this);
        }
    }


    @Override
    public boolean shouldShow() {
        return true;
    }
}
