/*
 * Shows a title row whose text stays fixed but which is redrawn whenever the booking's company,
 * e-ticket or voucher changes, or the selected payment method is updated or cleared. Unlike its
 * parent, it registers with both managers in subscribe(). Each event only asks the fragment's
 * adapter to rebind this row. It is never clickable and never hidden.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.BookingManager$BookingManagerListener;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodListener;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodUpdate;
import com.cyridor.app.managers.PaymentMethodManager;

public class UpdatedBookingFlowPaymentDialogFragment$SecondaryTitleItem
  extends UpdatedBookingFlowPaymentDialogFragment$TitleItem
  implements BookingManager$BookingManagerListener, PaymentMethodManager.PaymentMethodListener
{
  final UpdatedBookingFlowPaymentDialogFragment fragment;
  
  public UpdatedBookingFlowPaymentDialogFragment$SecondaryTitleItem(UpdatedBookingFlowPaymentDialogFragment fragment, String element, String title)
  {
    super(element, title);
    // There is no refresh() here: the title is fixed at construction, and the adapter is only
    // called from events.
    this.fragment = fragment;
  }
  
  public void onClick() {}
  
  public void subscribe()
  {
    fragment.app.getPaymentMethodManager().addListener(this);
    fragment.app.getBookingManager().addListener(this);
  }
  
  public void unsubscribe()
  {
    fragment.app.getPaymentMethodManager().removeListeners(this);
    fragment.app.getBookingManager().removeListener(this);
  }
  
  public boolean isClickable()
  {
    return false;
  }
  
  public boolean shouldHide()
  {
    return false;
  }
  
  public void onBookingManagerEvent(BookingManager$BookingManagerEvent update)
  {
    if (update == BookingManager$BookingManagerEvent.COMPANY_CHANGED
        || update == BookingManager$BookingManagerEvent.ETICKET_CHANGED
        || update == BookingManager$BookingManagerEvent.VOUCHER_CHANGED) {
      // Only these three events redraw the row; all others are ignored.
      fragment.customRecyclerAdapter.refreshItem(this);
    }
  }
  
  public void onPaymentMethodUpdate(PaymentMethodManager.PaymentMethodUpdate update)
  {
    switch (update)
    {
    case CLEARED_SELECTED_PAYMENT_METHOD: 
    case UPDATED_SELECTED_PAYMENT_METHOD: 
      fragment.customRecyclerAdapter.refreshItem(this);
      break;
    }
  }
}
