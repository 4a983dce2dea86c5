/*
 * Holds category templates; MIN_ID and MAX_ID copy UsageBlock's custom id bounds but are not
 * final.
 */
package com.cyridor.common.data.calendar;

import java.util.ArrayList;

public class UsageBlockTemplates {
	public static int MIN_ID=UsageBlock.CAT_CUSTOM_MIN;
	public static int MAX_ID=UsageBlock.CAT_CUSTOM_MAX;
	
	public ArrayList<UsageBlockCategory> categories=new ArrayList<UsageBlockCategory>();
}
