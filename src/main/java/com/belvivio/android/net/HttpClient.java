package com.belvivio.android.net;

import android.os.Build;
import android.util.Base64;

import com.belvivio.android.api.Client;
import com.belvivio.android.api.Device;
import com.belvivio.android.api.Offer;
import com.belvivio.android.api.Payment;
import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.api.Refund;
import com.belvivio.android.api.Subscription;
import com.belvivio.android.api.Transaction;
import com.belvivio.android.service.BackgroundListenerHolder;
import com.belvivio.android.service.BridgeCreditCardResult;
import com.belvivio.android.service.BridgeDirectDebitResult;
import com.belvivio.android.service.BridgeElvResult;
import com.belvivio.android.service.BridgeErrorResult;
import com.belvivio.android.service.BridgePayment;
import com.belvivio.android.service.BridgePaymentResult;
import com.belvivio.android.service.BridgeRefundResult;
import com.belvivio.android.service.BridgeResponse;
import com.belvivio.android.service.BridgeResults;
import com.belvivio.android.service.BridgeTokenResult;
import com.belvivio.android.service.PMError;
import com.belvivio.android.service.QueryEncoder;
import com.belvivio.android.service.SslConfigurator;
import com.belvivio.android.service.StreamUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * HTTP client for making GET, POST, PUT, and DELETE requests.
 *
 */
public final class HttpClient {

    /**
     * HTTP methods used by the API and Payment Bridge
     */
    public enum Method {
        /**
         * HTTP GET
         */
        GET,
        /**
         * HTTP POST
         */
        POST,
        /**
         * HTTP PUT
         */
        PUT,
        /**
         * HTTP DELETE
         */
        DELETE;
    }

	private static final int CONNECT_TIMEOUT_MS = 15000;
    
    private static boolean keepAliveConfigured = false;

    /**
     * Gets the object of a type from the given URL.
     * @param endPoint The URL path to the endpoint.
     * @param privateKey The private key to authenticate with.
     * @param publicKey The public key to authenticate with.
     * @param params Params
     * @param requestMethod The request method
     * @param targetType The type of the expected object
     * @param outmostObject true if a wrapping "data" object contains the object
     * @param https flag to send basic authentication with the keys
     * @param <T> The target object type (e.g. Transaction)
     * @return The targetType object from the parsed JSON of the request JSON
     * @throws PMError thrown on all occurring errors
     */
    @SneakyThrows
    public final <T> T requestObject(final String endPoint, final String privateKey, final String publicKey,
                               final Map<String, String> params, final HttpClient.Method requestMethod, final Class<T> targetType,
                               final boolean outmostObject, final boolean https) {
        // Parses endPoint as an absolute URL; a malformed value raises PMError of type INTERNAL
        // before any connection is opened.
        URL targetUrl = toUrl(endPoint);
        // Sends basic authentication only when https is true. Parameters go in the query string
        // for GET and DELETE and in the body otherwise.
        HttpsURLConnection urlConnection = openConnection(HttpClient.Endpoint.API, targetUrl, https, privateKey, publicKey, params, requestMethod);

        // Throws PMError when the status is not 200 or the read fails, so the parsing below only
        // ever sees a successful body.
        String response = readResponse(urlConnection, HttpClient.Endpoint.API);

        try {
            String json = response;
            // With outmostObject the payload sits under the "data" key; a missing key throws and
            // ends up as the API error below.
            if (outmostObject) {
                JSONObject jsonObj = new JSONObject(response);
                json = jsonObj.get("data").toString();
            }

            // Dispatch is by exact class equality, so a subclass of one of these types is not
            // matched and falls through to UnknownTypeException.
            if (targetType.equals(Refund.class)) {
                return (T) Refund.fromJson(json);
            } else if (targetType.equals(Transaction.class)) {
                return (T) Transaction.fromJson(json);
            } else if (targetType.equals(Device.class)) {
                return (T) Device.fromJson(json);
            } else if (targetType.equals(Subscription.class)) {
                return (T) Subscription.fromJson(json);
            } else if (targetType.equals(Offer.class)) {
                return (T) Offer.fromJson(json);
            } else if (targetType.equals(Payment.class)) {
                return (T) Payment.fromJson(json);
            } else if (targetType.equals(Client.class)) {
                return (T) Client.fromJson(json);
            } else if (targetType.equals(Preauthorization.class)) {
                return (T) Preauthorization.fromJson(json);
            } else {
                throw new BackgroundListenerHolder.UnknownTypeException();
            }

        } catch (Exception e) {
            throw new PMError(PMError.Type.API, response);
        }
    }

    /**
     * Gets a collection of objects of a type from the given URL.
     *
     * @param <T> the generic type
     * @param endPoint The URL path to the endpoint.
     * @param privateKey The private key to authenticate with.
     * @param publicKey The public key to authenticate with.
     * @param targetType The type of the expected object
     * @return The collection with all being objects of the type
     * @throws PMError thrown on all occurring errors
     */
    public final <T> Collection<T> requestList(final String endPoint, final String privateKey, final String publicKey,
                                         final Map<String, String> params, final HttpClient.Method requestMethod, final Class<T> targetType, final boolean outmostObject, final boolean https) throws PMError {

        URL targetUrl = toUrl(endPoint);
        // Unlike requestObject, this always sends basic authentication, so the https argument has
        // no effect here.
        HttpsURLConnection urlConnection = openConnection(HttpClient.Endpoint.API, targetUrl, true, privateKey, publicKey, params, requestMethod);

        String response = readResponse(urlConnection, HttpClient.Endpoint.API);

        try {
            // The list response must always be wrapped in "data", whatever outmostObject says.
            JSONObject jsonObj = new JSONObject(response);
            String json = jsonObj.get("data").toString();

            if (targetType.equals(Refund.class)) {
                return (Collection<T>) Refund.listFromJson(json);
            } else if (targetType.equals(Transaction.class)) {
                return (Collection<T>) Transaction.listFromJson(json);
            } else if (targetType.equals(Device.class)) {
                return (Collection<T>) Device.listFromJson(json);
            } else if (targetType.equals(Subscription.class)) {
                return (Collection<T>) Subscription.listFromJson(json);
            } else if (targetType.equals(Offer.class)) {
                return (Collection<T>) Offer.listFromJson(json);
            } else if (targetType.equals(Payment.class)) {
                return (Collection<T>) Payment.listFromJson(json);
            } else if (targetType.equals(Client.class)) {
                return (Collection<T>) Client.listFromJson(json);
            } else if (targetType.equals(Preauthorization.class)) {
                return (Collection<T>) Preauthorization.listFromJson(json);
            } else {
                throw new BackgroundListenerHolder.UnknownTypeException();
            }

        } catch (Exception e) {
            throw new PMError(PMError.Type.API, response);
        }
    }

    /**
     * Gets the parsed content of a PMService result.
     *
     * The result must have the format paymentObjectKey(<JSON-object-string>)
     *
     * @param endPoint The URL path to the endpoint.
     * @param params Parameters
     * @param paymentObjectKey The callback name wrapping the JSON content
     * @return The BridgeResponse parsed from the JSON within paymentObjectKey(...)
     * @throws PMError thrown on all occurring errors
     */
    public final BridgeResponse requestBridge(final String endPoint, final Map<String, String> params, final HttpClient.Method requestMethod, final String paymentObjectKey) throws PMError {

        URL targetUrl = toUrl(endPoint);
        // Bridge calls never send basic authentication; any credentials travel inside params.
        HttpsURLConnection urlConnection = openConnection(HttpClient.Endpoint.BRIDGE, targetUrl, false, null, null, params, requestMethod);

        String response = readResponse(urlConnection, HttpClient.Endpoint.BRIDGE);

        // Cut out the callback function name and to remove the wrapping brackets
        String json = response.substring(paymentObjectKey.length() + 1, response.length() - 1);

        try {
        	//Overcome Java generics restrictions
        	Boolean con;
        	
            // Each check compares two fixed class literals, so its outcome is fixed; only the
            // BridgeResponse branch can be taken, and the subtype-specific fromJson methods are
            // never reached.
            con = BridgeResponse.class.equals(BridgeCreditCardResult.class);
            if(con) {
                return (BridgeResponse) (Object) BridgeCreditCardResult.fromJson(json);
            }

            con = BridgeResponse.class.equals(BridgeDirectDebitResult.class);
            if (con) {
                return (BridgeResponse) (Object) BridgeDirectDebitResult.fromJson(json);
            }

            con = BridgeResponse.class.equals(BridgeElvResult.class);
            if (con) {
                return (BridgeResponse) (Object) BridgeElvResult.fromJson(json);
            }

            con = BridgeResponse.class.equals(BridgePaymentResult.class);
            if (con) {
                return (BridgeResponse) (Object) BridgePaymentResult.fromJson(json);
            }

            con = BridgeResponse.class.equals(BridgeTokenResult.class);
            if (con) {
                return (BridgeResponse) (Object) BridgeTokenResult.fromJson(json);
            }

            con = BridgeResponse.class.equals(BridgePayment.class);
            if (con) {
                return (BridgeResponse) (Object) BridgePayment.fromJson(json);
            }

            con = BridgeResponse.class.equals(BridgeResponse.class);
            if (con) {
                return BridgeResponse.fromJson(json);
            }

            con = BridgeResponse.class.equals(BridgeErrorResult.class);
            if (con) {
                return (BridgeResponse) (Object) BridgeErrorResult.fromJson(json);
            }

            con = BridgeResponse.class.equals(BridgeRefundResult.class);
            if (con) {
                return (BridgeResponse) (Object) BridgeRefundResult.fromJson(json);
            }
            throw new BridgeResults.UnknownBridgeTypeException();
        } catch (Exception e) {
            throw new PMError(PMError.BridgeError.UNKNOWN, json);
        }
    }

    /**
     * Consume the response (read the input stream) and return it
     *
     * @param urlConnection HttpURLConnection
     * @param endpoint Endpoint (API/Bridge)
     * @return response returned by service
     * @throws PMError thrown on network/json errors
     */
    private static String readResponse(HttpURLConnection urlConnection, HttpClient.Endpoint endpoint) throws PMError {
        try {
            // getInputStream throws on HTTP error statuses, so non-200 responses mostly reach
            // buildError through the catch. The status check below handles other non-200 codes
            // such as 201 or 204.
            InputStream is = urlConnection.getInputStream();
            String response = StreamUtils.readAll(is);
            
            int httpStatus = urlConnection.getResponseCode(); 
            if(httpStatus != java.net.HttpURLConnection.HTTP_OK) {
                if (endpoint == HttpClient.Endpoint.API) {
                    // Use JSON error info
                	throw new PMError(response, httpStatus);
                }
                else {
                	throw new PMError(PMError.BridgeError.UNKNOWN, response);
                }
            }

            return response;
        } catch (Exception e) {
            // Any failure, including the PMError thrown above, is rebuilt from the connection's
            // status code, error stream and stack trace.
            throw buildError(urlConnection, e, endpoint);
        }
    }

    /**
     * Opens the connection for the call and sends the parameters
     *
     * @param endpoint Endpoint (API/Bridge)
     * @param opURL The target URL
     * @param secure flag to send basic authentication
     * @param loginId The user name for basic authentication
     * @param transKey The password for basic authentication
     * @param params Parameters
     * @param requestMethod The request method
     * @return The HttpsURLConnection for the call
     * @throws PMError thrown on all occurring errors
     */
    private HttpsURLConnection openConnection(HttpClient.Endpoint endpoint, URL opURL, boolean secure, String loginId, String transKey,
                                              Map<String, String> params, HttpClient.Method requestMethod) throws PMError {

        HttpsURLConnection urlConnection = null;

        String txtParams = null;
        if(params != null) {
            txtParams = QueryEncoder.encode(params);
        }

        // Must run before the connection is opened, because the system property only affects
        // connections created after it is set.
        configureKeepAlive();

        // GET and DELETE send the parameters in the query string
        if (txtParams != null && (requestMethod == HttpClient.Method.GET || requestMethod == HttpClient.Method.DELETE)) {
            // Params are appended with "?", so an endPoint that already has a query string would
            // end up with two.
            opURL = toUrl(opURL.toString() + "?" + txtParams);
        }

        try {
            // The cast fails with ClassCastException for a non-https URL; the catch turns that
            // into a PMError.
            urlConnection = (HttpsURLConnection) opURL.openConnection();
            SslConfigurator.configure(urlConnection);

            // Only the connect timeout is set; reads have no timeout of their own.
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            urlConnection.setRequestMethod(requestMethod.name());
            if (secure) {
                // Must come before getOutputStream below, because request headers cannot be
                // changed once the body has started.
                setBasicAuth(urlConnection, loginId, transKey);
            }

            // Send the parameters in the request body
            if (txtParams != null && (requestMethod != HttpClient.Method.GET && requestMethod != HttpClient.Method.DELETE)) {
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                // The stream is neither flushed nor closed here; the body is committed when
                // readResponse requests the input stream.
                os.write(txtParams.getBytes("UTF-8"));
            }
            return urlConnection;

        } catch (Exception e) {
            throw buildError(urlConnection, e, endpoint);
        }
    }

    private static URL toUrl(final String path) throws PMError {
        URL url;
        try {
            url = new URL(path);

        } catch (MalformedURLException e) {
            throw new PMError(PMError.Type.INTERNAL, "Internal error #1: Invalid address \"" + path + "\"");
        }
        return url;
    }

    private static void setBasicAuth(HttpURLConnection urlConnection, String loginId, String transKey) throws UnsupportedEncodingException {
        // A null key becomes the literal text "null" in the credentials.
        String userPassword = loginId + ":" + transKey;
        String encoding = Base64.encodeToString(userPassword.getBytes("UTF-8"), Base64.NO_WRAP);
        urlConnection.setRequestProperty("Authorization", "Basic " + encoding);
    }

    /*
     * Disables http.keepAlive on Android API < 10
     */
    private static void configureKeepAlive() {
        try {
            // Build.VERSION.SDK is the API level as a string. If parsing fails, the keep-alive
            // setting is left unchanged.
            int apiLevel = Integer.parseInt(Build.VERSION.SDK);

            if (apiLevel >= 10) {
                return;
            }
        } catch (Exception e) {
            // Ignore errors
            return;
        }
        // For API < 10 set keepAlive to false
        System.setProperty("http.keepAlive", "false");
    }

    private static PMError buildError(HttpURLConnection urlConnection, Exception e, HttpClient.Endpoint endpoint) {
        StringBuffer msg = new StringBuffer();
        int httpStatus = 0;
        String body = null;

        if(urlConnection != null) {
            try {
                // Asking for the response code can itself trigger network I/O on a connection that
                // never connected; that failure is swallowed, and the status stays 0.
                httpStatus = urlConnection.getResponseCode();
                msg.append("HTTP Status code:" + httpStatus + ";\n");
            } catch (Exception e2) {
                // Ignore exception
            }
            try {
                InputStream is = urlConnection.getErrorStream();
                // getErrorStream is null when there was no error response; the read is guarded, so
                // that case just leaves body null.
                body = StreamUtils.readAll(is);
                msg.append("HTTP Body:" + body + ";\n");
            } catch (Exception e2) {
                // Ignore exception
            }
        }
        if(e != null) {
            msg.append("Exception:" + e.getClass().getName() + ";\n");

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            msg.append("Stacktrace" + sw.toString() + ";\n");
        }

        String text = msg.toString();
        // Any status code or non-empty error body means the server answered, so the error is
        // classed by endpoint. Otherwise no response arrived and it is reported as IO.
        if (httpStatus > 0 || (body != null && !body.isEmpty())) {
            if (endpoint == HttpClient.Endpoint.API) {
                // Use JSON error info
                return new PMError(PMError.Type.API, text);
            }
            else {
            	return new PMError(PMError.BridgeError.UNKNOWN, text);
            }

        }
        else {
            // Cannot connect
            return new PMError(PMError.Type.IO, text);
        }

    }

    static enum Endpoint {
        API,
        BRIDGE;
    }
	
}
