/*
 * Shows payment methods as cards in a RecyclerView and keeps their check toggles in step with one
 * selected tag. The list arrives through setPaymentMethods. Each bind fills a card, shows a
 * registered card number on the card-payment row, and checks the row whose tag equals
 * mSelectedPaymentMethod. A tap or setSelected changes that tag and triggers rebinds so the other
 * rows uncheck, and the registered callback is told the chosen tag. Each holder tracks its own
 * toggle state so toggles run only on real changes.
 */
package com.cyridor.app.base.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.fragment.widget.ToggleCheckerButton;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

public class PaymentTypesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * These tags are stored in PaymentTypeWrapper.mTag, compared with mSelectedPaymentMethod on
	 * each bind and passed to the callback.
	 */
	public static final int	PAYMENT_METHOD_CASH				= 0;
	public static final int	PAYMENT_METHOD_CARD				= 1;
	public static final int	PAYMENT_METHOD_BILL				= 2;
	public static final int	PAYMENT_METHOD_NONE				= -1;

	private ArrayList<PaymentTypeWrapper>	mPaymentTypeWrappers;
	private Context			                mContext;
    private CyriDorAppBase               mApp;
    private PaymentSelectionCallback        mCallback;
    /**
     * Starts at 0, the cash tag, so a cash row is checked on its first bind even before any tap or
     * setSelected call.
     */
    private int                             mSelectedPaymentMethod;
    /**
     * Once true, every bind first unchecks the holder before deciding whether to check it, so a
     * recycled holder does not keep a stale check.
     */
    private boolean                         mPaymentMethodIsSelected;

	/**
	 * The context must be a CyriDorBase activity whose application is a CyriDorAppBase, or
	 * the casts throw ClassCastException.
	 */
	public PaymentTypesRecyclerAdapter(Context context) {
		mContext = context;
        mApp = (CyriDorAppBase) ((CyriDorBase) mContext).getApplication();
        mPaymentMethodIsSelected = false;
	}

	/**
	 * Keeps the caller's list reference and rebinds all rows; until this is called, getItemCount
	 * returns 0 and nothing binds.
	 */
	public void setPaymentMethods(ArrayList<PaymentTypeWrapper> paymentTypeWrappers) {
		mPaymentTypeWrappers = paymentTypeWrappers;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_payment_method_list_item, parent, false);
        ViewHolderPaymentType mViewHolderPaymentType = new ViewHolderPaymentType(v);
        // Fresh holders start with extra info hidden and the toggle off, while isSelected stays
        // null, which the select guards and deselect treat as unchecked.
        mViewHolderPaymentType.mExtraInfoTextView.setVisibility(View.GONE);
        mViewHolderPaymentType.mToggleChecker.toggleOffInstant();
        return mViewHolderPaymentType;
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolderPaymentType type = (ViewHolderPaymentType) holder;
        type.mTitleTextView.setText(mPaymentTypeWrappers.get(position).mTitle);
        type.mIcon.setText(mPaymentTypeWrappers.get(position).mIcon);
        // The listener captures the position from bind time, so a tap selects the wrapper at that
        // index.
        type.mCardBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPaymentCard(type, position);
            }
        });
        if (mPaymentTypeWrappers.get(position).mTag == PAYMENT_METHOD_CARD) {
            type.mExtraInfoTextView.setVisibility(View.VISIBLE);
            // Card payments show a masked card number: the current booking's provider supplies the
            // dispatch id that the registered cards are matched against.
            int dispatchId = mApp.getProviderManager().getProviderItemById(mApp.getBookingManager().getProviderId()).mProvider.mDispatchId;
            // Show the first registered card that belongs to this provider or to no specific company
            for (ClientCard card : mApp.getPaymentManager().getRegisteredCards()) {
                if (card.company_id == dispatchId || card.company_id == -1) {
                    type.mExtraInfoTextView.setText(card.masked_number);
                    break;
                }
            }
        } else {
            type.mExtraInfoTextView.setVisibility(View.GONE);
        }
        // Clears any check left on this holder from an earlier row or selection before the check
        // below decides whether it should be on.
        if (mPaymentMethodIsSelected) {
            type.deselect();
        }
        // The callback also fires here, on every bind of the selected row and not only on taps;
        // e.g. setSelected(2) rebinds all rows and reports tag 2 again if a bill row is present.
        if (mSelectedPaymentMethod == mPaymentTypeWrappers.get(position).mTag) {
            // select unboxes isSelected, so a holder that was never toggled must be given false
            // first.
            if (type.isSelected == null) {
                type.isSelected = false;
            }
            type.select();
            mPaymentMethodIsSelected = true;
            if (mCallback != null) {
                mCallback.selectPaymentMethod(mPaymentTypeWrappers.get(position).mTag);
            }
        }
    }

    /**
     * Handles a tap: checks the tapped holder directly and asks RecyclerView to rebind every other
     * row; those rebinds run in a later layout pass, after the flag below is true, so they
     * uncheck.
     */
    final void selectPaymentCard(ViewHolderPaymentType type, int position) {
        mSelectedPaymentMethod = mPaymentTypeWrappers.get(position).mTag;
        if (type.isSelected == null) {
            type.isSelected = false;
        }
        type.select();
        for(int i = 0; i < getItemCount(); i ++) {
            if (i != position) {
                notifyItemChanged(i);
            }
        }
        mPaymentMethodIsSelected = true;
        if (mCallback != null) {
            mCallback.selectPaymentMethod(mPaymentTypeWrappers.get(position).mTag);
        }
    }

	@Override
	public int getItemCount() {
		return mPaymentTypeWrappers != null ? mPaymentTypeWrappers.size() : 0;
	}

    public void setPaymentMethodClickListener(PaymentSelectionCallback callback) {
        mCallback = callback;
    }

    /**
     * Selects by tag from outside. An unchanged tag does nothing; otherwise all rows rebind, and
     * the matching row checks and reports to the callback.
     */
    public void setSelected(int tag) {
        if (tag != mSelectedPaymentMethod) {
            mPaymentMethodIsSelected = true;
            mSelectedPaymentMethod = tag;
            notifyDataSetChanged();
        }
    }

    public interface PaymentSelectionCallback {
        void selectPaymentMethod(int paymentMethodTag);
    }

    public static class PaymentTypeWrapper {
        public int		mTag;
        public String	mTitle;
        public String   mIcon;

        public PaymentTypeWrapper(int tag, String title, String icon) {
            mTag = tag;
            mTitle = title;
            mIcon = icon;
        }

        /**
         * Two wrappers match when their tags match; title and icon are ignored.
         */
        public boolean equals(PaymentTypeWrapper obj) {
            return mTag == obj.mTag;
        }
    }

    public static class ViewHolderPaymentType extends RecyclerView.ViewHolder {
        protected TextView		    mTitleTextView;
        protected CardView          mCardBackground;
        protected TextView          mIcon;
        protected FrameLayout       mFrameLayout;
        protected TextView          mExtraInfoTextView;
        protected ToggleCheckerButton mToggleChecker;
        /**
         * Null until the holder is first toggled. select needs it non-null, and deselect turns
         * null into false without calling the toggle.
         */
        Boolean isSelected;

        public ViewHolderPaymentType(View itemView) {
            super(itemView);
            mFrameLayout = (FrameLayout) itemView.findViewById(R.id.view_payment_method_list_item_frame);
            mCardBackground = (CardView) itemView.findViewById(R.id.view_payment_method_list_item_card_background);
            mTitleTextView = (TextView) itemView.findViewById(R.id.view_payment_method_list_item_title);
            mIcon = (TextView) itemView.findViewById(R.id.view_payment_method_list_item_icon);
            mExtraInfoTextView = (TextView) itemView.findViewById(R.id.view_payment_method_list_item_extra_info);
            mToggleChecker = (ToggleCheckerButton) itemView.findViewById(R.id.view_payment_method_list_item_checker);
            mToggleChecker.setGravity(Gravity.RIGHT);
        }

        /**
         * Turns the toggle on only if it is currently off, so repeated binds of the selected row
         * don't toggle it again.
         */
        public void select() {
            if (!isSelected) {
                mToggleChecker.toggleOn();
                isSelected = true;
            }
        }

        public void deselect() {
            if (isSelected == null) {
                isSelected = false;
            } else {
                if (isSelected) {
                    mToggleChecker.toggleOff();
                    isSelected = false;
                }
            }
        }
    }
}
