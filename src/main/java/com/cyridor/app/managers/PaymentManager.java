/*
 * Keeps the app's client-side card-payment data: registered cards, one request/state/receipt
 * bundle per job, and payment-history lists grouped by status. Public methods build small JSON
 * bodies and send them through PaymentService with this object as the response listener.
 * handleSuccess and handleFailure then dispatch on the response path, update the shared
 * collections, and broadcast integer event codes to subscribed PaymentManagerListeners. Each
 * request carries a reference object (a timestamp, a job id or a callback). The handlers pass it
 * on as the event ref, or invoke it when it is a PaymentCallback or PublicKeyCallback. Card
 * gateways are built from a processor id, initialized asynchronously and cached by public key
 * before card registration uses them.
 */
package com.cyridor.app.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.payment.gateway.CardTokenizerCallback;
import com.cyridor.app.payment.gateway.GatewayId;
import com.cyridor.app.payment.gateway.GatewayInitCallback;
import com.cyridor.app.payment.gateway.PaymentGateway;
import com.cyridor.app.payment.gateway.conekta.ConektaClient;
import com.cyridor.app.payment.gateway.conekta2.ConektaClient2;
import com.cyridor.app.payment.gateway.datacom.Datacom;
import com.cyridor.app.payment.gateway.eway.Eway;
import com.cyridor.app.payment.gateway.belvivio.ErrorMapper;
import com.cyridor.app.payment.gateway.belvivio.Belvivio;
import com.cyridor.app.payment.gateway.payulatam.PayuLatam;
import com.cyridor.app.payment.gateway.peach.PeachGateway;
import com.cyridor.app.payment.gateway.stripe.StripeGateway;
import com.cyridor.app.util.JSONMapper;
import com.cyridor.common.cardpay.CardPayReceipt;
import com.cyridor.common.cardpay.CardPayRequest;
import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.common.cardpay.ClientCard;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.common.cardpay.JobCardPayMeta;
import com.cyridor.devicetracker.protocol.json.JSONCardPayInterface;
import com.cyridor.payment.datatypes.CardList;
import com.cyridor.services.PaymentService;
import com.cyridor.web.JSONResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager implements JSONResponseListener {

    /**
     * Event codes handed to listeners through notifySessionEvent. The ref that goes with them
     * varies by case: the request's own ref, the raw response JSON (unregister success, processor
     * data success), or a boxed job id (state update, accept and deny success).
     */
    public static final int EVENT_CARD_REGISTER_SUCCESS    = 1;
    public static final int EVENT_CARD_REGISTER_FAILURE = 2;
    public static final int EVENT_CARD_UNREGISTER_SUCCESS = 3;
    public static final int EVENT_CARD_UNREGISTER_FAILURE = 4;
    public static final int EVENT_PAYMENT_REQUEST_SUCCESS = 5;
    public static final int EVENT_PAYMENT_REQUEST_FAILURE = 6;
    public static final int EVENT_ACCEPT_PAYMENT_SUCCESS = 7;
    public static final int EVENT_ACCEPT_PAYMENT_FAILURE = 8;
    public static final int EVENT_DENY_PAYMENT_SUCCESS = 9;
    public static final int EVENT_DENY_PAYMENT_FAILURE = 10;
    public static final int EVENT_GET_REGISTERED_CARDS_SUCCESS = 11;
    /**
     * Fired by setState every time a state is stored. Request, receipt, accept and deny responses
     * each store a state first, so one response can produce this event plus its own event.
     */
    public static final int EVENT_CARDPAY_STATE_UPDATE = 12;
    /**
     * Fired immediately before EVENT_PAYMENT_RECEIPT_SUCCESS, in the same handler and with the
     * same ref.
     */
    public static final int EVENT_CARDPAY_RECEIPT_UPDATE = 13;
    public static final int EVENT_PAYMENT_HISTORY_SUCCESS = 14;
    public static final int EVENT_PAYMENT_HISTORY_FAILURE = 15;
    public static final int EVENT_PAYMENT_RECEIPT_SUCCESS = 16;
    public static final int EVENT_PAYMENT_RECEIPT_FAILURE = 17;
    public static final int EVENT_PROCESSOR_DATA_SUCCESS = 18;
    public static final int EVENT_PROCESSOR_DATA_FAILURE = 19;


    /**
     * The service is bound to the app's net error manager here. Later calls read the profile from
     * the app's client session manager, so both must be available on the app object.
     */
    public PaymentManager(CyriDorAppBase app) {
        mApp = app;
        mPaymentService = new PaymentService(app.getNetErrorManager());
    }

    /**
     * Creates and stores an empty bundle on first lookup. Any path through this method therefore
     * adds an entry even if the later server load fails. The public getters use get directly and
     * never create entries. No method here removes entries, and clearUserdata leaves this map
     * untouched.
     */
    private CardPayPack getCardPayPack(long job_id) {
        CardPayPack pack = mOpenCardPays.get(job_id);
        if(pack == null) {
            pack = new CardPayPack();
            mOpenCardPays.put(job_id, pack);
        }
        return pack;
    }

    /**
     * A bundle counts as open only if its state has loaded and its status is 2 or 5. A job whose
     * state has not arrived yet does not count.
     */
    public boolean hasOpenRequests() {
        for(Map.Entry<Long,CardPayPack> entry : mOpenCardPays.entrySet()) {
            CardPayPack p = entry.getValue();
            if(p.state != null && (p.state.status == 2 || p.state.status == 5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each getter returns null (or 0 for the processor) both for unknown jobs and for bundles
     * created by onCardRequestUpdate whose load has not completed.
     */
    public CardPayReceipt getReceipt(long job_id) {
        CardPayPack p = mOpenCardPays.get(job_id); 
        return (p == null) ? null : p.receipt;
    }
    public CardPayRequest getRequest(long job_id) {
        CardPayPack p = mOpenCardPays.get(job_id); 
        return (p == null) ? null : p.request;
    }
    public CardPayState getState(long job_id) {
        CardPayPack p = mOpenCardPays.get(job_id); 
        return (p == null) ? null : p.state;
    }
    /**
     * 0 is also what a bundle holds when the request response had no "processor" field, since
     * optInt defaults to 0.
     */
    public int getProcessor(long job_id) {
        CardPayPack p = mOpenCardPays.get(job_id); 
        return (p == null) ? 0 : p.processor;
    }
    /**
     * The bundle is chosen by the state's own job_id, not by whichever call led here. The stored
     * state is replaced unconditionally; only onCardPayStateUpdate compares timestamps.
     */
    private void setState(CardPayState state) {
        if(state == null)
            return;
        CardPayPack p = getCardPayPack(state.job_id);
        p.state = state;
        if(state.status >= 8) {
        }
        notifySessionEvent(EVENT_CARDPAY_STATE_UPDATE, new Long(state.job_id));
    }

    /**
     * Empties the card list and the three history lists in place, so lists already handed out by
     * the getters also become empty. Per-job bundles and cached gateways are kept.
     */
    public void clearUserdata() {
        mRegisteredCards.clear();
        mOpenRequestsMeta.clear();
        mReceiptsMeta.clear();
        mFailedRequestsMeta.clear();
    }

    /**
     * An unmapped processor id yields false rather than an exception.
     */
    public boolean requiresCSC(int processor) {
        GatewayId gid = GatewayId.getIdForInt(processor);
        return (gid != null) ? gid.getRequiresCSC() : false;
    }
    
    /**
     * True for exactly one gateway id; false for every other id and for unmapped processor values.
     */
    public boolean requiresIdentification(int processor) {
        GatewayId gid = GatewayId.getIdForInt(processor);
        if(gid == null)
            return false;
        switch(gid) {
            case PAYULATAM:
                return true;
        }
        return false;
    }

    /**
     * Returns a new, uninitialized gateway for one of eight gateway ids. Null comes back both when
     * the int has no GatewayId and when the id is not among the listed cases. getGateway handles
     * that null as an initialization failure.
     */
    private PaymentGateway createPaymentGateway(int processor) {
        Log.d("TEST","Creating gateway with processor " + processor);
        GatewayId gid = GatewayId.getIdForInt(processor);
        if(gid == null)
            return null;
        switch(gid) {
        case PAYULATAM:
            return new PayuLatam(mApp);
        case BELVIVIO:
            return new Belvivio(mApp);
        case EWAY:
            return new Eway(mApp);
        case STRIPE:
            return new StripeGateway(mApp);
        case CONEKTA:
            return new ConektaClient(mApp);
        case CONEKTA2:
            return new ConektaClient2(mApp);
        case PEACHPAYMENTS:
            return new PeachGateway(mApp);
        case DATACOM:
        	return new Datacom(mApp);
        default:
            return null;
        }
    }
    /**
     * The cache is keyed by public key alone, so a second call with the same key returns the
     * cached gateway whatever processor is passed. A cache hit or an unknown processor calls back
     * synchronously; otherwise the callback fires whenever the gateway's init reports. Failed
     * inits are not cached, so the next call tries again.
     */
    public void getGateway(final Activity activity, int processor, final String public_key, final GatewayInitCallback callback) throws Exception {
        PaymentGateway existing = mKeyGatewayMap.get(public_key);
        if(existing != null) {
            callback.gatewayInitialized(existing);
        } else {
            PaymentGateway gateway = createPaymentGateway(processor);
            if(gateway == null) {
                callback.gatewayFailedToInitialize();
            } else {
                // The wrapper stores the gateway in the cache before passing it on. A caller that
                // requests the same key from inside its callback therefore gets the cache hit.
                gateway.init(activity, public_key, new GatewayInitCallback() {
                    @Override
                    public void gatewayInitialized(PaymentGateway gtwy) {
                        mKeyGatewayMap.put(public_key, gtwy);
                        callback.gatewayInitialized(gtwy);
                    }
                    @Override
                    public void gatewayFailedToInitialize() {
                        callback.gatewayFailedToInitialize();
                    }
                });
            }
        }
    }
    ;

    /**
     * Get data from UI forms and create card tokens where possible, and pass on tokens to server
     */
    public void registerCard(PaymentGateway gateway, int processor, String cardNo, String expiryMonth, String expiryYear, String cardHolder, final ArrayList<IdCard> idNumbers, final PaymentCallback callback) {
        // Try to get card token
        gateway.registerCard(mApp.getClientSessionManager().getProfile(), processor, cardNo, expiryMonth, expiryYear, cardHolder, idNumbers, new CardTokenizerCallback() {
            // The gateway's tokenized card JSON is sent to the server with the caller's callback
            // as ref. When the server answers, the POST_REGISTER_CARD case appends the card and
            // fires the register event, and then callback.onSuccess runs.
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mPaymentService.doRegisterCard(jsonObject, PaymentManager.this, callback);
            }
            // A tokenization failure goes straight to the caller: no server request is made and no
            // listener event fires.
            @Override
            public void onFailure(Exception e) {
                callback.onFailure();
            }
        });
    }

    /**
     * The ref is only a timestamp, so the result reaches callers solely through
     * EVENT_GET_REGISTERED_CARDS_SUCCESS. The handler replaces the whole card list.
     */
    public void getRegisteredCardsFromServer() {
        try {
            long userid = mApp.getClientSessionManager().mProfile.mId;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);

            mPaymentService.doGetRegisteredCards(jsonObject, this,  new Long(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The job id is used as the ref, so the request success and failure events carry the job id.
     */
    public void loadRequest(long job_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("job_id", job_id);
            mPaymentService.getPaymentRequest(jsonObject, this, new Long(job_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The ref here is a timestamp. Listeners still get the job id, because setState fires the
     * state event with the state's job_id.
     */
    public void loadState(long job_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("job_id", job_id);
            mPaymentService.getPaymentState(jsonObject, this, new Long(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The job id is used as the ref, so both receipt events and the receipt failure event carry
     * it.
     */
    public void loadReceipt(long job_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("job_id", job_id);
            mPaymentService.getPaymentReceipt(jsonObject, this, new Long(job_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy. Response handlers add, remove and clear its elements
     * directly.
     */
    public ArrayList<ClientCard> getRegisteredCards() {
        return mRegisteredCards;
    }
    
    /**
     * Called when we receive notifications of card pay requests for job_id @ timestamp
     */
    public void onCardRequestUpdate(long job_id, long timestamp) {
        // A job id of 0 is ignored.
        if(job_id == 0)
            return;
        CardPayPack p = getCardPayPack(job_id);
        
        // Check if we already have this request
        if(p.request == null || timestamp > p.request.timestamp) {
            // Reloads only when nothing is stored or the notification is strictly newer. For
            // example, a stored timestamp of 1000 skips a notification at 1000 and reloads on one
            // at 1001. The bundle is created either way.
            loadRequest(job_id);
        }
    }
    /**
     * Called when we receive notifications of card pay state updates for job_id @ timestamp
     */
    public void onCardPayStateUpdate(long job_id, long timestamp) {
        if(job_id == 0)
            return;
        CardPayPack p = getCardPayPack(job_id);

        // Check if we already have this state
        if(p.state == null || p.state.timestamp < timestamp) {
            // Same strict comparison as for requests. A state synthesized from a receipt has
            // timestamp 0, so any notification with a positive timestamp triggers a reload.
            loadState(job_id);
        }
    }

    /**
     * Replaces the list reference. Later responses and clearUserdata then modify the list passed
     * in here.
     */
    public void setRegisteredCards(ArrayList<ClientCard> cards) {
        mRegisteredCards = cards;
    }

    /**
     * The response handler removes the card whose id comes back in the response, not this
     * argument. The ref is only a timestamp.
     */
    public void unregisterCard(long card_id) {
        final long userid = mApp.getClientSessionManager().mProfile.mId;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("card_id", card_id);
            mPaymentService.doUnRegisterCard(jsonObject, this,  new Long(System.currentTimeMillis()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void acceptTransaction(long job_id, long extra_amount, String cvv, String secret, final PaymentCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject extra = new JSONObject();
            jsonObject.put("job_id", job_id);
            jsonObject.put("extra_amount", extra_amount);
            // Both values are sent only together. If either is null, the "extra" object is left
            // out entirely.
            if(cvv != null && secret != null) {
                extra.put("cvv", cvv);
                extra.put("secret", secret);
                jsonObject.put("extra", extra);
            }

            // The callback travels as ref, so onSuccess runs after the returned state is stored
            // and the accept events have fired.
            mPaymentService.doAcceptPayment(jsonObject, this, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On success, the listener event carries the job id taken from the returned state, not this
     * timestamp ref.
     */
    public void denyTransaction(long job_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("job_id", job_id);

            mPaymentService.doDenyPayment(jsonObject, this,  new Long(System.currentTimeMillis()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler does no parsing; listeners receive the whole response object as the event ref.
     */
    public void getProcessorData(long job_id) {
        try {
            final long userid = mApp.getClientSessionManager().mProfile.mId;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", userid);
            jsonObject.put("job_id", job_id);

            mPaymentService.getProcessorData(jsonObject, this,  new Long(System.currentTimeMillis()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful response rebuilds all three history lists in place.
     */
    public void getPaymentHistory(long client_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_id", client_id);
            mPaymentService.getPaymentHistory(jsonObject, this,  new Long(System.currentTimeMillis()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is the ref. On success it receives the pidx echoed in the response (0 if
     * missing), not necessarily mPidx, and a null key when "payment_public_key" is absent.
     */
    public void getPublicKey(int mPidx, final PublicKeyCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pidx", mPidx);

            mPaymentService.getPublicKey(jsonObject, this,  callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handleSuccess(String path, Object ref, JSONObject response) {

        // Each case catches its own parsing errors and only prints them. Execution always reaches
        // the PaymentCallback check after the switch. For example, a register response lacking
        // "card" fires no event but still calls onSuccess.
        switch (JSONCardPayInterface.Method.getFromName(path)) {
       
            case POST_REGISTER_CARD:
                try {
                    // Appended without checking for an existing card with the same id.
                    ClientCard card = JSONMapper.fromJSON(response.getJSONObject("card"), ClientCard.class);
                    mRegisteredCards.add(card);
                    notifySessionEvent(EVENT_CARD_REGISTER_SUCCESS, ref);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case POST_UNREGISTER_CARD:
                try{
                    // Removes only the first card with a matching id. If "card_id" is missing, the
                    // exception is swallowed and the success event still fires with the raw
                    // response.
                    long card_id = response.getLong("card_id");
                    ClientCard cardToRemove = null;
                    for(ClientCard c : mRegisteredCards){
                        if(c.id == card_id) {
                            cardToRemove = c;
                            break;
                        }
                    }
                    if(cardToRemove != null)
                        mRegisteredCards.remove(cardToRemove);
                }catch (JSONException ex){//Ignore
                }
                notifySessionEvent(EVENT_CARD_UNREGISTER_SUCCESS, response);
                break;

            case GET_REGISTERED_CARD:
                // Cleared before parsing. Cards are collected into a separate list and copied only
                // after all of them parse, so one bad element leaves the card list empty, yet the
                // success event still fires.
                mRegisteredCards.clear();
                try {
                    JSONArray cards = response.getJSONArray("cards");
                    CardList cardList = new CardList();

                    for (int i = 0; i < cards.length(); i++) {
                        // Each array element is read as a string and parsed with readValue, unlike
                        // the other cases, which map JSON objects with fromJSON.
                        ClientCard card = (ClientCard) JSONMapper.readValue(cards.getString(i), ClientCard.class);
                        cardList.cards.add(card);
                    }

                    for (ClientCard card : cardList.cards) {
                        mRegisteredCards.add(card);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                notifySessionEvent(EVENT_GET_REGISTERED_CARDS_SUCCESS, ref);
                break;

            case GET_PAYMENT_REQUEST:
                try {
                    // Defaults to 0 when absent. The bundle is keyed by the request's own job_id.
                    int processor = response.optInt("processor");
                    CardPayRequest request = (CardPayRequest) JSONMapper.fromJSON(response.getJSONObject("request"), CardPayRequest.class);
                    CardPayPack p = getCardPayPack(request.job_id);
                    p.request = request;
                    p.processor = processor;
                    // The optional "cps" state is stored first. Listeners therefore see
                    // EVENT_CARDPAY_STATE_UPDATE before EVENT_PAYMENT_REQUEST_SUCCESS.
                    JSONObject csp = response.optJSONObject("cps");
                    if(csp != null) {
                        CardPayState state = (CardPayState) JSONMapper.fromJSON(csp, CardPayState.class);
                        setState(state);
                    }
                    notifySessionEvent(EVENT_PAYMENT_REQUEST_SUCCESS, ref);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case GET_PAYMENT_RECEIPT:
                try {
                    CardPayReceipt receipt = (CardPayReceipt) JSONMapper.fromJSON(response.getJSONObject("receipt"), CardPayReceipt.class);
                    CardPayPack p = getCardPayPack(receipt.job_id);
                    p.receipt = receipt;
                    // Without "cps", a state with status 8 and timestamp 0 is built from the
                    // receipt's client, job and driver ids. That status matches the one the
                    // history sort files under receipts.
                    JSONObject csp = response.optJSONObject("cps");
                    if(csp != null) {
                        CardPayState state = (CardPayState) JSONMapper.fromJSON(csp, CardPayState.class);
                        setState(state);
                    } else {
                        if(p.receipt != null) {
                            CardPayState state = new CardPayState();
                            state.client_id = p.receipt.client_id;
                            state.job_id = p.receipt.job_id;
                            state.timestamp = 0;
                            state.driver_id = p.receipt.driver_id;
                            state.status = 8;
                            setState(state);
                        }
                    }
                    notifySessionEvent(EVENT_CARDPAY_RECEIPT_UPDATE, ref);
                    notifySessionEvent(EVENT_PAYMENT_RECEIPT_SUCCESS, ref);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case GET_PAYMENT_HISTORY:
                try {
                    // getJSONArray throws when the key is missing, so the catch leaves the old
                    // lists untouched. An element that fails partway through leaves the lists only
                    // partly refilled. The success event fires in every case.
                    JSONArray paymentsMeta = response.getJSONArray("jobcardpaymeta");
                    if (paymentsMeta != null) {
                        mReceiptsMeta.clear();
                        mFailedRequestsMeta.clear();
                        mOpenRequestsMeta.clear();
                        for (int i = 0; i < paymentsMeta.length(); i++) {
                            JobCardPayMeta paymentMeta = (JobCardPayMeta) JSONMapper.fromJSON(paymentsMeta.getJSONObject(i), JobCardPayMeta.class);

                            // Sort by status into open, failed and completed payments
                            switch (paymentMeta.status) {
                                // Statuses not listed in this switch, such as 3 or 7, land in none
                                // of the three lists.
                                case 2:
                                case 5:
                                case 6:
                                    mOpenRequestsMeta.add(paymentMeta);
                                    break;
                                case 21:
                                case 22:
                                case 101:
                                case 102:
                                case 104:
                                    mFailedRequestsMeta.add(paymentMeta);
                                    break;
                                case 8:
                                    mReceiptsMeta.add(paymentMeta);
                                    break;
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifySessionEvent(EVENT_PAYMENT_HISTORY_SUCCESS, ref);
                break;
            case GET_PUBLIC_KEY:
                // Only the callback hears about this response; no listener event is defined for
                // it.
                Integer pidx = response.optInt("pidx", 0);
                String key = response.optString("payment_public_key", null);
                if(ref instanceof PublicKeyCallback) {
                    PublicKeyCallback cb = (PublicKeyCallback) ref;
                    cb.publicKeyReceived(pidx, key);
                }
                break;

            case POST_ACCEPT_PAYMENT:
                try {
                    // "cps" is required here. If it is missing, no accept event fires, but a
                    // PaymentCallback ref still gets onSuccess.
                    CardPayState state = (CardPayState) JSONMapper.fromJSON(response.getJSONObject("cps"), CardPayState.class);
                    setState(state);
                    notifySessionEvent(EVENT_ACCEPT_PAYMENT_SUCCESS, new Long(state.job_id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case POST_DENY_PAYMENT:
                try {
                    CardPayState state = (CardPayState) JSONMapper.fromJSON(response.getJSONObject("cps"), CardPayState.class);
                    setState(state);
                    notifySessionEvent(EVENT_DENY_PAYMENT_SUCCESS, new Long(state.job_id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Listeners learn of the new state only through the EVENT_CARDPAY_STATE_UPDATE fired
            // inside setState.
            case GET_PAYMENT_STATE:
                try {
                    setState((CardPayState) JSONMapper.fromJSON(response.getJSONObject("cps"), CardPayState.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GET_PROCESSOR_DATA:
                try {
                    notifySessionEvent(EVENT_PROCESSOR_DATA_SUCCESS, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs for every path, including ones that matched no case or whose parsing failed.
        if(ref instanceof PaymentCallback)
            ((PaymentCallback) ref).onSuccess();
    }

    @Override
    public int handleFailure(String path, Object ref, int errorCode) {

        // GET_REGISTERED_CARD and GET_PAYMENT_STATE have no failure case, so their failures
        // produce only the toast. Every other path gets its failure event with the original ref,
        // then the callback and toast steps below. The error code is returned unchanged.
        switch (JSONCardPayInterface.Method.getFromName(path)) {
            case POST_REGISTER_CARD:
                notifySessionEvent(EVENT_CARD_REGISTER_FAILURE, ref);
                break;
            case POST_UNREGISTER_CARD:
                notifySessionEvent(EVENT_CARD_UNREGISTER_FAILURE, ref);
                break;
            case GET_PAYMENT_REQUEST:
                notifySessionEvent(EVENT_PAYMENT_REQUEST_FAILURE, ref);
                break;
            case GET_PAYMENT_RECEIPT:
                notifySessionEvent(EVENT_PAYMENT_RECEIPT_FAILURE, ref);
                break;
            case GET_PAYMENT_HISTORY:
                notifySessionEvent(EVENT_PAYMENT_HISTORY_FAILURE, ref);
                break;
            case GET_PUBLIC_KEY:
                if(ref instanceof PublicKeyCallback) {
                    ((PublicKeyCallback) ref).publicKeyNotReceived();
                }
                break;
            case POST_ACCEPT_PAYMENT:
                notifySessionEvent(EVENT_ACCEPT_PAYMENT_FAILURE, ref);
                break;
            case POST_DENY_PAYMENT:
                notifySessionEvent(EVENT_DENY_PAYMENT_FAILURE, ref);
                break;
            case GET_PROCESSOR_DATA:
                notifySessionEvent(EVENT_PROCESSOR_DATA_FAILURE, ref);
                break;

        }
        if(ref instanceof PaymentCallback)
            ((PaymentCallback) ref).onFailure();
        toastError(errorCode);
        return errorCode;
    }

    private void toastError(int errorCode) {
        // Only the bits selected by the mask are kept for the lookup. For example, 0x1200034
        // becomes 0x1200000, and a toast appears only if errorMap has an entry for that value.
        int errCode = 0xff00000 & errorCode;

        if(errorMap.contains(errCode)){
            Toast.makeText(mApp, errorMap.get(errCode), Toast.LENGTH_LONG).show();
        }
    }

    public void subscribe(PaymentManagerListener listener) {
        // Duplicate subscriptions are ignored.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unsubscribe(PaymentManagerListener listener) {
        mListeners.remove(listener);
    }

    private void notifySessionEvent(int eventType, Object ref) {
        // Listeners are called synchronously, in subscription order, on the thread that delivered
        // the response. The copy-on-write list lets a listener unsubscribe during this loop
        // without a ConcurrentModificationException.
        for (PaymentManagerListener l : mListeners) {
            l.onPaymentManagerEvent(eventType, ref);
        }
    }

    // Getters/Setters

    public ArrayList<JobCardPayMeta> getOpenRequestsMeta() {
        return mOpenRequestsMeta;
    }

    /**
     * The history handler clears and refills whichever list these setters installed last, so
     * callers can hand in their own list to receive updates.
     */
    public void setOpenRequestsMeta(ArrayList<JobCardPayMeta> mOpenRequestsMeta) {
        this.mOpenRequestsMeta = mOpenRequestsMeta;
    }

    public ArrayList<JobCardPayMeta> getReceiptsMeta() {
        return mReceiptsMeta;
    }

    public void setReceiptsMeta(ArrayList<JobCardPayMeta> mReceiptsMeta) {
        this.mReceiptsMeta = mReceiptsMeta;
    }

    public ArrayList<JobCardPayMeta> getFailedRequestsMeta() {
        return mFailedRequestsMeta;
    }

    public void setFailedRequestsMeta(ArrayList<JobCardPayMeta> mFailedRequestsMeta) {
        this.mFailedRequestsMeta = mFailedRequestsMeta;
    }


    private ProgressDialog mSubmittingDialog;

    /**
     * Listener list shared by subscribe, unsubscribe and notifySessionEvent.
     */
    List<PaymentManagerListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Passed as the ref of getPublicKey; exactly one of these methods runs, from handleSuccess or
     * from handleFailure.
     */
    public static interface PublicKeyCallback {
        public void publicKeyReceived(int pidx, String key);
        public void publicKeyNotReceived();
    }

    public static interface PaymentManagerListener {
        public void onPaymentManagerEvent(int eventType, Object ref);
    }

    /**
     * onSuccess or onFailure runs after any server response whose ref is this object. onFailure
     * also runs when card tokenization fails before any request is sent.
     */
    public static interface PaymentCallback {
        public void onSuccess();
        public void onFailure();
    }

    /**
     * Request, state and receipt are filled by separate responses, so any of them can be null at
     * any time.
     */
    class CardPayPack {
        CardPayRequest request;
        CardPayState state;
        CardPayReceipt receipt;
        int processor = 0;
    }
    
    /**
     * One bundle per job id, filled lazily by getCardPayPack.
     */
    HashMap<Long,CardPayPack> mOpenCardPays = new HashMap<Long,CardPayPack>();

    private ArrayList<ClientCard> mRegisteredCards = new ArrayList<>();

    private ArrayList<JobCardPayMeta> mOpenRequestsMeta = new ArrayList<>();
    private ArrayList<JobCardPayMeta> mReceiptsMeta = new ArrayList<>();
    private ArrayList<JobCardPayMeta> mFailedRequestsMeta = new ArrayList<>();

    PaymentService mPaymentService;
    
    private CyriDorAppBase mApp;

    /**
     * Lookup table for the masked error codes used by toastError.
     */
    ErrorMapper errorMap = new ErrorMapper();
    
    public static class InvalidGatewayException extends Exception {}

    /**
     * Holds only gateways whose init reported success, keyed by the public key they were
     * initialized with.
     */
    HashMap<String, PaymentGateway> mKeyGatewayMap = new HashMap<>();

	/**
	 * A card whose company_id is -1 matches every company. For example, with processor 3 and
	 * company 7, a card with (3, -1) is returned but one with (3, 5) is not.
	 */
	public List<ClientCard> getCardsForCompany(int company_id, int processor) {
		List<ClientCard> cardList = new ArrayList<ClientCard>();
		for(ClientCard card:getRegisteredCards()) {
			if(card.processor == processor && (card.company_id == -1 || card.company_id == company_id)) {
				cardList.add(card);
			}
		}
		return cardList;
	}

	public boolean hasCardsWithSeveralProcessors() {
		// 0 means no baseline yet, so leading cards with processor 0 are skipped when choosing
		// one. For example, [0, 4, 4] gives false and [4, 0] gives true. An empty or single-card
		// list gives false.
		int lastProcessor = 0;
		for(ClientCard card:getRegisteredCards()) {
			if(lastProcessor == 0) {
				lastProcessor = card.processor;
			} else {
				if(card.processor != lastProcessor) {
					return true;
				}
			}
		}
		return false;
	}
	
}
