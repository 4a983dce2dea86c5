package com.mobile.connect.payment;

import android.util.Base64;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.PWCreditCardType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class PayWithMobile.AccountFactory
 *
 * A factory implementation for fetching and serializing an account list of {@link com.mobile.connect.payment.Account}
 *
 * @see PWAccountFactory
 *
 */
public class AccountFactory implements PWAccountFactory {

  /**
   * Returns an initialized account based on PaymentParams and transactionToken.
   * If the account type is credit card it saves digits and holder from paymentParams.
   * If the account type is direct debit it saves account number and holder from paymentParams.
   */
  public static ArrayList<PWAccount> createAccountSingletonArrayList(AccountType type, PWCreditCardType ccType, PWPaymentParams params, String transactionToken) {
    // The account type and card type are taken from the arguments; only digits, holder and token
    // come from the params map.
    Account tmpAccount = new Account();
    tmpAccount.setAccountType(type).setCreditCardType(ccType);

    // save digits and holder
    if (type == AccountType.CREDIT_CARD) {
      // These casts throw ClassCastException if the map holds a non-String under this key; a
      // missing key yields a null digits value.
      tmpAccount.setDigits((String) params.getParams().get("cc_number"));
      tmpAccount.setHolder((String) params.getParams().get("cc_name"));
    } else {
      tmpAccount.setDigits((String) params.getParams().get("dd_account_number"));
      tmpAccount.setHolder((String) params.getParams().get("dd_name"));
    }
    tmpAccount.setToken(transactionToken);

    // create singleton list and return it
    ArrayList<PWAccount> result = new ArrayList<PWAccount>();
    result.add(tmpAccount);
    return result;
  }

  /**
   * @see PWAccountFactory#deserializeAccountList(String)
   */
  @Override
  public List<PWAccount> deserializeAccountList(String serialized) throws PWException {
    // all other exceptions are passed
    // sanity check
    if (serialized == null) { throw new IllegalArgumentException("string may not be null!"); }

    // wrap in the JSON parse related exceptions
    try {
      // restore
      String json = new String(Base64.decode(serialized, 0));

      // An empty "accounts" array yields an empty list rather than an error.
      List<PWAccount> accounts = new LinkedList<PWAccount>();

      JSONObject all = new JSONObject(json);
      JSONArray arr = all.getJSONArray("accounts");
      for (int i = 0; i < arr.length(); ++i) {
        JSONObject act = arr.getJSONObject(i);

        Account acc = new Account();
        // fromSerialized throws IllegalArgumentException for an unknown type string, which the
        // JSONException handler below does not catch.
        acc.setAccountType(AccountType.fromSerialized(act.getString("accountType")));
        if (acc.getAccountType() == AccountType.CREDIT_CARD) {
          // valueOf also throws IllegalArgumentException, not JSONException, for an unknown card
          // type name; non-credit-card entries keep no card type.
          acc.setCreditCardType(PWCreditCardType.valueOf(act.getString("creditCardType")));
        }
        // getString throws JSONException when a key is absent, so every entry must carry digits,
        // holder and token.
        acc.setDigits(act.getString("digits"));
        acc.setHolder(act.getString("holder"));
        acc.setToken(act.getString("token"));
        accounts.add(acc);
      }

      return accounts;

    } catch (JSONException e) {
      // any serialization related error
      throw new PWException(PWError._getIllegalAccountFormatError());
    }
  }

  /**
   * @see PWAccountFactory#serializeAccountList(List)
   */
  @Override
  public String serializeAccountList(List<PWAccount> accounts) {
    // sanity check
    if (accounts == null) { throw new IllegalArgumentException("accounts may not be null!"); }

    try {
      JSONObject all = new JSONObject();
      JSONArray arr = new JSONArray();

      for (PWAccount act : accounts) {
        // The cast requires every element to be an Account; any other PWAccount implementation
        // throws ClassCastException.
        Account acc = (Account) act;

        JSONObject entry = new JSONObject();
        entry.put("accountType", acc.getAccountType().toSerializable());
        if (acc.getAccountType() == AccountType.CREDIT_CARD) {
          // A credit card account with no card type set fails here with a NullPointerException.
          entry.put("creditCardType", acc.getCreditCardType().toString());
        }
        entry.put("digits", acc.getDigits());
        entry.put("holder", acc.getHolder());
        entry.put("token", acc.getToken());

        arr.put(entry);
      }

      // deserializeAccountList never reads this version field, so changing it has no effect on
      // reading.
      all.put("formatVersion", "0.0.1");
      all.put("accounts", arr);

      String json = all.toString();
      // Flag 0 is Base64.DEFAULT, the same flag deserializeAccountList decodes with, so the two
      // methods round-trip.
      return Base64.encodeToString(json.getBytes(), 0);
    } catch (JSONException e) {
      // any serialization related error
      e.printStackTrace();
      // On a JSON error callers receive an empty string, which deserializeAccountList rejects
      // because it has no "accounts" key.
      return "";
    }
  }
}
