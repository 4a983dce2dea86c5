/*
 * Drives the booking screen: a list of booking cards gathers the ride details, and the confirm
 * button turns the booking manager's current state into a job sent to the booker. onCreateView
 * registers the fragment as a booking manager listener, builds the nine cards and runs refresh, so
 * every later booking manager event re-checks which of the continue and confirm buttons shows.
 * book() fills a ClientJob with route text, tags, client and payment instructions, then takes one
 * of three paths: a shared-ride booking, a direct offer to the selected vehicle, or a plain
 * booking. Results come back through the BookerResponseHandler callbacks, which hide the
 * "BOOK_RIDE" progress dialog and either open the ride tracker or show an error.
 * showVehicleSelectionAlert and hailSelectedVehicle let a single vehicle be picked and offered a
 * job.
 */
package com.cyridor.app.base.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.cyridor.app.activity.util.TextResUtils;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.dialog.CustomConfirmDialog;
import com.cyridor.app.base.dialog.CustomConfirmDialog.ConfirmListener;
import com.cyridor.app.base.dialog.HailWaitForDriverResponseDialog;
import com.cyridor.app.base.fragment.adapter.BookingFlowNewRecyclerAdapter;
import com.cyridor.app.managers.BookerManager;
import com.cyridor.app.managers.BookerManager.BookerResponseHandler;
import com.cyridor.app.managers.BookingManager$BookingManagerEvent;
import com.cyridor.app.managers.BookingManager$BookingManagerListener;
import com.cyridor.app.managers.PaymentMethodManager.ExtraDataRequirements;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.app.managers.ProviderManager$ProviderListItem;
import com.cyridor.app.managers.VehicleInfoMap;
import com.cyridor.app.util.CustomExceptionHandler;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.common.data.job.extra.ClientAccountExtra;
import com.cyridor.common.data.job.extra.ClientPaymentInfo;
import com.cyridor.common.data.job.extra.JobClientInfo;
import com.cyridor.common.data.payment.instruction.BilledPayData;
import com.cyridor.common.data.payment.instruction.ETicketPayData;
import com.cyridor.common.data.payment.instruction.PaymentInstruction;
import com.cyridor.common.data.payment.instruction.VoucherPayData;
import com.cyridor.common.data.payment.voucher.Voucher;
import com.cyridor.datatypes.PaymentHelper;
import com.cyridor.datatypes.ridepoint.CustomLocation;
import com.cyridor.datatypes.ridepoint.RidePoint;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.devicetracker.datatypes.ClientJob;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.devicetracker.datatypes.RideShareTicket;
import com.cyridor.devicetracker.datatypes.ShareExtra;
import com.cyridor.live.LiveImageSource.BitmapPack;
import com.cyridor.passenger.app.map.live.VehicleItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.util.TimeFormatter;
import com.cyridor.web.ClientGenericHandler;
import com.cyridor.web.GenericHandler;

import java.io.IOException;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.codehaus.jackson.node.TextNode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces itself so it can be passed straight to the booking manager,
 * the booker and the wait-for-driver dialog; the booker callbacks use mApp and mActivity, which
 * are only set once onCreateView has run.
 */
public class BookingFlowFragmentNew extends Fragment implements HeaderStringHolder, BookerResponseHandler, BookingManager$BookingManagerListener, HailWaitForDriverResponseDialog.DialogListener {

    public static final String BACKSTACK_KEY_SIGN_IN = "SignInFragment";
    /**
     * Set in onCreateView; every booking, payment, session and interface manager is reached
     * through it, so no method below may run before the view is created.
     */
    CyriDorAppBase mApp;
    CyriDorBase mActivity;
    /**
     * Holds the booking cards in display order and decides, through areAllConditionsMet, whether
     * the booking may be sent.
     */
    BookingFlowNewRecyclerAdapter mCardRecyclerAdapter;

    RecyclerView mCardsRecyclerView;

    private Button mConfirmButton;
    private Button mContinueButton;

    /**
     * Guards showVehicleSelectionAlert so only one vehicle dialog is open at a time; cleared by
     * the dialog's dismiss and cancel listeners.
     */
    boolean mShowingVehicleSelectionAlert = false;
    /**
     * Takes no arguments; all booking state is read from the application's booking manager rather
     * than from fragment arguments.
     */
    public static BookingFlowFragmentNew newInstance() {
        BookingFlowFragmentNew fragment = new BookingFlowFragmentNew();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration here pairs with removeListener in onDestroy, so the fragment receives
        // booking manager events for as long as it exists.
        mApp = (CyriDorAppBase) getActivity().getApplication();
        mApp.getBookingManager().addListener(this);

        mActivity = (CyriDorBase) getActivity();

        View view = inflater.inflate(R.layout.fragment_booking_flow_new, container, false);
        mCardsRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_booking_flow_recycler_view_cards);
        mConfirmButton = (Button)view.findViewById(R.id.fragment_booking_flow_button_confirm);
        mContinueButton = (Button)view.findViewById(R.id.fragment_booking_flow_button_continue);

        // Adds, removes and moves animate over 250 ms while the change duration is 0, so a card
        // that rebinds on refresh updates in place without a fade.
        mCardsRecyclerView.setItemAnimator(new FadeInAnimator());
        mCardsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCardsRecyclerView.getItemAnimator().setAddDuration(250);
        mCardsRecyclerView.getItemAnimator().setRemoveDuration(250);
        mCardsRecyclerView.getItemAnimator().setMoveDuration(250);
        mCardsRecyclerView.getItemAnimator().setChangeDuration(0);
        mCardRecyclerAdapter = new BookingFlowNewRecyclerAdapter(getActivity());
        mCardsRecyclerView.setAdapter(mCardRecyclerAdapter);

        // Cards are added in the order they appear on screen; subscribeAll then starts each card's
        // own updates, which unsubscribeAll in onDestroy undoes.
        mCardRecyclerAdapter.addBookingCard(new BookingFlowFragmentNew$BookingCardRoute(this));
        mCardRecyclerAdapter.addBookingCard(new BookingFlowFragmentNew$BookingCardSelectedVehicle(this));
        mCardRecyclerAdapter.addBookingCard(new BookingFlowFragmentNew$BookingCardDate(this));
        mCardRecyclerAdapter.addBookingCard(new BookingFlowFragmentNew$BookingCardExtra(this));
        mCardRecyclerAdapter.addBookingCard(new BookingFlowFragmentNew$BookingCardCompany(this));
        mCardRecyclerAdapter.addBookingCard(new BookingFlowFragmentNew$BookingCardRequirements(this));
        mCardRecyclerAdapter.addBookingCard(new BookingFlowFragmentNew$BookingCardEstimatedPrice(this));
        mCardRecyclerAdapter.addBookingCard(new BookingFlowFragmentNew$BookingCardPayment(this));
        mCardRecyclerAdapter.addBookingCard(new BookingFlowFragmentNew$BookingCardInfo(this));

        mCardRecyclerAdapter.subscribeAll();

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while some card is unmet does nothing here; refresh hides this button in
                // that state and shows the continue button instead.
                if(mCardRecyclerAdapter.areAllConditionsMet()) {
                    // Do Send Job
                    book();
                }
            }
        });
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the action the adapter supplies for an unfulfilled requirement; the
                // callback must be non-null whenever this button is visible.
                mCardRecyclerAdapter.getUnfulfilledRequirementCallback().run();
            }
        });

        // Sets the initial button state before any booking manager event arrives.
        refresh();
        return view;
    }

    @Override
    public void onDestroy() {
        // Any exception while detaching is saved with CustomExceptionHandler instead of being
        // thrown, so super.onDestroy() still runs.
        try {
            mApp.getBookingManager().removeListener(this);
            mCardRecyclerAdapter.unsubscribeAll();
        }catch (Exception e){
            CustomExceptionHandler.saveException(e);
        }
        super.onDestroy();
    }

    @Override
    public void onBookingManagerEvent(BookingManager$BookingManagerEvent bookingManagerEvent) {
        // Every booking manager change, whatever its kind, re-evaluates the buttons and rebinds
        // the visible cards.
        refresh();
    }

    public void refresh(){

        // areAllConditionsMet is asked once per button, and exactly one of the two is visible:
        // continue while something is missing, confirm once everything is met.
        mContinueButton.setVisibility(mCardRecyclerAdapter.areAllConditionsMet() ? View.GONE : View.VISIBLE);
        mConfirmButton.setVisibility(mCardRecyclerAdapter.areAllConditionsMet() ? View.VISIBLE : View.GONE);

        mCardRecyclerAdapter.refreshVisible();
    }

    /**
     * Resource id of the title shown for this screen, supplied through HeaderStringHolder.
     */
    public int getHeader() {
        return R.string.Make_booking;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results whose code starts with 50 are handled; e.g. requestCode 503 becomes
        // "503", passes the prefix test and stores both flight numbers. A non-OK result goes to
        // super, while an OK result with another code is not handled here.
        if (resultCode == Activity.RESULT_OK) {
            final String strReqCode = Integer.toString(requestCode);

            if (strReqCode.startsWith("50")) {

                // 501 carries pickup info and 502 general info, both in the "info" extra; book()
                // later joins the two into the job's info text.
                if (requestCode == 501) {
                    String result = data.getStringExtra("info");
                    mApp.getBookingManager().setPickupInfo(result);
                } else if (requestCode == 502) {
                    String result = data.getStringExtra("info");
                    mApp.getBookingManager().setInfo(result);
                }else if(requestCode==503){
                    String from = data.getStringExtra("from");
                    String to = data.getStringExtra("to");

                    mApp.getBookingManager().setFlightNumberFrom(from);
                    mApp.getBookingManager().setFlightNumberTo(to);
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the job from the booking manager's state and submits it; a JSONException anywhere in
     * the outer block only prints a stack trace and shows nothing to the user.
     */
    public void book() {
        try {
            ClientJob job = ClientJob.createDefault();
            // The job takes the route from the route updater; setRouteData then fills its from and
            // to text and may zero its distance and duration.
            job.mRoute = mApp.getBookingManager().getRouteUpdater().getRoute();
            setRouteData(job);
            ProviderManager$ProviderListItem providerListItem = mApp.getBookingManager().getProviderListItem();
            // The company comes from the chosen provider first, else from the selected vehicle;
            // with neither, mCompanyId keeps whatever ClientJob.createDefault() set.
            if (providerListItem != null)
                job.mCompanyId = providerListItem.mProvider.mDispatchId;
            else if (mApp.getBookingManager().getSelectedVehicle() != null)
                job.mCompanyId = mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mCompanyId;

            // Same source value as hailSelectedVehicle sets.
            job.mAccount.mSource = 18;

            // Tags are a free JSON object stored in the job's extra; keys written here are
            // passengers, bags, wc, provider index and name, clients and nodes, with acc_extra
            // added later.
            JSONObject tags = new JSONObject();

            tags.put("passengers", mApp.getBookingManager().getPassengers());
            tags.put("bags", mApp.getBookingManager().getBags());
            tags.put("wc", mApp.getBookingManager().getWheelchairs());

            if (providerListItem != null) {
                tags.put("pidx", providerListItem.mProvider.mIdx);
                tags.put("pname", providerListItem.mProvider.mName);
            }

            JSONArray clients = new JSONArray();

            JobClientInfo clientInfo = getClientInfo();
            ClientPaymentInfo clientPaymentInfo = new ClientPaymentInfo();
            // Instructions are appended in a fixed order, voucher, then e-ticket, then the
            // selected payment method, so one booking can carry several instructions at once.
            addSelectedVouchersToPaymentInfo(clientPaymentInfo);
            addSelectedETicketsToPaymentInfo(clientPaymentInfo);
            // Without a provider the processor is -1, as for a hail.
            addPaymentMethodsToPaymentInfo(clientPaymentInfo, job.mCompanyId, (providerListItem != null) ? providerListItem.mCardPayProcessor : -1);


            clientInfo.pay_info = clientPaymentInfo;

            // The clients array holds exactly one entry, this client, serialized with JSONMapper.
            clients.put(JSONMapper.toJSON(clientInfo));

            tags.put("clients", clients);


            // Flight numbers become a nodes object only when at least one is non-empty; e.g. from
            // "AB123" with an empty to gives nodes = {"from": {"flight": "AB123"}} and no "to"
            // key.
            final String from = mApp.getBookingManager().getFlightNumberFrom();
            final String to = mApp.getBookingManager().getFlightNumberTo();
            final boolean hasFrom = from != null && from.length() > 0;
            final boolean hasTo = to != null && to.length() > 0;

            if (hasFrom || hasTo) {
                JSONObject nodes = new JSONObject();

                if (hasFrom) {
                    JSONObject fromObj = new JSONObject();
                    fromObj.put("flight", from);
                    nodes.put("from", fromObj);
                }
                if (hasTo) {
                    JSONObject toObj = new JSONObject();
                    toObj.put("flight", to);
                    nodes.put("to", toObj);
                }
                tags.put("nodes", nodes);
            }

            job.getExtra().setJsonTags(tags);

            final String pickupInfo = mApp.getBookingManager().getPickupInfo();
            final String otherInfo = mApp.getBookingManager().getInfo();

            // Joins the two notes with labels from resources; e.g. pickup "Gate 3" and other "Ring
            // bell" give "<Pick up label>: Gate 3\n<Other label>: Ring bell", while only other
            // info gives plain "Ring bell" without a label, and neither leaves mInfo unset.
            StringBuilder builder = new StringBuilder();

            if (pickupInfo != null && pickupInfo.length() > 0) {
                builder.append(mApp.getString(R.string.Pick_up_info) + ": ");
                builder.append(pickupInfo + "\n");
                if (otherInfo != null && otherInfo.length() > 0) {
                    builder.append(mApp.getString(R.string.Other_info) + ": ");
                }
            }
            if (otherInfo != null && otherInfo.length() > 0) {
                builder.append(otherInfo);
            }

            if (builder.length() > 0) {
                job.getExtra().mInfo = builder.toString();
            }

            // A vehicle type of 0 is not written, so the job keeps its default type.
            if (mApp.getBookingManager().getVehicleType() != null && mApp.getBookingManager().getVehicleType().type != 0) {
                job.getExtra().mVehicleType = mApp.getBookingManager().getVehicleType().type;
            }

            // Account extras
            ClientAccountExtra accExtra = new ClientAccountExtra();
            accExtra.cost_code = mApp.getBookingManager().getCostCode();
            accExtra.project = mApp.getBookingManager().getProject();
            accExtra.reference = mApp.getBookingManager().getReference();

            // The account extras pass through the common Jackson mapper into a JSONObject; an
            // IOException only logs a warning and the job goes without acc_extra, while a
            // JSONException from parsing reaches the outer catch and stops the booking.
            try {
                JSONObject accExtraJSON = new JSONObject(CommonJSONMapper.get().writeValueAsString(accExtra));
                job.getExtra().getJsonTags().put("acc_extra", accExtraJSON);
            } catch (IOException e) {
                Log.w(BookingFlowFragmentNew.class.getName(), "Failed to set account extras for job with ID " + job.mId);
            }

            // mPayWhen becomes 10 for billed payment and 0 for any other method; with no method
            // selected it stays as created.
            if (mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod() != null ) {
                if (mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod() != PaymentMethod.BILL) {
                    job.getExtra().mPayWhen = 0;
                } else {
                    job.getExtra().mPayWhen = 10;
                }
            }

            if( mApp.getBookingManager().getSharedRideExtras() != null &&
                    mApp.getBookingManager().getSharedRideExtras().mIsSharedRide){
            }

            // Pack job to read as JSON.
            JSONObject jobWrapper = job.toJSON();
            // The wrapper is taken from the job after every field above is set; the notify,
            // when_text and accextra keys exist only in the wrapper, which the two book() paths
            // send and the vehicle offer path does not.
            jobWrapper.put("notify", mApp.getGcmManager().getNotifyJSON());
            jobWrapper.put("when_text", mApp.getBookingManager().getWhenText());

            if( mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getAccount() != null )
                jobWrapper.put("accextra", mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getAccount().toJSON());

            if (providerListItem != null)
                getCardPaymentJson( providerListItem.mProvider.mDispatchId, providerListItem.mCardPayProcessor);

            // Three submit paths checked in order: a shared ride wins even when a vehicle is
            // selected, then a direct offer to the selected vehicle, then an ordinary booking; the
            // book() paths report back through this fragment's BookerResponseHandler callbacks.
            if( mApp.getBookingManager().getSharedRideExtras() != null && mApp.getBookingManager().getSharedRideExtras().mIsSharedRide ) {
                ShareExtra shareExtra = new ShareExtra();
                shareExtra.mIsShared = true;
                shareExtra.mOnlyWomen = mApp.getBookingManager().getSharedRideExtras().mOnlyWomen;
                shareExtra.mVeriyCompanions = mApp.getBookingManager().getSharedRideExtras().mVeriyCompanions;
                shareExtra.mMaxCompanions = mApp.getBookingManager().getSharedRideExtras().mMaxCompanions;
                shareExtra.mEarliestPickup = mApp.getBookingManager().getSharedRideExtras().mEarliestPickup;
                shareExtra.mLatestArrival = mApp.getBookingManager().getSharedRideExtras().mLatestArrival;
                // Each share text joins TimeFormatter's date string and time string for the same
                // timestamp with a single space.
                shareExtra.mEarliestPickupText = TimeFormatter.jobWhenStringDate(mApp.getBookingManager().getSharedRideExtras().mEarliestPickup) + " " + TimeFormatter.jobWhenStringTime(mApp.getBookingManager().getSharedRideExtras().mEarliestPickup);
                shareExtra.mLatestArrivalText = TimeFormatter.jobWhenStringDate(mApp.getBookingManager().getSharedRideExtras().mLatestArrival) + " " + TimeFormatter.jobWhenStringTime(mApp.getBookingManager().getSharedRideExtras().mLatestArrival);

                JSONObject shareExtraObj = shareExtra.toJSON();

                mApp.getBookerManager().book(jobWrapper, shareExtraObj, null, mApp.getGcmManager().getNotifyJSON(), this);
                final String s = getResources().getString(R.string.Processing_booking);
                mApp.getInterfaceManager().showProgressDialog(
                        "BOOK_RIDE",
                        s,
                        false,
                        null,
                        getResources().getString(R.string.icon_my_bookings)
                );
            } else if(mApp.getBookingManager().getSelectedVehicle() != null ) {
                // Company and vehicle ids are captured as finals so the response handler can pass
                // them to onOffered after the request returns.
                final int companyId = mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mCompanyId;
                final int vehicleId = mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mVehicleId;
                final String s = mApp.getString(R.string.Sending_request_to_driver);
                mApp.getInterfaceManager().showProgressDialog(
                        "BOOK_RIDE",
                        s,
                        false,
                        null,
                        getResources().getString(R.string.icon_my_bookings)
                );
                mApp.getBookerManager()

                        .offerJob(companyId, vehicleId, 0, job, new ClientGenericHandler() {
                            @Override
                            public void onData(JSONObject json) {
                                // The progress dialog is hidden only while the fragment is
                                // attached; the success path and onBookingFail hide it again
                                // without that check.
                                if (isAdded()) {
                                    mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                                }
                                try {
                                    boolean framework_success = json.getBoolean("success");

                                    // A response with success false hands its "err" code, 0 when
                                    // missing, to onBookingFail, which decides what to show.
                                    if (!framework_success) {
                                        int errorCode = json.optInt("err", 0);
                                        onBookingFail(errorCode);
                                        logJobBooked(false, true);
                                        return;
                                    }

                                    mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                                    mApp.getBookerManager().getMyJobsTracker().refresh();
                                    mApp.getBookingManager().onOffered(companyId, vehicleId, BookingFlowFragmentNew.this);
                                    // After an accepted offer, this screen is popped; the ride
                                    // tracker opens on the driver's yes (onRideAccepted).
                                    mActivity.popBackStack();
                                    logJobBooked(true, true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onBookingFail(0);
                                    logJobBooked(false, true);
                                }
                            }

                            @Override
                            public void onError() {
                                if (isAdded()) {
                                    mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                                }
                                // Transport errors pass ClientGenericHandler.ERROR into the same
                                // failure path as a refused offer.
                                onBookingFail(ClientGenericHandler.ERROR);
                                logJobBooked(false, true);
                            }

                            @Override
                            public void onProgress(double progress) {

                            }
                        });
            } else {
                // Ordinary booking: no share extra, and the result is reported to this fragment.
                mApp.getBookerManager().book(jobWrapper, null, this);
                final String s = getResources().getString(R.string.Processing_booking);
                mApp.getInterfaceManager().showProgressDialog(
                        "BOOK_RIDE",
                        s,
                        false,
                        null,
                        getResources().getString(R.string.icon_my_bookings)
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an Answers custom event "JobBooked" with both flags as the strings "true" or "false".
     */
    public void logJobBooked(boolean success, boolean hail){
        Answers.getInstance().logCustom(new CustomEvent("JobBooked")
                .putCustomAttribute("Success", Boolean.toString(success))
                .putCustomAttribute("Hailed", Boolean.toString(hail))
        );
    }

    /**
     * 0xfff0000 & 0xe0000 equals 0xe0000, so the test holds when all bits of 0xe0000 are set in
     * err; e.g. 0xe0012 and 0xf0012 match, 0x60012 does not. On a match the verification screen is
     * pushed and 0 is returned so callers show no further error.
     */
    public int handlePhoneVerificationError(int err) {
        if ((err & 0xfff0000 & 0xe0000) == 0xe0000){ // this is a phone verification error
            mActivity.addFragment(VerificationFragment.newInstance(false));
            err = 0;
        }
        return err;
    }

    /*
    *   Loading the waypoint positioning data into the job to be sent to booker
     */
    private void setRouteData(ClientJob job)
    {
        // Both ride points must be non-null; their validity, not their presence, decides whether a
        // side gets text.
        RidePoint ridePointFrom = mApp.getBookingManager().getRidePointFrom();
        RidePoint ridePointTo = mApp.getBookingManager().getRidePointTo();

        if (ridePointFrom.isValid())
        {
            // Multi-line location text is flattened, e.g. "12 Main St\nTown" becomes "12 Main St,
            // Town"; a CustomLocation replaces it with its stringifyWithOriginal text, flattened
            // the same way.
            job.mRoute.mFromText = ridePointFrom.getLocation().stringifyLocal().replace("\n", ", ");
            if (ridePointFrom.getLocation() instanceof CustomLocation)
            {
                job.mRoute.mFromText = ((CustomLocation) ridePointFrom.getLocation()).stringifyWithOriginal(getActivity()).replace("\n", ", ");
            }
        }
        else
        {
            job.mRoute.mFromText = "";
        }

        if (ridePointTo.isValid())
        {
            job.mRoute.mToText = ridePointTo.getLocation().stringifyLocal().replace("\n", ", ");
            if (ridePointTo.getLocation() instanceof CustomLocation)
            {
                job.mRoute.mToText = ((CustomLocation) ridePointTo.getLocation()).stringifyWithOriginal(getActivity()).replace("\n", ", ");
            }
        }
        else
        {
            job.mRoute.mToText = "";
        }

        // If either end is invalid the job carries no distance, duration or route points, even
        // when the other end is valid; the points are cleared on the route the route updater
        // returns.
        if (!ridePointTo.isValid() || !ridePointFrom.isValid())
        {
            job.mRoute.mDistance = 0;
            job.mRoute.mEstDuration = 0;
            mApp.getBookingManager().getRouteUpdater().getRoute().mRoutePoints.clear();
        }
    }
    /*
    *   Loading the card payment data into the job to be sent to booker
     */
    @Nullable
    private JSONObject getCardPaymentJson(int disptachId, int cardPayProcessor) throws JSONException {
        // Returns null unless card is the selected method; then it holds the notify data, type
        // "card", the card id and the processor, and the selection extra must be a ClientCard or
        // the cast throws ClassCastException.
        JSONObject cardextra = null;
        if (mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod() == PaymentMethod.CARD ) {
            cardextra = new JSONObject();
            cardextra.put("notify", mApp.getGcmManager().getNotifyJSON());
            cardextra.put("type", "card");
            cardextra.put("card_id", ((ClientCard) mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getExtra()).id);
            cardextra.put("processor", cardPayProcessor);
        }

        return cardextra;
    }

    /**
     * @param clientPaymentInfo Info containing all needed PaymentInstructions to successfully pay for job
     */
    private void addSelectedVouchersToPaymentInfo(ClientPaymentInfo clientPaymentInfo) {
        // Adds at most one voucher, only when one is selected; its id goes into a type 30
        // instruction built through PaymentHelper with the app's JSON mapper.
        Voucher selectedVoucher = mApp.getBookingManager().getSelectedVoucher();
        if (selectedVoucher != null) {
            VoucherPayData voucherPayData = new VoucherPayData();
            voucherPayData.voucher_id = selectedVoucher.id;
            PaymentInstruction voucherInstruction = PaymentHelper.makeInstruction(30, voucherPayData, JSONMapper.getMapper());
            clientPaymentInfo.instructions.add(voucherInstruction);
        }
    }

    /**
     * @param clientPaymentInfo Info containing all needed PaymentInstructions to successfully pay for job
     */
    private void addSelectedETicketsToPaymentInfo(ClientPaymentInfo clientPaymentInfo) {
        // A null code adds nothing, while any non-null code, even an empty one, is sent as a type
        // 31 instruction.
        String selectedETicketCode = mApp.getBookingManager().getEticketCode();
        if (selectedETicketCode != null) {
            ETicketPayData eTicketPayData = new ETicketPayData();
            eTicketPayData.code = selectedETicketCode;
            PaymentInstruction eTicketInstruction = PaymentHelper.makeInstruction(31, eTicketPayData, JSONMapper.getMapper());
            clientPaymentInfo.instructions.add(eTicketInstruction);
        }
    }

    /**
     * Adds the chosen payment method to the clientPaymentInfo
     * @param clientPaymentInfo Info containing all needed PaymentInstructions to successfully pay for job
     * @param disptachId provider dispatch id
     * @param cardPayProcessor provider processor id
     * @throws JSONException
     */
    private void addPaymentMethodsToPaymentInfo(ClientPaymentInfo clientPaymentInfo, int disptachId, Integer cardPayProcessor) throws JSONException {
        // With no method selected no method instruction is added; BILL adds a type 10 instruction
        // only when an account is also selected, CASH adds a type 0 instruction with no data, and
        // CARD adds a type 20 instruction.
        PaymentMethod method = mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getPaymentMethod();
        if (method != null) {
            BaseAccount account = mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getAccount();
            if ( account != null && method == PaymentMethod.BILL) {
                BilledPayData billData = new BilledPayData();
                billData.account_id = account.mId;
                PaymentInstruction billInstruction = PaymentHelper.makeInstruction(10, billData, JSONMapper.getMapper());
                clientPaymentInfo.instructions.add(billInstruction);
            }

            if( method == PaymentMethod.CASH){
                PaymentInstruction cashInstruction = new PaymentInstruction();
                cashInstruction.type = 0;
                clientPaymentInfo.instructions.add(cashInstruction);
            }

            if( method == PaymentMethod.CARD){
                PaymentInstruction cardInstruction = new PaymentInstruction();
                cardInstruction.type = 20;
                // getCardPaymentJson is non-null here because it tests the same CARD selection;
                // the card JSON is stored as a text node, and cardPayProcessor is unboxed, so
                // callers must pass a non-null value.
                JSONObject cardPayment = getCardPaymentJson(disptachId, cardPayProcessor);
                cardInstruction.data = new TextNode(cardPayment.toString());
                clientPaymentInfo.instructions.add(cardInstruction);
            }
        }
    }

    public void hailSelectedVehicle(){
        // Returns silently without an open session or while the booker is already submitting, so a
        // tap during a pending submission sends nothing.
        if( !mApp.getClientSessionManager().isSessionOpen() || mApp.getBookerManager().isSubmitting())
            return;

        ClientJob job = ClientJob.createDefault();
        // Unlike book(), tags are fixed at one passenger and no bags, and payment is built with -1
        // for both the dispatch id and the processor.
        job.mAccount.mSource = 18;

        JSONObject tags = new JSONObject();

        // A JSONException leaves the tags partly filled and is ignored; the offer is still sent
        // with whatever tags were set.
        try {
            tags.put("passengers", 1);
            tags.put("bags", 0);


            JSONArray clients = new JSONArray();

            JobClientInfo clientInfo = getClientInfo();
            ClientPaymentInfo clientPaymentInfo = new ClientPaymentInfo();
            addSelectedVouchersToPaymentInfo(clientPaymentInfo);
            addSelectedETicketsToPaymentInfo(clientPaymentInfo);
            addPaymentMethodsToPaymentInfo(clientPaymentInfo, -1, -1);

            clientInfo.pay_info = clientPaymentInfo;

            clients.put(JSONMapper.toJSON(clientInfo));

            tags.put("clients", clients);

        }
        catch (JSONException ex){}

        job.getExtra().setJsonTags(tags);
        job.mRoute = mApp.getBookingManager().getRouteUpdater().getRoute();
        setRouteData(job);


        // A selected vehicle is required; with none selected this line throws
        // NullPointerException.
        final int companyId = mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mCompanyId;
        final int vehicleId = mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mVehicleId;
        final String s = mApp.getString(R.string.Sending_request_to_driver);

        mApp.getInterfaceManager().showProgressDialog(
                "BOOK_RIDE",
                s,
                false,
                null,
                getResources().getString(R.string.icon_my_bookings)
        );

        mApp.getBookerManager()
                .offerJob(companyId, vehicleId, 0, job, new ClientGenericHandler() {
                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onData(JSONObject json) {
                        // Every failure of the hail, whether success false, a malformed response
                        // or a transport error, shows the same fixed English message under
                        // "REQUEST_PREBOOKING"; unlike book(), no error code is examined and no
                        // event is logged.
                        if( isAdded() ) {
                            mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                        }
                        try {
                            boolean success = json.getBoolean("success");
                            if (!success) {
                                mApp.getInterfaceManager().showErrorDialog("REQUEST_PREBOOKING", "You can't hail this vehicle.", 0, false);
                                return;
                            }

                            mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                            // On success this fragment stays on screen, whereas book()'s offer
                            // path pops the back stack after onOffered.
                            mApp.getBookingManager().onOffered(companyId, vehicleId, BookingFlowFragmentNew.this);
                        }
                        catch (JSONException ex){
                            mApp.getInterfaceManager().showErrorDialog("REQUEST_PREBOOKING", "You can't hail this vehicle.", 0, false);
                        }
                    }

                    @Override
                    public void onError() {
                        if( isAdded() ) {
                            mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
                        }
                        mApp.getInterfaceManager().showErrorDialog("REQUEST_PREBOOKING", "You can't hail this vehicle.", 0, false);
                    }
                });
    }

    @Override
    public void onBookingSuccess(long jobId){
        // Clears the booking manager before opening the tracker, so a later booking starts from
        // empty cards; it logs a non-hail success even when reached through onRideAccepted.
        mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
        mApp.getBookingManager().clear();
        mApp.getBookerManager().getMyJobsTracker().refresh();

        RideTrackerFragment rideTrackerFragment = RideTrackerFragment.newInstance(jobId, true);
        mActivity.hideTabsLayout(true);
        // The tracker replaces this fragment, with the tabs hidden first.
        mActivity.replaceFragment(rideTrackerFragment);
        logJobBooked(true, false);
    }

    /**
     * A hailed driver's yes opens that ride's tracker, as a booking does.
     */
    @Override
    public void onRideAccepted(long jobId) {
        onBookingSuccess(jobId);
    }
    @Override
    public void onJoinJobSuccess(RideShareTicket ticket, ClientJob job) {
        // Shows a confirm dialog instead of a tracker; both confirming and the dialog's own
        // destruction dismiss it and pop the activity's back stack.
        mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");
        final CustomConfirmDialog dialog = CustomConfirmDialog.newInstance(
                getResources().getString(R.string.Waiting_for_verification),
                getResources().getString(R.string.You_will_be_notified_),
                getResources().getString(R.string.icon_share_ride));
        dialog.setCallback(new ConfirmListener() {
            @Override
            public void OnConfirm() {
                dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void OnDestroyed() {
                dialog.dismiss();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog");
    }
    @Override
    public int onBookingFail(int err){
        // Records a non-hail failure event on every call, including calls from the offer handler
        // in book().
        logJobBooked(false, false);
        mApp.getInterfaceManager().hideProgressDialog("BOOK_RIDE");

        // Phone verification errors are handled first and turned into 0, so the 0xd0000 test below
        // never sees them; e.g. 0xf0000 would match both masks but is taken as phone verification.
        err = handlePhoneVerificationError(err);

        if(err != 0) {
            // Only the bits under 0xfff0000 pick the message; e.g. 0xd0007 is looked up as
            // 0xd0000.
            int res = TextResUtils.getBookerErrorResId(err & 0xfff0000);

            // With no message for the code and all 0xd0000 bits set, the error is taken as missing
            // account data: if the selected account has requirements, its dialog opens with a
            // short toast; otherwise nothing is shown.
            if(res == 0 && ((err & 0xfff0000 & 0xd0000) == 0xd0000)) {

                //Get the payment account attached to this booking
                BaseAccount accountObj = mApp.getPaymentMethodManager().getPaymentMethodSelectionHelper().getAccount();

                boolean pay_acc_req_failed = (accountObj != null) && ExtraDataRequirements.getRequirements(accountObj).hasRequirements();

                if(pay_acc_req_failed){
                    PaymentAccountRequirementsDialogFragment.newInstance(accountObj.mId)
                            .show(this.getActivity().getSupportFragmentManager(), "PaymentAccountRequirementsDialogFragment");

                    Toast.makeText(getActivity(), R.string.booker_error_invalid_field, Toast.LENGTH_SHORT).show();                }
            }
            else {
                // Any other non-zero code shows a non-cancelable alert with the mapped message, or
                // the unknown-error text when the lookup gave 0; OK only closes it.
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());

                alertDialogBuilder.setMessage(res == 0 ? R.string.booker_error_unknown : res)
                        .setCancelable(false)
                        .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Do nothing
                            }

                        });
                android.app.AlertDialog errorBook = alertDialogBuilder.create();
                errorBook.show();
            }
        }

        // Returns the code after phone verification handling, 0 when the verification screen was
        // opened.
        return err;
    }

    @Override
    public void onCancelSuccess(long jobId){

    }
    @Override
    public void onCancelFail(int err){

    }



    @Override
    public void onRouteUpdateSuccess(long jobId){

    }
    @Override
    public void onRouteUpdateFail(int err){

    }

    @NonNull
    private JobClientInfo getClientInfo() {
        // Copies id, full name, email and phone from the session profile, which must be non-null.
        JobClientInfo clientInfo = new JobClientInfo();

        BaseClient clientProfile = mApp.getClientSessionManager().getProfile();

        clientInfo.client_id = clientProfile.mId;
        clientInfo.name = clientProfile.getFullName();
        clientInfo.email = clientProfile.mEmail;
        clientInfo.phone = clientProfile.mPhoneNumber;

        return clientInfo;
    }



    final void showVehicleSelectionAlert(final VehicleItem item) {
        // A second call while a dialog is open does nothing; the flag is cleared by the dismiss
        // and cancel listeners, so back, an outside tap or any button frees it.
        if (!mShowingVehicleSelectionAlert) {
            mShowingVehicleSelectionAlert = true;

            final View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_vehicle_selection, null);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setCancelable(true)
                    .setView(alertLayout).create();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShowingVehicleSelectionAlert = false;
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mShowingVehicleSelectionAlert = false;
                }
            });

            // Capacity defaults to 0 and shows only when positive; make, plate and reg_num use a
            // null default so absent keys hide their views, while type and color, read without a
            // default, are never null.
            JSONObject json = item.vehicleInfo.mTags;

            int capacity = json.optInt("capacity");
            String type = json.optString("type");
            String color = json.optString("color");
            String driverFullName = null;
            try {
                // Any exception reading the driver, such as a missing mDriver, leaves the name
                // null and hides its view; the setting chooses the full or the short name form.
                driverFullName = CyriDorAppSettings.driverFullLastName ? item.vehicleInfo.mDriver.getFullDriverName() : item.vehicleInfo.mDriver.getShortDriverName();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String company = VehicleInfoMap.getCompanyName(item.vehicleInfo, null, mApp.getLiveManager().getCompanyInfo(item.vehicleInfo.mCompanyId));

            // e.g. mNum 42 shows as "#42".
            String vehicleId = "#" + item.vehicleInfo.mNum;
            String callsign = item.vehicleInfo.mCallsign;

            String make = item.vehicleInfo.mTags.optString("make", null);

            String plate = item.vehicleInfo.mTags.optString("plate", null);

            String regNum = item.vehicleInfo.mTags.optString("reg_num", null);

            String viewCapacity = null;
            if (capacity > 0) {
                viewCapacity = Integer.toString(capacity);
            }

            if (driverFullName != null && driverFullName.length() > 0) {
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_driver_name)).setText(driverFullName);
            } else {
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_driver_name)).setVisibility(View.GONE);
            }
            if (viewCapacity != null) {
                String capacityText = getString(R.string.Has_seats_for) + " " + viewCapacity + " " + getString(R.string.people);
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_capacity)).setText(capacityText);
            } else {
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_capacity)).setVisibility(View.GONE);
            }
            if (type != null && color != null) {
                // The pack for this type and color must be non-null; its full image fills the
                // vehicle view.
                BitmapPack bitmapPack = mApp.getLiveManager().getImageSource().getBitmapPack(type, color);
                ((ImageView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_image_view_vehicle)).setImageBitmap(bitmapPack.mFull);
            }

            if (company != null) {
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_company)).setText(company);
            } else {
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_company)).setVisibility(View.GONE);
            }
            ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_vehicleid)).setText(vehicleId);

            if (make != null && make.length() > 0)
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_make)).setText(make);
            else ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_make)).setVisibility(View.GONE);

            // A missing plate hides its whole container, while the other fields hide only their
            // own text view.
            if (plate != null && plate.length() > 0)
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_plate)).setText(plate);
            else alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_plate_container).setVisibility(View.GONE);


            if (regNum != null && regNum.length() > 0)
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_reg_num)).setText(regNum);
            else
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_reg_num)).setVisibility(View.GONE);


            if (callsign != null) {
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_callsign)).setText(callsign);
            } else {
                ((TextView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_text_view_callsign)).setVisibility(View.GONE);
            }

            ((Button) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_button_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ((Button) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_button_select)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting stores the item in the booking manager, which book() then uses to
                    // offer the job directly to this vehicle.
                    mApp.getBookingManager().setSelectedVehicle(item);
                    dialog.dismiss();
                }
            });

            ((Button) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_button_deselect)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   mApp.getBookingManager().setSelectedVehicle(null);
                   dialog.dismiss();
                }
            });
            // The vehicle counts as selected when its mUid equals the selected vehicle's, and then
            // only deselect is offered.
            if(mApp.getBookingManager().getSelectedVehicle() != null && mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mUid == item.vehicleInfo.mUid) {
                alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_button_select).setVisibility(View.GONE);
                alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_button_deselect).setVisibility(View.VISIBLE);

            }else{
                alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_button_select).setVisibility(View.VISIBLE);
                alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_button_deselect).setVisibility(View.GONE);
            }
            final ImageView imageView = ((ImageView) alertLayout.findViewById(R.id.alert_dialog_vehicle_selection_image_view_driver));
            final FrameLayout frameLayout = (FrameLayout) alertLayout.findViewById(R.id.fragment_map_search_card_view_vehicle_round);

            // Every failure path, including an empty file name, a failed image load or a booker
            // error, ends in avatarHandler.onError, which hides the round frame; with driver
            // pictures disabled the frame is hidden at once.
            if (CyriDorAppSettings.driverPicturesEnabled) {
                final GenericHandler<RoundedBitmapDrawable> avatarHandler = new GenericHandler<RoundedBitmapDrawable>() {
                    @Override
                    public void onResults(RoundedBitmapDrawable json) {

                        imageView.setImageDrawable(json);
                    }

                    @Override
                    public void onError() {
                        frameLayout.setVisibility(View.GONE);
                    }
                };
                // The booker answers with the avatar's file name; the picture is loaded from the
                // avatar base URL and handed on as a round drawable.
                mApp.getBookerManager().getDriverAvatar(item.vehicleInfo.mUid, new BookerManager.DriverResponseHandler() {
                    @Override
                    public void onGetDriverSuccess(PubDriverInfo driverInfo) {
                    }

                    @Override
                    public void onGetDriverAvatarSuccess(String avatar) {
                        if (avatar == null || avatar.length() == 0) {
                            avatarHandler.onError();
                            return;
                        }
                        ImageLoader.getInstance().loadImage(CyriDorAppSettings.driverAvatarBaseURL + avatar, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(mApp.getResources(), loadedImage);
                                drawable.setCircular(true);
                                avatarHandler.onResults(drawable);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                avatarHandler.onError();
                            }
                        });
                    }

                    @Override
                    public void onGetDriverFail(int error) {
                        avatarHandler.onError();
                    }

                    @Override
                    public void onGetDriverAvatarFail(int error) {
                        avatarHandler.onError();
                    }
                });
            } else {
                frameLayout.setVisibility(View.GONE);
            }
            // Shown after all views and listeners are set; the avatar may arrive later and fill
            // its image while the dialog is open.
            dialog.show();
        }
    }
}
