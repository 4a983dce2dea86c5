/*
 * Looks up payment method display names and small icons by integer method id in a fixed table. It
 * also wraps arbitrary payment data into a PaymentInstruction by converting the data into a
 * Jackson tree with a caller-supplied ObjectMapper.
 */
package com.cyridor.datatypes;

import com.cyridor.common.data.payment.instruction.PaymentInstruction;
import com.cyridor.taxisaintjean.app.R;

import org.codehaus.jackson.map.ObjectMapper;

public class PaymentHelper {

	public static class PaymentInfo {
		public String mName;
		public int mSmallImageRes;

		public PaymentInfo(String name, int smallRes) {
			mName = name;
			mSmallImageRes = smallRes;
		}
	}

	public static int METHOD_CASH = 1;
	public static int METHOD_VISA = 2;
	public static int METHOD_MC = 3;
	public static int METHOD_AMEX = 4;
	public static int METHOD_MAES = 5;
	public static int METHOD_DISC = 6;
	public static int METHOD_DC = 7;
	public static int METHOD_JCB = 8;
	public static int METHOD_SOLO = 9;

	/**
	 * The array position is the id used by getPaymentInfo. Slot 0 is null, so id 0 finds nothing.
	 */
	private static PaymentInfo[] sPaymentInfo = {
			null,
			new PaymentInfo("Cash", R.drawable.payment_small_cash),
			new PaymentInfo("Visa", R.drawable.payment_small_visa),
			new PaymentInfo("MasterCard", R.drawable.payment_small_mc),
			new PaymentInfo("American Express", R.drawable.payment_small_amex),
			new PaymentInfo("Maestro", R.drawable.payment_small_maes),
			new PaymentInfo("Visa Electron", R.drawable.payment_small_visae),
			new PaymentInfo("Discovery Card", R.drawable.payment_small_disc),
			new PaymentInfo("Diners Club", R.drawable.payment_small_dc),
			new PaymentInfo("Japan Credit Bureau", R.drawable.payment_small_jcb),
			new PaymentInfo("Solo", R.drawable.payment_small_solo) };

	public static PaymentInfo getPaymentInfo(int method) {
		// Only the upper bound is checked. Ids 11 and above return null, 0 returns the null slot,
		// and a negative id throws ArrayIndexOutOfBoundsException.
		if (method < sPaymentInfo.length) {
			return sPaymentInfo[method];
		}
		return null;
	}

	public static PaymentInstruction makeInstruction(int type, Object data, ObjectMapper mappper) {
		PaymentInstruction pinst = new PaymentInstruction();
		pinst.type = type;
		// valueToTree converts data to a JSON tree using the supplied mapper, so that mapper's
		// settings decide the field names stored in the instruction.
		pinst.data = mappper.valueToTree(data);
		return pinst;
	}

}
