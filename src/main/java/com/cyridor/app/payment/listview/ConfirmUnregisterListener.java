/*
 * On the dialog's positive button, asks the payment manager, reached through the owning adapter's
 * app, to unregister the card held by the outer click listener.
 */
package com.cyridor.app.payment.listview;

import android.content.DialogInterface;

class ConfirmUnregisterListener implements DialogInterface.OnClickListener {
    final UnregisterClickListener outer;

    ConfirmUnregisterListener(UnregisterClickListener o) {
        outer = o;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.adapter.mApp.getPaymentManager().unregisterCard(outer.currentCard.id);
    }
}
