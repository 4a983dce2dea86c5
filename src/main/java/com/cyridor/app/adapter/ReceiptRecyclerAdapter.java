/*
 * Shows a fare receipt in a RecyclerView as section title rows, one cost row per fare component
 * and one row per payment entry. Each row is a ReceiptListItem held in one ordered list; only
 * items whose shouldShow is true take an adapter position, so counting, view-type lookup and
 * binding all walk the list and skip hidden items. An item's ReceiptItemType ordinal serves as the
 * view type, and the enum inflates the matching layout and builds its holder by reflection; the
 * holder's bind then fills its views from the item. With animation on, edits are reported as
 * per-row insert, remove or change notifications; otherwise the whole list is refreshed.
 */
package com.cyridor.app.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.common.data.job.fare.FareComponent;
import com.cyridor.common.data.job.fare.FareReceipt;
import com.cyridor.common.data.payment.PaymentEntry;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.PriceFormatter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class ReceiptRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private CyriDorAppBase mApp;
    private Activity mParentActivity;
    private Handler mHandler;
    private boolean mAnimated;

    private ArrayList<ReceiptListItem> mReceiptListItems = new ArrayList<>();

    public ReceiptRecyclerAdapter(Activity activity, boolean animated) {
        super();
        mParentActivity = activity;
        // The cast requires the activity's Application to be a CyriDorAppBase, or construction
        // throws ClassCastException.
        mApp = (CyriDorAppBase) activity.getApplication();
        // A no-argument Handler binds to the calling thread's Looper, so the adapter must be built
        // on a thread that has one, such as the UI thread.
        mHandler = new Handler();
        mAnimated = animated;
    }

    @Override
    public int getItemViewType(int i) {
        // Stays -1 when i is past the last shown item.
        int type = -1;
        // pos counts down once per shown item and reaches zero on the i-th one. Example: items
        // [Title shown, Cost hidden, Payment shown] with i = 1 start pos at 2; Title makes it 1,
        // Cost is skipped, Payment makes it 0, so RECEIPT_PAYMENT's ordinal is returned.
        int pos = i + 1;
        for (ReceiptListItem item : mReceiptListItems) {
            if (item.shouldShow()) {
                pos--;
                if (pos == 0) {
                    type = item.getDrawerListItemType().ordinal();
                    break;
                }
            }
        }
        return type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is an enum ordinal from getItemViewType, so it indexes values() directly;
        // reordering the enum constants changes which holder each stored type maps to.
        return ReceiptItemType.values()[i].getViewHolder(this, viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ReceiptRecyclerAdapter.ReceiptListItem listItem = getListItemAtPosition(i);
        // Holders that are not ReceiptItemViewHolder are left unbound.
        if (viewHolder instanceof ReceiptRecyclerAdapter.ReceiptItemViewHolder) {
            ((ReceiptRecyclerAdapter.ReceiptItemViewHolder) viewHolder).onBind(listItem);
        }
    }

    @Override
    public int getItemCount() {
        int num = 0;
        // Only shown items count, so this total must agree with the position walks in
        // getItemViewType and getListItemAtPosition.
        for (ReceiptListItem item : mReceiptListItems) {
            if (item.shouldShow()) {
                num++;
            }
        }
        return num;
    }

    // Maps an adapter position to the i-th item that is currently shown
    public ReceiptListItem getListItemAtPosition(int i) {
        int pos = i + 1;
        for (ReceiptListItem item : mReceiptListItems) {
            if (item.shouldShow()) {
                pos--;
                if (pos == 0) return item;
            }
        }
        return null;
    }

    public void showFailure() {
        // The failure message is shown as an ordinary title row added after any existing rows.
        addListItem(new TitleReceiptListItem(mApp.getString(R.string.could_not_load_receipt_details)));
    }

    /**
     * Appends in a fixed order: a Fare title, one cost row per receipt.fare.comps entry, a
     * Payments title, then one row per receipt.payment.comps entry. Both objects and both lists
     * must be non-null, or the loops throw.
     */
    public void addFareReceiptData(FareReceipt receipt) {
        addListItem(new TitleReceiptListItem(mApp.getString(R.string.Fare)));

        for (FareComponent comp : receipt.fare.comps) {
            addListItem(new CostReceiptListItem(comp));
        }

        addListItem(new TitleReceiptListItem(mApp.getString(R.string.Payments)));
        for (PaymentEntry pe : receipt.payment.comps) {
            addListItem(new PaymentReceiptListItem(pe));
        }

        // Each addListItem call has already sent its own notification; this final call refreshes
        // the whole set once the batch is complete.
        notifyDataSetChanged();
    }

    public void addListItem(ReceiptListItem item) {
        mReceiptListItems.add(item);
        // Every added item is subscribed once here; removeListItem makes the matching unsubscribe
        // call.
        item.subscribe();

        if (mAnimated) {
            // The raw list index is passed as the adapter position. It equals the shown position
            // only while every earlier item is shown, which holds for the three item kinds here
            // because each returns true from shouldShow.
            notifyItemInserted(mReceiptListItems.size() - 1);
        } else {
            notifyDataSetChanged();
        }
    }

    public void removeListItem(ReceiptListItem item) {
        // The item is unsubscribed before it leaves the list.
        item.unsubscribe();

        // The index is read before removal, because afterwards the item can no longer be located.
        int pos = mReceiptListItems.indexOf(item);
        mReceiptListItems.remove(item);

        if (mAnimated) {
            notifyItemRemoved(pos);
        } else {
            notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(ReceiptListItem item) {
        if (mAnimated) {
            // pos counts earlier items whose cached showing flag is set, so it is the adapter
            // position the RecyclerView currently holds for the target. Example: with A and B
            // showing before target C, which has just turned hidden, pos is 2 and
            // notifyItemRemoved(2) is sent.
            int pos = 0;
            for (ReceiptListItem item2 : mReceiptListItems) {
                if (item2 == item) {
                    // A mismatch between the cached flag and shouldShow means the row has appeared
                    // or vanished, not merely changed.
                    if (item2.isShowing() != item2.shouldShow()) {
                        if (item2.shouldShow()) {
                            notifyItemInserted(pos);
                        } else {
                            notifyItemRemoved(pos);
                        }
                        // The flag is refreshed only after notifying, so the next position walk
                        // matches the RecyclerView's new state.
                        item2.setShowing(item2.shouldShow());
                    } else {
                        // This call resolves to the adapter's built-in int overload, not to this
                        // method.
                        notifyItemChanged(pos);
                    }
                } else {
                    if (item2.isShowing()) pos++;
                }
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public void subscribeAll() {
        // Each held item gets one subscribe call; this pairs with unsubscribeAll for callers that
        // pause and resume the list.
        for (ReceiptListItem item : mReceiptListItems) {
            item.subscribe();
        }
    }

    public void unsubscribeAll() {
        for (ReceiptListItem item : mReceiptListItems) {
            item.unsubscribe();
        }
    }

    public static abstract class ReceiptItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Adapter that created this holder, passed in by ReceiptItemType.getViewHolder.
         */
        final protected ReceiptRecyclerAdapter receiptAdapter;

        public ReceiptItemViewHolder(ReceiptRecyclerAdapter adapter, View view) {
            super(view);
            receiptAdapter = adapter;
        }

        public void onBind(final ReceiptListItem item) {
            // The item keeps a reference to the holder that most recently bound it.
            item.setViewHolder(this);
            bind(item);
        }

        protected abstract void bind(ReceiptListItem item);
    }

    public static abstract class ReceiptListItem {
        /**
         * Each subclass constructor sets this field; getItemViewType reads its ordinal as the view
         * type.
         */
        protected ReceiptItemType type;
        /**
         * This initializer calls the abstract shouldShow during superclass construction, before
         * subclass fields are assigned, so a subclass's shouldShow must not depend on its own
         * fields. The cached value is the visibility that notifyItemChanged compares against.
         */
        private boolean showing = shouldShow();
        private ReceiptItemViewHolder viewHolder;

        public ReceiptListItem() {
        }

        public ReceiptItemType getDrawerListItemType() {
            return type;
        }

        public void subscribe() {
        }

        public void unsubscribe() {
        }

        public boolean isShowing() {
            return showing;
        }

        public void setShowing(boolean show) {
            showing = show;
        }

        public void setViewHolder(ReceiptItemViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        public abstract boolean shouldShow();

        public abstract boolean isClickable();

        public abstract void onClick();
    }

    public static class CostReceiptItemViewHolder extends ReceiptItemViewHolder {
        /**
         * This field hides the base class field of the same name; both are set to the same
         * adapter.
         */
        final protected ReceiptRecyclerAdapter receiptAdapter;
        protected TextView titleTextView;
        protected TextView subtitleTextView;
        protected TextView subtotalTitleTextView;
        protected TextView subtotalTextView;
        protected TextView vatTitleTextView;
        protected TextView vatTextView;
        protected TextView discountTitleTextView;
        protected TextView discountTextView;
        protected TextView totalTitleTextView;
        protected TextView totalTextView;

        public CostReceiptItemViewHolder(ReceiptRecyclerAdapter adapter, View view) {
            super(adapter, view);
            receiptAdapter = adapter;

            titleTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_title);
            subtitleTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_subtitle);
            subtotalTitleTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_subtotal_title);
            subtotalTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_subtotal);
            vatTitleTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_vat_title);
            vatTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_vat);
            discountTitleTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_discount_title);
            discountTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_discount);
            totalTitleTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_total_title);
            totalTextView = (TextView) view.findViewById(R.id.list_item_receipt_cost_text_view_total);
        }

        public void bind(final ReceiptRecyclerAdapter.ReceiptListItem item) {
            if (item instanceof CostReceiptListItem) {
                CostReceiptListItem itemImpl = (CostReceiptListItem) item;

                titleTextView.setText(itemImpl.fareComponent.desc.title);
                subtitleTextView.setText(itemImpl.fareComponent.desc.sub_title);

                // The subtotal row appears when VAT or discount is positive. Example: vat 0 and
                // dis 2 show the subtotal and discount rows and hide the VAT row; with both zero,
                // only the title, subtitle and total remain visible.
                boolean hasVat = itemImpl.fareComponent.vat > 0;
                boolean hasDiscount = itemImpl.fareComponent.dis>0;
                subtotalTitleTextView.setVisibility(hasVat || hasDiscount ? View.VISIBLE : View.GONE);
                subtotalTextView.setVisibility(hasVat || hasDiscount ? View.VISIBLE : View.GONE);
                vatTitleTextView.setVisibility(hasVat ? View.VISIBLE : View.GONE);
                vatTextView.setVisibility(hasVat ? View.VISIBLE : View.GONE);
                discountTitleTextView.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
                discountTextView.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);

                // Text is set on every amount view even when its row is hidden.
                subtotalTextView.setText(PriceFormatter.formatAmount(itemImpl.fareComponent.sub));
                vatTextView.setText(PriceFormatter.formatAmount(itemImpl.fareComponent.vat));
                discountTextView.setText(PriceFormatter.formatAmount(itemImpl.fareComponent.dis));
                totalTextView.setText(PriceFormatter.formatAmount(itemImpl.fareComponent.tot));
            }
        }
    }

    /**
     * Row for one FareComponent. It is always shown and not clickable, and its subscribe hooks do
     * nothing.
     */
    public static class CostReceiptListItem extends ReceiptListItem {
        protected FareComponent fareComponent;

        public CostReceiptListItem(FareComponent comp) {
            fareComponent = comp;
            type = ReceiptItemType.RECEIPT_COST;
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public void subscribe() {
        }

        @Override
        public void unsubscribe() {
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public void onClick() {

        }
    }

    public static class PaymentReceiptItemViewHolder extends ReceiptItemViewHolder {
        /**
         * This field also hides the base class field, holding the same adapter.
         */
        final protected ReceiptRecyclerAdapter receiptAdapter;
        protected TextView titleTextView;
        protected TextView subtitleTextView;
        protected TextView amountTextView;

        public PaymentReceiptItemViewHolder(ReceiptRecyclerAdapter adapter, View view) {
            super(adapter, view);
            receiptAdapter = adapter;

            titleTextView = (TextView) view.findViewById(R.id.list_item_receipt_payment_title);
            subtitleTextView = (TextView) view.findViewById(R.id.list_item_receipt_payment_subtitle);
            amountTextView = (TextView) view.findViewById(R.id.list_item_receipt_payment_amount);
        }

        public void bind(final ReceiptRecyclerAdapter.ReceiptListItem item) {
            if (item instanceof PaymentReceiptListItem) {
                PaymentReceiptListItem itemImpl = (PaymentReceiptListItem) item;

                titleTextView.setText(itemImpl.paymentEntry.desc.title);
                subtitleTextView.setText(itemImpl.paymentEntry.desc.sub_title);

                // The payment amount is formatted with the same PriceFormatter call as the cost
                // rows.
                amountTextView.setText(PriceFormatter.formatAmount(itemImpl.paymentEntry.amount));
            }
        }
    }

    /**
     * Row for one PaymentEntry. It is always shown and not clickable, with no-op subscribe hooks.
     */
    public static class PaymentReceiptListItem extends ReceiptListItem {
        protected PaymentEntry paymentEntry;

        public PaymentReceiptListItem(PaymentEntry comp) {
            paymentEntry = comp;
            type = ReceiptItemType.RECEIPT_PAYMENT;
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public void subscribe() {
        }

        @Override
        public void unsubscribe() {
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public void onClick() {

        }
    }

    public static class TitleReceiptItemViewHolder extends ReceiptItemViewHolder {
        /**
         * This field hides the base class field as well, holding the same adapter.
         */
        final protected ReceiptRecyclerAdapter receiptAdapter;
        protected TextView titleTextView;

        public TitleReceiptItemViewHolder(ReceiptRecyclerAdapter adapter, View view) {
            super(adapter, view);
            receiptAdapter = adapter;

            titleTextView = (TextView) view.findViewById(R.id.list_item_receipt_title_text_view_title);
        }

        public void bind(final ReceiptRecyclerAdapter.ReceiptListItem item) {
            if (item instanceof TitleReceiptListItem) {
                TitleReceiptListItem itemImpl = (TitleReceiptListItem) item;

                titleTextView.setText(itemImpl.title);
            }
        }
    }

    /**
     * Section heading row holding a plain string. It is always shown and not clickable.
     */
    public static class TitleReceiptListItem extends ReceiptListItem {
        protected String title;

        public TitleReceiptListItem(String str) {
            title = str;
            type = ReceiptItemType.RECEIPT_TITLE;
        }

        @Override
        public boolean shouldShow() {
            return true;
        }

        @Override
        public void subscribe() {
        }

        @Override
        public void unsubscribe() {
        }

        @Override
        public boolean isClickable() {
            return false;
        }

        @Override
        public void onClick() {

        }
    }

    public enum ReceiptItemType {
        /**
         * Constant order sets the ordinals used as view types. Each holder class must be public
         * and declare a public (ReceiptRecyclerAdapter, View) constructor, because getConstructor
         * finds only public constructors.
         */
        RECEIPT_COST(R.layout.list_item_receipt_cost, CostReceiptItemViewHolder.class),
        RECEIPT_PAYMENT(R.layout.list_item_receipt_payment, PaymentReceiptItemViewHolder.class),
        RECEIPT_TITLE(R.layout.list_item_receipt_title, TitleReceiptItemViewHolder.class);

        private int layoutResourceId;
        private Class<?> viewHolderClass;

        ReceiptItemType(int layoutResourceId, Class<?> viewHolderClass) {
            this.layoutResourceId = layoutResourceId;
            this.viewHolderClass = viewHolderClass;
        }

        // Instantiates the view holder through its (adapter, view) constructor
        public RecyclerView.ViewHolder getViewHolder(ReceiptRecyclerAdapter adapter, ViewGroup parent) {
            try {
                return (RecyclerView.ViewHolder) viewHolderClass.getConstructor(
                        ReceiptRecyclerAdapter.class,
                        View.class
                ).newInstance(
                        adapter,
                        LayoutInflater.from(parent.getContext()).inflate(
                                layoutResourceId, parent, false)
                );
            } catch (InstantiationException e) {
                // Each reflection failure prints its stack trace and falls through to return null,
                // which onCreateViewHolder hands back unchanged.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
