/*
 * Holds the five row widgets found once at inflation; stored as the row's tag so recycled rows
 * skip repeated lookups.
 */
package com.cyridor.app.payment.listview;

import android.widget.TextView;

import com.cyridor.app.components.fontawesome.ButtonAwesome;
import com.cyridor.app.components.fontawesome.TextAwesome;

public class ViewHolder {
	public TextView maskedNumber;
	public ButtonAwesome unregisterCardButton;
	public TextAwesome cardType;
	public TextView groupName;
	public TextView companyName;
}
