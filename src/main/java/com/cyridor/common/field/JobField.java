/*
 * Job fields, each holding the bit it occupies in JobDisplayFields.fields.
 */
package com.cyridor.common.field;

public enum JobField {
	extras_fare(2);

	private int flag;
	
	private JobField(int flag) {
		this.flag=flag;
	}
	
	public int getFlag() {
		return flag;
	}
}
