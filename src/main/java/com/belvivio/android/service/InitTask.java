package com.belvivio.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.belvivio.android.listener.PMBackgroundListener;
import com.belvivio.android.listener.PMInitListener;

/**
 * Initializes the service: stores the mode, the public key and the background listener, and finds
 * the device id. Only a successful run makes the service initialized.
 */
final class InitTask extends ServiceTask {

    private PMService.ServiceMode mode;
    private String publicKey;
    private PMBackgroundListener backgroundListener;

    /**
     * The device id given by the caller; when empty, the stored one or a new one is used.
     */
    private String deviceId;

    /**
     * Constructor.
     *
     * @param ctx                current context.
     * @param mode               the service mode.
     * @param publicKey          the public api key.
     * @param backgroundListener the background listener, may be null.
     * @param deviceId           a device id, may be null.
     */
    public InitTask(final Context ctx, final PMService.ServiceMode mode, final String publicKey,
            final PMBackgroundListener backgroundListener, final String deviceId) {
        super(ctx);
        this.mode = mode;
        this.publicKey = publicKey;
        this.backgroundListener = backgroundListener;
        this.deviceId = deviceId;
    }

    /**
     * Checks the arguments, finds the device id and stores everything in PMService.
     *
     * @throws PMError if the arguments are invalid or a new device cannot be registered.
     */
    @Override
    protected final void execute() throws PMError {
        // Both checks run before anything is stored, so bad arguments leave PMService and
        // PMManager as they were.
        checkNotNull(mode, "mode");
        checkNotEmpty(publicKey, "publicKey");

        // Set before the device id lookup, so the listener stays registered even if registering a
        // device fails below.
        PMManager.setBackgroundListener(backgroundListener);

        String id = deviceId;
        if (TextUtils.isEmpty(id)) {
            // An id stored by an earlier run is reused. MODE_PRIVATE limits the preferences file
            // to this app.
            id = context.getSharedPreferences(PMService.keyName, Context.MODE_PRIVATE)
                    .getString(PMService.deviceIdName, null);
        }
        // Checked again because the stored value may also be missing or empty.
        if (TextUtils.isEmpty(id)) {
            // No device yet: register one, authenticating with the key alone.
            id = NewDeviceIdTask.requestDeviceId(context, publicKey, "");
        }

        // Reached only once an id is known. If requestDeviceId throws, none of these run and the
        // service stays uninitialized.
        PMService.setPublicKey(publicKey);
        PMService.setServiceMode(mode);
        PMService.setDeviceId(id);
        // Set last, so the initialized flag is true only after key, mode and device id are all in
        // place.
        PMService.setInitialized(true);
    }

    /**
     * Creates the runnable to inform the listener: the failure method on an error, the public key
     * otherwise. The cast throws for any other listener type.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    @Override
    protected final Runnable createRunnable(final Object listener) {
        final PMInitListener initListener = (PMInitListener) listener;
        // The error is read when the runnable is built. On success, onInit receives the key this
        // task was given, not one read back from PMService.
        final PMError failure = error;
        final String key = publicKey;
        return new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    // Each runnable calls exactly one of the two listener methods.
                    initListener.onInitFailed(failure);
                } else {
                    initListener.onInit(key);
                }
            }
        };
    }

    /**
     * Whether this task is ready to execute.
     *
     * @return always false, init is what initializes the service.
     */
    @Override
    protected final boolean isReady() {
        return false;
    }

}
