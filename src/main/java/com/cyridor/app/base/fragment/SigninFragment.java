/*
 * Drives a sign-in screen: it wires the login views, checks that email and password are filled in,
 * and passes the credentials to the app's client session manager, whose results come back through
 * onClientSessionEvent while the fragment is started. Those events open and close progress
 * dialogs; one branch stores the remember-me choice and user name in shared preferences and calls
 * the optional success callback, and failure codes pick an error message, a Facebook password-link
 * dialog or a Facebook-prefilled account screen. A forgot-password dialog feeds an email check and
 * a reset-code request.
 */
package com.cyridor.app.base.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.facebook.widget.LoginButton;
import com.google.android.gms.maps.model.LatLng;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorBrandingSettings;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.dialog.FacebookConfirmDialogFragment;
import com.cyridor.app.base.dialog.FacebookConfirmDialogFragment.FacebookConfirmListener;
import com.cyridor.app.base.dialog.ForgotPasswordDialog;
import com.cyridor.app.base.dialog.ForgotPasswordDialog.EmailSubmitListener;
import com.cyridor.app.base.fragment.widget.ToggleCheckerButton;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.services.ClientService;
import com.cyridor.social.handler.facebook.FacebookToken;
import com.cyridor.taxisaintjean.app.R;
import com.cyridor.web.JSONResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to client session events so that login progress, results and password-reset replies
 * reach this screen; the subscription exists only between onStart and onStop.
 */
public class SigninFragment extends Fragment implements ClientSessionManager.ClientSessionListener
{
    
    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private Button mForgotPasswordButton;
    /**
     * Tracks the remember-me state, which both the startup restore and the preference write read
     * and change.
     */
    private ToggleButton mRememberMeCheckBox;
    private FrameLayout mRememberMeToggle;
    private LoginButton mFacebookLoginButton;
    private LinearLayout mCreateUserLayout;
    /**
     * Dismissed and cleared at the start of handleLoginFailure, then shown at its end if it is
     * still set.
     */
    private AlertDialog mAlertDialog;
    private View mLogo;
    
    /**
     * The preference file and the three keys below are read in initialize, reset in
     * clearUserSettings and written when the success branch of onClientSessionEvent runs.
     */
    public static final String PREFS_NAME = "user";
    public static final String PREF_KEY_REMEMBER = "remember";
    public static final String PREF_KEY_USERNAME = "username";
    public static final String PREF_KEY_PASSWORD = "password";
    /**
     * Only lower-case letters are accepted, so input has to be lower-cased before matching;
     * doForgotPasswordRequest does this.
     */
    private static final Pattern sRFC2822 = Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$");
    
    /**
     * Set in initialize, which runs in onActivityCreated before onStart first uses it to
     * subscribe.
     */
    CyriDorAppBase mApp;
    
    private ProgressDialog mProgressDialog;
    
    /**
     * Handed to initialize by onActivityCreated; when it is null, the fields are filled from
     * shared preferences.
     */
    private Bundle mSavedInstance;
    
    private SignInSuccessCallback successCallback;
    
    /**
     * Holds the remember-me checked state; clicking the surrounding frame toggles it.
     */
    ToggleCheckerButton mCheckCard;
    
    public interface SignInSuccessCallback
    {
        void onSuccess();
    }
    
    /**
     * The logo flag goes into the arguments under "SHOW_LOGO", where initialize reads it; the
     * callback is held only in a field.
     */
    public static Fragment newInstance(SignInSuccessCallback callback, boolean showLogo)
    {
        SigninFragment fragment = new SigninFragment();
        fragment.setOnSuccessCallback(callback);
        fragment.setArguments(new Bundle());
        fragment.getArguments().putBoolean("SHOW_LOGO", showLogo);
        return fragment;
    }
    
    /**
     * Sets no arguments, so initialize hides the logo, and no success callback is registered.
     */
    public static Fragment newInstance()
    {
        SigninFragment fragment = new SigninFragment();
        return fragment;
    }
    
    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public SigninFragment()
    {
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Uses the bundle from setSavedInstance, not the system's savedInstanceState. This runs
        // after onCreateView so the inflated layout is already in the activity when initialize
        // looks up views through getActivity().
        initialize(getSavedInstance());
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_user_login, null);
        return view;
    }
    
    public void refresh()
    {
    }
    
    /**
     * Binds listeners to views found through the activity and restores saved credentials only when
     * the bundle is null. Every lookup sits in one try block, so a missing view or a failed cast
     * prints the stack trace and skips all remaining setup; refresh still runs afterwards.
     */
    public void initialize(Bundle savedInstanceState)
    {
        if (getActivity() != null)
        {
            try
            {
                
                mApp = (CyriDorAppBase)getActivity().getApplication();
                
                // Despite its id, this button starts the login flow once both fields are filled
                // in.
                Button createUserButton = (Button)getActivity().findViewById(R.id.createAccountButton);
                createUserButton.setOnClickListener(new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        if (canContinue())
                        {
                            doLogin();
                        }
                    }
                });
                
                mForgotPasswordButton = (Button)getActivity().findViewById(R.id.forgotPasswordButton);
                mForgotPasswordButton.setOnClickListener(new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        onForgotPassword();
                    }
                });
                
                mLogo = getActivity().findViewById(R.id.logo);
                // Without arguments or with SHOW_LOGO false the logo view is removed from layout;
                // otherwise it gets the branding background color.
                if (getArguments() != null && getArguments().getBoolean("SHOW_LOGO", false))
                {
                    mLogo.setBackgroundColor(CyriDorBrandingSettings.getBackgroundColor());
                }
                else
                {
                    mLogo.setVisibility(View.GONE);
                }
                
                mUsernameEditText = (EditText)getActivity().findViewById(R.id.emailEditText);
                mPasswordEditText = (EditText)getActivity().findViewById(R.id.passwordEditText);
                
                mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // Only an Enter key press that reaches the editor as IME_NULL with a down
                        // event submits, so the key-up of the same press does not log in a second
                        // time. Returning false lets the default editor handling still run.
                        if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            if (canContinue())
                            {
                                doLogin();
                            }
                        }
                        return false;
                    }
                });
                
                mCheckCard = (ToggleCheckerButton)getActivity().findViewById(R.id.fragment_user_login_check_icon);
                mCheckCard.setGravity(Gravity.LEFT);
                mRememberMeToggle = (FrameLayout)getActivity().findViewById(R.id.fragment_user_login_remember_me);
                // Unchecking erases the saved user name, password and flag at once; checking
                // writes nothing until the next successful sign-in.
                mRememberMeToggle.setOnClickListener(new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        mCheckCard.toggle();
                        if (!mCheckCard.isChecked())
                        {
                            clearUserSettings();
                        }
                    }
                });
                
                mCreateUserLayout = (LinearLayout)getActivity().findViewById(R.id.fragment_user_login_create_account);
                mCreateUserLayout.setOnClickListener(new OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        CreateAccountFragment createAccountFragment = new CreateAccountFragment();
                        ((CyriDorBase)getActivity()).addFragment(createAccountFragment);
                    }
                });
                
                // A non-null bundle leaves the field text as it is. On first load, remember-me
                // defaults to on when the preference was never written.
                if (savedInstanceState == null)
                {
                    SharedPreferences preferences = getActivity().getSharedPreferences(PREFS_NAME, 0);
                    
                    mUsernameEditText.setText(preferences.getString(PREF_KEY_USERNAME, ""));
                    mPasswordEditText.setText(preferences.getString(PREF_KEY_PASSWORD, ""));

                    boolean rememberMe = preferences.getBoolean(PREF_KEY_REMEMBER, true);
                    if (rememberMe)
                        mCheckCard.toggleOn();
                    else
                        mCheckCard.toggleOff();
                }
                
                LoginButton facebookLoginButton = (LoginButton)getActivity().findViewById(R.id.fragment_user_login_facebook_button);
                facebookLoginButton.setReadPermissions(Arrays.asList("public_profile", "email"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            refresh();
        }
    }
    
    /**
     * Only whether this bundle is null affects initialize.
     */
    public Bundle getSavedInstance()
    {
        return mSavedInstance;
    }
    
    public Bundle saveSavedInstance()
    {
        Bundle saveInstance = new Bundle();
        return saveInstance;
    }
    
    public void setSavedInstance(Bundle bundle)
    {
        mSavedInstance = bundle;
    }
    
    /**
     * Runs the whole setup again with the given bundle, attaching fresh listeners to the same
     * views.
     */
    public void loadSavedInstance(Bundle savedInstanceState)
    {
        initialize(savedInstanceState);
    }
    
    /**
     * Any non-empty text passes, including spaces only; the email format is not checked here.
     */
    public boolean validateUsername()
    {
        String sUserName = (mUsernameEditText.getText().toString());
        if (sUserName.isEmpty())
            return false;
        else
            return true;
    }
    
    public boolean validatePassword()
    {
        String sPassword = (mPasswordEditText.getText().toString());
        if (sPassword.isEmpty())
            return false;
        else
            return true;
    }
    
    /**
     * Builds one toast for all missing fields: with both fields empty it shows the email message,
     * a newline, then the password message, and returns false. It returns true only when both
     * fields have text.
     */
    public boolean canContinue()
    {
        StringBuilder errorBuilder = new StringBuilder();
        
        boolean haveUserName = validateUsername();
        if (!haveUserName)
            errorBuilder.append(getActivity().getString(R.string.must_enter_email));
        
        boolean havePassword = validatePassword();
        if (!havePassword)
            errorBuilder.append((errorBuilder.length() > 0 ? "\n" : "") + getActivity().getString(R.string.must_enter_password));
        
        if (errorBuilder.length() > 0)
            Toast.makeText(getActivity(), errorBuilder.toString(), Toast.LENGTH_SHORT).show();
        
        return (haveUserName && havePassword);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // While subscribed, session events such as login progress and results reach
        // onClientSessionEvent; onStop removes the subscription.
        mApp.getClientSessionManager().subscribe(this);
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        mApp.getClientSessionManager().unsubscribe(this);
    }
    
    @Override
    public void onDestroy()
    {
        // Hides the soft keyboard from whatever view has focus, then closes an open progress
        // dialog so it does not outlive the screen.
        View view = getActivity().getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
        
        super.onDestroy();
    }
    
    /**
     * Writes empty credentials and remember=false; apply saves in the background, and a later
     * initialize with a null bundle shows empty fields with the toggle off.
     */
    final void clearUserSettings()
    {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        
        settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();
        
        editor.putString(PREF_KEY_USERNAME, "");
        editor.putString(PREF_KEY_PASSWORD, "");
        editor.putBoolean(PREF_KEY_REMEMBER, false);
        
        editor.apply();
    }
    
    final void onForgotPassword()
    {
        final ForgotPasswordDialog dialog = ForgotPasswordDialog.newInstance();
        // The dialog is closed before the request starts, so the progress dialog that the session
        // manager's events may open is not stacked behind it.
        dialog.setEmailSubissionListener(new EmailSubmitListener()
        {
            @Override
            public void onEmailSubmitted(String email)
            {
                dialog.dismiss();
                doForgotPasswordRequest(email);
            }
        });
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        dialog.show(ft, "dialog");
    }
    
    final void doForgotPasswordRequest(String email)
    {
        String address = email.trim().toLowerCase(Locale.US);
        
        // test for valid email address
        Matcher m = sRFC2822.matcher(address);
        if (!m.matches())
        {
            // An invalid address only shows a message; no request is sent.
            showDialog(R.string.invalid_email_address);
            return;
        }
        
        mApp.getClientSessionManager().requestPasswordResetCode(email);
    }
    
    final void doLogin()
    {
        
        // Reads the same two views that mUsernameEditText and mPasswordEditText hold, found again
        // by id.
        String strLogin = ((EditText)getActivity().findViewById(R.id.emailEditText)).getText().toString();
        String strPassword = ((EditText)getActivity().findViewById(R.id.passwordEditText)).getText().toString();
        
        // The outcome arrives later through onClientSessionEvent, not as a return value.
        mApp.getClientSessionManager().login(strLogin, strPassword);
        
    }
    
    @Override
    public void onClientSessionEvent(int event, Object obj)
    {
        // Stays true only in the branches for events 8 and 10, so after they run an open progress
        // dialog is dismissed at the end; every other branch leaves the dialog as it is or handles
        // it itself.
        boolean clearProgress = true;
        switch (event)
        {
            case 8:
            {
                
                SharedPreferences preferences = getActivity().getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor editor = preferences.edit();
                
                // The stored user name is the typed text when remember-me is checked and an empty
                // string when it is not.
                boolean rememberMe = mCheckCard.isChecked();
                
                editor.putString(PREF_KEY_USERNAME, rememberMe ? mUsernameEditText.getText().toString() : "");
                // Remember me keeps the user name only; the password is not stored, and one saved
                // before is cleared.
                editor.putString(PREF_KEY_PASSWORD, "");
                editor.putBoolean(PREF_KEY_REMEMBER, rememberMe);
                // commit writes synchronously, so the preferences are saved before the success
                // callback runs.
                editor.commit();
                
                notifyOnSuccessCallback();
                
                break;
            }
            
            case 7:
            {
                clearProgress = false;
                
                // This progress dialog can be cancelled by the user, and cancelling it asks the
                // session manager to cancel the login.
                mProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.Signing_in_ppp), true, true, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        mApp.getClientSessionManager().cancelLogin();
                    }
                });
                
                break;
            }
            
            case 10:
            {
                // Only an Integer payload is passed on as an error code; any other payload is
                // ignored, though the progress dialog is still dismissed.
                if (obj != null && obj instanceof Integer)
                {
                    int error = (Integer)obj;
                    handleLoginFailure(error);
                }
                break;
            }
            
            case 13:
            {
                clearProgress = false;
                
                // Unlike the login progress, this one cannot be cancelled; events 14 and 15
                // dismiss it.
                mProgressDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.requesting_password_reset_code), true, false);
                
                break;
            }
            case 15:
            {
                clearProgress = false;
                mProgressDialog.dismiss();
                showDialog(R.string.request_password_reset_fail);
                break;
            }
            case 14:
            {
                clearProgress = false;
                mProgressDialog.dismiss();
                showDialog(R.string._request_password_reset_success);
                break;
            }
            
            default:
            {
                clearProgress = false;
                break;
            }
        }
        
        // Guarding on isShowing lets these branches run with no dialog, or one already dismissed.
        if (clearProgress && mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * Runs only when a Facebook token is held: it sends {"token": ...} to the client service and,
     * on success, parses the response's "client" object into a BaseClient and opens account
     * creation prefilled with it and the token.
     */
    private void prepareCreateAccountFromFacebook()
    {
        FacebookToken mFacebookToken = mApp.getClientSessionManager().getFacebookToken();
        if (mFacebookToken != null)
        {
            
            final String token = mFacebookToken.getAccessToken();
            JSONObject payload = new JSONObject();
            try
            {
                payload.put("token", token);
                ClientService clientService = new ClientService(mApp.getNetErrorManager());
                
                // Cannot be cancelled; both the success and the failure callback dismiss it.
                final ProgressDialog pdialog = ProgressDialog.show(getActivity(), "", "...", true, false);
                
                clientService.getFacebookClientStub(payload, new JSONResponseListener()
                {
                    @Override
                    public int handleFailure(String service, Object stateObject, int statusCode)
                    {
                        // A failed lookup only closes the progress dialog; no message is shown and
                        // no screen opens.
                        pdialog.dismiss();
                        return 0;
                    }
                    
                    @Override
                    public void handleSuccess(String service, Object stateObject, JSONObject json)
                    {
                        pdialog.dismiss();
                        
                        try
                        {
                            BaseClient bc = new BaseClient();
                            // A response with no "client" object throws here, and the stack trace
                            // is printed instead of the account screen opening.
                            bc.fromJSON(json.getJSONObject("client"));
                            
                            createAccountFromFacebook(bc, token);
                            
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, null);
                
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    final void createAccountFromFacebook(BaseClient client, String fbtoken)
    {
        // Adds the screen through the host activity, which must be a CyriDorBase for the cast to
        // succeed.
        CreateAccountFragment createAccountFragment = CreateAccountFragment.newFacebookStubFragment(client, fbtoken);
        ((CyriDorBase)getActivity()).addFragment(createAccountFragment);
    }
    
    /**
     * Submitting a password links the current Facebook token to the account through the session
     * manager; cancelling logs out of Facebook.
     */
    private void facebookAskForPassword()
    {
        FacebookConfirmDialogFragment dialog = FacebookConfirmDialogFragment.newInstance();
        dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        dialog.setCallbackListener(new FacebookConfirmListener()
        {
            @Override
            public void onPasswordSubmitted(String password)
            {
                String token = mApp.getClientSessionManager().getFacebookToken().getAccessToken();
                mApp.getClientSessionManager().linkFacebook(token, password);
            }
            
            @Override
            public void onCancel()
            {
                mApp.getClientSessionManager().logoutFacebook();
            }
        });
    }
    
    public void handleLoginFailure(int error)
    {
        // Any earlier alert is closed first, so at most one alert from this method stays open.
        if (mAlertDialog != null)
        {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        
        // Checked before masking because -1 & 0xfff0000 gives 0xfff0000, which matches no case and
        // would fall to the generic failure message.
        if (error == -1)
        {
            showDialog(R.string.payment_no_valid_account);
            return;
        }
        // The mask keeps bits 16 to 27 and drops the low 16 bits: an error of 196613 (0x30005)
        // becomes 196608 (0x30000) and shows the wrong-password message, and 12779520 (0xC30000)
        // gives the same message. Unlisted values show the generic login failure.
        switch ((error & 0xfff0000))
        {
            case 65536:
                showDialog(R.string.new_version_required);
                break;
            
            case 196608:
            case 12779520:
                showDialog(R.string.error_wrong_password);
                break;
            
            case 12845056:
                facebookAskForPassword();
                break;
            
            case 12976128:
                prepareCreateAccountFromFacebook();
                break;
            
            default:
                showDialog(R.string.error_wrong_login_failed);
                break;
        }
        
        if (mAlertDialog != null)
        {
            mAlertDialog.show();
        }
    }
    
    public void showDialog(int string)
    {
        // The OK button has an empty handler; pressing it just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(string));
        builder.setTitle(null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
                
            }
        });
        AlertDialog dialog = builder.show();
        
        // The message view is looked up after builder.show() because it exists only once the
        // dialog is shown; the text is then centered.
        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        
        dialog.show();
    }
    
    public void setOnSuccessCallback(SignInSuccessCallback callback)
    {
        successCallback = callback;
    }
    
    /**
     * No callback is set when the fragment came from the no-argument newInstance, and then nothing
     * is notified.
     */
    private void notifyOnSuccessCallback()
    {
        if (successCallback != null)
            successCallback.onSuccess();
    }
    
    /**
     * Inner class, so it uses this fragment's resources for the Maps key through getString.
     */
    public class GoogleRouteService
    {
        /**
         * Requests a driving route between the two points built from each Coords' lat and lon,
         * using the gmaps2_key string resource as the API key.
         */
        public void getRoute(String ref, Coords from, Coords to, JSONResponseListener listener, Object extra)
        {
            LatLng p1 = new LatLng(from.lat, from.lon);
            LatLng p2 = new LatLng(to.lat, to.lon);
            // Routing results are only logged; the given listener is not called
            Routing route = new Routing.Builder().travelMode(AbstractRouting.TravelMode.DRIVING)
                    .withListener(new RoutingListener()
                    {
                                        @Override
                                        public void onRoutingFailure(RouteException e)
                                        {
                                            Log.d("TEST", "FAILED!");
                                        }
                                        
                                        @Override
                                        public void onRoutingStart()
                                        {
                                            Log.d("TEST", "STARTED!");
                                        }
                                        
                                        @Override
                                        public void onRoutingSuccess(ArrayList<Route> waypoints, int index)
                                        {
                                            Log.d("TEST", "SUCCESS!");
                                            
                                        }
                                        
                                        @Override
                                        public void onRoutingCancelled()
                                        {
                                            Log.d("TEST", "CANCELED!");
                                        }
                                    })
                    .waypoints(p1, p2).key(getString(R.string.gmaps2_key)).build();
            route.execute();
        }
    }
    
}
