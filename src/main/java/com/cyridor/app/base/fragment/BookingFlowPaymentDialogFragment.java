/*
 * Runs a booking dialog where the user picks a booking type (personal or corporate), an account
 * for corporate bookings, and a payment method (cash, card or bill), and where a card can be
 * registered. Three fields (selectedBookingType, selectedAccount, selectedPaymentMethod) hold the
 * choices. Each click handler changes them, saves the typed reference, project and cost code for
 * the current account, and then calls refresh, which rebuilds section visibility and the payment
 * list from those fields. onCreateView must call getViews, init and refresh in that order. Card
 * registration goes through a CardRegisterer, and its result comes back as payment manager events,
 * which are received only between onStart and onStop.
 */
package com.cyridor.app.base.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyridor.app.adapter.AccountListAdapter;
import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.dialog.BookingDialogFragment;
import com.cyridor.app.base.fragment.adapter.PaymentTypesRecyclerAdapter;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentManager.PaymentCallback;
import com.cyridor.app.managers.PaymentManager.PaymentManagerListener;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.managers.PaymentMethodManager.ExtraDataRequirements;
import com.cyridor.app.managers.PaymentMethodManager.PaymentMethod;
import com.cyridor.app.payment.gateway.util.CardRegisterer;
import com.cyridor.app.payment.gateway.util.CardRegisterer.CardEditFields;
import com.cyridor.app.payment.util.CardDateFormatWatcher;
import com.cyridor.app.payment.util.CardNumberFormatWatcher;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Acts as the payment list's click callback through selectPaymentMethod and as a PaymentManager
 * listener for card registration results.
 */
public class BookingFlowPaymentDialogFragment extends BookingDialogFragment implements PaymentTypesRecyclerAdapter.PaymentSelectionCallback, PaymentManagerListener {

    private LinearLayout mFirstSection;
    private TextView mFirstSectionTitle;
    private Button mPersonalBookingButton;
    private Button mCorporateBookingButton;
    private LinearLayout mSecondSection;
    private TextView mSecondSectionTitle;

    private RecyclerView mPaymentTypesRecyclerView;
    private PaymentTypesRecyclerAdapter mPaymentTypesRecyclerAdapter;

    private ArrayList<PaymentTypesRecyclerAdapter.PaymentTypeWrapper> mPaymentTypeWrappers;

    /**
     * A personal booking never carries an account, while a corporate booking needs an account
     * before payment methods are listed.
     */
    public enum BookingType {
        PERSONAL,
        CORPORATE
    }

    private ListView mValidAccountsListView;

    private CardView mCashBookingButtonCardView;
    private CardView mCardBookingButtonCardView;
    private CardView mBillBookingButtonCardView;

    private LinearLayout mPaymentMethodSection;
    private LinearLayout mThirdSection;
    private TextView mAccountTitleTextView;

    /**
     * Built in onCreateView from the arguments and used by doRegisterCard together with
     * mCardEditFields.
     */
    CardRegisterer mCardRegisterer = null;
    private int companyId;
    private int providerIdx;

    private Button mCloseButton;

    /**
     * Comes from the arguments; while true, picking CARD turns the OK button into a card-add
     * button, and a successful registration sets it back to false.
     */
    boolean register = false;
    Button mOkButton;

    private EditText mReferenceEditText;
    private EditText mProjectEditText;
    private EditText mCostCodeEditText;

    private LinearLayout mReferenceLinearLayout;
    private LinearLayout mProjectLinearLayout;
    private LinearLayout mCostCodeLinearLayout;

    private LinearLayout mRegisterCardSection;

    /**
     * Holds the card form inputs bound in getViews; the whole object is handed to the registerer,
     * so every field it reads must be bound first.
     */
    private CardEditFields mCardEditFields = new CardEditFields();

    private CyriDorAppBase mApp = null;
    private PaymentManager mPaymentManager;
    PaymentMethodManager mPaymentMethodManager;
    private int processor;

    private Button mCancelButton;
    Button mSubmitButton;

    private ToggleButton mTermsCheckBox;
    private TextView mTermsTextView;
    /**
     * Created on the first error and reused after that, so a new message replaces the text of the
     * shown toast instead of stacking a second one.
     */
    private Toast errorToast;

    /**
     * These three maps hold what was typed for each account, keyed by account mId, so switching
     * between accounts keeps each account's entries; saving the same id again overwrites them.
     */
    private HashMap<Integer, String> referenceMap = new HashMap<>();
    private HashMap<Integer, String> projectMap = new HashMap<>();
    private HashMap<Integer, String> costCodeMap = new HashMap<>();

    public View.OnClickListener onCardAddCancelClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            hideCardRegistration();
        }
    };

    public View.OnClickListener onCardAddSubmitClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            doRegisterCard();
        }
    };

    AccountListAdapter mValidAccountsListAdapter;

    /**
     * The bundle keys written here must match the ones read in onCreateView; providerId is stored
     * under "pidx" and read back into providerIdx.
     */
    public static BookingFlowPaymentDialogFragment newInstance(boolean register, int companyId, int providerId, int processor) {
        BookingFlowPaymentDialogFragment f = new BookingFlowPaymentDialogFragment();

        Bundle bundle = new Bundle();

        bundle.putBoolean("register", register);
        bundle.putInt("cid", companyId);
        bundle.putInt("pidx", providerId);
        bundle.putInt("processor", processor);

        f.setArguments(bundle);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The toolbar is looked up in the host activity, not in this dialog's layout, and the
        // application context is cast to reach the shared managers.
        View v = inflater.inflate(R.layout.dialog_booking_payment_deprecate, container, false);
        this.mCustomToolbar = (CustomToolbar) getActivity().findViewById(R.id.toolbar);
        this.mApp = (CyriDorAppBase) getActivity().getApplicationContext();
        this.mPaymentMethodManager = mApp.getPaymentMethodManager();

        OvershootInterpolator interpolator = new OvershootInterpolator();
        mPaymentManager = mApp.getPaymentManager();

        // If an argument is missing, the defaults are register false, company -1, provider -1 and
        // processor 0.
        this.register = getArguments().getBoolean("register", false);
        this.companyId = getArguments().getInt("cid", -1);
        this.providerIdx = getArguments().getInt("pidx", -1);
        this.processor = getArguments().getInt("processor", 0);

        // The registerer is built from these arguments before getViews binds the card fields it
        // will read.
        this.mCardRegisterer = new CardRegisterer(processor, (int) companyId, providerIdx, mPaymentManager, getActivity());

        // getViews binds views and adapters, init reads the managers into the selection fields,
        // and refresh draws those fields; running init or refresh first would use unbound views.
        getViews(v);
        init();
        refresh();

        return v;
    }

    /**
     * Shows a one-button alert with the given string resource and centred text; its OK button only
     * closes the alert.
     */
    public void showAlertDialog(int text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(text));
        alertDialogBuilder.setTitle(null);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = alertDialogBuilder.show();
        // The message TextView can only be looked up after show(), which is why centring happens
        // after the dialog is displayed.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Binds every view, wires the click listeners and sets up both lists; it also decides once
     * whether the ID card row is shown, based on the processor.
     */
    public void getViews(View v) {
        mPaymentMethodSection = (LinearLayout) v.findViewById(R.id.paymentMethodSection);

        mFirstSection = (LinearLayout) v.findViewById(R.id.firstChoicePayment);
        mFirstSectionTitle  = (TextView) v.findViewById(R.id.firstChoicePaymentTitle);
        mPersonalBookingButton = (Button) v.findViewById(R.id.individualBookingButton);
        mCorporateBookingButton = (Button) v.findViewById(R.id.corporateBookingButton);
        mPersonalBookingButton.setOnClickListener(onBookingTypeClickListener);
        mCorporateBookingButton.setOnClickListener(onBookingTypeClickListener);

        mSecondSection = (LinearLayout) v.findViewById(R.id.secondChoicePayment);
        mSecondSectionTitle  = (TextView) v.findViewById(R.id.secondChoicePaymentTitle);
        mAccountTitleTextView = (TextView) v.findViewById(R.id.secondChoicePaymentAccountTitle);

        mReferenceLinearLayout = (LinearLayout) v.findViewById(R.id.activity_payment_method_reference_linear_layout);
        mProjectLinearLayout = (LinearLayout) v.findViewById(R.id.activity_payment_method_project_linear_layout);
        mCostCodeLinearLayout = (LinearLayout) v.findViewById(R.id.activity_payment_method_cost_code_linear_layout);

        mReferenceEditText = (EditText) v.findViewById(R.id.activity_payment_method_reference_edit_text);
        mProjectEditText   = (EditText) v.findViewById(R.id.activity_payment_method_project_exit_text);
        mCostCodeEditText  = (EditText) v.findViewById(R.id.activity_payment_method_cost_code_exit_text);

        mValidAccountsListView = (ListView) v.findViewById(R.id.validAccountsListView);
        mValidAccountsListAdapter = new AccountListAdapter(getActivity());

        mValidAccountsListView.setOnItemClickListener(onAccountClickListener);
        mValidAccountsListView.setAdapter(mValidAccountsListAdapter);
        // The account list is filled once here from the manager's valid accounts; later refreshes
        // only change which entry is selected.
        mValidAccountsListAdapter.setBaseAccounts(mApp.getPaymentMethodManager().getValidAccounts());

        // The list sits inside a parent that also handles touches: on press the parent is told not
        // to intercept, so the list can scroll itself, and on release that is lifted; returning
        // true marks the event as consumed after the list handles it.
        mValidAccountsListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case android.view.MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });

        mThirdSection = (LinearLayout) v.findViewById(R.id.thirdChoicePayment);

        mPaymentTypesRecyclerView = (RecyclerView) v.findViewById(R.id.dialog_booking_payment_recycler);
        mPaymentTypesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPaymentTypesRecyclerView.setItemAnimator(new FadeInAnimator());
        mPaymentTypesRecyclerView.setHasFixedSize(false);
        // Starts empty, so the first call to updatePaymentMethodChoices replaces it unless the new
        // list is empty too.
        mPaymentTypeWrappers = new ArrayList<>();
        mPaymentTypesRecyclerAdapter = new PaymentTypesRecyclerAdapter(getActivity());
        // Clicks in the payment list come back into selectPaymentMethod with the adapter position.
        mPaymentTypesRecyclerAdapter.setPaymentMethodClickListener(this);
        mPaymentTypesRecyclerView.setAdapter(mPaymentTypesRecyclerAdapter);

        mOkButton = (Button) v.findViewById(R.id.dialog_booking_payment_ok_button);
        mCloseButton = (Button) v.findViewById(R.id.dialog_booking_payment_close);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookingFlowPaymentDialogFragment.this.dismiss();
            }
        });

        mRegisterCardSection = (LinearLayout) v.findViewById(R.id.cardRegisterSection);
        mCardEditFields.mCardNumberEditText = (EditText) v.findViewById(R.id.cardnumberEditText);
        mCardEditFields.mCardHolderEditText = (EditText) v.findViewById(R.id.cardholderEditText);

        mCardEditFields.mCardExpDateEditText = (EditText) v.findViewById(R.id.expdateEditText);
        mCardEditFields.mCardCVVEditText = (EditText) v.findViewById(R.id.cvvEditText);

        // The ID card row is shown only when the payment manager says this processor needs
        // identification; otherwise the spinner and ID field are never set on mCardEditFields.
        LinearLayout mIdCardLinearLayout = (LinearLayout) v.findViewById(R.id.idCardLinearLayout);

        if (mApp.getPaymentManager().requiresIdentification(this.processor) == true) {
            Spinner s = (Spinner) v.findViewById(R.id.idCardTypeSpinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.id_cards_array, R.layout.spinner_item_id_card);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_id_card);
            s.setAdapter(adapter);
            mCardEditFields.mCardIdTypeSpinner = s;
            mCardEditFields.mCardIdEditText = (EditText) v.findViewById(R.id.idCardEditText);

            mIdCardLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mIdCardLinearLayout.setVisibility(View.GONE);
        }

        // These watchers reformat the card number and expiry date while the user types.
        mCardEditFields.mCardNumberEditText.addTextChangedListener(new CardNumberFormatWatcher());
        mCardEditFields.mCardExpDateEditText.addTextChangedListener(new CardDateFormatWatcher());

        this.mTermsCheckBox = (ToggleButton) v.findViewById(R.id.paymentTermsCheckBox);
        this.mTermsTextView = (TextView) v.findViewById(R.id.paymentLicenseTextView);

        this.mTermsTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The address joins two string resources with the device language code; on a
                // French-language device, for example, it ends in "?lang=fr".
                final String url = getResources().getString(R.string.cyridor_url)
                        + getResources().getString(R.string.passenger_license_path)
                        + "?lang="
                        + Locale.getDefault().getLanguage();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        mSubmitButton = (Button) v.findViewById(R.id.submitButton);

        // These two buttons belong to the card registration form, which replaces the payment
        // section while it is shown.
        mCancelButton.setOnClickListener(onCardAddCancelClickListener);
        mSubmitButton.setOnClickListener(onCardAddSubmitClickListener);
    }

    /**
     * Save the reference, project and cost code input for the selected {@link BaseAccount}
     */
    final void saveReqFields() {
        // With no account selected, as in every personal booking, there is nothing to key the
        // inputs on, so nothing is saved.
        if (this.selectedAccount == null) {
            return;
        }

        String reference = mReferenceEditText.getText().toString();
        String project = mProjectEditText.getText().toString();
        String costCode = mCostCodeEditText.getText().toString();

        // A second save for the same account id replaces the earlier text.
        referenceMap.put(this.selectedAccount.mId, reference);
        projectMap.put(this.selectedAccount.mId, project);
        costCodeMap.put(this.selectedAccount.mId, costCode);
    }

    /**
     * Maps adapter positions 0, 1 and 2 to CASH, CARD and BILL and ignores any other position;
     * clicking the method that is already selected does nothing, so the text fields are not
     * resaved.
     */
    @Override
    public void selectPaymentMethod(int adapterPosition) {
        PaymentMethod paymentMethodClicked = null;

        switch (adapterPosition) {
            case 0:
                paymentMethodClicked = PaymentMethod.CASH;
                break;
            case 1:
                paymentMethodClicked = PaymentMethod.CARD;
                break;
            case 2:
                paymentMethodClicked = PaymentMethod.BILL;
                break;
        }

        if (paymentMethodClicked == null || paymentMethodClicked == this.selectedPaymentMethod) {
            return;
        }

        this.selectedPaymentMethod = paymentMethodClicked;

        // Fields are saved before refresh so that the typed text is stored for the current account
        // before any view changes.
        this.saveReqFields();
        this.refresh();
    }

    private AdapterView.OnItemClickListener onAccountClickListener = new AdapterView.OnItemClickListener() {
        // Accounts are compared by identity, so clicking the selected account again does nothing.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseAccount clickedBaseAccount = mValidAccountsListAdapter.getBaseAccount(position);

            if (selectedAccount == clickedBaseAccount) {
                return;
            }

            // Inputs are saved under the old account before selectedAccount changes, otherwise
            // they would be filed under the new one.
            saveReqFields();

            selectedAccount = clickedBaseAccount;
            // The method is cleared because the methods on offer depend on the account, so the
            // user must choose again.
            selectedPaymentMethod = null;

            refresh();
        }
    };

    /**
     * The button's tag must be a numeric string: "0" means personal and "1" means corporate; any
     * other number leaves no type clicked and the click is ignored.
     */
    private View.OnClickListener onBookingTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BookingType bookingTypeClicked = null;
            switch (Integer.parseInt((String) view.getTag())) {
                case 0:
                    // Marked selected at once; refresh clears both buttons and sets the right one
                    // again.
                    view.setSelected(true);
                    bookingTypeClicked = BookingType.PERSONAL;
                    // The account is cleared even when personal is already the chosen type, before
                    // the same-type check below.
                    selectedAccount = null;
                    break;
                case 1:
                    view.setSelected(true);
                    bookingTypeClicked = BookingType.CORPORATE;
                    // select the account (if only 1 is available) only when corporate booking button is clicked
                    if (!mPaymentMethodManager.hasMoreThanOneValidAccount()) {
                        // With at most one valid account, the account at index 0 is picked; with
                        // several, the account is cleared only when switching in from another
                        // type, so clicking corporate again keeps the choice.
                        selectedAccount = mPaymentMethodManager.getAccountWithIndex(0);
                    } else if (selectedBookingType != BookingType.CORPORATE) {
                        selectedAccount = null;
                    }

                    break;
                default:
                    break;
            }

            // Clicking the current type returns here after the adjustments above and without a
            // refresh; for example, corporate clicked again with one account resets the account to
            // index 0 and stops.
            if (bookingTypeClicked == null || bookingTypeClicked == selectedBookingType) {
                return;
            }

            // Inputs are saved before the payment method is reset and the new type applied.
            saveReqFields();

            selectedPaymentMethod = null;
            selectedBookingType = bookingTypeClicked;
            refresh();
        }
    };

    public View.OnClickListener onCardAddClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            showCardRegistration();
        }
    };

    /**
     * These three fields are the dialog's whole selection state, read by refresh and the OK button
     * logic and written by init and the click handlers.
     */
    BookingType selectedBookingType = null;
    BaseAccount selectedAccount = null;
    PaymentMethod selectedPaymentMethod = null;

    public void init() {
        // Starts from an empty selection and then fills it from the managers; later steps can
        // override earlier ones.
        this.selectedBookingType = null;
        this.selectedAccount = null;
        this.selectedPaymentMethod = null;

        boolean hasPersonalBooking = mPaymentMethodManager.hasPersonalBooking();
        boolean hasCorporateBooking  = mPaymentMethodManager.hasCorporateBooking();

        // When only one booking type is enabled it is chosen in advance, and the first section
        // keeps the visibility set in the layout.
        if (hasPersonalBooking && hasCorporateBooking) {
            // if both corporate & personal bookings are enabled, show first section
            this.mFirstSection.setVisibility(View.VISIBLE);
        } else if (hasCorporateBooking) {
            // perform  all corporate operations
            selectedBookingType = BookingType.CORPORATE;
        } else if (hasPersonalBooking) {
            // perform all personal operations
            selectedBookingType = BookingType.PERSONAL;
        }

        // set up the second (account) section
        if (mPaymentMethodManager.hasMoreThanOneValidAccount()) {
            // With several accounts the list is shown; otherwise the only account is shown by its
            // upper-case name, or by its id when there is no name, and is chosen in advance.
            this.mSecondSectionTitle.setText(getString(R.string.payment_choose_an_account).toUpperCase(Locale.US));
            this.mAccountTitleTextView.setVisibility(View.GONE);
            this.mValidAccountsListView.setVisibility(View.VISIBLE);
        } else {
            this.mSecondSectionTitle.setText(getString(R.string.payment_account).toUpperCase(Locale.US));
            this.mValidAccountsListView.setVisibility(View.GONE);
            BaseAccount baseAccount = mPaymentMethodManager.getAccountWithIndex(0);
            if (baseAccount != null) {
                this.mAccountTitleTextView.setVisibility(View.VISIBLE);
                if (baseAccount.mCName != null) {
                    this.mAccountTitleTextView.setText(baseAccount.mCName.toUpperCase(Locale.US));
                } else {
                    this.mAccountTitleTextView.setText(String.valueOf(baseAccount.mId));
                }
                // select the account if only one account is present
                this.selectedAccount = baseAccount;
            }
        }

        // fetch selection helper values
        PaymentMethod paymentMethod = mPaymentMethodManager.getPaymentMethodSelectionHelper().getPaymentMethod();
        // A method saved in the selection helper overrides the defaults above; when the helper has
        // no method, its account is ignored.
        BaseAccount account = mPaymentMethodManager.getPaymentMethodSelectionHelper().getAccount();

        // apply the previously made selections
        if (paymentMethod != null) {
            // if an account was selected, the booking is corporate
            if (account != null) {
                // For example, helper CARD with account A gives CORPORATE, A and CARD, while CARD
                // with no account gives PERSONAL and CARD.
                this.selectedBookingType = BookingType.CORPORATE;
                this.selectedAccount = account;
            } else {
                this.selectedBookingType = BookingType.PERSONAL;
            }

            this.selectedPaymentMethod = paymentMethod;
        }

        if (this.selectedBookingType == BookingType.CORPORATE && this.selectedAccount != null) {
            // The chosen corporate account's maps are filled with the booking manager's stored
            // reference, project and cost code.
            referenceMap.put(selectedAccount.mId, mApp.getBookingManager().getReference());
            projectMap.put(selectedAccount.mId, mApp.getBookingManager().getProject());
            costCodeMap.put(selectedAccount.mId, mApp.getBookingManager().getCostCode());
        }
    }

    /**
     * Refreshes the sections and selections of the {@link BookingFlowPaymentDialogFragment}
     */
    public void refresh() {
        // Clears both type buttons and the payment selection (-1 means none), then sets them again
        // from the selection fields.
        mPersonalBookingButton.setSelected(false);
        mCorporateBookingButton.setSelected(false);

        mPaymentTypesRecyclerAdapter.setSelected(-1);

        if (selectedBookingType != null) {
            switch (selectedBookingType) {
                case PERSONAL:
                    mPersonalBookingButton.setSelected(true);
                    break;
                case CORPORATE:
                    mCorporateBookingButton.setSelected(true);
                    break;
            }
        }

        if (selectedPaymentMethod != null) {
            // Each method maps to the same fixed position used by selectPaymentMethod: CASH 0,
            // CARD 1, BILL 2.
            switch (selectedPaymentMethod) {
                case CASH:
                    mPaymentTypesRecyclerAdapter.setSelected(0);
                    break;
                case CARD:
                    mPaymentTypesRecyclerAdapter.setSelected(1);
                    break;
                case BILL:
                    mPaymentTypesRecyclerAdapter.setSelected(2);
                    break;
            }
        }

        // Passes the current account, possibly null, to the list adapter so it can show which
        // account is selected.
        mValidAccountsListAdapter.selectedBaseAccount(selectedAccount);

        // For a corporate booking with an account, the reference, project and cost code rows each
        // show only when the account's requirement is non-null, and the methods are recomputed for
        // that account; without an account, the method section and those rows stay hidden until
        // one is picked.
        if (selectedBookingType == BookingType.CORPORATE) {
            if (selectedAccount != null) {
                ExtraDataRequirements requirements = ExtraDataRequirements.getRequirements(selectedAccount);
                mReferenceLinearLayout.setVisibility(requirements.reference != null ? View.VISIBLE : View.GONE);
                mProjectLinearLayout.setVisibility(requirements.project != null ? View.VISIBLE : View.GONE);
                mCostCodeLinearLayout.setVisibility(requirements.costCode != null ? View.VISIBLE : View.GONE);

                mThirdSection.setVisibility(View.VISIBLE);

                updatePaymentMethodChoices();
            } else {
                mReferenceLinearLayout.setVisibility(View.GONE);
                mProjectLinearLayout.setVisibility(View.GONE);
                mCostCodeLinearLayout.setVisibility(View.GONE);
                mThirdSection.setVisibility(View.GONE);
            }

            mSecondSection.setVisibility(View.VISIBLE);
        } else if (selectedBookingType == BookingType.PERSONAL) {
            // For a personal booking the methods are computed for a null account; when no type is
            // chosen, none of these sections change here.
            selectedAccount = null; // with personal booking, there can't be any account selected.
            mSecondSection.setVisibility(View.GONE);
            mThirdSection.setVisibility(View.VISIBLE);
            updatePaymentMethodChoices();
        }

        // show the OK button once the selection is complete
        if (((selectedAccount != null) && (selectedBookingType == BookingType.CORPORATE) ||
                (selectedAccount == null) && (selectedBookingType == BookingType.PERSONAL)) &&
                selectedPaymentMethod != null) {
            // Reached when a method is chosen and the booking is either corporate with an account
            // or personal; for example, CORPORATE with no account keeps the OK button hidden. The
            // Handler posts to the calling thread's looper and shows the button after 200 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The label and click listener are chosen only when the runnable runs, so they
                    // use the values of register and the method at that moment.
                    if (register == true && selectedPaymentMethod == PaymentMethod.CARD) {
                        mOkButton.setText(R.string.card_add);
                        mOkButton.setOnClickListener(onCardAddClickListener);
                    } else {
                        mOkButton.setText("OK");
                    }

                    mOkButton.setVisibility(View.VISIBLE);
                }
            }, 200);
        } else {
            mOkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one entry for each method the manager allows for the selected account, in the order
     * cash, card, bill, tagged 0, 1 and 2; the adapter gets a new list only if the count or tag
     * order has changed.
     */
    public void updatePaymentMethodChoices() {
        this.mPaymentMethodManager.getPaymentMethodAmountForAccount(this.selectedAccount);

        ArrayList<PaymentTypesRecyclerAdapter.PaymentTypeWrapper> wrappers = new ArrayList<>();

        boolean hasCash = mPaymentMethodManager.hasPaymentMethodForAccount(PaymentMethod.CASH, selectedAccount);
        boolean hasCard = mPaymentMethodManager.hasPaymentMethodForAccount(PaymentMethod.CARD, selectedAccount);
        boolean hasBill = mPaymentMethodManager.hasPaymentMethodForAccount(PaymentMethod.BILL, selectedAccount);

        if (hasCash) {
            wrappers.add(new PaymentTypesRecyclerAdapter.PaymentTypeWrapper(0, getActivity().getResources().getString(R.string.payment_pay_with_cash), getActivity().getResources().getString(R.string.icon_money)));
        }

        if (hasCard) {
            wrappers.add(new PaymentTypesRecyclerAdapter.PaymentTypeWrapper(1, getActivity().getResources().getString(R.string.payment_pay_with_card), getActivity().getResources().getString(R.string.icon_money)));
        }

        if (hasBill) {
            wrappers.add(new PaymentTypesRecyclerAdapter.PaymentTypeWrapper(2, getActivity().getResources().getString(R.string.payment_billing), getActivity().getResources().getString(R.string.icon_money)));
        }

        boolean isChanged = true;

        // check if the size and tags of the current ArrayList are the same as the new ArrayList.
        if (wrappers.size() == mPaymentTypeWrappers.size()) {
            // For example, old tags [0,1] and new tags [0,1] leave the adapter alone, while new
            // tags [0,2] differ at index 1 and replace the list; a different size skips this loop
            // and always replaces it.
            isChanged = false;
            for (int i = 0; i < mPaymentTypeWrappers.size(); i++) {
                if (wrappers.get(i).mTag != mPaymentTypeWrappers.get(i).mTag) {
                    isChanged = true;
                }
            }
        }

        if (isChanged) {
            mPaymentTypeWrappers = wrappers;
            mPaymentTypesRecyclerAdapter.setPaymentMethods(mPaymentTypeWrappers);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing while started means onPaymentManagerEvent is called only between onStart and
        // onStop.
        mApp.getPaymentManager().subscribe(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mApp.getPaymentManager().unsubscribe(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void doRegisterCard() {
        // Registration is blocked until the terms toggle is on, and a toast explains why.
        if (mTermsCheckBox.isChecked() == false) {
            this.showError(R.string.must_agree_to_the_license_agreement);
        } else {
            // An indeterminate progress dialog with an empty title stays up until one of the
            // callbacks closes it.
            final ProgressDialog dialog = ProgressDialog.show(
                    getActivity(),
                    "",
                    this.getResources().getString(R.string.Submitting_ppp),
                    true);

            // Submit stays disabled while the request is pending; only the failure callback turns
            // it back on.
            mSubmitButton.setEnabled(false);

            mCardRegisterer.doRegisterCard(
                    this.mCardEditFields,
                    new PaymentCallback() {
                        // Success only closes the progress dialog; the form is hidden later by
                        // handleRegisterSuccess when the payment manager reports action 1.
                        public void onSuccess() {
                            // A reply that arrives after the dialog closed has no screen to update.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.hide();
                                        dialog.cancel();
                                    }
                                }
                            });
                        }

                        public void onFailure() {
                            if (getActivity() == null) {
                                return;
                            }
                            // View work is posted to the UI thread with runOnUiThread; the failure
                            // path also turns submit back on and shows a generic failure toast.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.hide();
                                        dialog.cancel();
                                    }

                                    mSubmitButton.setEnabled(true);

                                    showError(R.string.Failed);
                                }
                            });
                        }
                    }
            );
        }
    }

    public void showError(int message) {
        // The toast is made once with this fragment's activity and reused.
        if (this.errorToast == null) {
            this.errorToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        } else {
            this.errorToast.setText(message);
        }

        this.errorToast.show();
    }


    @Override
    public void onPaymentManagerEvent(int action, Object args) {
        // Action 1 is a successful card registration and action 2 a failed one; other actions are
        // ignored.
        switch (action) {
            case 1: // card registration succeeded
                handleRegisterSuccess();
                break;
            case 2: // card registration failed
                handleRegisterFailure();
                break;
        }
    }

    public void handleRegisterSuccess() {

        // Clearing register makes the next refresh label the OK button "OK" rather than card-add.
        this.register = false;

        hideCardRegistration();
        // The payment list is redrawn, then refresh sets the selections and the OK button again.
        mPaymentTypesRecyclerAdapter.notifyDataSetChanged();
        refresh();
    }

    public void showCardRegistration() {
        // Old validation errors are cleared so a reopened form starts clean.
        this.mCardEditFields.clearErrors();

        // The payment section and the form take turns on screen, and the OK button is hidden while
        // the form is open.
        mPaymentMethodSection.setVisibility(View.GONE);
        mRegisterCardSection.setVisibility(View.VISIBLE);
        mOkButton.setVisibility(View.GONE);
    }

    public void hideCardRegistration() {
        // Shows the payment section again and makes the OK button visible without checking the
        // selection.
        mRegisterCardSection.setVisibility(View.GONE);
        mPaymentMethodSection.setVisibility(View.VISIBLE);
        mOkButton.setVisibility(View.VISIBLE);
    }

    public void handleRegisterFailure() {

        // The failure alert shows a fixed message with a single button, and its text is centred
        // after the dialog is shown.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage("The registration failed")
                .setPositiveButton(android.R.string.yes,
                        null)
                .show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        alertDialog.show();
    }
}
