package com.cyridor.common.data.payment.instruction.verify;

import java.util.ArrayList;

/**
 * The verification results of a payment info, one per verified instruction.
 */
public class PayDataVerifyList extends ArrayList<PayDataVerification> {
}
