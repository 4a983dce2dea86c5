/*
 * Feeds a RecyclerView with voucher cards by wrapping each Voucher in a list item that carries its
 * view type, visibility and selection state. Adapter positions count only the items whose
 * shouldShow() is true. Each item type's enum constant reflectively builds a matching view holder
 * from its layout. Binding fills the card's text views from the voucher. On a selectable card, a
 * click toggles a checker button and reports the new state through setSelected, which clears other
 * selections unless multi-select is on. Lists are replaced whole by setVouchers or
 * setSelectableVouchers, or edited one item at a time with addListItem and removeListItem.
 */
package com.cyridor.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.widget.ToggleCheckerButton;
import com.cyridor.app.managers.VehicleInfoMap.CompanyInfo;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;
import com.cyridor.util.TimeFormatter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the voucher list
 */
public class VoucherRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When false, setSelected clears every other selected item first, and addListItem clears all
     * selections before inserting an item that arrives already selected.
     */
    private boolean mMultiSelect = false;

    /**
     * Read by RegularVoucherViewHolder.bind: the company name is shown only when this is true and
     * company info is found for the voucher's company id.
     */
    boolean mShowCompany = true;

    /**
     * Package-private so the view holders can reach the live manager and string resources through
     * their adapter reference.
     */
    CyriDorAppBase mApp;
    private Activity mParentActivity;
    /**
     * Bound to the looper of the thread that constructs the adapter.
     */
    private Handler mHandler;

    /**
     * Holds every item, hidden ones included. Adapter positions index only the items whose
     * shouldShow() is true, in this list's order.
     */
    private ArrayList<VoucherListItem> mVoucherListItems = new ArrayList<>();

    public VoucherRecyclerAdapter(Activity parentActivity) {
        mParentActivity = parentActivity;
        // The host activity's Application must be a CyriDorAppBase, or this cast throws
        // ClassCastException.
        mApp = (CyriDorAppBase) mParentActivity.getApplication();
        mHandler = new Handler();
    }

    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        // Existing selections are left as they are; the flag only affects later setSelected and
        // addListItem calls.
        mMultiSelect = multiSelect;

    }
    public void setShowCompany(boolean showComapny) {
        mShowCompany = showComapny;
    }

    @Override
    public int getItemViewType(int position) {

        // Counts down over visible items only: j starts at position + 1, and the visible item that
        // brings it to zero is the one at that position. Example: with [A shown, B hidden, C
        // shown] and position 1, j goes 2, then A makes it 1, B is skipped, and C makes it 0, so
        // C's type ordinal is returned.
        int j = position + 1;
        for (VoucherListItem listItem : mVoucherListItems) {
            if (listItem.shouldShow()) {
                j--;
                if (j == 0) {
                    return listItem.getDrawerListItemType().ordinal();
                }
            }
        }

        // Reached only when the position is at or beyond the number of visible items.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the enum ordinal produced by getItemViewType, so reordering the enum
        // constants changes which holder each type maps to.
        VoucherItemType itemType = VoucherItemType.values()[viewType];
        // Null if reflective construction failed in getViewHolder.
        RecyclerView.ViewHolder viewHolder = itemType.getViewHolder(this, parent);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Uses the same visible-item mapping as getItemViewType, so the item matches the holder
        // type created for this position.
        VoucherListItem listItem = getListItemAtPosition(position);

        // Only holders from the VoucherViewHolder hierarchy are bound; any other holder is left
        // untouched.
        if (viewHolder instanceof VoucherViewHolder) {
            ((VoucherViewHolder)viewHolder).onBind(listItem);
        }
    }

    @Override
    public int getItemCount() {
        // Counts visible items only, which keeps it consistent with the position mapping used in
        // getListItemAtPosition.
        int j = 0;
        for(VoucherListItem listItem : mVoucherListItems) {
            if (listItem.shouldShow()) {
                j++;
            }
        }
        return j;
    }

    /**
     * Returns null when fewer than position + 1 items are visible.
     */
    public VoucherListItem getListItemAtPosition(int position) {
        int j = position + 1;
        for(VoucherListItem listItem : mVoucherListItems) {
            if (listItem.shouldShow()) {
                j--;
                if (j == 0) {
                    return listItem;
                }
            }
        }
        return null;
    }

    /**
     * Scans all items, hidden ones included, in list order. An item that is not selectable is
     * skipped even if its selected flag is set.
     */
    public List<Voucher> getSelectedVouchers() {

        List<Voucher> vouchers = new ArrayList<>();
        for (VoucherListItem listItem : mVoucherListItems) {
            if (listItem.isSelectable()) {
                if (listItem.isSelected()) {
                    vouchers.add(listItem.voucher);
                }
            }
        }

        return vouchers;
    }

    /**
     * Builds one non-selectable RegularVoucherListItem per voucher, in the given order, then
     * redraws every row. The new items are not subscribed here.
     */
    public void setVouchers(List<Voucher> vouchers) {
        ArrayList<VoucherListItem> listItems = new ArrayList<>(vouchers.size());
        for (int j = 0; j < vouchers.size(); j++) {
            listItems.add(new RegularVoucherListItem(vouchers.get(j)));
        }

        mVoucherListItems = listItems;
        notifyDataSetChanged();
    }

    /**
     * Same as setVouchers, but each item is selectable and starts deselected.
     */
    public void setSelectableVouchers(List<Voucher> vouchers) {
        ArrayList<VoucherListItem> listItems = new ArrayList<>(vouchers.size());
        for (int j = 0; j < vouchers.size(); j++) {
            listItems.add(new SelectableRegularVoucherListItem(vouchers.get(j)));
        }

        mVoucherListItems = listItems;

        notifyDataSetChanged();
    }


    /**
     * Items are matched by voucher id, so every selectable item sharing that id changes together.
     * No change notification is sent for the matched item itself; the clicked card already shows
     * its toggled state.
     */
    public void setSelected(Voucher voucher, boolean selected) {

        if (!mMultiSelect) {
            deselectAllOtherItems(voucher);
        }

        if (voucher != null) {
            for (VoucherListItem listItem : mVoucherListItems) {
                if (listItem.voucher.id == voucher.id && listItem.isSelectable()) {
                    listItem.setSelected(selected);
                }
            }
        }
    }

    /**
     * Clears every selected item whose voucher id differs from the given one. Each cleared item is
     * notified at index j, which counts the selectable items that come before it in the list.
     */
    private void deselectAllOtherItems(Voucher voucher) {
        int j = 0;
        for (VoucherListItem listItem : mVoucherListItems) {
            if (listItem.isSelected()) {
                if (listItem.voucher.id != voucher.id) {
                    listItem.setSelected(false);
                    notifyItemChanged(j);
                }
            }
            if (listItem.isSelectable()) {
                j++;
            }
        }
    }

    /**
     * Sends one full redraw, and only if at least one flag actually changed.
     */
    private void deselectAllItems() {
        boolean c = false;
        for (VoucherListItem listItem : mVoucherListItems) {
            if (listItem.isSelected()) {
                listItem.setSelected(false);
                c = true;
            }
        }
        if (c) {
            notifyDataSetChanged();
        }
    }

    /**
     * New items go to the top. In single-select mode, an item that arrives selected first clears
     * all existing selections so that it stays the only selected item. The item is subscribed as
     * soon as it is inserted.
     */
    public void addListItem(VoucherListItem listItem) {

        if (listItem.isSelected() && !isMultiSelect()) {
            deselectAllItems();
        }

        mVoucherListItems.add(0, listItem);
        listItem.subscribe();

        notifyItemInserted(0);
    }

    public void removeListItem(VoucherListItem listItem) {
        listItem.unsubscribe();

        // The index must be taken before removal, because the removal notification needs the old
        // position.
        int j = mVoucherListItems.indexOf(listItem);
        mVoucherListItems.remove(listItem);
        notifyItemRemoved(j);
    }

    /**
     * Finds the changed item by identity; j counts the items recorded as showing before it, which
     * gives its adapter position. If its shouldShow() result differs from the recorded showing
     * flag, the row is notified as inserted or removed and the new state is stored.
     */
    public void notifyCardChanged(VoucherListItem changedListItem) {

        int j = 0;
        for (VoucherListItem listItem : mVoucherListItems) {
            if (listItem == changedListItem) {
                notifyItemChanged(j);

                if (listItem.isShowing() != listItem.shouldShow()) {
                    if (listItem.shouldShow()) {
                        notifyItemInserted(j);
                    } else {
                        notifyItemRemoved(j);
                    }

                    // Storing the new state keeps later position counts correct, since other items
                    // count this one by its showing flag.
                    listItem.setShowing(listItem.shouldShow());
                } else {
                    notifyItemChanged(j);
                }

            } else {
                // Only items recorded as showing advance the position counter.
                if (listItem.isShowing()) {
                    j++;
                }
            }
        }
    }

    /**
     * Subscribes every item, hidden ones included. Items built by setVouchers and
     * setSelectableVouchers are not subscribed until this is called.
     */
    public void subscribeAll() {
        for (VoucherListItem listItem : mVoucherListItems) {
            listItem.subscribe();
        }
    }

    public void unsubscribeAll() {
        for (VoucherListItem listItem : mVoucherListItems) {
            listItem.unsubscribe();
        }
    }

    /**
     * Pairs a layout with its view holder class; the ordinal of each constant doubles as the
     * RecyclerView view type.
     */
    public enum VoucherItemType {

        VOUCHER(R.layout.list_item_voucher_regular, RegularVoucherViewHolder.class),
        SELECTABLE_VOUCHER(R.layout.list_item_selectable_voucher_regular, SelectableRegularVoucherViewHolder.class);

        private int layoutResourceId;
        private Class<?> viewHolderClass;

        VoucherItemType(int layoutResourceId, Class<?> viewHolderClass) {
            this.layoutResourceId = layoutResourceId;
            this.viewHolderClass = viewHolderClass;
        }

        public RecyclerView.ViewHolder getViewHolder(VoucherRecyclerAdapter adapter, ViewGroup parent) {

            try {
                // The holder class needs a public constructor taking (VoucherRecyclerAdapter,
                // View). The layout is inflated with attachToRoot false because RecyclerView
                // attaches the view itself.
                return (RecyclerView.ViewHolder) viewHolderClass.getConstructor(VoucherRecyclerAdapter.class, View.class).newInstance(adapter, LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false));
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            // Returned after any of the caught reflection failures; the stack trace is printed and
            // nothing else is done.
            return null;
        }
    }

    /**
     * Base class for rows: subclasses decide visibility, selectability and clickability, and set
     * type so that the adapter can pick a layout and holder.
     */
    public static abstract class VoucherListItem {

        protected Voucher voucher;
        protected VoucherItemType type;
        protected boolean selected = false;

        /**
         * Initialized while the base class is being constructed, before subclass constructors run,
         * so shouldShow() must not rely on state that subclasses set up.
         */
        private boolean showing = shouldShow();
        /**
         * Holds the holder that most recently bound this item; it is set in
         * VoucherViewHolder.onBind.
         */
        private VoucherViewHolder viewHolder;


        public abstract boolean shouldShow();

        public abstract boolean isSelectable();

        public abstract boolean isClickable();

        public abstract void onClick();

        public VoucherItemType getDrawerListItemType() {
            return type;
        }

        /**
         * No-op hooks that subclasses override to react to subscribeAll and unsubscribeAll, or to
         * add and remove.
         */
        public void subscribe() {

        }

        public void unsubscribe() {

        }

        public boolean isShowing() {
            return showing;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setViewHolder(VoucherViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
    }


    public static class RegularVoucherListItem extends VoucherListItem {

        public RegularVoucherListItem() {
            // The voucher stays null when this constructor is used on its own.
            type = VoucherItemType.VOUCHER;
        }

        public RegularVoucherListItem(Voucher voucher) {
            this();
            this.voucher = voucher;
        }

        @Override
        public boolean shouldShow() {
            // Always visible, so for lists built by setVouchers or setSelectableVouchers the
            // adapter positions equal the list indices.
            return true;
        }

        @Override
        public boolean isSelectable() {
            return false;
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public void onClick() {
        }

        @Override
        public void subscribe() {
        }

        @Override
        public void unsubscribe() {
        }
    }

    public static class SelectableRegularVoucherListItem extends RegularVoucherListItem {


        public SelectableRegularVoucherListItem (Voucher voucher) {
            this(voucher, false);
        }

        public SelectableRegularVoucherListItem (Voucher voucher, boolean selected) {
            super(voucher);
            // Replaces the VOUCHER type set by the super constructor so that the selectable layout
            // and holder are used.
            type = VoucherItemType.SELECTABLE_VOUCHER;
            this.selected = selected;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public void onClick() {
        }
    }


    /**
     * Base holder that keeps the adapter and records itself on the item before delegating to bind.
     */
    public static abstract class VoucherViewHolder extends RecyclerView.ViewHolder {

        final VoucherRecyclerAdapter adapter;

        public VoucherViewHolder(VoucherRecyclerAdapter adapter, View itemView) {
            super(itemView);

            this.adapter = adapter;

        }

        protected abstract void bind(VoucherListItem listItem);

        public void onBind(VoucherListItem listItem) {
            listItem.setViewHolder(this);
            bind(listItem);
        }
    }

    public static class RegularVoucherViewHolder extends VoucherViewHolder {

        /**
         * Refers to the same adapter as the base class field.
         */
        final VoucherRecyclerAdapter adapter;

        protected TextView labelTextView, messageTextView, companyTextView, validityTextView, maxValueTextView, amountTextView, currencyTextView;

        public RegularVoucherViewHolder(VoucherRecyclerAdapter adapter, View itemView) {
            super(adapter, itemView);

            this.adapter = adapter;

            // These ids must exist in every layout this holder inflates, including the selectable
            // layout used by the subclass.
            labelTextView = (TextView) itemView.findViewById(R.id.list_item_voucher_regular_text_view_label);
            messageTextView = (TextView) itemView.findViewById(R.id.list_item_voucher_regular_text_view_message);
            companyTextView = (TextView) itemView.findViewById(R.id.list_item_voucher_regular_text_view_company);
            validityTextView = (TextView) itemView.findViewById(R.id.list_item_voucher_regular_text_view_validity);
            maxValueTextView = (TextView) itemView.findViewById(R.id.list_item_voucher_regular_text_view_max_value);
            amountTextView = (TextView) itemView.findViewById(R.id.list_item_voucher_regular_text_view_amount);
            currencyTextView = (TextView) itemView.findViewById(R.id.list_item_voucher_regular_text_view_currency);


        }

        @Override
        public void bind(VoucherListItem listItem) {
            RegularVoucherListItem rlistItem = (RegularVoucherListItem) listItem;

            labelTextView.setText(rlistItem.voucher.label);
            messageTextView.setText(rlistItem.voucher.message);
            // Shows the raw company id first; the branch below replaces it with the company's
            // display name or clears it.
            companyTextView.setText(String.valueOf(rlistItem.voucher.company_id));
            CompanyInfo ci = adapter.mApp.getLiveManager().getCompanyInfo(rlistItem.voucher.company_id);
            if (adapter.mShowCompany && ci != null) {
                companyTextView.setText(ci.mDisplayName);
                companyTextView.setVisibility(View.VISIBLE);
            } else {
                companyTextView.setText("");
                companyTextView.setVisibility(View.GONE);
            }
            // A zero discount rate shows the fixed amount. Otherwise the rate is shown as
            // floor(rate / 10) followed by a percent sign; for example, 155 becomes 15.5, which
            // floors to 15 and displays as "15%".
            if (rlistItem.voucher.value.discount_rate == 0) {
                amountTextView.setText(PriceFormatter.formatAmountOptionalDeciamal(rlistItem.voucher.value.fixed_amount));
            } else {
                amountTextView.setText(String.format("%d", (int) Math.floor(rlistItem.voucher.value.discount_rate / 10.0)) + "%");
            }
            currencyTextView.setText(rlistItem.voucher.value.currency);
            // The maximum-discount line appears only for a positive max_amount, with the currency
            // code upper-cased in the US locale.
            if (rlistItem.voucher.value.max_amount > 0) {
                maxValueTextView.setText(adapter.mApp.getString(R.string.Max_discount) + " " + PriceFormatter.formatAmountOptionalDeciamal(rlistItem.voucher.value.max_amount) + " " + rlistItem.voucher.value.currency.toUpperCase(Locale.US));
                maxValueTextView.setVisibility(View.VISIBLE);
            } else {
                maxValueTextView.setVisibility(View.GONE);
            }

            // The window bounds are in seconds and are multiplied by 1000L into long milliseconds.
            // Using long avoids int overflow, since a value such as 1,700,000,000 times 1000 would
            // not fit in an int.
            int start = rlistItem.voucher.valid_window.start;
            int end   = rlistItem.voucher.valid_window.end;
            validityTextView.setVisibility(View.VISIBLE);
            // Zero means no bound on that side. When both bounds are zero the line is hidden;
            // negative values match none of these branches, so the view stays visible with
            // whatever text it already had.
            if (start > 0 && end > 0) {
                validityTextView.setText(adapter.mApp.getString(R.string.Between) + " " + TimeFormatter.jobWhenStringDate(1000L * start) + " - " + TimeFormatter.jobWhenStringDate(1000L * end));
            } else if (start > 0 && end == 0) {
                validityTextView.setText(adapter.mApp.getString(R.string.After) + " " + TimeFormatter.jobWhenStringDate(1000L * start));
            } else if (start == 0 && end > 0) {
                validityTextView.setText(adapter.mApp.getString(R.string.Before) + " " + TimeFormatter.jobWhenStringDate(1000L * end));
            } else if (start == 0 && end == 0) {
                validityTextView.setVisibility(View.GONE);
            }
        }
    }


    public static class SelectableRegularVoucherViewHolder extends RegularVoucherViewHolder {
        /**
         * Refers to the same adapter as the superclass fields.
         */
        final VoucherRecyclerAdapter adapter;

        ToggleCheckerButton toggleCheckerButton;

        private final CardView cardView;


        public SelectableRegularVoucherViewHolder(VoucherRecyclerAdapter adapter, View itemView) {
            super(adapter, itemView);
            this.adapter = adapter;

            toggleCheckerButton = (ToggleCheckerButton) itemView.findViewById(R.id.list_item_selectable_voucher_regular_toogle);
            toggleCheckerButton.setGravity(Gravity.CENTER);
            // Starts unchecked without animation; bind then sets the real state.
            toggleCheckerButton.toggleOffInstant();

            cardView = (CardView) itemView.findViewById(R.id.cardview);

        }

        @Override
        public void bind(VoucherListItem listItem) {
            // The superclass fills all text fields before the checker state is applied.
            super.bind(listItem);
            final SelectableRegularVoucherListItem rlistItem = (SelectableRegularVoucherListItem) listItem;

            // Instant toggles make recycled holders show the item's state without replaying an
            // animation.
            if (rlistItem.isSelected()) {
                toggleCheckerButton.toggleOnInstant();
            } else {
                toggleCheckerButton.toggleOffInstant();
            }

            // The listener is replaced on every bind, so it always refers to the item currently
            // bound. A click flips the button, then passes the new checked state to setSelected,
            // which may clear other rows in single-select mode.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleCheckerButton.toggle();
                    adapter.setSelected(rlistItem.voucher, toggleCheckerButton.isChecked());
                }
            });

        }

    }


}
