/*
 * Shows a single RecyclerView list made of three sections of addresses, in this order: search
 * results, recent addresses, then favorites. Each section is kept in its own list, and flat list
 * positions are mapped into those lists by subtracting the sizes of earlier sections. The setters
 * update one section at a time and send fine-grained insert or remove notifications. Tapping a row
 * reports its current position through the callback. The more button opens a type-specific popup
 * menu: it first stores the row's address in mTargetedAddress, which the three menu listeners then
 * read to find the position they report back.
 */
package com.cyridor.app.adapter;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.fragment.adapter.PlaceAutoCompleteAdapter;
import com.cyridor.app.components.fontmaterial.ButtonMaterial;
import com.cyridor.app.components.fontmaterial.TextMaterial;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.geo.Location;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

public class AddressSearchRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * These type codes serve both as view types and as section identifiers, and their numeric
	 * order matches the order of sections on screen.
	 */
	public static final int ADDRESS_TYPE_SEARCH		= 0;
	public static final int ADDRESS_TYPE_RECENT		= 1;
	public static final int ADDRESS_TYPE_FAVORITE	= 2;

	Activity mParentActivity;

	AddressSearchRecyclerAdapterCallback mCallback;

	PopupMenu.OnMenuItemClickListener mSearchItemClickListener = new SearchItemClickListener(this);
	PopupMenu.OnMenuItemClickListener mRecentItemClickListener = new RecentItemClickListener(this);
	PopupMenu.OnMenuItemClickListener mFavoriteItemClickListener = new FavoriteItemClickListener(this);

	/**
	 * This is the address whose popup menu was opened most recently; the menu item listeners read
	 * it to tell the callback which row was chosen.
	 */
	Address mTargetedAddress;

	/**
	 * These three lists are concatenated into one flat position space, in the order search,
	 * recent, favorite.
	 */
	private ArrayList<Address> mSearchAddresses;
	private ArrayList<Address> mRecentAddresses;
	private ArrayList<Address> mFavoriteAddresses;

	public AddressSearchRecyclerAdapter(Activity parentActivity, AddressSearchRecyclerAdapterCallback callback) {
		super();
		mSearchAddresses = new ArrayList<>();
		mRecentAddresses = new ArrayList<>();
		mFavoriteAddresses = new ArrayList<>();

		mParentActivity = parentActivity;

		mCallback = callback;
	}

	/**
	 * This returns the flat index of the first favorite; for example, 2 search results and 3
	 * recents give 5.
	 */
	public int getFavoritesStartPosition() {
		return mSearchAddresses.size() + mRecentAddresses.size();
	}

	/**
	 * The value returned is -1 only for a negative position; otherwise it is the address's type
	 * code.
	 */
	@Override
	public int getItemViewType(int position) {
		Address address = getAddressAtPosition(position);
		if(address != null) {
			return address.getAddressType();
		} else {
			return -1;
		}
	}

	/**
	 * The search compares with equals, so search addresses match on their fields while the other
	 * types match only on the same instance; the result is -1 if nothing matches.
	 */
	public int getPositionOfAddress(Address address) {
		for(int i = 0; i < getItemCount(); i++) {
			Address address1 = getAddressAtPosition(i);
			if(address1 != null) {
				if(address1.equals(address)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * This walks the sections in order and subtracts each section's size. For example, with 2
	 * search, 3 recent and 4 favorite addresses, position 6 becomes 4 after the search section and
	 * 1 after the recent section, giving favorite index 1. A negative position returns null, and a
	 * position past the end makes ArrayList.get throw.
	 */
	public Address getAddressAtPosition(int position) {
		Address address = null;

		if (position >= mSearchAddresses.size()) {
			position -= mSearchAddresses.size();
		} else {
			if (position >= 0) {
				address = mSearchAddresses.get(position);
			}
			return address;
		}

		if (position >= mRecentAddresses.size()) {
			position -= mRecentAddresses.size();
		} else {
			if (position >= 0) {
				address = mRecentAddresses.get(position);
			}
			return address;
		}

		if(position >= 0) {
			address = mFavoriteAddresses.get(position);
		}
		return address;
	}

	/**
	 * This uses the same section offset walk as getAddressAtPosition but removes the entry; it
	 * does not notify the RecyclerView, so removeItem does that.
	 */
	private void removeAddressAtPosition(int position) {
		if (position >= mSearchAddresses.size()) {
			position -= mSearchAddresses.size();
		} else {
			mSearchAddresses.remove(position);
			return;
		}

		if (position >= mRecentAddresses.size()) {
			position -= mRecentAddresses.size();
		} else {
			mRecentAddresses.remove(position);
			return;
		}

		mFavoriteAddresses.remove(position);
		return;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolderAddressItem(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.list_item_address, parent, false));
	}

	/**
	 * Rows of every type share the single layout inflated in onCreateViewHolder, so this method
	 * sets the icon, the texts and the menu for each row by type.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ViewHolderAddressItem item = (ViewHolderAddressItem) holder;
		final Address addressAtPosition = getAddressAtPosition(position);

		if(addressAtPosition != null) {
			String description = addressAtPosition.getDescription();
			// This counts commas by comparing the string's length before and after deleting them.
			int occurences = description.length() - description.replace(",", "").length();
			int commaPosition = nthOccurrence(description, ',', 1);

			// When the description has at least two commas, the short text is cut at the second
			// comma. For example, "12 Main St, Springfield, USA" shows "12 Main St, Springfield".
			if(occurences > 1 && commaPosition > -1 && commaPosition < description.length()) {
				item.descriptionTextView.setText(description.substring(0, commaPosition));
			} else {
				item.descriptionTextView.setText(description);
			}
			item.descriptionFullTextView.setText(description);

			// The divider is hidden only on the last row; this is why addItem and removeItem
			// rebind the row that becomes or stops being last.
			if(position == getItemCount() - 1) {
				item.lineView.setVisibility(View.GONE);
			} else {
				item.lineView.setVisibility(View.VISIBLE);
			}

			item.fullLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is looked up again at click time because inserts and removes
					// can shift the row away from the position it was bound at.
					int selectedAddressPosition = getPositionOfAddress(addressAtPosition);

					mCallback.selectedAddress(selectedAddressPosition);
				}
			});

			// The click listeners below store the address before building the menu, so the shared
			// menu listener can read it through mTargetedAddress.
			mParentActivity.registerForContextMenu(item.moreButtonMaterial);
			switch(getAddressAtPosition(position).getAddressType()) {
				case 0:
					item.iconTextMaterial.setText("\uF1C3");
					item.moreButtonMaterial.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mTargetedAddress = addressAtPosition;
							PopupMenu popupMenu = new PopupMenu(mParentActivity, item.moreButtonMaterial);

							popupMenu.setOnMenuItemClickListener(mSearchItemClickListener);
							popupMenu.getMenuInflater().inflate(R.menu.menu_list_item_search, popupMenu.getMenu());
							popupMenu.show();
						}
					});
					break;
				case 1:
					// For recents and favorites, the second line shows the location's mName in
					// place of the full description that was set above.
					AddressRecent addressRecent = (AddressRecent) addressAtPosition;
					item.descriptionFullTextView.setText(addressRecent.getLocation().mName);
					item.iconTextMaterial.setText("\uF336");
					item.moreButtonMaterial.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mTargetedAddress = addressAtPosition;
							PopupMenu popupMenu = new PopupMenu(mParentActivity, item.moreButtonMaterial);

							popupMenu.setOnMenuItemClickListener(mRecentItemClickListener);
							popupMenu.getMenuInflater().inflate(R.menu.menu_list_item_recent, popupMenu.getMenu());
							popupMenu.show();
						}
					});
					break;
				case 2:
					AddressFavorite addressFavorite = (AddressFavorite) addressAtPosition;
					item.descriptionFullTextView.setText(addressFavorite.getLocation().mName);
					item.iconTextMaterial.setText("\uF27D");
					item.moreButtonMaterial.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mTargetedAddress = addressAtPosition;
							PopupMenu popupMenu = new PopupMenu(mParentActivity, item.moreButtonMaterial);

							popupMenu.setOnMenuItemClickListener(mFavoriteItemClickListener);
							popupMenu.getMenuInflater().inflate(R.menu.menu_list_item_favorite, popupMenu.getMenu());
							popupMenu.show();
						}
					});
					break;
			}
		}
	}

	/**
	 * This returns the index of occurrence n, counted from zero, or -1 if there are too few. For
	 * example, n=1 on "a,b,c" finds the comma at index 1 and then the one at 3, so it returns 3.
	 */
	public static int nthOccurrence(String str, char c, int n) {
		int pos = str.indexOf(c, 0);
		while (n-- > 0 && pos != -1)
			pos = str.indexOf(c, pos + 1);
		return pos;
	}

	/**
	 * If the adapter is empty, the search list is replaced and a full refresh is sent. Otherwise
	 * the lists are reconciled: stale results are removed and new ones inserted at their index in
	 * the incoming list. It returns whether anything was removed or added.
	 */
	public boolean setSearchResults(ArrayList<AddressSearch> addresses) {
		boolean isModified = false;

		if(getItemCount() == 0) {
			mSearchAddresses.clear();
			if(addresses != null && addresses.size() > 0) {
				mSearchAddresses.addAll(addresses);
				isModified = true;
			}

			notifyDataSetChanged();
		} else {
			// Go through mSearchAddresses and make sure it's in addresses by comparing
			// address fields, if not in remove it
			for (int i = 0; i < mSearchAddresses.size(); ) {
				Address address = mSearchAddresses.get(i);
				if(address.getAddressType() == ADDRESS_TYPE_SEARCH) {
					AddressSearch addressSearch = (AddressSearch) mSearchAddresses.get(i);
					if(addresses != null) {
						if (!addresses.contains(addressSearch)) {
							removeItem(i);
							isModified = true;
						} else {
							i++;
						}
					} else {
						removeItem(i);
						isModified = true;
					}
				}
			}

			// Go through addresses and make sure it's in mSearchAddresses by comparing
			// address fields, if not in add it
			if(addresses != null) {
				// The insert index i is the result's position in the incoming list, so after the
				// stale entries are removed the section follows the incoming order.
				for (int i = 0; i < addresses.size(); i++) {
					if (!mSearchAddresses.contains(addresses.get(i))) {
						addItem(i, addresses.get(i));
						isModified = true;
					}
				}
			}
		}

		return isModified;
	}

	/**
	 * With no search results, recents are replaced wholesale. Otherwise the old recents are
	 * announced as removed starting just after the search section, and the incoming ones are
	 * re-added one at a time; the contains check skips duplicates within the incoming list.
	 */
	public void setRecents(ArrayList<AddressRecent> addresses) {
		int searchAddressCount;
		int itemCount;

		if(mSearchAddresses.size() == 0) {
			mRecentAddresses.clear();
			if(addresses != null && addresses.size() > 0) {
				mRecentAddresses.addAll(addresses);
			}

			notifyDataSetChanged();
		} else {
			searchAddressCount = mSearchAddresses.size();
			itemCount = mRecentAddresses.size();
			mRecentAddresses.clear();

			notifyItemRangeRemoved(searchAddressCount, itemCount);

			if(addresses != null) {
				for (int i = 0; i < addresses.size(); i++) {
					if (!mRecentAddresses.contains(addresses.get(i))) {
						addItem(i, addresses.get(i));
					}
				}
			}
		}
	}

	/**
	 * This works like setRecents, but the removal range starts after both the search and recent
	 * sections.
	 */
	public void setFavorites(ArrayList<AddressFavorite> addresses) {
		int searchRecentAddressCount;
		int itemCount;

		if(mSearchAddresses.size() == 0) {
			mFavoriteAddresses.clear();
			if(addresses != null && addresses.size() > 0) {
				mFavoriteAddresses.addAll(addresses);
			}

			notifyDataSetChanged();
		} else {
			searchRecentAddressCount = mSearchAddresses.size() + mRecentAddresses.size();
			itemCount = mFavoriteAddresses.size();
			mFavoriteAddresses.clear();

			notifyItemRangeRemoved(searchRecentAddressCount, itemCount);

			if(addresses != null) {
				for (int i = 0; i < addresses.size(); i++) {
					if (!mFavoriteAddresses.contains(addresses.get(i))) {
						addItem(i, addresses.get(i));
					}
				}
			}
		}
	}

	/**
	 * The position is an index inside the address's own section, with null meaning append, and it
	 * is turned into a flat position for the notification. If the last row changes, the old last
	 * row, now at count minus 2, is rebound so that its divider becomes visible.
	 */
	public void addItem(Integer position, Address address) {
		Address lastAddressOld = null;
		Address lastAddressNew;

		if(getItemCount() > 0) {
			lastAddressOld = getAddressAtPosition(getItemCount() - 1);
		}

		switch (address.getAddressType()) {
			case ADDRESS_TYPE_SEARCH:
				if(position == null) {
					position = mSearchAddresses.size();
				}
				mSearchAddresses.add(position, address);
				notifyItemInserted(position);
				break;
			case ADDRESS_TYPE_RECENT:
				if(position == null) {
					position = mRecentAddresses.size();
				}
				mRecentAddresses.add(position, address);
				notifyItemInserted(position + mSearchAddresses.size());
				break;
			case ADDRESS_TYPE_FAVORITE:
				if(position == null) {
					position = mFavoriteAddresses.size();
				}
				mFavoriteAddresses.add(position, address);
				notifyItemInserted(position + mSearchAddresses.size() + mRecentAddresses.size());
				break;
		}
		if(getItemCount() > 0) {
			lastAddressNew = getAddressAtPosition(getItemCount() - 1);
		} else {
			lastAddressNew = null;
		}

		if(lastAddressOld != null && lastAddressNew != null && lastAddressOld != lastAddressNew) {
			notifyItemChanged(getItemCount() - 2);
		}
	}

	/**
	 * When the last row is removed, the row that becomes last is rebound so that its divider is
	 * hidden.
	 */
	public void removeItem(int position) {
		boolean updateItemAfter = false;

		if(position == getItemCount() - 1) {
			updateItemAfter = true;
		}

		removeAddressAtPosition(position);
		notifyItemRemoved(position);

		if(updateItemAfter) {
			notifyItemChanged(getItemCount() - 1);
		}
	}

	public int getItemCount() {
		return mSearchAddresses.size() + mRecentAddresses.size() + mFavoriteAddresses.size();
	}

	public static class Address {
		private String description;
		int addressType;

		public Address(int addressType, String description) {
			this.addressType = addressType;
			this.description = description;
		}

		public int getAddressType() {
			return addressType;
		}

		public String getDescription() {
			return description;
		}
	}

	public static class AddressFavorite extends Address {
		private Location location;

		public AddressFavorite(String description, Location location) {
			super(AddressSearchRecyclerAdapter.ADDRESS_TYPE_FAVORITE, description);
			this.location = location;
		}

		public Location getLocation() {
			return location;
		}
	}

	public static class AddressRecent extends Address {
		private Location location;

		public AddressRecent(String description, Location location) {
			super(AddressSearchRecyclerAdapter.ADDRESS_TYPE_RECENT, description);
			this.location = location;
		}

		public Location getLocation() {
			return location;
		}
	}

	public static class AddressSearch extends Address {
		private AddressLocation addressLocation;
		private PlaceAutoCompleteAdapter.PlaceAutocomplete placeAutocomplete;

		public AddressSearch(String description, AddressLocation addressLocation, PlaceAutoCompleteAdapter.PlaceAutocomplete placeAutocomplete) {
			super(AddressSearchRecyclerAdapter.ADDRESS_TYPE_SEARCH, description);
			this.addressLocation = addressLocation;
			this.placeAutocomplete = placeAutocomplete;
		}

		public AddressLocation getAddressLocation() {
			return addressLocation;
		}

		public PlaceAutoCompleteAdapter.PlaceAutocomplete getPlaceAutocomplete() {
			return placeAutocomplete;
		}

		/**
		 * Two search addresses are equal when both their address location and their autocomplete
		 * entry are equal, with null counting as equal only to null. Any other object falls back
		 * to the inherited comparison.
		 */
		@Override
		public boolean equals(Object other) {
			boolean isEqual = false;

			if(other instanceof AddressSearch) {
				AddressSearch otherAddressSearch = (AddressSearch) other;
				isEqual  = true;

				// Either field may be null, so compare them null-safely
				isEqual &= (this.addressLocation == null && otherAddressSearch.addressLocation == null) || (this.addressLocation != null && this.addressLocation.equals(otherAddressSearch.addressLocation));
				isEqual &= (this.placeAutocomplete == null && otherAddressSearch.placeAutocomplete == null) || (this.placeAutocomplete != null && this.placeAutocomplete.equals(otherAddressSearch.placeAutocomplete));
			} else {
				isEqual = super.equals(other);
			}

			return isEqual;
		}
	}

	/**
	 * Each method receives a flat adapter position, as returned by getPositionOfAddress, or -1 if
	 * the address is no longer in the list.
	 */
	public interface AddressSearchRecyclerAdapterCallback {
		void addFavorite(int position);
		void removeFavorite(int position);
		void removeRecent(int position);
		void selectedAddress(int position);
	}

	public static class ViewHolderAddressItem extends RecyclerView.ViewHolder {
		public LinearLayout fullLinearLayout;
		public TextMaterial iconTextMaterial;
		public TextView descriptionTextView;
		public TextView descriptionFullTextView;
		public View lineView;
		public ButtonMaterial moreButtonMaterial;

		public ViewHolderAddressItem(View itemView) {
			super(itemView);

			fullLinearLayout = (LinearLayout) itemView.findViewById(R.id.list_item_address_linear_layout_full);
			iconTextMaterial = (TextMaterial) itemView.findViewById(R.id.list_item_address_font_material_icon);
			descriptionTextView = (TextView) itemView.findViewById(R.id.list_item_address_text_view_description);
			descriptionFullTextView = (TextView) itemView.findViewById(R.id.list_item_address_text_view_description_full);
			lineView = (View) itemView.findViewById(R.id.list_item_address_view_line);
			moreButtonMaterial = (ButtonMaterial) itemView.findViewById(R.id.list_item_address_button_material_more);
		}
	}
}
