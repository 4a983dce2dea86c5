/*
 * Runs phone-number verification in two panels: a phone panel where the user confirms or edits the
 * number, then a code panel where an SMS code is entered. Confirming the number submits a profile
 * update only when the field was edited, then requests an SMS code. Entering the code posts it to
 * the server. The fragment is itself the listener for both requests and sorts the replies by
 * method name in handleSuccess and handleFailure. It subscribes to client session events in
 * onCreateView, unsubscribes in onDestroy, and re-reads the profile through refresh on events 11
 * and 12.
 */
package com.cyridor.app.base.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.managers.ClientSessionManager.ClientSessionListener;
import com.cyridor.app.managers.ProfileUpdateHelper;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.devicetracker.protocol.json.JSONClientInterface;
import com.cyridor.services.ClientService;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.web.JSONResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationFragment extends Fragment implements HeaderStringHolder, OnBackstackChangeInterface, ClientSessionListener, JSONResponseListener {

    EditText mPhoneEditText;
    LinearLayout mPhoneLayout;
    LinearLayout mCodeLayout;
    private Button mPhoneOkButton;

    CyriDorAppBase mApp;
    private ClientService mClientService;
    ProfileUpdateHelper mProfileUpdateHelper;

    private TextView mCountryCodeText;
    private FrameLayout mChangeCountryButton;
    private FrameLayout mRequestCodeButton;
    private FrameLayout mUpdateProfileButton;

    private EditText mCodeEditText;
    private TextView mPhoneNumberTextView;
    private Button mOKButton;
    private Button mLogoutButton;

    /**
     * Bundle key under which newInstance stores the locked flag that onCreate reads back.
     */
    private static final String KEY_ARGUMENT_LOCKED_VIEW = "locked_view";
    /**
     * When true, the logout button is shown, the drawer is locked with its toggle faded for the
     * fragment's life, and a successful verification does not leave the screen.
     */
    private boolean mLockedView;

    /**
     * Set by the phone field's key and text listeners and cleared by refresh, so it tells whether
     * the field differs from what refresh loaded.
     */
    boolean mEditedPhoneNumber = false;


    /**
     * The fragment must be built here, because onCreate reads its arguments without a null check.
     */
    public static VerificationFragment newInstance(boolean locked) {
        VerificationFragment fragment = new VerificationFragment();
        Bundle b = new Bundle();
        b.putBoolean(KEY_ARGUMENT_LOCKED_VIEW, locked);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Runs before onCreate and onCreateView, so mApp, the service and the helper exist before any
     * view or button uses them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mApp = (CyriDorAppBase) activity.getApplication();
        mClientService = new ClientService(mApp.getNetErrorManager());

        mProfileUpdateHelper = new ProfileUpdateHelper(getActivity(), mApp.getNetErrorManager(), mApp.getClientSessionManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_verification, null);
        mPhoneLayout = (LinearLayout) v.findViewById(R.id.activity_verification_phone_linear_layout);
        mCodeLayout = (LinearLayout) v.findViewById(R.id.activity_verification_full_linear_layout);
        mCountryCodeText = (TextView) v.findViewById(R.id.activity_verification_phone_code_text_view);
        mPhoneEditText = (EditText) v.findViewById(R.id.activity_verification_phone_edit_text);
        mPhoneOkButton = (Button) v.findViewById(R.id.activity_verification_phone_ok_button);
        mChangeCountryButton = (FrameLayout) v.findViewById(R.id.fragment_verification_change_country_code);
        mPhoneNumberTextView = (TextView) v.findViewById(R.id.activity_verification_phone_number_text_view);
        mCodeEditText = (EditText) v.findViewById(R.id.activity_verification_code_edit_text);
        mOKButton = (Button) v.findViewById(R.id.fragment_verification_ok_button);
        mRequestCodeButton = (FrameLayout) v.findViewById(R.id.fragment_verification_request_new_code);
        mUpdateProfileButton = (FrameLayout) v.findViewById(R.id.fragment_verification_change_number);
        mLogoutButton = (Button) v.findViewById(R.id.fragment_verification_signout);

        // Every newly created view starts on the phone panel, even if a code was already
        // requested.
        mPhoneLayout.setVisibility(View.VISIBLE);
        mCodeLayout.setVisibility(View.GONE);

        // Returning false leaves the key to the EditText, so typing still works while the flag is
        // set.
        mPhoneEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mEditedPhoneNumber = true;
                return false;
            }
        });

        // Catches changes that arrive without key events, which the key listener alone would miss.
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEditedPhoneNumber = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mPhoneOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseClient bc = mApp.getClientSessionManager().getProfile();

                // The profile is copied with the number from the field, so the update changes
                // just the number.
                BaseClient tempBc = new BaseClient();
                tempBc.mFirstName = bc.mFirstName;
                tempBc.mLastName = bc.mLastName;
                tempBc.mEmail = bc.mEmail;
                tempBc.mCountry = bc.mCountry;
                tempBc.mPhoneNumber = mPhoneEditText.getText().toString();

                // An unchanged number skips the update and goes straight to the code panel. An
                // edited number moves on only after the update succeeds. On failure the handler
                // returns 0 and the phone panel stays shown.
                if (mEditedPhoneNumber) {
                    mProfileUpdateHelper.submit(tempBc, new JSONResponseListener() {
                        @Override
                        public void handleSuccess(String method, Object source, JSONObject response) {
                            mPhoneLayout.setVisibility(View.GONE);
                            mCodeLayout.setVisibility(View.VISIBLE);
                            // requestSMSCode reads the number from the session profile, not from
                            // this field.
                            requestSMSCode();
                        }

                        @Override
                        public int handleFailure(String method, Object source, int errorcode) {
                            return 0;
                        }
                    });
                } else {
                    mPhoneLayout.setVisibility(View.GONE);
                    mCodeLayout.setVisibility(View.VISIBLE);
                    requestSMSCode();
                }

            }
        });

        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });

        // mLockedView is already set here because onCreate runs before onCreateView.
        mLogoutButton.setVisibility(mLockedView ? View.VISIBLE : View.GONE);

        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApp.getClientSessionManager().logout();
            }
        });

        mRequestCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.Are_you_sure_q));
                // The dialog names the number held in the session profile, which is where
                // requestSMSCode sends the code.
                builder.setMessage(getResources().getString(R.string.new_code_will_be_sent) + " " + mApp.getClientSessionManager().getProfile().mPhoneNumber + ".");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestSMSCode();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        // Both this button and the change-number button restore the drawer toggle before opening
        // the profile editor. onBackstackResume fades it again when this locked screen returns.
        mChangeCountryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CyriDorBase) getActivity()).showDrawerToggle();
                ((CyriDorBase) getActivity()).addFragment(UpdateProfileFragment.newInstance());
            }
        });

        mUpdateProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CyriDorBase) getActivity()).showDrawerToggle();
                ((CyriDorBase) getActivity()).addFragment(UpdateProfileFragment.newInstance());
            }
        });

        // Fills the fields from the current profile before subscribing, so the view is filled even
        // if no session event arrives.
        refresh();
        mApp.getClientSessionManager().subscribe(this);
        return v;
    }

    /**
     * Does nothing while no session is open. It derives the calling code from the profile's region
     * and strips it from the stored number. For example, region "ca" becomes "CA", the code is
     * "+1", and the stored number "+15550100" shows as "5550100".
     */
    public void refresh() {
        if (mApp.getClientSessionManager().isSessionOpen()) {
            BaseClient client = mApp.getClientSessionManager().getProfile();

            String countryCode = "";
            try {
                // A region the library does not know gives 0, so the text shows "+0". An
                // exception, for example a null country, is printed and the field gets no prefix.
                countryCode = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(client.mCountry.toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }

            mCountryCodeText.setText(countryCode);
            mPhoneEditText.setText(client.mPhoneNumber != null ? client.mPhoneNumber.replace(countryCode, "") : null);
            // setText fires onTextChanged, which sets the flag, so it is cleared only after the
            // text is loaded.
            mEditedPhoneNumber = false;


            // The code panel shows the full stored number, prefix included, or a placeholder when
            // none is stored.
            if (mApp.getClientSessionManager().getProfile().mPhoneNumber == null || mApp.getClientSessionManager().getProfile().mPhoneNumber.isEmpty()) {
                mPhoneNumberTextView.setText("Invalid number");
            } else {
                mPhoneNumberTextView.setText(mApp.getClientSessionManager().getProfile().mPhoneNumber);
            }
        }
    }

    /**
     * Sends the profile id and stored number. Passing this fragment as listener routes the reply
     * to handleSuccess or handleFailure.
     */
    public void requestSMSCode() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("id", mApp.getClientSessionManager().getProfile().mId);
            obj.put("phonenumber", mApp.getClientSessionManager().getProfile().mPhoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mClientService.postRequestSMSCode(obj, this, null);
    }

    public void verifyCode () {
        String code = mCodeEditText.getText().toString().trim();

        // Only the length is checked after trimming: " 1234 " is sent as "1234", while "123" or
        // "12345" only shows a toast. Non-digits are not rejected.
        if (code.length() == 4) {

            JSONObject obj = new JSONObject();

            // send SMSCode
            try {
                obj.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mClientService.postVerifyPhone(obj, this, null);

        } else {
            Toast.makeText(getActivity(), R.string.error_code_should_be_four_digits, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flag here so that onCreateView and the drawer logic below both see it.
        mLockedView = getArguments().getBoolean(KEY_ARGUMENT_LOCKED_VIEW);

        // The locked view hides the drawer toggle and locks the drawer so the user cannot navigate
        // away. onDestroy undoes both.
        if (mLockedView) {
            ((CyriDorBase)getActivity()).fadeDrawerToggle();
            ((CyriDorBase)getActivity()).setDrawerLocked(true);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the subscribe in onCreateView so that session events stop reaching a
        // destroyed fragment.
        mApp.getClientSessionManager().unsubscribe(this);

        if (mLockedView) {
            ((CyriDorBase)getActivity()).showDrawerToggle();
            ((CyriDorBase)getActivity()).setDrawerLocked(false);
        }
        super.onDestroy();
    }

    @Override
    public void handleSuccess(String method, Object source, JSONObject response) {
        // Requests from the profile helper carry their own listener, so only this fragment's two
        // requests are handled here.
        switch (JSONClientInterface.Method.getFromName(method)) {
            case POST_VERYPHONE:
                Activity activity = getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.number_has_been_verified, Toast.LENGTH_SHORT).show();
                }
                // Marks the cached profile as verified, so later readers see the new status
                // without fetching it again.
                mApp.getClientSessionManager().getProfile().mPhoneStatus = BaseClient.VerificationStatus.verified;
                // An unlocked view returns to the previous screen. A locked one stays, leaving
                // logout as the way out.
                if (!mLockedView && activity != null) {
                    activity.onBackPressed();
                }
                break;

            case POST_REQUESTACTIVATIONCODE:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.new_code_has_been_sent, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The error code is returned unchanged, whether or not a toast is shown.
     */
    @Override
    public int handleFailure(String method, Object source, int errorcode) {
        // A reply that arrives after the fragment detached has no screen to tell.
        if (getActivity() == null) {
            return errorcode;
        }
        switch (JSONClientInterface.Method.getFromName(method)) {
            case POST_VERYPHONE:
                Toast.makeText(getActivity(), R.string.error_wrong_code, Toast.LENGTH_SHORT).show();
                break;

            case POST_REQUESTACTIVATIONCODE:
                // For example, error code 500 appends a new line reading "[Error: 500]" to the
                // failure text.
                Toast.makeText(getActivity(), getResources().getString(R.string.failed_to_request_code) + "\n[Error: " + errorcode + "]", Toast.LENGTH_SHORT).show();
                break;
        }
        return errorcode;
    }

    @Override
    public void onClientSessionEvent(int eventType, Object eventData) {
        // Events 11 and 12 both reload the fields from the profile. Every other event is ignored.
        switch (eventType) {
            case 11:
                refresh();
                break;
            case 12:
                refresh();
                break;
        }
    }

    /**
     * Called when this fragment is shown again from the back stack. It fades the toggle that the
     * change buttons made visible.
     */
    @Override
    public void onBackstackResume() {
        if (mLockedView) {
            ((CyriDorBase)getActivity()).fadeDrawerToggle();
        }
    }

    /**
     * No state needs saving when another fragment covers this one.
     */
    @Override
    public void onBackstackPause() {

    }

    /**
     * String resource the host shows as the screen title.
     */
    @Override
    public int getHeader() {
        return R.string.Verification;
    }
}
