/*
 * Shows country names as clickable cards in a RecyclerView and reports the chosen country's code
 * and name to a listener. setCountries pairs two parallel lists into wrappers and drops blank
 * names. It then replaces the array and refreshes the list, and both binding and getCountries read
 * from that array.
 */
package com.cyridor.app.base.dialog.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Starts empty, so the list shows no rows until setCountries is called.
	 */
	private CountryWrapper[] mCountries = new CountryWrapper[0];
	CountrySelectionListener mCallback;

	public CountryListAdapter() {
		super();
	}

	public void setCallback(CountrySelectionListener listener) {
		mCallback = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return new CountryListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_country_list_item, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		CountryListViewHolder holder = (CountryListViewHolder) viewHolder;

		final CountryWrapper wrapper = mCountries[position];
		holder.mCountryTextView.setText(wrapper.mCountryName);
		// mCallback is read at click time, so a listener set after binding still receives clicks.
		// With no listener set, the click is ignored.
		holder.mCardBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCallback != null) {
					mCallback.onCountrySelected(wrapper.mCountryCode, wrapper.mCountryName);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mCountries.length;
	}

	public void setCountries(List<String> countries, List<String> countryCodes) {
		List<CountryWrapper> cList = new ArrayList<CountryWrapper>();
		// i tracks the position in countries, counting skipped entries too, so each kept name
		// stays paired with its own code. For example, names [France, "", Spain] with codes [FR,
		// XX, ES] give France/FR and Spain/ES. countryCodes must be at least as long as countries,
		// or get throws.
		int i = 0;
		for (String country : countries) {
			if (country != null && !country.isEmpty()) {
				cList.add(new CountryWrapper(country, countryCodes.get(i)));
			}
			i++;
		}
		mCountries = new CountryWrapper[cList.size()];
		mCountries = cList.toArray(mCountries);
		notifyDataSetChanged();
	}

	/**
	 * Returns, in a new list and in order, only the names that setCountries kept.
	 */
	public ArrayList<String> getCountries() {
		ArrayList<String> countries = new ArrayList<>();
		for (int i = 0; i < mCountries.length; i++) {
			countries.add(mCountries[i].mCountryName);
		}
		return countries;
	}

	class CountryListViewHolder extends RecyclerView.ViewHolder {
		protected TextView mCountryTextView;
		protected CardView mCardBackground;

		public CountryListViewHolder(View view) {
			super(view);
			mCountryTextView = (TextView) view.findViewById(R.id.view_country_list_item_country_text);
			mCardBackground = (CardView) view.findViewById(R.id.view_country_list_item_card_background);
		}
	}

	public interface CountrySelectionListener {
		void onCountrySelected(String countryCode, String country);
	}

	public class CountryWrapper {
		public String mCountryName;
		public String mCountryCode;

		public CountryWrapper(String country, String countryCode) {
			this.mCountryName = country;
			this.mCountryCode = countryCode;
		}
	}

}
