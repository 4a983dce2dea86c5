/*
 * Sends tokenization requests as HTTP GETs, with all card fields in the query string. tokenize
 * assembles the parameters and calls doGet. doGet appends them to the service URL and routes the
 * reply through a JSONPayuLatamResponseHandler, which reports failures to mErrorHandler, the app's
 * network error manager.
 */
package com.cyridor.app.payment.gateway.payulatam;

import android.util.Log;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.web.HTTPManager;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.JSONWebService;
import com.cyridor.web.NetErrorHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

public class PayuLatamService extends JSONWebService {

    private static final String TAG = "PayuLatamService";

    public static final String URL = "https://api.payulatam.com/payments-api/4.0/service.token";

    NetErrorHandler mErrorHandler;

    @Override
    protected void doGet(String path, final JSONResponseListener listener, final Object userData) {
        String payuLatamUrl;

        //Append everything to the URL
        payuLatamUrl = this.mServiceURL  + "?" + path;

        HttpGet httpGet = new HttpGet(payuLatamUrl);

        HTTPManager.getInstance().executeRequest(httpGet,
                new JSONPayuLatamResponseHandler(this, userData, listener));
    }

    public PayuLatamService(CyriDorAppBase app) {
        super(URL, app.getNetErrorManager());
        mErrorHandler = app.getNetErrorManager();
    }

    /**
     * Wraps each key as _card[key], URL-encodes key and value, and puts an ampersand before each
     * pair, so exp_month=07 becomes &_card%5Bexp_month%5D=07. The pairs follow the HashMap's
     * iteration order. An exception ends the loop, and the pairs built so far are returned.
     */
    private String payULatamQueryString(HashMap<String, String> params) {
        String parameterString = "";
        try {
            for (Map.Entry<String, String> entry: params.entrySet())
                parameterString += "&" + URLEncoder.encode("_card[" + entry.getKey() + "]", "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "Exception: "+e);
        }

        return parameterString;
    }

    public void tokenize(String publicKey, String accountid, HashMap<String, String> params, JSONResponseListener listener, Object userData) {
        String urlParams = "";
        try {
            // Each pair from payULatamQueryString already starts with an ampersand, so the pairs
            // join directly after the account id.
            urlParams = "callback=1&public_key=" + publicKey + "&account_id=" + accountid;
            urlParams += payULatamQueryString(params);
            urlParams += "&list_id=NOTUSEDBUTNEEDED";

        } catch (Exception e) {
            Log.d(TAG, "Exception");
        }
        this.doGet(urlParams, listener, userData);
    }
}
