package com.cyridor.app.base.fragment;

import com.cyridor.app.base.dialog.BookingFlowETicketDialogFragment;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.BookingManager$BookingManagerListener;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodListener;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodUpdate;
import com.cyridor.taxisaintjean.app.R;

/**
 * E-ticket row; shows the validated e-ticket code and toggles between removing it and opening the
 * e-ticket dialog, which validates a code before storing it.
 */
public class UpdatedBookingFlowPaymentDialogFragment$ETicketExtraItem
  extends UpdatedBookingFlowPaymentDialogFragment$ExtraItem
  implements BookingManager$BookingManagerListener, PaymentMethodListener
{
  /**
   * Payment instruction type of an e-ticket, as the provider's payment options list it.
   */
  private static final int PAYMENT_TYPE_ETICKET = 31;

  final UpdatedBookingFlowPaymentDialogFragment fragment;

  public UpdatedBookingFlowPaymentDialogFragment$ETicketExtraItem(UpdatedBookingFlowPaymentDialogFragment fragment)
  {
    super(fragment.app.getString(R.string.E_ticket), "");
    this.fragment = fragment;
    // This runs before the fragment adds the row, so refreshItem is passed an item the adapter
    // does not hold yet. It works only because the fragment creates customRecyclerAdapter first.
    refresh();
  }

  public void refresh()
  {
    String code = fragment.app.getBookingManager().getEticketCode();
    // Only null means there is no e-ticket. A non-null code, even an empty one, shows in quotes
    // and counts as added.
    if (code != null)
    {
      setDescription("'" + code + "'");
      setAdded(true);
    }
    else
    {
      setDescription(fragment.getString(R.string.Enter_e_ticket_code));
      setAdded(false);
    }
    fragment.customRecyclerAdapter.refreshItem(this);
  }

  public void onClick()
  {
    if (isAdded())
    {
      // Nothing is refreshed here. The row changes only when an ETICKET_CHANGED or other handled
      // event calls refresh().
      fragment.app.getBookingManager().setEticketCode(null);
    }
    else
    {
      // The dialog is shown on the activity's fragment manager, so getActivity() must not be null
      // when the row is tapped.
      BookingFlowETicketDialogFragment.newInstance().show(fragment.getActivity().getSupportFragmentManager(), "ETicketDialog");
    }
  }

  public void subscribe()
  {
    fragment.app.getBookingManager().addListener(this);
    fragment.app.getPaymentMethodManager().addListener(this);
  }

  /**
   * This undoes both registrations from subscribe(). Keep the two methods in step when adding a
   * listener.
   */
  public void unsubscribe()
  {
    fragment.app.getBookingManager().removeListener(this);
    fragment.app.getPaymentMethodManager().removeListeners(this);
  }

  public boolean isClickable()
  {
    return true;
  }

  public boolean shouldHide()
  {
    // CustomItem asks this while the row is still being built, before the fragment is set; the
    // row starts hidden then, and refresh() in the constructor settles it.
    if (fragment == null) {
      return true;
    }
    // Hidden when the company takes no e-tickets, and with billing, which clears the e-ticket.
    return (!fragment.app.getBookingManager().hasPaymentType(PAYMENT_TYPE_ETICKET)) || (fragment.app.getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod() == PaymentMethod.BILL);
  }

  public void onBookingManagerEvent(BookingManager$BookingManagerEvent update)
  {
    // COMPANY_CHANGED is handled because the company's payment types decide shouldHide().
    if (update == BookingManager$BookingManagerEvent.COMPANY_CHANGED
        || update == BookingManager$BookingManagerEvent.ETICKET_CHANGED) {
      refresh();
    }
  }

  public void onPaymentMethodUpdate(PaymentMethodUpdate update)
  {
    // The two cases fall through to one refresh() and other updates are ignored. A case added
    // after them needs a break.
    switch (update)
    {
    case CLEARED_SELECTED_PAYMENT_METHOD:
    case UPDATED_SELECTED_PAYMENT_METHOD:
      refresh();
    }
  }
}
