/*
 * Fills the main payment row from a PrimaryItem each time the adapter binds it: the icon glyph,
 * title and description are set, and the description and the arrow are shown or hidden from the
 * item's current state.
 */
package com.cyridor.app.base.fragment;

import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.fragment.adapter.CustomItemViewHolder;
import com.cyridor.app.components.fontmaterial.TextMaterial;
import com.cyridor.taxisaintjean.app.R;

/**
 * Binds a PrimaryItem to the payment_method_card_primary layout; a tap reaches the item only while
 * it is clickable, and the arrow shows when it is.
 */
public class UpdatedBookingFlowPaymentDialogFragment$PrimaryItemViewHolder
  extends CustomItemViewHolder<UpdatedBookingFlowPaymentDialogFragment$PrimaryItem>
{
  private TextMaterial icon;
  private TextView title;
  private TextView description;
  private View arrow;

  public UpdatedBookingFlowPaymentDialogFragment$PrimaryItemViewHolder(View itemView)
  {
    super(itemView);
    this.icon = ((TextMaterial)itemView.findViewById(R.id.text_material_icon));
    this.title = ((TextView)itemView.findViewById(R.id.text_title));
    this.description = ((TextView)itemView.findViewById(R.id.text_description));
    this.arrow = itemView.findViewById(R.id.payment_method_card_right_arrow);
  }

  protected void bind(final UpdatedBookingFlowPaymentDialogFragment$PrimaryItem item)
  {
    this.icon.setText(item.getIcon());
    this.title.setText(item.getTitle());
    this.description.setText(item.getDescription());
    // An empty description is GONE so it takes no room; getDescription() must not be null here,
    // and PrimaryItem starts it as an empty string.
    this.description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
    // INVISIBLE rather than GONE keeps the arrow's space, so the texts stay in place when
    // clickability changes.
    this.arrow.setVisibility(item.isClickable() ? View.VISIBLE : View.INVISIBLE);
    // Replaces any earlier listener on this reused view; isClickable is asked again at tap time,
    // since it can change after bind.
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
