/*
 * Bitmask of visible job fields, tested per field: fields 3 shows extras_fare (flag 2), and fields
 * 1 hides it.
 */
package com.cyridor.common.field;

import org.codehaus.jackson.annotate.JsonIgnore;

public class JobDisplayFields {
	public int fields;
	
	@JsonIgnore
	public boolean isVisible(JobField jf) {
		return (fields&jf.getFlag())!=0;
	}
}
