package com.belvivio.android.service;

import android.content.Context;

import com.belvivio.android.api.Device;
import com.belvivio.android.listener.PMNewDeviceIdListener;
import com.belvivio.android.net.HttpClient;

/**
 * Registers a new device for the merchant and makes its id the device id of the service.
 */
final class NewDeviceIdTask extends ServiceTask {

    /**
     * Holds the new device id for later use.
     */
    String newDeviceId;

    /**
     * Constructor.
     *
     * @param ctx current context.
     */
    public NewDeviceIdTask(final Context ctx) {
        super(ctx);
    }

    /**
     * Execute the internal method of this service using HttpClient.
     *
     * @throws PMError if the request fails.
     */
    @Override
    protected final void execute() throws PMError {
        // requestDeviceId stores the id in the preferences before setDeviceId changes the
        // service's id. If the request throws, neither one changes.
        newDeviceId = requestDeviceId(context, PMService.publicKey, PMService.deviceIdentifier);
        PMService.setDeviceId(newDeviceId);
    }

    /**
     * Registers a new device for the merchant of the public key and stores its id in the
     * preferences, where init finds it on the next start.
     *
     * @param ctx       current context.
     * @param publicKey the public key, which names the merchant.
     * @param deviceId  the current device id, sent with the key for authentication.
     * @return the id of the new device.
     * @throws PMError if the request fails.
     */
    static String requestDeviceId(final Context ctx, final String publicKey, final String deviceId) throws PMError {
        // The current device id authenticates the request that registers the new device. A failure
        // throws before anything is stored.
        Device device =
                new HttpClient().requestObject(ApiUrls.merchantDevicesUrl(publicKey),
                        publicKey, deviceId,
                        null, HttpClient.Method.POST,
                        Device.class, true, true);
        String id = device.getId();
        // commit writes before it returns, so init finds the id on the next start even if the
        // process ends right after this.
        ctx.getSharedPreferences(PMService.keyName, Context.MODE_PRIVATE).edit()
                .putString(PMService.deviceIdName, id).commit();
        return id;
    }

    /**
     * Creates the runnable to inform the listener: the failure method on an error, the new id
     * otherwise. The cast throws for any other listener type.
     *
     * @return the runnable, that only needs to be passed to the handler
     */
    @Override
    protected final Runnable createRunnable(final Object listener) {
        final PMNewDeviceIdListener deviceListener = (PMNewDeviceIdListener) listener;
        // Both values are read once here, and the runnable reports them even if the task runs
        // again.
        final PMError failure = error;
        final String result = newDeviceId;
        return new Runnable() {
            @Override
            public void run() {
                // An error takes precedence. Otherwise the id is passed on as it is.
                if (failure != null) {
                    deviceListener.onNewDeviceIdFailed(failure);
                } else {
                    deviceListener.onNewDeviceId(result);
                }
            }
        };
    }

    /**
     * Whether this task is ready to execute.
     *
     * @return always true, the task needs the key stored by init.
     */
    @Override
    protected final boolean isReady() {
        return true;
    }

}
