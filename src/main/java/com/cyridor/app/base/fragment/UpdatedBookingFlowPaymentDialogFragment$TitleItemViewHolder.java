/*
 * Looks up the icon and title views once, when the holder is created; bind() then copies the
 * item's icon string and title into those views each time the row is shown or reused, so nothing
 * from a previous item is left behind.
 */
package com.cyridor.app.base.fragment;

import android.view.View;
import android.widget.TextView;

import com.cyridor.app.base.fragment.adapter.CustomItemViewHolder;
import com.cyridor.app.components.fontmaterial.TextMaterial;
import com.cyridor.taxisaintjean.app.R;

public class UpdatedBookingFlowPaymentDialogFragment$TitleItemViewHolder
  extends CustomItemViewHolder<UpdatedBookingFlowPaymentDialogFragment$TitleItem>
{
  private TextMaterial icon;
  private TextView title;
  
  public UpdatedBookingFlowPaymentDialogFragment$TitleItemViewHolder(View itemView)
  {
    super(itemView);
    this.icon = ((TextMaterial)itemView.findViewById(R.id.text_material_icon));
    this.title = ((TextView)itemView.findViewById(R.id.text_title));
  }
  
  protected void bind(UpdatedBookingFlowPaymentDialogFragment$TitleItem item)
  {
    this.icon.setText(item.getIcon());
    this.title.setText(item.getTitle());
  }
}
