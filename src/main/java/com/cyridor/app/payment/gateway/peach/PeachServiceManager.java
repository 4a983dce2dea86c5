/*
 * Wraps binding to the provider's PWConnectService and drives card tokenization through its
 * binder. bindAndStartService starts and binds the service. On connection it initializes the
 * provider in live or test mode with the saved identifiers and registers this object as token and
 * transaction listener. createToken builds tokenization params and registers an obtain-token
 * transaction; the provider then calls creationAndRegistrationSucceeded, which requests the token,
 * and obtainedToken passes it to the saved callback with the identifiers. The binder is set only
 * on connection, so createToken needs a completed bind.
 */
package com.cyridor.app.payment.gateway.peach;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.mobile.connect.PWConnect.PWProviderMode;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.exception.PWProviderNotInitializedException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.service.PWConnectService;
import com.mobile.connect.service.PWProviderBinder;

public class PeachServiceManager implements PWTokenObtainedListener, PWTransactionListener
{
    /**
     * Set as soon as binding is requested, before the connection completes, so repeated bind calls
     * are ignored. It is cleared on unbind, on disconnect and when provider initialization fails.
     */
    boolean isBound = false;
    private ServiceConnection serviceConnection;
    private Context context;
    /**
     * Only one is held; each createToken call replaces it, so provider events for an earlier
     * request go to the latest callback.
     */
    private PeachServiceCreateTokenCallback createTokenCallback;
    /**
     * Saved at bind time and returned in onTokenCreated so the caller can find the matching key
     * set.
     */
    String applicationIdentifier;
    String profileToken;


    /**
     * Each value marks the step that failed: params creation gives PROVIDER_NOT_INITIALIZED or
     * INVALID_PARAMETERS, transaction registration COULD_NOT_CONTACT_GATEWAY, the provider's
     * failure callback CREATION_FAILED and the token request OBTAIN_TOKEN_FAILED.
     */
    public enum CreateTokenFailedReason {
        PROVIDER_NOT_INITIALIZED,
        INVALID_PARAMETERS,
        COULD_NOT_CONTACT_GATEWAY,
        CREATION_FAILED,
        OBTAIN_TOKEN_FAILED
        }

    /**
     * Null until onServiceConnected runs, and null again after a disconnect.
     */
    PWProviderBinder binder;


    public PeachServiceManager(Context context)
    {
        this.context = context;
    }

    public void bindAndStartService(final PeachServiceStartCallback callback, String applicationIdentifier, String profileToken, final boolean liveMode)
    {
        // While bound, the whole call is ignored, including its new identifiers and callback.
        if (!isBound) {
            isBound = true;
            this.applicationIdentifier = applicationIdentifier;
            this.profileToken = profileToken;


            serviceConnection = new ServiceConnection() {
                /**
                 * Gets called when the service was connected. Initializes the
                 * provider in LIVE or TEST mode and registers the listeners.
                 *
                 * @param name   the name object of the service that was connected
                 * @param binder the binder object to communicate with the service
                 */
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {

                    PeachServiceManager.this.binder = (PWProviderBinder) binder;

                    try {
                        PeachServiceManager.this.binder.initializeProvider(liveMode ? PWProviderMode.LIVE
                                : PWProviderMode.TEST, applicationIdentifier, profileToken);



                        // Listeners are added only after the provider initializes, so a failed
                        // initialization leaves none registered.
                        PeachServiceManager.this.binder.addTokenObtainedListener(PeachServiceManager.this);
                        PeachServiceManager.this.binder.addTransactionListener(PeachServiceManager.this);

                        callback.onPeachServiceConnected();

                    } catch (PWException e) {

                        e.printStackTrace();

                        callback.onPeachServiceConnectFailed();
                        // Clearing the flag lets a later bindAndStartService try again.
                        isBound = false;
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The callback runs while isBound is still true, so an unbind it triggers
                    // still proceeds.
                    callback.onPeachServiceDisconnected();
                    //if we find out the service has disconnected
                    PeachServiceManager.this.binder = null;
                    isBound = false;
                    Log.i("PeachServiceManager", "onServiceDisconnected: " + name.toShortString());
                }
            };

            // The service is both started and bound, which is why unbindAndStopService both
            // unbinds it and stops it.
            context.startService(new Intent(context, PWConnectService.class));
            context.bindService(new Intent(context, PWConnectService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        }
    }

    public void unbindAndStopService() {
        if (isBound) {

            // binder is null if the connection never completed or was lost; the listeners are then
            // skipped, but the unbind still runs.
            if (binder != null) {
                binder.removeTokenObtainedListener(this);
                binder.removeTransactionListener(this);
            }

            context.unbindService(serviceConnection);
            context.stopService(new Intent(context, PWConnectService.class));

            isBound = false;
        }

    }



    public void createToken(PeachServiceCreateTokenCallback callback, String cardholder, PWCreditCardType type,  String cardnumber, String expiry_year, String expiry_month, String cvv)
    {
        // Stored before any provider call, because both the synchronous failures below and the
        // later listener callbacks report through it.
        this.createTokenCallback = callback;
        PWPaymentParams params = null;
        try {
            // When called before connection, binder is null and the NullPointerException
            // propagates to the caller instead of reaching the callback.
            params = binder.getPaymentParamsFactory().createCreditCardTokenizationParams(cardholder,
                            type,
                            cardnumber,
                            expiry_year,
                            expiry_month,
                            cvv
            );
        } catch (PWProviderNotInitializedException e) {
            e.printStackTrace();
            createTokenCallback.onTokenCreationFailed(CreateTokenFailedReason.PROVIDER_NOT_INITIALIZED);
            return;

        } catch (PWException e) {

            e.printStackTrace();
            createTokenCallback.onTokenCreationFailed(CreateTokenFailedReason.INVALID_PARAMETERS);
            return;

        }
        try {
            Log.i("createAndRegisterOBtTT", "creating tokenization transaction");
            // Success here only means the transaction was submitted; the outcome arrives through
            // creationAndRegistrationSucceeded or creationAndRegistrationFailed.
            binder.createAndRegisterObtainTokenTransaction(params);
        } catch (PWException e) {

            createTokenCallback.onTokenCreationFailed(CreateTokenFailedReason.COULD_NOT_CONTACT_GATEWAY);
            e.printStackTrace();
        }
    }

    @Override
    public void obtainedToken(String token, PWTransaction transaction) {
        // Got the payment data token.
        Log.i("PeachServiceManager", "obtainedToken");
        // Passes the identifiers saved at bind time, not values taken from the transaction.
        createTokenCallback.onTokenCreated(token, applicationIdentifier,profileToken);

    }

    @Override
    public void creationAndRegistrationFailed(PWTransaction transaction, PWError error) {
        Log.e("PeachServiceManager", "creationAndRegistrationFailed: " + error.getErrorMessage());
        createTokenCallback.onTokenCreationFailed(CreateTokenFailedReason.CREATION_FAILED);
    }

    @Override
    public void creationAndRegistrationSucceeded(PWTransaction transaction){
        Log.i("PeachServiceManager", "creationAndRegistrationSucceeded: " + transaction.toString());
        try {
            // Second step of tokenization; the token arrives in obtainedToken.
            binder.obtainToken(transaction);
        } catch (PWException e) {
            createTokenCallback.onTokenCreationFailed(CreateTokenFailedReason.OBTAIN_TOKEN_FAILED);
            e.printStackTrace();
        }


    }


    /**
     * The transaction listener methods only log; tokenization results come through the
     * token-obtained path.
     */
    @Override
    public void transactionSucceeded(PWTransaction transaction) {
        Log.i("PeachServiceManager", "TransactionSucceeded" + transaction.toString());
    }

    @Override
    public void transactionFailed(PWTransaction transaction, PWError error) {
        Log.e("PeachServiceManager", "TransactionFailed" + error.getErrorMessage());
    }



    public boolean isBound(){
        return isBound;
    }


    /**
     * onServiceConnected calls either the first or the second method; the third is called when the
     * connection is lost.
     */
    public interface PeachServiceStartCallback{
        void onPeachServiceConnected();
        void onPeachServiceConnectFailed();
        void onPeachServiceDisconnected();
    }

    public interface PeachServiceCreateTokenCallback{
        void onTokenCreated(String data, String applicationIdentifier, String profileToken);
        void onTokenCreationFailed(CreateTokenFailedReason error);
    }

}
