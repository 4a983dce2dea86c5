package com.cyridor.app.base.fragment;

import com.cyridor.app.base.fragment.adapter.CustomItem;
import com.cyridor.app.managers.BookingManager$BookingManagerListener;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethodListener;
import com.cyridor.taxisaintjean.app.R;

/**
 * Main row of the payment dialog: an icon, a title and a description that the subclass keeps up
 * to date from the booking and payment method events it listens to.
 */
public abstract class UpdatedBookingFlowPaymentDialogFragment$PrimaryItem
  extends CustomItem
  implements BookingManager$BookingManagerListener, PaymentMethodListener
{
  private String icon;
  private String title;
  private String description;

  public UpdatedBookingFlowPaymentDialogFragment$PrimaryItem(UpdatedBookingFlowPaymentDialogFragment fragment, String element, String title)
  {
    // This layout must hold the views that PrimaryItemViewHolder looks up.
    super(R.layout.payment_method_card_primary, UpdatedBookingFlowPaymentDialogFragment$PrimaryItemViewHolder.class);
    // As in TitleItem, the element string is the icon glyph.
    this.icon = element;
    this.title = title;
    // The description starts empty, not null, because the view holder calls length() on it. A null
    // description would throw on bind.
    this.description = "";
  }

  public String getIcon()
  {
    return this.icon;
  }

  public String getTitle()
  {
    return this.title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    // Pass "" rather than null to hide the description line.
    this.description = description;
  }
}
