/*
 * Public fields filled from the JSON key in Datacom.init; url and txn_id drive the registration
 * requests.
 */
package com.cyridor.app.payment.gateway.datacom;

public class DatacomCardToken {
	public String url = "";
	public String txn_id = "";
	public String merchant_token = "";
	public int merchant_entity_id = 0;
}
