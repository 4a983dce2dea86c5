/*
 * Runs one HTTP request on its own thread through a single static client shared by every sender,
 * records the response or an error code in a CallbackWrapper, then posts that wrapper to a Handler
 * so the listener callback runs on the handler's thread.
 */
package com.cyridor.services;

import android.os.Handler;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncSender extends Thread {
    private HttpUriRequest request;
    private CallbackWrapper wrapper;
    private Handler handler;
    public static final int ERROR_NONE=0,ERROR_PROTOCOLEXCEPTION=1,ERROR_IO_EXCEPTION=2;
    public static final DefaultHttpClient httpClient = new DefaultHttpClient();

    protected AsyncSender(HttpUriRequest request,Handler handler,CallbackWrapper wrapper) {
            this.request=request;
            this.handler=handler;
            this.wrapper=wrapper;
    }

    public void run() {
        try {
            HttpResponse response;
            // Both execute and reading the response body happen under the lock, because every
            // sender thread uses the same client.
            synchronized(httpClient) {
                response = httpClient.execute(request);
                wrapper.setResponse(response);
            }
        } catch (ClientProtocolException e) {
                wrapper.setError(ERROR_PROTOCOLEXCEPTION);
                e.printStackTrace();
        } catch (IOException e) {
            wrapper.setError(ERROR_IO_EXCEPTION);
            e.printStackTrace();
        }
        // Reached after success and after either caught exception, so each of those cases ends
        // with the wrapper being posted.
        handler.post(wrapper);
    }
}
