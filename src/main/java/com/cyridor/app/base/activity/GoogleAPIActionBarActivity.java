/*
 * Base activity that owns a GoogleApiClient for the Places and location APIs and a Facebook
 * UiLifecycleHelper, and forwards lifecycle calls to both. The client connects in onStart and
 * disconnects in onStop. Connection callbacks update mState, and each actual change is pushed to
 * the registered GoogleAPIEventListener objects. A failed connection either launches the Play
 * services resolution, whose outcome returns through onActivityResult with REQUEST_RESOLVE_ERROR,
 * or shows ErrorDialogFragment. mResolvingError blocks further attempts until one of those ends,
 * and it is saved across recreation. Facebook session changes are passed to the application's
 * client session manager.
 */
package com.cyridor.app.base.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.cyridor.app.base.CyriDorAppBase;

import java.util.ArrayList;

/**
 * CyriDor Base Class Google API Action Bar Activity
 * <p/>
 * getGoogleAPIState can be used to find if google api connection is established
 * GOOGLE_API_STATE_CHANGED notification is issued through the GoogleAPIEventListener when the state changes
 */

public abstract class GoogleAPIActionBarActivity extends AppCompatActivity implements ConnectionCallbacks, OnConnectionFailedListener {

    public enum GoogleAPIState {
        DISCONNECTED, CONNECTION_FAILED, CONNECTED, CONNECTION_INTERRUPTED,
    }

    public enum GoogleAPIEvent {
        GOOGLE_API_STATE_CHANGED,
    }

    public interface GoogleAPIEventListener {
        void onGoogleAPIEvent(GoogleAPIEvent event);
    }

    /**
     * Built in onCreate, so getGoogleApiClient returns null before that call.
     */
    private GoogleApiClient mGoogleApiClient;
    private UiLifecycleHelper mUIHelper;

    /**
     * True while a resolution activity or error dialog is up; onStart then skips connect() so the
     * same failure is not raised again.
     */
    private boolean mResolvingError = false;

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Restored from the saved state so that recreating the activity during a resolution does
        // not start a second one.
        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        // Session status changes are not handled here; they are passed to the application object,
        // which must be a CyriDorAppBase for the cast to succeed.
        mUIHelper = new UiLifecycleHelper(this, new com.facebook.Session.StatusCallback() {

            @Override
            public void call(com.facebook.Session session,
                             com.facebook.SessionState state, Exception exception) {
                ((CyriDorAppBase) getApplication()).getClientSessionManager().onFacebookSessionStateChange(session, state, exception);
            }
        });
        mUIHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUIHelper.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUIHelper.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the flag is set the client stays idle. After onActivityResult the client
        // reconnects directly, but after the error dialog is dismissed the connection happens only
        // at the next onStart.
        if (!mResolvingError) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Disconnecting on each stop pairs with the connect in onStart, so the client is connected
        // only while the activity is started.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUIHelper.onPause();
    }

    @Override
    public void onConnected(Bundle arg0) {
        setGoogleAPIState(GoogleAPIState.CONNECTED);
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        setGoogleAPIState(GoogleAPIState.CONNECTION_INTERRUPTED);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The state is set before any resolution is tried, so listeners learn of the failure even
        // when this method returns early below.
        setGoogleAPIState(GoogleAPIState.CONNECTION_FAILED);
        if (mResolvingError) {
            // Already attempting to resolve an error.
            return;
        } else if (result.hasResolution()) {
            try {
                // The flag is set before launching, so a further failure that arrives meanwhile
                // returns early above.
                mResolvingError = true;
                result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                mGoogleApiClient.connect();
            }
        } else {
            // No resolution is offered, so the Play services error dialog is shown instead. The
            // flag stays true until ErrorDialogFragment's onDismiss calls onDialogDismissed.
            showErrorDialog(result.getErrorCode());
            mResolvingError = true;
        }
    }

    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /**
     * Static with a public empty constructor so the fragment manager can recreate it. Its host
     * must be a GoogleAPIActionBarActivity, because onDismiss casts getActivity() to that type.
     */
    public static class ErrorDialogFragment extends android.support.v4.app.DialogFragment {
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The error code comes from the arguments set in showErrorDialog under DIALOG_ERROR.
            // Passing REQUEST_RESOLVE_ERROR means a resolution started from this dialog reports
            // back to onActivityResult under the same code.
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((GoogleAPIActionBarActivity) getActivity()).onDialogDismissed();
        }
    }

    public void onDialogDismissed() {
        mResolvingError = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
        mUIHelper.onSaveInstanceState(outState);
    }

    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String DIALOG_ERROR = "dialog_error";
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            // Any result for the resolution request ends the resolving phase, but only RESULT_OK
            // triggers a reconnect.
            mResolvingError = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to
                // connect
                if (!mGoogleApiClient.isConnecting()
                        && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
        }
        // Every result, the resolution one included, is also passed to the Facebook helper and
        // then to super.
        mUIHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private GoogleAPIState mState = GoogleAPIState.DISCONNECTED;

    public GoogleAPIState getGoogleAPIState() {
        return mState;
    }

    private void setGoogleAPIState(GoogleAPIState state) {
        // Listeners are notified only on an actual change: CONNECTED followed by CONNECTED sends
        // nothing, while CONNECTED followed by CONNECTION_INTERRUPTED sends one
        // GOOGLE_API_STATE_CHANGED.
        if (state != mState) {
            mState = state;
            notifyGoogleAPIEventListeners(GoogleAPIEvent.GOOGLE_API_STATE_CHANGED);
        }
    }

    /**
     * Listeners receive only the event kind; they read the new value with getGoogleAPIState.
     */
    private void notifyGoogleAPIEventListeners(GoogleAPIEvent event) {
        for (GoogleAPIEventListener listener : mListeners) {
            listener.onGoogleAPIEvent(event);
        }
    }

    private ArrayList<GoogleAPIEventListener> mListeners = new ArrayList<GoogleAPIEventListener>();

    public void addListener(GoogleAPIEventListener listener) {
        // A listener that is already registered is not added twice, so it is notified once per
        // change.
        if (mListeners.contains(listener) == false) mListeners.add(listener);
    }

    public void removeListener(GoogleAPIEventListener listener) {
        mListeners.remove(listener);
    }

}
