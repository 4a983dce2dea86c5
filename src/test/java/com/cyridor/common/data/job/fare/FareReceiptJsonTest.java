/*
 * Checks that a fare receipt answer in server JSON maps onto FareReceipt, with its nested fare
 * components, payment and route metadata, and that Fare.getSum adds the fare components into the
 * totals the receipt screen shows.
 */
package com.cyridor.common.data.job.fare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyridor.app.util.JSONMapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class FareReceiptJsonTest {

	// the fare receipt answer as the server sends it (amounts in thousandths), read the way
	// BookerManager reads it: JSONMapper.fromJSON(json.getJSONObject("receipt"), FareReceipt.class)
	static final String ANSWER = "{\"receipt\":{\"job_id\":90001,\"order_id\":5001,\"ts\":1700002000,\"discounted\":true,"
			+ "\"fare\":{\"tariff_id\":\"t-7\",\"currency\":\"CAD\",\"comps\":["
			+ "{\"id\":\"extra.wait\",\"desc\":{\"title\":\"Extra waiting\",\"sub_title\":\"4 min\"},\"tot\":2000,\"sub\":1740,\"dis\":0,\"vat\":260,\"vat_rate\":14975},"
			+ "{\"id\":\"trip.meter\",\"desc\":{\"title\":\"Taxi fare\",\"sub_title\":\"12.3 km\"},\"tot\":23500,\"sub\":20440,\"dis\":500,\"vat\":3060,\"vat_rate\":14975}]},"
			+ "\"payment\":{\"currency\":\"CAD\",\"comps\":[{\"type\":2,\"desc\":{\"title\":\"Card\",\"sub_title\":\"**** 4242\"},"
			+ "\"ref\":{\"id\":\"ch_1\",\"data\":\"\"},\"amount\":25500}]},"
			+ "\"meta\":{\"route\":{\"pts\":\"_p~iF~ps|U\",\"tdlt\":\"D\"}}}}";

	@Test
	public void receiptFromServerJson() throws JSONException {
		FareReceipt receipt = JSONMapper.fromJSON(new JSONObject(ANSWER).getJSONObject("receipt"), FareReceipt.class);

		assertEquals(90001L, receipt.job_id);
		assertEquals(5001L, receipt.order_id);
		assertEquals(1700002000L, receipt.ts);
		assertTrue(receipt.discounted);
		assertEquals("CAD", receipt.fare.currency);
		assertEquals("t-7", receipt.fare.tariff_id);
		FareComponent wait = receipt.fare.comps.get(0);
		assertEquals("extra.wait", wait.id);
		assertEquals("4 min", wait.desc.sub_title);
		// vat_rate comes through as the integer the server sent, with no scaling during mapping.
		assertEquals(14975L, wait.vat_rate);
		// the total the receipt screen shows
		FareComponent sum = Fare.getSum(receipt.fare);
		// Each sum field adds the two components: tot 2000 + 23500 = 25500, sub 1740 + 20440 =
		// 22180, dis 0 + 500 = 500, vat 260 + 3060 = 3320; the tot also equals the card payment
		// amount checked below.
		assertEquals(25500L, sum.tot);
		assertEquals(22180L, sum.sub);
		assertEquals(500L, sum.dis);
		assertEquals(3320L, sum.vat);
		assertEquals(2, receipt.payment.comps.get(0).type);
		assertEquals("ch_1", receipt.payment.comps.get(0).ref.id);
		assertEquals(25500L, receipt.payment.comps.get(0).amount);
		// The route's pts and tdlt strings must come back exactly as they appear in the answer.
		assertEquals("_p~iF~ps|U", receipt.meta.route.pts);
		assertEquals("D", receipt.meta.route.tdlt);
	}
}
