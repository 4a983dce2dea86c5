/*
 * Shows a promo code row in the payment dialog: either the voucher selected on the booking, or a
 * prompt to enter one. Tapping it clears that voucher or opens the voucher picker for the current
 * provider. refresh() builds the description from the voucher, flags the row as added and asks the
 * fragment's adapter to redraw it. While subscribed, changes to the company, voucher or e-ticket,
 * and to the selected payment method, rerun refresh(). The e-ticket and payment method also decide
 * whether shouldHide() hides the row.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.BookingManager$BookingManagerListener;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodListener;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodUpdate;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;

import java.util.Locale;

public class UpdatedBookingFlowPaymentDialogFragment$PromoCodeExtraItem
  extends UpdatedBookingFlowPaymentDialogFragment$ExtraItem
  implements BookingManager$BookingManagerListener, PaymentMethodManager.PaymentMethodListener
{
  final UpdatedBookingFlowPaymentDialogFragment fragment;
  
  public UpdatedBookingFlowPaymentDialogFragment$PromoCodeExtraItem(UpdatedBookingFlowPaymentDialogFragment fragment)
  {
    super(fragment.app.getString(R.string.Promo_code), "");
    this.fragment = fragment;
    refresh();
  }
  
  public void refresh()
  {
    // The prompt stays when no voucher is selected.
    setDescription(fragment.getString(R.string.Enter_promo_code));
    Voucher voucher = fragment.app.getBookingManager().getSelectedVoucher();
    if (voucher != null)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(voucher.label + " (");
      // A discount rate of zero marks a fixed-amount voucher; any other rate is shown as a whole
      // percentage.
      if (voucher.value.discount_rate == 0L)
      {
        sb.append(PriceFormatter.formatAmountOptionalDeciamal(voucher.value.fixed_amount));
        
        // The currency code is upper-cased with Locale.US so the result does not depend on the
        // device locale.
        sb.append(" " + voucher.value.currency.toUpperCase(Locale.US));
      }
      else
      {
        // The rate is divided by ten and rounded down: a rate of 155 gives 15.5, then 15, shown as
        // "15%".
        double percentage = Math.floor(voucher.value.discount_rate / 10.0D);
        
        sb.append(String.format("%d", new Object[] { Integer.valueOf((int)percentage) }) + "%");
      }
      sb.append(")");
      setDescription(sb.toString());
      // This added flag decides whether the next onClick() removes the voucher or opens the
      // picker.
      setAdded(true);
    }
    else
    {
      setAdded(false);
    }
    fragment.customRecyclerAdapter.refreshItem(this);
  }
  
  public void onClick()
  {
    // The row itself is not changed here; it updates only when a VOUCHER_CHANGED event arrives
    // from the booking manager.
    if (isAdded())
    {
      fragment.app.getBookingManager().setSelectedVoucher(null);
    }
    else
    {
      ProviderManager$ProviderListItem provider = fragment.app.getBookingManager().getProviderListItem();
      // The picker is scoped to the current provider's dispatch id and index.
      BookingFlowVoucherSelectDialogFragment dialogFragment = BookingFlowVoucherSelectDialogFragment.newInstance(provider.mProvider.mDispatchId, provider.mProvider.mIdx);
      dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "VoucherDialog");
    }
  }
  
  public void subscribe()
  {
    fragment.app.getBookingManager().addListener(this);
    fragment.app.getPaymentMethodManager().addListener(this);
  }
  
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
    // Hidden unless the app is branded and promo codes are active; an e-ticket code or billing as
    // the payment method also hides it. CustomItem asks this before the fragment is set, when the
    // row starts hidden until refresh() settles it.
    return (fragment == null) || (!CyriDorAppSettings.isBranded) || (!fragment.app.getClientSessionManager().getVoucherManager().hasActivePromoCodes()) || (fragment.app.getBookingManager().getEticketCode() != null) || (fragment.app.getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod() == PaymentMethodManager.PaymentMethod.BILL);
  }
  
  public void onBookingManagerEvent(BookingManager$BookingManagerEvent update)
  {
    if (update == BookingManager$BookingManagerEvent.COMPANY_CHANGED
        || update == BookingManager$BookingManagerEvent.VOUCHER_CHANGED
        || update == BookingManager$BookingManagerEvent.ETICKET_CHANGED) {
      refresh();
    }
  }
  
  public void onPaymentMethodUpdate(PaymentMethodManager.PaymentMethodUpdate update)
  {
    // Payment method changes matter because choosing billing hides this row.
    switch (update)
    {
    case CLEARED_SELECTED_PAYMENT_METHOD: 
    case UPDATED_SELECTED_PAYMENT_METHOD: 
      refresh();
    }
  }
}
