/*
 * Shows the currently selected payment method as a row in the payment dialog's list, and opens the
 * method picker when tapped. refresh() reads the selection from the payment method manager and,
 * for cards, the cards stored for the booking's current provider. It then rewrites the title and
 * description and asks the fragment's adapter to redraw this row. subscribe() and unsubscribe()
 * register the row with both managers, so while subscribed, selection and company events rerun
 * refresh().
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodUpdate;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

public class UpdatedBookingFlowPaymentDialogFragment$PrimaryPaymentMethodItem
  extends UpdatedBookingFlowPaymentDialogFragment$PrimaryItem
{
  /**
   * Owning dialog, used for string resources, the app's managers and the recycler adapter; it is
   * set before refresh() first runs.
   */
  final UpdatedBookingFlowPaymentDialogFragment fragment;
  
  public UpdatedBookingFlowPaymentDialogFragment$PrimaryPaymentMethodItem(UpdatedBookingFlowPaymentDialogFragment fragment, String element, String title)
  {
    super(fragment, element, title);
    this.fragment = fragment;
    // Builds the first text from the current selection right away instead of waiting for a manager
    // event.
    refresh();
  }
  
  public void refresh()
  {
    // Defaults kept when nothing is selected or the method has no case below.
    setTitle(fragment.getString(R.string.payment_select_payment_method));
    setDescription("");
    PaymentMethodManager.PaymentMethod paymentMethod = fragment.app.getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod();
    if (paymentMethod != null)
    {
      switch (paymentMethod)
      {
      default: 
        break;
      case CASH: 
        setTitle(fragment.getString(R.string.payment_pay_with_cash));
        setDescription("");
        break;
      case BILL: 
        setTitle(fragment.getString(R.string.payment_billing));
        setDescription(fragment.getString(R.string.payment_bill_account) + " " + fragment.app.getPaymentMethodManager().getPaymentMethodSelectionHelper().getAccount().mName);
        break;
      case CARD: 
        setTitle(fragment.getString(R.string.payment_pay_with_card));
        // This stays only if no card is stored for the provider's dispatch id and card processor.
        // Otherwise it is replaced by the chosen card's masked number, or left blank when the
        // selection extra holds no card.
        setDescription(fragment.getString(R.string.card_no_card_registered));
        ProviderManager$ProviderListItem provider = fragment.app.getBookingManager().getProviderListItem();
        if (fragment.app.getPaymentManager().getCardsForCompany(provider.mProvider.mDispatchId, provider.mCardPayProcessor).size() > 0)
        {
          ClientCard card = (ClientCard)fragment.app.getPaymentMethodManager().getPaymentMethodSelectionHelper().getExtra();
          if (card != null) {
            setDescription(card.masked_number);
          } else {
            setDescription("");
          }
        }
        break;
      }
    }
    // Reached on every path, so the adapter always redraws with the new text.
    fragment.customRecyclerAdapter.refreshItem(this);
  }
  
  public void onClick()
  {
    // Only opens the picker on the activity's fragment manager under a fixed tag; the row's text
    // is not changed here.
    PaymentPaymentMethodDialogFragment.newInstance().show(fragment.getActivity().getSupportFragmentManager(), "PaymentPaymentMethodDialogFragment");
  }
  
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
    ArrayList<PaymentMethodManager.PaymentMethod> paymentMethodsList = fragment.app.getPaymentMethodManager().getPaymentMethodsForAccount(fragment.app.getPaymentMethodManager().getPaymentMethodSelectionHelper().getAccount());
    ProviderManager$ProviderListItem provider = fragment.app.getBookingManager().getProviderListItem();
    // Card is the only method but no card is registered yet, so clicking lets the user add one
    boolean onlyCardAndNoCards = ((paymentMethodsList != null) && (paymentMethodsList.size() == 1) && (paymentMethodsList.get(0).equals(PaymentMethodManager.PaymentMethod.CARD)) && (fragment.app.getPaymentManager().getCardsForCompany(provider.mProvider.mDispatchId, provider.mCardPayProcessor).size() == 0));
    
    // Clickable when the account allows several methods, when card is its only method and no card
    // is stored, or whenever a card is stored. Example: [CASH] with no card gives false; [CASH]
    // with one card, or [CASH, CARD], gives true.
    return ((paymentMethodsList != null) && (paymentMethodsList.size() > 1)) || (onlyCardAndNoCards) || (fragment.app.getPaymentManager().getCardsForCompany(provider.mProvider.mDispatchId, provider.mCardPayProcessor).size() > 0);
  }
  
  public boolean shouldHide()
  {
    return false;
  }
  
  public void onPaymentMethodUpdate(PaymentMethodManager.PaymentMethodUpdate update)
  {
    switch (update)
    {
    case CLEARED_SELECTED_PAYMENT_METHOD: 
    case UPDATED_SELECTED_PAYMENT_METHOD: 
      refresh();
    }
  }
  
  public void onBookingManagerEvent(BookingManager$BookingManagerEvent update)
  {
    // A new company changes which stored cards apply, so the card branch must be recomputed.
    if (update == BookingManager$BookingManagerEvent.COMPANY_CHANGED) {
      refresh();
    }
  }
}
