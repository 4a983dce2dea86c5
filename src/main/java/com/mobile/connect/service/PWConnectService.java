/*
 * Android service that owns one payment provider and spreads its callbacks to listeners registered
 * by bound clients. Clients bind to get a ProviderBinder, which forwards their calls to the
 * provider and passes this service as the callback target. Each callback then arrives here and is
 * forwarded to every listener in the matching set. The provider must be initialised through the
 * binder before any payment call, or the binder throws.
 */
package com.mobile.connect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mobile.connect.PWConnect;
import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.listener.PWTransactionStatusListener;
import com.mobile.connect.provider.PWProvider;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.PWTransactionStatus;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PWConnectService extends Service implements PWTokenObtainedListener, PWTransactionListener, PWTransactionStatusListener {
    private ProviderBinder _binder;

    /**
     * Copy-on-write sets let a listener add or remove listeners during a dispatch without breaking
     * the loop. Adding the same listener twice has no effect.
     */
    private Set<PWTransactionListener> _transactionListeners;
    private Set<PWTransactionStatusListener> _transactionStatusListeners;
    private Set<PWTokenObtainedListener> _tokenObtainedListeners;

    /**
     * Null until initializeProviderWithProfileToken succeeds; ProviderBinder checks this before
     * every provider call.
     */
    private PWProvider _provider;

    protected PWProvider getProvider() {
        return _provider;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The listener sets exist only after onCreate, so the listener methods must not be called
        // before it.
        _transactionListeners = new CopyOnWriteArraySet<>();
        _transactionStatusListeners = new CopyOnWriteArraySet<>();
        _tokenObtainedListeners = new CopyOnWriteArraySet<>();

        _binder = new ProviderBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. A recreated
        // instance runs onCreate again, so it starts with no provider and empty listener sets.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Each call replaces the previous provider; listeners stay registered across the change. If
     * getProvider throws, the old provider is kept.
     */
    protected void initializeProviderWithProfileToken(PWConnect.PWProviderMode mode, String profileToken, String... paymentMethodToken) throws PWException {
        _provider = PWConnect.getProvider(this, mode, profileToken, paymentMethodToken);
    }

    protected void addTransactionListener(PWTransactionListener listener) {
        _transactionListeners.add(listener);
    }

    protected void removeTransactionListener(PWTransactionListener listener) {
        _transactionListeners.remove(listener);
    }

    protected void addTransactionStatusListener(PWTransactionStatusListener listener) {
        _transactionStatusListeners.add(listener);
    }

    protected void removeTransactionStatusListener(PWTransactionStatusListener listener) {
        _transactionStatusListeners.remove(listener);
    }

    public void addTokenObtainedListener(PWTokenObtainedListener listener) {
        _tokenObtainedListeners.add(listener);
    }

    public void removeTokenObtainedListener(PWTokenObtainedListener listener) {
        _tokenObtainedListeners.remove(listener);
    }

    @Override
    public void creationAndRegistrationSucceeded(PWTransaction transaction) {
        // Listeners are called in the set's insertion order, on whichever thread the provider
        // calls back on.
        for (PWTransactionListener listener : _transactionListeners) {
            listener.creationAndRegistrationSucceeded(transaction);
        }
    }

    @Override
    public void creationAndRegistrationFailed(PWTransaction transaction, PWError error) {
        for (PWTransactionListener listener : _transactionListeners) {
            listener.creationAndRegistrationFailed(transaction, error);
        }
    }

    @Override
    public void transactionSucceeded(PWTransaction transaction) {
        for (PWTransactionListener listener : _transactionListeners) {
            listener.transactionSucceeded(transaction);
        }
    }

    @Override
    public void transactionFailed(PWTransaction transaction, PWError error) {
        for (PWTransactionListener listener : _transactionListeners) {
            listener.transactionFailed(transaction, error);
        }
    }

    @Override
    public void gettingTransactionStatusSucceeded(PWTransactionStatus transactionStatus) {
        // Status results go only to the status listener set, not to transaction listeners.
        for (PWTransactionStatusListener listener : _transactionStatusListeners) {
            listener.gettingTransactionStatusSucceeded(transactionStatus);
        }
    }

    @Override
    public void gettingTransactionStatusFailed(PWError error) {
        for (PWTransactionStatusListener listener : _transactionStatusListeners) {
            listener.gettingTransactionStatusFailed(error);
        }
    }

    @Override
    public void obtainedToken(String tokenSecret, PWTransaction transaction) {
        // Token callbacks go only to listeners added through addTokenObtainedListener.
        for (PWTokenObtainedListener listener : _tokenObtainedListeners) {
            listener.obtainedToken(tokenSecret, transaction);
        }
    }
}
