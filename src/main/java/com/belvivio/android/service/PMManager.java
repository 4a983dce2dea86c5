package com.belvivio.android.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.api.Transaction;
import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PMBackgroundListener;
import com.belvivio.android.listener.PMConsumePreauthListener;
import com.belvivio.android.listener.PMConsumeTransListener;
import com.belvivio.android.listener.PMGenerateTokenListener;
import com.belvivio.android.listener.PMGetPreauthListener;
import com.belvivio.android.listener.PMGetTransListener;
import com.belvivio.android.listener.PMInitListener;
import com.belvivio.android.listener.PMListNotConsPreauthsListener;
import com.belvivio.android.listener.PMListNotConsTransListener;
import com.belvivio.android.listener.PMListPreauthsListener;
import com.belvivio.android.listener.PMListTransListener;
import com.belvivio.android.listener.PMNewDeviceIdListener;
import com.belvivio.android.listener.PMPreauthListener;
import com.belvivio.android.listener.PMTransListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 *  <p>
 *  Interface for the BelviVio SDK
 *  </p>
 *  
 *  <p>
 *  The PMManager bundles all available functionalities of the BelviVio SDK in one place.
 *  </p>
 */
public class PMManager {
	
	/**
	 * One set holds listeners of every type. A listener added twice is kept once. Iterating gives
	 * a snapshot, so adding or removing listeners during delivery throws no
	 * ConcurrentModificationException.
	 */
	private static CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<Object>();
	/**
	 * Replaced as a whole object by setBackgroundListener. It stays null until
	 * setBackgroundListener is first called.
	 */
	private static BackgroundListenerHolder backgroundHolder;
	
	/**
	 * The work to run once the service is bound. Each public request creates its own manager, so
	 * each manager has exactly one starter.
	 */
	PMManager$BelviVioAsyncStarter starter;
	Context context;
	/**
	 * Set by the connection when binding succeeds and cleared on disconnect. The unbind thread
	 * checks it before starting the work.
	 */
	PMService service;
	/**
	 * Kept so that the same connection object that was bound can later be passed to unbindService.
	 */
	PMManager$BindConnection connection;
	
	/**
	 * Stores the application context, not the caller's, so the binding does not hold on to an
	 * activity. Throws IllegalArgumentException when the context or its application context is
	 * null.
	 */
	private PMManager(Context context, PMManager$BelviVioAsyncStarter starter) {
		if (context == null || context.getApplicationContext() == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		this.context = context.getApplicationContext();
		this.starter = starter;
	}
	
	/**
	 * Returns listeners of every registered type mixed together, so each caller must check an
	 * element's type before using it.
	 */
	static Iterator<Object> listenerIterator() {
		return listeners.iterator();
	}
	
    /**
     * <p>
     * Add a listener to receive the results from the init method.
     * </p>
     * 
     * @param listener The listener
     * @see PMManager#init(Context, PMService.ServiceMode, String, PMBackgroundListener, String)
     */
	public static void addListener(PMInitListener listener) {
		// Adding a listener that is already registered has no effect, because the set keeps one
		// copy of each.
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMInitListener listener) {
		// Removing a listener that was never added does nothing.
		listeners.remove(listener);
	}
	
    /**
     * <p>
     * Add a listener to receive the results from the generate token method.
     * </p>
     * 
     * @param listener The listener
     * @see PMManager#generateToken(Context, PMPaymentMethod)
     */
	public static void addListener(PMGenerateTokenListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMGenerateTokenListener listener) {
		listeners.remove(listener);
	}
	
    /**
     * <p>
     * Add a listener to receive the results from the preauthorization method.
     * </p>
     * 
     * @param listener The listener
     * @see #preauthorization(Context, PMPaymentMethod, PMPaymentParams, boolean)
     */
	public static void addListener(PMPreauthListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMPreauthListener listener) {
		listeners.remove(listener);
	}
	
    /**
     * <p>
     * Add a listener to receive the results from the get preauthorization method.
     * </p>
     * 
     * @param listener The listener
     * @see #getPreauthorization(Context, String)
     */
	public static void addListener(PMGetPreauthListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMGetPreauthListener listener) {
		listeners.remove(listener);
	}
	
    /**
     * <p>
     * Add a listener to receive the results from the list preauthorization method.
     * </p>
     * 
     * @param listener The listener
     * @see #listPreauthorizations(Context)
     */
	public static void addListener(PMListPreauthsListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMListPreauthsListener listener) {
		listeners.remove(listener);
	}
	
    /**
     * <p>
     * Add a listener to receive the results from the get not consumed preauthorizations method.
     * </p>
     * 
     * @param listener The listener
     * @see #getNotConsumedPreauthorizations(Context)
     */
	public static void addListener(PMListNotConsPreauthsListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMListNotConsPreauthsListener listener) {
		listeners.remove(listener);
	}

    /**
     * <p>
     * Add a listener to receive the results from the transaction method.
     * </p>
     * 
     * @param listener The listener
     * @see #transaction(Context, String, PMPaymentParams, boolean)
     */
	public static void addListener(PMTransListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMTransListener listener) {
		listeners.remove(listener);
	}
	

    /**
     * <p>
     * Add a listener to receive the results from the get transaction method.
     * </p>
     * 
     * @param listener The listener
     * @see #getTransaction(Context, String)
     */
	public static void addListener(PMGetTransListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMGetTransListener listener) {
		listeners.remove(listener);
	}

    /**
     * <p>
     * Add a listener to receive the results from the list transactions method.
     * </p>
     * 
     * @param listener The listener
     * @see #listTransactions(Context)
     */
	public static void addListener(PMListTransListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMListTransListener listener) {
		listeners.remove(listener);
	}

    /**
     * <p>
     * Add a listener to receive the results from the get not consumed transactions method.
     * </p>
     * 
     * @param listener The listener
     * @see #getNotConsumedTransactions(Context)
     */
	public static void addListener(PMListNotConsTransListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMListNotConsTransListener listener) {
		listeners.remove(listener);
	}
	
    /**
     * <p>
     * Add a listener to receive the results from the consume preauthorization method.
     * </p>
     * 
     * @param listener The listener
     * @see #consumePreauthorization(Context, Preauthorization)
     * @see #consumePreauthorization(Context, String)
     */
	public static void addListener(PMConsumePreauthListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMConsumePreauthListener listener) {
		listeners.remove(listener);
	}
	
    /**
     * <p>
     * Add a listener to receive the results from the consume transaction method.
     * </p>
     * 
     * @param listener The listener
     * @see #consumeTransaction(Context, Transaction)
     * @see #consumeTransaction(Context, String)
     */
	public static void addListener(PMConsumeTransListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMConsumeTransListener listener) {
		listeners.remove(listener);
	}
	
    /**
     * <p>
     * Add a listener to receive the results from the new device id method.
     * </p>
     * 
     * @param listener The listener
     * @see #getNewDeviceId(Context)
     */
	public static void addListener(PMNewDeviceIdListener listener) {
		listeners.add(listener);
	}
	
    /**
     * <p>
     * Removes a listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static void removeListener(PMNewDeviceIdListener listener) {
		listeners.remove(listener);
	}
	
    /**
     * <p>
     * Sets the background listener.
     * </p>
     * 
     * @param listener The listener
     */
	public static synchronized void setBackgroundListener(PMBackgroundListener listener) {
		// Each call wraps the listener in a new holder. Code that kept the previous holder from
		// getBackgroundHolder still has the old object.
		backgroundHolder = new BackgroundListenerHolder(listener);
	}
	
	/**
	 * setBackgroundListener must have been called first. Until then there is no holder to read
	 * from.
	 */
	public static PMBackgroundListener getBackgroundListener() {
		return backgroundHolder.getListener();
	}
	
	static BackgroundListenerHolder getBackgroundHolder() {
		return backgroundHolder;
	}
	
    /**
     * <p>
     * Performs a preauthorization with the specified payment token and payment parameters.
     * </p>
     * 
     * @param ctx A valid context
     * @param paymentToken The payment token
     * @param params The payment parameters
     * @see PMPreauthListener
     */
	public static void preauthorization(Context ctx, String paymentToken, PMPaymentParams params, boolean transactionRunning) {
		// Returns at once. The result reaches the listener type named in @see, not the caller.
		// transactionRunning is passed through unchanged.
		new PMManager(ctx, new PMManager$PreauthStarter(ctx, paymentToken, params, transactionRunning)).bindService2();
	}
	
    /**
     * <p>
     * Performs a transaction with the specified payment token and payment parameters.
     * </p>
     * 
     * @param ctx A valid context
     * @param paymentToken The payment token
     * @param params The payment parameters
     * @see PMTransListener
     */
	public static void transaction(Context ctx, String paymentToken, PMPaymentParams params, boolean transactionRunning) {
		new PMManager(ctx, new PMManager$TransactionStarter(ctx, paymentToken, params, transactionRunning)).bindService2();
	}
	
    /**
     * <p>
     * Performs a preauthorization with the specified payment method and payment parameters.
     * </p>
     * 
     * @param ctx A valid context
     * @param method The payment method
     * @param params The payment parameters
     * @see PMPreauthListener
     */
	public static void preauthorization(Context ctx, PMPaymentMethod method, PMPaymentParams params, boolean transactionRunning) {
		new PMManager(ctx, new PMManager$PreauthMethodStarter(ctx, method, params, transactionRunning)).bindService2();
	}
	
    /**
     * <p>
     * Performs a transaction with the specified payment method and payment parameters.
     * </p>
     * 
     * @param ctx A valid context
     * @param method The payment method
     * @param params The payment parameters
     * @see PMTransListener
     */
	public static void transaction(Context ctx, PMPaymentMethod method, PMPaymentParams params, boolean transactionRunning) {
		new PMManager(ctx, new PMManager$TransactionMethodStarter(ctx, method, params, transactionRunning)).bindService2();
	}
	
    /**
     * <p>
     * Performs a token generation with the specified payment method, mode, public key 
     * and payment parameters.
     * </p>
     * 
     * @param ctx A valid context
     * @param method The payment method
     * @param params The payment parameters
     * @param mode The service mode
     * @param publicKey The public api key
     * @see PMGenerateTokenListener
     */
	public static void generateToken(Context ctx, PMPaymentMethod method, PMPaymentParams params, PMService.ServiceMode mode, String publicKey) {
		// The key and mode given here go into the task directly. They are used in place of the
		// values stored by init.
		new PMManager(ctx, new PMManager$GenerateTokenParamsModeStarter(ctx, method, params, publicKey, mode)).bindService2();
	}
	
    /**
     * <p>
     * Performs a token generation with the specified payment method, mode 
     * and public key.
     * </p>
     * 
     * @param ctx A valid context
     * @param method The payment method
     * @param mode The service mode
     * @param publicKey The public api key
     * @see PMGenerateTokenListener
     */
	public static void generateToken(Context ctx, PMPaymentMethod method, PMService.ServiceMode mode, String publicKey) {
		new PMManager(ctx, new PMManager$GenerateTokenModeStarter(ctx, method, publicKey, mode)).bindService2();
	}
	
    /**
     * <p>
     * Performs a token generation with the specified payment method and parameters.
     * </p>
     * 
     * @param ctx A valid context
     * @param method The payment method
     * @param params The payment parameters
     * @see PMGenerateTokenListener
     */
	public static void generateToken(Context ctx, PMPaymentMethod method, PMPaymentParams params) {
		// No key or mode is given here, so the request uses the key and mode last stored in
		// PMService.
		new PMManager(ctx, new PMManager$GenerateTokenParamsStarter(ctx, method, params)).bindService2();
	}
	
    /**
     * <p>
     * Performs a token generation with the specified payment method.
     * </p>
     * 
     * @param ctx A valid context
     * @param method The payment method
     * @see PMGenerateTokenListener
     */
	public static void generateToken(Context ctx, PMPaymentMethod method) {
		new PMManager(ctx, new PMManager$GenerateTokenStarter(ctx, method)).bindService2();
	}
	
    /**
     * <p>
     * Performs a list all transactions.
     * </p>
     * 
     * @param ctx A valid context
     * @see PMListTransListener
     */
	public static void listTransactions(Context ctx) {
		new PMManager(ctx, new PMManager$ListTransStarter(ctx)).bindService2();
	}
	
    /**
     * <p>
     * Performs a get transaction task with the specified transaction id.
     * </p>
     * 
     * @param ctx A valid context
     * @param transactionId The transaction id
     * @see PMGetTransListener
     */
	public static void getTransaction(Context ctx, String transactionId) {
		new PMManager(ctx, new PMManager$GetTransStarter(ctx, transactionId)).bindService2();
	}
	
    /**
     * <p>
     * Performs a list preauthorized payments task.
     * </p>
     * 
     * @param ctx A valid context
     * @see PMListPreauthsListener
     */
	public static void listPreauthorizations(Context ctx) {
		new PMManager(ctx, new PMManager$ListPreauthStarter(ctx)).bindService2();
	}
	
    /**
     * <p>
     * Performs a get preauthorized payment task with the specified preauth id.
     * </p>
     * 
     * @param ctx A valid context
     * @param preauthId The preauth id
     * @see PMGetPreauthListener
     */
	public static void getPreauthorization(Context ctx, String preauthId) {
		new PMManager(ctx, new PMManager$GetPreauthStarter(ctx, preauthId)).bindService2();
	}
	
    /**
     * <p>
     * Initializes the service.
     * </p>
     * 
     * @param ctx A valid context
     * @param mode The service mode
     * @param publicKey The public api key
     * @param backgroundListener The background listener
     * @param deviceId A device id
     * @see PMInitListener
     */
	public static void init(Context ctx, PMService.ServiceMode mode, String publicKey, PMBackgroundListener backgroundListener, String deviceId) {
		// Starting this request does not make isInit true. Only the init task's own result can
		// change that state.
		new PMManager(ctx, new PMManager$InitStarter(ctx, mode, publicKey, backgroundListener, deviceId)).bindService2();
	}

    /**
     * <p>
     * Lists all not consumed transactions.
     * </p>
     * 
     * @param ctx A valid context
     * @see PMListNotConsTransListener
     */
	public static void getNotConsumedTransactions(Context ctx) {
		new PMManager(ctx, new PMManager$NotConsumedTransStarter(ctx)).bindService2();
	}
	
    /**
     * <p>
     * Lists all not consumed preauthorizations.
     * </p>
     * 
     * @param ctx A valid context
     * @see PMListNotConsPreauthsListener
     */
	public static void getNotConsumedPreauthorizations(Context ctx) {
		new PMManager(ctx, new PMManager$NotConsumedPreauthStarter(ctx)).bindService2();
	}

    /**
     * <p>
     * Consumes a transaction matching the given transaction id.
     * </p>
     * 
     * @param ctx A valid context
     * @param transactionId The transaction id
     * @see PMConsumeTransListener
     */
	public static void consumeTransaction(Context ctx, String transactionId) {
		new PMManager(ctx, new PMManager$ConsumeTransStarter(ctx, transactionId)).bindService2();
	}
	
    /**
     * <p>
     * Consumes a transaction matching the id of the given Transaction.
     * </p>
     * 
     * @param ctx A valid context
     * @param transaction A transaction
     * @see PMConsumeTransListener
     */
	public static void consumeTransaction(Context ctx, Transaction transaction) {
		// Checking here makes a null transaction fail on the caller's thread, before any service
		// binding starts.
		if (transaction == null) {
			throw new IllegalArgumentException("Transaction cannot be null");
		}
		consumeTransaction(ctx, transaction.getId());
	}
	
    /**
     * <p>
     * Consumes a preauthorization matching the given preauthorization id.
     * </p>
     * 
     * @param ctx A valid context
     * @param preauthId The preauthorization id
     * @see PMConsumePreauthListener
     */
	public static void consumePreauthorization(Context ctx, String preauthId) {
		new PMManager(ctx, new PMManager$ConsumePreauthStarter(ctx, preauthId)).bindService2();
	}
	
    /**
     * <p>
     * Consumes a preauthorization matching the id of the given preauthorization.
     * </p>
     * 
     * @param ctx A valid context
     * @param preauth A preauthorization
     * @see PMConsumePreauthListener
     */
	public static void consumePreauthorization(Context ctx, Preauthorization preauth) {
		// Checking here makes a null preauthorization fail on the caller's thread, before any
		// service binding starts.
		if (preauth == null) {
			throw new IllegalArgumentException("Preauthorization cannot be null");
		}
		consumePreauthorization(ctx, preauth.getId());
	}
	
	/**
	 * Reads PMService's static state without binding the service. It returns whatever value was
	 * last stored there.
	 */
	public static String getDeviceId() {
		return PMService.getDeviceIdentifier();
	}
	
	/**
	 * Reads a volatile flag, so a value set on a task thread is seen here without locking.
	 */
	public static boolean isInit() {
		return PMService.isInitialized();
	}
	
    /**
     * <p>
     * Requests a new device id.
     * </p>
     * 
     * @param ctx A valid context
     * @see PMNewDeviceIdListener
     */
	public static void getNewDeviceId(Context ctx) {
		new PMManager(ctx, new PMManager$NewDeviceIdStarter(ctx)).bindService2();
	}
	
	/**
	 * Hard-coded, so this string has to be updated by hand whenever the library version changes.
	 */
	public static String getVersion() {
		return "1.1.1";
	}
	
	/**
	 * The manifest and permission checks run before anything starts. A missing service declaration
	 * or INTERNET permission then throws RuntimeException on the caller's thread.
	 */
	private void bindService2() {
		final Intent bindIntent = new Intent(context, PMService.class);
		checkServiceDeclared(context, bindIntent);
		checkInternetPermission(context);
		// Starting the service before binding keeps it alive after unbind, until stopIfIdle calls
		// stopSelf.
		context.startService(bindIntent);
		bindIntent.setClass(context, PMService.class);
		// A new connection for every request, stored so the unbind runnable passes this same
		// object to unbindService.
		connection = new PMManager$BindConnection(this);
		// BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected then hands
		// the starter to a new thread.
		context.getApplicationContext().bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
	}
	
	private static void checkServiceDeclared(Context ctx, Intent bindIntent) {
		// The intent names PMService explicitly. An empty result therefore means the manifest has
		// no entry for it.
		if (ctx.getPackageManager().queryIntentServices(bindIntent, 0).isEmpty()) {
			throw new RuntimeException("You have not declared " + PMService.class.getName() + " as service in your manifest file!");
		}
	}
	
	private static void checkInternetPermission(Context ctx) {
		boolean hasPermission = hasPermission(ctx, Manifest.permission.INTERNET);
		if (!hasPermission) {
			throw new RuntimeException("You have not declared  <uses-permission android:name=\"android.permission.INTERNET\" /> in your manifest file!");
		}
	}
	
	private static boolean hasPermission(Context ctx, String permission) {
		// Called from the app's own process, this reflects the permissions the app's manifest
		// requests.
		int result = ctx.checkCallingOrSelfPermission(permission);
		return result == PackageManager.PERMISSION_GRANTED;
	}
}
