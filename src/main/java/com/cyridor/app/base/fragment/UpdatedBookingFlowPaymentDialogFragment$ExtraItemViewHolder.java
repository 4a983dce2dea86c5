/*
 * Fills an extra row of the payment dialog from its ExtraItem: the three text views are looked up
 * once per holder and set again on every bind, and the action label follows the item's added flag.
 */
package com.cyridor.app.base.fragment;

import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.fragment.adapter.CustomItemViewHolder;
import com.cyridor.taxisaintjean.app.R;

/**
 * Binds an ExtraItem to the payment_method_card_extra layout; the action text says what a tap
 * does: add the extra, or remove the one added.
 */
public class UpdatedBookingFlowPaymentDialogFragment$ExtraItemViewHolder
  extends CustomItemViewHolder<UpdatedBookingFlowPaymentDialogFragment$ExtraItem>
{
  private TextView title;
  private TextView description;
  private TextView action;

  public UpdatedBookingFlowPaymentDialogFragment$ExtraItemViewHolder(View itemView)
  {
    super(itemView);
    this.title = ((TextView)itemView.findViewById(R.id.text_title));
    this.description = ((TextView)itemView.findViewById(R.id.text_description));
    this.action = ((TextView)itemView.findViewById(R.id.text_action));
  }

  protected void bind(final UpdatedBookingFlowPaymentDialogFragment$ExtraItem item)
  {
    this.title.setText(item.getTitle());
    this.description.setText(item.getDescription());
    // An added extra reads as remove and any other as add, matching ETicketExtraItem.onClick,
    // which clears an added code and otherwise opens the dialog.
    this.action.setText(item.isAdded() ? R.string.payment_extra_remove : R.string.payment_extra_add);
    // Each bind replaces the previous listener, so a reused holder always calls the item it last
    // showed; isClickable is checked at tap time, not at bind time.
    this.itemView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (item.isClickable()) {
          item.onClick();
        }
      }
    });
  }
}
