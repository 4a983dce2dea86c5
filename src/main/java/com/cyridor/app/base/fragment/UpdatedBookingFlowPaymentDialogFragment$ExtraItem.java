package com.cyridor.app.base.fragment;

import com.cyridor.app.base.fragment.adapter.CustomItem;
import com.cyridor.taxisaintjean.app.R;

/**
 * Row for an extra that pays for part of the ride. It shows a title and a description, and is
 * either added to the booking (a tap removes it) or not (a tap opens its picker).
 */
public abstract class UpdatedBookingFlowPaymentDialogFragment$ExtraItem
  extends CustomItem
{
  private String title;
  private String description;
  private boolean added;

  /**
   * The added flag always starts false. Subclasses set it, and the description, from their own
   * state.
   */
  public UpdatedBookingFlowPaymentDialogFragment$ExtraItem(String title, String description)
  {
    // The layout and the view holder class go together, and that holder binds only ExtraItem
    // fields.
    super(R.layout.payment_method_card_extra, UpdatedBookingFlowPaymentDialogFragment$ExtraItemViewHolder.class);
    this.title = title;
    this.description = description;
    this.added = false;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public boolean isAdded()
  {
    return this.added;
  }

  public void setAdded(boolean added)
  {
    this.added = added;
  }
}
