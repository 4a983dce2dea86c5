/*
 * Holds the expanded state of the promo code section and notifies registered rows when it changes.
 * It starts collapsed and is toggled through the promo codes header. Session events can only
 * collapse it, never expand it.
 */
package com.cyridor.app.adapter;

import com.cyridor.app.managers.ClientSessionManager;

import java.util.ArrayList;

public class DrawerNewRecyclerAdapter$PromoCodesExpansionController implements ClientSessionManager.ClientSessionListener {
    final DrawerNewRecyclerAdapter adapter;

    private boolean expanded;
    private ArrayList<DrawerNewRecyclerAdapter$PromoCodesExpansionListener> mListeners;

    public DrawerNewRecyclerAdapter$PromoCodesExpansionController(DrawerNewRecyclerAdapter adapter) {
        this.adapter = adapter;

        mListeners = new ArrayList<>();
    }

    public void addListener(DrawerNewRecyclerAdapter$PromoCodesExpansionListener listener) {
        // Duplicates are skipped, so subscribing an item more than once still yields one
        // notification per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(DrawerNewRecyclerAdapter$PromoCodesExpansionListener listener) {
        mListeners.remove(listener);
    }

    public void notifyExpansionChanged() {
        for (DrawerNewRecyclerAdapter$PromoCodesExpansionListener listener : mListeners) {
            listener.onExpansionChanged();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpansion() {
        expanded = !expanded;
        notifyExpansionChanged();
    }

    @Override
    public void onClientSessionEvent(int event, Object data) {
        if (event == 11) {
            boolean oldExpanded = expanded;
            // Collapses the section when the session is no longer open. For example, true with a
            // closed session becomes false and notifies, while false stays false with no
            // notification.
            expanded = expanded && adapter.mApp.getClientSessionManager().isSessionOpen();

            if (expanded != oldExpanded) {
                notifyExpansionChanged();
            }
        }
    }


}
