/*
 * Order source enum, each constant bound to an integer code, mirrored by int constants of the same
 * values.
 */
package com.cyridor.common.data.order;

public enum Source {

	none(	0),
	dispatch(1), 
	street(	2),
	web(		17),
	mobile(		18),
	reception(	19),
	ivr(		20),
	express(	21),
	api(		99);
	
	public static final int NONE = 0;
	public static final int DISPATCH = 1;
	public static final int STREET = 2;
	
	public static final int WEB = 17;
	public static final int MOBILE = 18;
	
	public static final int RECEPTION = 19;
	public static final int IVR = 20;
	
	public static final int EXPRESS = 21;
	
	public static final int API = 99;
	
	final int code;
	
	Source(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Scans the values in order and returns null when no constant has the code, so getSource(17)
	 * gives web and getSource(3) gives null.
	 */
	public static Source getSource(int code) {
		for(Source provider: Source.values()) {
			if(provider.getCode() == code)
				return provider;
		}
		return null;
	}
	
}
