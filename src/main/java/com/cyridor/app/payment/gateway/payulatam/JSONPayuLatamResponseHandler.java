/*
 * Turns the raw HTTP reply of a tokenization request into a JSON object and passes it to a
 * JSONResponseListener. setResponse reads the body, unwraps a parenthesized payload and parses it,
 * or records an error code when that fails. handleResponse must run after setResponse, because it
 * picks success or failure by whether a parsed object was stored.
 */
package com.cyridor.app.payment.gateway.payulatam;

import android.util.Log;

import com.cyridor.web.HTTPManager.HTTPResponseListener;
import com.cyridor.web.JSONResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

class JSONPayuLatamResponseHandler implements HTTPResponseListener {

    Object mUserData;
    String mMethod;
    JSONObject mJSONResponse;
    JSONResponseListener mListener;
    /**
     * Holds the code that setResponse returns and handleResponse passes on: 32768 for a missing
     * response or an I/O failure, and 16384 for unparseable JSON.
     */
    int result;

    public JSONPayuLatamResponseHandler(PayuLatamService service, Object userData, JSONResponseListener listener_) {
        this.service = service;
        result = 0;
        mUserData = userData;
        mListener = listener_;
    }

    final PayuLatamService service;

    @Override
    public int setResponse(HttpResponse response, int nErrorCode) {
        if ((nErrorCode == 0) && (response != null)) {
            int status = response.getStatusLine().getStatusCode();
            Log.d("PayuLatamService", Integer.toString(status));
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outputStream);
                String response2 = outputStream.toString();
                outputStream.close();

                //Strip parameters from payulatam callback. example: callback(JSONData)
                Pattern p = Pattern.compile("\\(([^)]+)\\)");
                Matcher m = p.matcher(response2);
                String response3 = response2;
                // Only the last parenthesized match is kept, with its parentheses removed, so
                // callback({...}) becomes {...}; when nothing matches, the whole body is parsed as
                // it is.
                while(m.find()) {
                    response3 = m.group().replaceAll("[()]", "");
                }

                mJSONResponse = new JSONObject(response3);
                return 0;
            } catch (IOException e1) {
                result = 32768;
                e1.printStackTrace();
            } catch (JSONException e) {
                result = 16384;
            }
        } else {
            result = 32768;
        }

        return result;
    }

    @Override
    public void handleResponse() {
        if(mJSONResponse != null) {
            mListener.handleSuccess(mMethod, mUserData, mJSONResponse);
        } else {
            // The service's shared error handler is told first, and then the listener gets the
            // same code.
            service.mErrorHandler.onError(result);
            mListener.handleFailure(mMethod, mUserData, result);
        }
    }
}
