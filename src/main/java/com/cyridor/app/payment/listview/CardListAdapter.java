/*
 * Feeds a ListView with the registered cards, one row each showing the last four digits, a brand
 * icon, an optional processor group letter, the merchant name and a delete button. Rows are
 * recycled through a ViewHolder kept in the view's tag. mApp must be set with setmApp before card
 * rows are drawn or reload is called, since both read the payment manager through it.
 */
package com.cyridor.app.payment.listview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.components.fontawesome.ButtonAwesome;
import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.Locale;

public class CardListAdapter extends BaseAdapter implements View.OnClickListener {

	public CyriDorAppBase getmApp() {
		return mApp;
	}

	public void setmApp(CyriDorAppBase mApp) {
		this.mApp = mApp;
	}

	private Activity activity;
	private ArrayList<ClientCard> data;
	private static LayoutInflater inflater = null;
	public Resources res;
	CyriDorAppBase mApp;
	int i = 0;

	public CardListAdapter(Activity a, ArrayList<ClientCard> d, Resources resLocal) {
		activity = a;
		data = d;
		res = resLocal;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * An empty list still reports one row, which getView fills with a blank View instead of a card
	 * row.
	 */
	public int getCount() {
		if (data.size() <= 0)
			return 1;
		return data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public String formatMaskedNumber(String masked_number) {
		return "";
	}

	public int getFontAwesomeIconForCardType(String cardType) {
		// Lowercased with Locale.US so "VISA" and "Visa" map to the same icon; any brand not
		// listed falls back to the generic card icon.
		cardType = cardType.toLowerCase(Locale.US);
		if (cardType.equals("visa")) {
			return R.string.fa_cc_visa;
		} else if (cardType.equals("mastercard")) {
			return R.string.fa_cc_mastercard;
		} else if (cardType.equals("discover")) {
			return R.string.fa_cc_discover;
		} else if (cardType.equals("amex")) {
			return R.string.fa_cc_amex;
		} else {
			return R.string.fa_credit_card;
		}

	}

	public String formatCardNumber(String masked_number) {
		// Keeps only the last four characters, so "411111******1234" becomes "XXXX XXXX XXXX
		// 1234"; input shorter than four characters throws StringIndexOutOfBoundsException.
		return String.format("XXXX XXXX XXXX %s", masked_number.substring(masked_number.length() - 4, masked_number.length()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (data.size() > 0) {
			Context c = parent.getContext();
			// Views without a tag, such as the blank placeholder View, are inflated anew rather
			// than reused as card rows.
			if (convertView == null || convertView.getTag() == null) {

				vi = inflater.inflate(R.layout.fragment_card_menu_simple_row, null);
				holder = new ViewHolder();
				holder.maskedNumber = (TextView) vi.findViewById(R.id.card_list_item_number);
				holder.unregisterCardButton = (ButtonAwesome) vi.findViewById(R.id.card_list_delete_button);
				holder.cardType = (TextAwesome) vi.findViewById(R.id.card_list_item_type);
				holder.groupName = (TextView) vi.findViewById(R.id.card_list_item_group_name);
				holder.companyName = (TextView) vi.findViewById(R.id.card_list_item_company_name);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			holder.unregisterCardButton.setVisibility(View.VISIBLE);

			ClientCard card = data.get(position);
			holder.maskedNumber.setText(formatCardNumber(card.masked_number));
			holder.cardType.setText(getFontAwesomeIconForCardType(card.brand));
			// Visibility is reset on every bind because a recycled row may still show the previous
			// card's group or merchant.
			holder.groupName.setVisibility(View.INVISIBLE);
			// Group labels show only when the cards span several processors.
			if (mApp.getPaymentManager().hasCardsWithSeveralProcessors()) {
				String groupName = getGatewayGroupName(card.processor);
				if (groupName != null) {
					holder.groupName.setText(groupName);
					holder.groupName.setVisibility(View.VISIBLE);
				}
			}

			holder.companyName.setVisibility(View.INVISIBLE);
			if ((card.merchant_name != null) && (!card.merchant_name.isEmpty())) {
				holder.companyName.setText(card.merchant_name);
				holder.companyName.setVisibility(View.VISIBLE);
			}

			// A new listener on each bind ties the button to this row's current card, not to the
			// card a recycled row showed before.
			holder.unregisterCardButton.setOnClickListener(new UnregisterClickListener(this, c, card));


		} else if (vi == null) {
			vi = new View(parent.getContext());
		}
		return vi;
	}

	public String getGatewayGroupName(int processor) {
		StringBuilder groupName = new StringBuilder();
		String c = getCharForNumber(processor);
		if (c != null) {
			groupName.append(mApp.getResources().getString(R.string.card_group)).append(" ").append(c.toUpperCase(Locale.US));
			return groupName.toString();
		} else {
			return null;
		}
	}


	private String getCharForNumber(int i) {
		// Maps 1 to 26 onto 'A' to 'Z' by adding 64 to get the character code, so 1 gives 65 ('A')
		// and 2 gives 'B'; any other value yields null, which leaves the row without a group
		// label.
		return i > 0 && i < 27 ? String.valueOf((char) (i + 64)) : null;
	}


	@Override
	public void onClick(View v) {

	}

	/**
	 * reload the data and notifyDataSetChanged
	 */
	public void reload() {
		// Replaces the list with the payment manager's current cards, then notifies the ListView
		// so it redraws.
		data = mApp.getPaymentManager().getRegisteredCards();
		notifyDataSetChanged();
	}


}
