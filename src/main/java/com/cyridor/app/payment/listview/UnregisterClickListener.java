/*
 * Handles a row's delete button by showing a yes/no alert built on the row's context; only the yes
 * button, through ConfirmUnregisterListener, unregisters the stored card, and no just closes the
 * dialog.
 */
package com.cyridor.app.payment.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.taxisaintjean.app.R;

class UnregisterClickListener implements View.OnClickListener {
    final Context context;
    final CardListAdapter adapter;
    /**
     * Captured when the adapter binds the row, so the dialog acts on the card that row showed when
     * the listener was attached.
     */
    final ClientCard currentCard;

    UnregisterClickListener(CardListAdapter adapter, Context context, ClientCard currentCard) {
        super();
        this.adapter = adapter;
        this.context = context;
        this.currentCard = currentCard;
    }

    public void onClick(View v) {
        new AlertDialog.Builder(context)
                .setTitle(null)
                .setMessage(R.string.card_unregister_confirmation)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes
                        , new ConfirmUnregisterListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
