/*
 * Holds one card payment's status code with its company, client, job and driver ids and a
 * timestamp. The static helpers classify a status code only by its numeric range, so where a new
 * code is numbered decides how it is classified.
 */
package com.cyridor.common.cardpay;

public class CardPayState {
	public static final int STATUS_NOT_SET			=0;
	public static final int STATUS_INITIAL 			=1;
	public static final int STATUS_REQUESTED		=2;
	public static final int STATUS_AUTHORIZED		=8;
	public static final int STATUS_CLIENT_APPROVED	=5;
	public static final int STATUS_TRANSACTION_INITIATED	=6;

	public static final int STATUS_CLIENT_CANCEL	=21;
	public static final int STATUS_DRIVER_CANCEL	=22;

	public static final int STATUS_FAILED          =101;
	public static final int STATUS_FAILED_LAST	 	=199;

	public static final int STATUS_INTERNAL_ERROR 		=102;
	
	public static final int STATUS_NO_VALID_CARD   		=103;
	public static final int STATUS_TIMEOUT   			=104;

	public int	company_id;
	public long client_id;
	public long job_id;
	public long driver_id;
	public long 		timestamp;
	public int	status;
	

	/**
	 * True for any code from 21 to 199 inclusive, so both cancel codes and every failure code
	 * count as failed; e.g. 104 is failed, while 8 is not.
	 */
	public static boolean isStatusFailed(int _status)
	{
		return(_status>=STATUS_CLIENT_CANCEL && _status<=STATUS_FAILED_LAST);
	}
	
	/**
	 * Closed means 8 or above, which covers authorized, cancelled and failed codes; 5 and 6 are
	 * below 8, so they still count as open.
	 */
	public static boolean isClosed(int _status)
	{
		return(_status>=STATUS_AUTHORIZED);
	}
}
