/*
 * Builds the RecyclerView rows that list ride providers, showing each provider's name, an optional
 * fare and arrival estimate, a not-supported message or a phone number. setProviders swaps in a
 * new list, clears the selection and redraws; onBindViewHolder then fills each row and wires its
 * card click. Selection is tracked twice: mSelectedPosition remembers the chosen row across
 * rebinding, and mSelectedViewHolder points at the holder showing the checked toggle so it can be
 * unchecked with animation when another row is tapped. Clicks go to a ClickListener as either a
 * selected position or a phone number to call.
 */
package com.cyridor.app.base.fragment.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.fragment.widget.ToggleCheckerButton;
import com.cyridor.app.components.fontmaterial.TextMaterial;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.app.managers.ProviderManager;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.common.data.rideback.RidebackJob;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class CompanyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static final String TAG = "ProviderListAdapter";
	public CyriDorAppBase mApp;

	/**
	 * Only view type produced; getItemViewType isn't overridden and RecyclerView's default returns
	 * 0, so every row is a company row.
	 */
	private static final int VIEW_TYPE_COMPANY = 0;
	
	/**
	 * Holder whose toggle is currently on, or null; it must be cleared when that holder is rebound
	 * to another position.
	 */
	private RecyclerView.ViewHolder mSelectedViewHolder;
	
    
    private List<ProviderManager$ProviderListItem> mProviderList = new ArrayList<ProviderManager$ProviderListItem>();
    private List<RidebackJob> mRidebackItems = new ArrayList<RidebackJob>();

    /**
     * Server time captured when the adapter is built; setProviders overwrites it.
     */
    long mReferenceTime = ClientSessionManager.serverTimeMillis();
    
    ClickListener mClickListener;

    /**
     * -1 means no row is selected; set by a card click and reset by setProviders.
     */
    int mSelectedPosition = -1;

    public CompanyRecyclerAdapter(CyriDorAppBase app, ClickListener listener) {
        mApp = app;
        mClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;

        switch (viewType) {
            case VIEW_TYPE_COMPANY:
                // New rows start unchecked without animation; binding later turns the toggle on
                // only for the selected position.
                vh = new ViewHolderCompany(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_provider_list_item, viewGroup, false));
                
                ((ViewHolderCompany)vh).mToggleChecker.toggleOffInstant();
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_COMPANY: {
                final ViewHolderCompany company = ((ViewHolderCompany) holder);
                final ProviderManager$ProviderListItem item = mProviderList.get(position);

                if (item != null) {

                    // A fixed label replaces the provider's name only when both the configured
                    // branded index and this provider's index are 47264; otherwise mName is shown.
                    if (CyriDorAppSettings.brandedProviderIdx == 47264 && item.mProvider.mIdx == 47264) {
                        company.mProviderNameTextView.setText("Fetch");
                    } else {
                        company.mProviderNameTextView.setText(item.mProvider.mName);
                    }

                    // The fare shows only if one exists, prices aren't hidden before booking and
                    // the route state equals 2; otherwise the block is hidden so a recycled row
                    // doesn't keep an old price.
                    if (item.mFare != null && !CyriDorAppSettings.hidePriceBeforeBooking && mApp.getBookingManager().getRouteUpdater().getRouteState() == 2) {

                        company.mPriceEstimationLayout.setVisibility(View.VISIBLE);
                        // The empty first argument leaves a leading space: currency "EUR" and
                        // price 12.5 give " EUR 12.50".
                        String priceText = String.format("%s %s %.2f", "", item.mFare.mCurrency, item.mFare.mPrice);
                        company.mPriceEstimationTextView.setText(priceText);
                    } else {
                        company.mPriceEstimationLayout.setVisibility(View.GONE);
                    }

                    if (item.mSlot != null) {
                        // Counts from the provider list's reference time, not mReferenceTime, in
                        // whole seconds floored at 0: a slot 95,400 ms ahead gives 95, one already
                        // past gives 0.
                        int seconds = Math.max((int) ((item.mSlot.mEwhen - mApp.getProviderManager().getProviderList().getReferenceTime()) / 1000), 0);
                        company.mArrivalEstimationTextView.setText(TimeFormatter.durationToString(seconds));
                        company.mArrivalEstimationLayout.setVisibility(View.VISIBLE);
                    } else {
                        company.mArrivalEstimationLayout.setVisibility(View.GONE);
                    }


                    // A null return means the vehicle type is supported; any other value is the
                    // message shown in place of the toggle.
                    String notSupported = mApp.getProviderManager().getProviderCapacities().isVehicleTypeSupported(item.mProvider.mIdx);

                    // Holders are reused, so each bind resets the toggle: the selected position is
                    // checked and recorded as mSelectedViewHolder, any other is unchecked
                    // instantly.
                    if (position == mSelectedPosition) {
                        selectViewHolder(company);
                    } else {
                        company.mToggleChecker.toggleOffInstant();
                        // If this recycled holder was the selected one, forget it so a later
                        // deselect doesn't uncheck the row now bound to it.
                        if (mSelectedViewHolder == company) {
                            mSelectedViewHolder = null;
                        }
                    }

                    if (notSupported == null) {
                        company.mToggleChecker.setVisibility(View.VISIBLE);
                        company.mCardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the row already selected keeps it checked but still
                                // notifies the listener; tapping another first unchecks the old
                                // holder with animation.
                                if (mSelectedPosition != position) {
                                    deselectCurrentViewHolder();
                                    selectViewHolder(company);

                                    mSelectedPosition = position;
                                }
                                mClickListener.onItemSelected(position);

                            }
                        });
                        company.mNotSupportedTextView.setVisibility(View.GONE);
                    } else {
                        company.mToggleChecker.setVisibility(View.GONE);
                        // Unsupported rows get no click handler and no price, whatever the fare
                        // check above decided.
                        company.mCardView.setOnClickListener(null);
                        company.mNotSupportedTextView.setVisibility(View.VISIBLE);
                        company.mNotSupportedTextView.setText(notSupported);
                        company.mPriceEstimationLayout.setVisibility(View.GONE);
                    }

                    // Phone views are hidden on every bind and shown again only below, so a
                    // recycled row never keeps another provider's number.
                    company.mPhoneTextMaterial.setVisibility(View.GONE);
                    company.mPhoneTextView.setVisibility(View.GONE);

                    // Phone
                    if (item.mProvider.mDispatchId == 0) {
                    	// A dispatch id of 0 makes the row phone-only: toggle, not-supported text
                    	// and price are hidden regardless of the branches above.
                    	company.mToggleChecker.setVisibility(View.GONE);
                        company.mNotSupportedTextView.setVisibility(View.GONE);
                    	
                    	company.mPriceEstimationLayout.setVisibility(View.GONE);
                    	// With no number, the click handler set earlier stays in place; with one,
                    	// the card click is replaced by a call request for that number.
                    	if (item.mProvider.mNumber != null && item.mProvider.mNumber.length() > 0) {
                        	company.mPhoneTextView.setText(item.mProvider.mNumber);
                        	
                        	company.mPhoneTextMaterial.setVisibility(View.VISIBLE);
                        	company.mPhoneTextView.setVisibility(View.VISIBLE);
                        	
                        	company.mCardView.setOnClickListener(new View.OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								mClickListener.onCallPhone(item.mProvider.mNumber);
    							}
    						});
                    	}
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Unchecks with animation whichever holder type is stored, then clears the reference; nothing
     * is toggled when no holder is stored.
     */
    final void deselectCurrentViewHolder() {
        if (mSelectedViewHolder != null) {
            if (mSelectedViewHolder instanceof ViewHolderCompany) {
                ((ViewHolderCompany) mSelectedViewHolder).mToggleChecker.toggleOff();
            } else if (mSelectedViewHolder instanceof ViewHolderSharedJob) {
                ((ViewHolderSharedJob) mSelectedViewHolder).mToggleChecker.toggleOff();
            } else if (mSelectedViewHolder instanceof ViewHolderRidebackJob) {
                ((ViewHolderRidebackJob) mSelectedViewHolder).mToggleChecker.toggleOff();
            }
        }

        mSelectedViewHolder = null;
    }

    /**
     * Checks the toggle with animation and records the holder; a null holder just clears the
     * record. onCreateViewHolder here creates only ViewHolderCompany, so the other branches cover
     * the other holder classes.
     */
    final void selectViewHolder(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder != null) {
            if (viewHolder instanceof ViewHolderCompany) {
                ((ViewHolderCompany) viewHolder).mToggleChecker.toggleOn();
            } else if (viewHolder instanceof ViewHolderSharedJob) {
                ((ViewHolderSharedJob) viewHolder).mToggleChecker.toggleOn();
            } else if (viewHolder instanceof ViewHolderRidebackJob) {
                ((ViewHolderRidebackJob) viewHolder).mToggleChecker.toggleOn();
            }
        }

        mSelectedViewHolder = viewHolder;
    }

    public Object getItemAtPosition (int position) {

        // Positions at or past the end give null; a negative position makes List.get throw
        // IndexOutOfBoundsException.
        if (position < mProviderList.size()) {
            return mProviderList.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return mProviderList.size();
    }

    /**
     * Keeps the given list itself, not a copy, and drops the selection because old positions may
     * not match the new list.
     */
    public void setProviders(List<ProviderManager$ProviderListItem> providerList, long referenceTime) {
        this.mReferenceTime = referenceTime;

        this.mProviderList = providerList;
        mSelectedPosition = -1;

        notifyDataSetChanged();
    }

    /**
     * Receives either the tapped position of a selectable row or the number of a phone-only
     * provider.
     */
    public interface ClickListener {
        public void onItemSelected(int position);
        public void onCallPhone(String phoneNumber);
    }

    /**
     * Looks up the row's views once at creation so binding avoids repeated findViewById calls; the
     * toggle is centered.
     */
    static class ViewHolderCompany extends RecyclerView.ViewHolder {


        protected CardView mCardView;
        protected TextView mProviderNameTextView;
        protected TextView mNotSupportedTextView;
        protected LinearLayout mPriceEstimationLayout;
        protected TextView mPriceEstimationTextView;
        protected LinearLayout mArrivalEstimationLayout;
        protected TextView mArrivalEstimationTextView;
        protected ToggleCheckerButton mToggleChecker;

        protected TextView mPhoneTextView;
        protected TextMaterial mPhoneTextMaterial;


        public ViewHolderCompany(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.view_provider_list_item_cardview);
            mProviderNameTextView = (TextView) v.findViewById(R.id.view_provider_list_item_name);
            mNotSupportedTextView = (TextView) v.findViewById(R.id.view_provider_list_item_not_supported_text);
            mPriceEstimationLayout = (LinearLayout) v.findViewById(R.id.view_provider_list_item_estimated_price_layout);
            mPriceEstimationTextView = (TextView) v.findViewById(R.id.view_provider_list_item_estimated_price_text);
            mArrivalEstimationLayout = (LinearLayout) v.findViewById(R.id.view_provider_list_item_estimated_arrival_layout);
            mArrivalEstimationTextView = (TextView) v.findViewById(R.id.view_provider_list_item_estimated_arrival_text);
            mToggleChecker = (ToggleCheckerButton) v.findViewById(R.id.a_view_provider_list_item_toggle);

            mToggleChecker.setGravity(Gravity.CENTER);


            mPhoneTextView = (TextView) v.findViewById(R.id.view_provider_list_item_text_view_phone);
            mPhoneTextMaterial = (TextMaterial) v.findViewById(R.id.view_provider_list_item_text_material_phone);

        }


    }

    /**
     * Holds no views of its own; onCreateViewHolder here never creates it.
     */
    static class ViewHolderHeader extends RecyclerView.ViewHolder {
        public ViewHolderHeader(View v) {
            super(v);
        }
    }

    /**
     * Views for a rideback job card: company, savings, toggle and an availability time range, each
     * resolved once by id.
     */
    static class ViewHolderRidebackJob extends RecyclerView.ViewHolder {


        protected CardView mCardView;
        protected TextView mProviderNameTextView;
        protected TextView mPriceEstimationTextView;
        protected LinearLayout mPriceEstimationLayout;
        protected ToggleCheckerButton mToggleChecker;
        protected LinearLayout mAvailableLinearLayout;
        protected TextView mAvailableStartTextView;
        protected TextView mAvailableEndTextView;

        public ViewHolderRidebackJob(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.view_rideback_job_list_item_card);
            mProviderNameTextView = (TextView) v.findViewById(R.id.view_rideback_job_list_item_company_name);
            mPriceEstimationTextView = (TextView) v.findViewById(R.id.view_rideback_job_list_item_text_view_savings);
            mPriceEstimationLayout = (LinearLayout) v.findViewById(R.id.view_rideback_job_list_item_linear_layout_savings);
            mToggleChecker = (ToggleCheckerButton) v.findViewById(R.id.view_rideback_job_list_item_toggle);
            mAvailableLinearLayout = (LinearLayout) v.findViewById(R.id.view_rideback_job_list_item_linear_layout_available);
            mAvailableStartTextView = (TextView) v.findViewById(R.id.view_rideback_job_list_item_text_view_time_start);
            mAvailableEndTextView = (TextView) v.findViewById(R.id.view_rideback_job_list_item_text_view_time_end);

            mToggleChecker.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Views for a shared job card: company, people count with its word, savings, time, date and
     * toggle, each resolved once by id.
     */
    static class ViewHolderSharedJob extends RecyclerView.ViewHolder {


        protected CardView mCardView;
        protected TextView mProviderNameTextView;
        protected TextView mPeopleTextView;
        protected TextView mPeopleOrPersonTextView;
        protected LinearLayout mPeopleLayout;
        protected TextView mPriceEstimationTextView;
        protected TextView mTimeTextView;
        protected TextView mDateTextView;
        protected LinearLayout mPriceEstimationLayout;
        protected ToggleCheckerButton mToggleChecker;

        public ViewHolderSharedJob(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.view_shared_job_list_item_card);
            mProviderNameTextView = (TextView) v.findViewById(R.id.view_shared_job_list_item_company_name);
            mPeopleTextView = (TextView) v.findViewById(R.id.view_shared_job_list_item_text_view_people);
            mPeopleOrPersonTextView = (TextView) v.findViewById(R.id.view_shared_job_list_item_text_view_people_or_person);
            mPeopleLayout = (LinearLayout) v.findViewById(R.id.view_shared_job_list_item_linear_layout_people);
            mPriceEstimationTextView = (TextView) v.findViewById(R.id.view_shared_job_list_item_text_view_savings);
            mTimeTextView = (TextView) v.findViewById(R.id.view_shared_job_list_item_text_view_time);
            mDateTextView = (TextView) v.findViewById(R.id.view_shared_job_list_item_text_view_date);
            mPriceEstimationLayout = (LinearLayout) v.findViewById(R.id.view_shared_job_list_item_linear_layout_savings);
            mToggleChecker = (ToggleCheckerButton) v.findViewById(R.id.view_shared_job_list_item_toggle);

            mToggleChecker.setGravity(Gravity.CENTER);
        }
    }

}
