/*
 * Submits card details to Datacom's hosted registration page the way a browser would, using
 * blocking HTTP calls. register first GETs the page at the token URL with the transaction id.
 * DatacomRegisterFormExtractor then pulls a fixed list of hidden field values out of the HTML.
 * postForm posts those values back together with the card fields and a "btnPay" event target, and
 * decides success from the Location header of the response. The register step returns the same
 * token on success and null otherwise.
 */
package com.cyridor.app.payment.gateway.datacom;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DatacomCardRegister {
	public final DatacomCardToken token;
	
	public DatacomCardRegister(DatacomCardToken token) {
		this.token = token;
	}
	
	/**
	 * Must not run on a UI thread, because both requests block; Datacom calls it from a worker
	 * thread.
	 */
	public DatacomCardToken register(String cc, String name, String month, String year, String csc){
		WebTarget client = RestClient.getInstance().getResource(token.url);
		Invocation.Builder req = client
				.queryParam("TransactionId", token.txn_id)
				.request();

		String response = req.get(String.class);
		System.out.println("response:\n" + response);
		
		DatacomRegisterFormExtractor extractor = new DatacomRegisterFormExtractor(response);
		// Fields missing from the page are simply absent from the map and are not posted.
		HashMap<String, String> params = extractor.process();
		
		boolean success = postForm(
				cc, // txtCardNumber
				name, // txtCardName
				month, // ddlCardExpiryMonth
				year, // ddlCardExpiryYear
				csc, //txtCSCCode
				client,
				token.txn_id,
				params);
		
		return success ? token : null;
	}
	
	private boolean postForm(
			String cc, // txtCardNumber
			String cardName, // txtCardName
			String expMonth, // ddlCardExpiryMonth
			String expYear, // ddlCardExpiryYear
			String cscCode, //txtCSCCode
			WebTarget client,
			String txnId, //transaction id
			HashMap<String, String> params){
		
		// Hidden fields go in first and card fields after; add appends values, so a repeated key
		// would post two values.
		MultivaluedMap<String, String> form = new MultivaluedHashMap<>();
		
		for(Map.Entry<String, String> entry : params.entrySet()){
			System.out.println(entry.getKey() + ": " + entry.getValue());
			form.add(entry.getKey(), entry.getValue());
		}
		form.add("txtCardNumber", cc);
		form.add("txtCardName", cardName);
		form.add("ddlCardExpiryMonth", expMonth);
		form.add("ddlCardExpiryYear", expYear);
		form.add("txtCSCCode", cscCode);
		// These two fields make the post act as a click on the page's pay button.
		form.add("__EVENTARGUMENT", "");
		form.add("__EVENTTARGET", "btnPay");
		Invocation.Builder req = client
				.queryParam("TransactionId", txnId)
				.request();
        
		Response resp = req.post(Entity.form(form));
        int status = resp.getStatus();
		String location = (String)resp.getHeaders().getFirst("Location");
		System.out.println("status: " + status + " Location: " + location);
		
		System.out.println("status: " + resp.getEntity());
		
		// Succeeds only when a Location header is present and contains "success"; no header counts
		// as failure.
		return location != null && location.contains("success");
	}

	public static class DatacomRegisterFormExtractor {

		Document doc;
		HashMap<String, String> formParams = new HashMap<String, String>();
		
		public DatacomRegisterFormExtractor(String html) {
			doc = Jsoup.parse(html);
		}
		
		public HashMap<String, String> process(){
			for(String param : params){
				extractParam(param);
			}
			return formParams;
		}
		
		/**
		 * Hidden ASP.NET-style fields that have to be echoed back for the page to accept the post.
		 */
		static List<String> params = Arrays.asList(
				"__VIEWSTATE", 
				"__VIEWSTATEGENERATOR",
				"__EVENTVALIDATION",
				"HiddenField1",
				"AcceptedCardTypes",
				"hdfMerchantNo");

		void extractParam(String id){
			try{
				// jsoup returns null for a missing id, so attr throws; the catch logs it and skips
				// that field.
				Element elem = doc.getElementById(id);
				formParams.put(id, elem.attr("value"));
			}catch(Throwable e){
				System.out.println("Couldn't extract: " + id);
			}
		}
	}
}
