/*
 * Holds an icon string and a title as a passive list row, drawn with the payment_method_card_title
 * layout and its view holder; it is not clickable, is never hidden and listens to nothing.
 */
package com.cyridor.app.base.fragment;

import com.cyridor.app.base.fragment.adapter.CustomItem;
import com.cyridor.taxisaintjean.app.R;

public class UpdatedBookingFlowPaymentDialogFragment$TitleItem
  extends CustomItem
{
  private String icon;
  private String title;
  
  public UpdatedBookingFlowPaymentDialogFragment$TitleItem(String element, String title)
  {
    super(R.layout.payment_method_card_title, UpdatedBookingFlowPaymentDialogFragment$TitleItemViewHolder.class);
    // The element argument is kept as the icon text.
    this.icon = element;
    this.title = title;
  }
  
  public void onClick() {}
  
  public boolean isClickable()
  {
    return false;
  }
  
  public void subscribe() {}
  
  public void unsubscribe() {}
  
  public boolean shouldHide()
  {
    return false;
  }
  
  public String getIcon()
  {
    return this.icon;
  }
  
  public String getTitle()
  {
    return this.title;
  }
}
