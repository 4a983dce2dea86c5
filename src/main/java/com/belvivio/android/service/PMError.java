/*
 * Carries a failure category, message, HTTP status and bridge error code as an exception that can
 * also cross Android process or component boundaries as a Parcelable. writeToParcel and
 * readFromParcel form a pair: they must handle the same fields in the same order.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

public class PMError extends Exception implements Parcelable {

	@SuppressWarnings("unused")
    private static final long serialVersionUID = 2025577672974378184L;

	public enum Type {
		INTERNAL, NOT_INIT, WRONG_PARAMS, IO, API, BRIDGE;
	}
	
	public enum BridgeError {
		CC_INVALID_CVC, CC_INVALID_EXPIRY, CC_INVALID_EXP_YEAR, CC_INVALID_EXP_MONTH, INVALID_NUMBER, INVALID_HOLDER, UNKNOWN
	}
	
	private Type type;
	private String message;
	/**
	 * Stays 0 unless set by the message-and-status constructor or read back from a parcel.
	 */
	private int httpCode;
	/**
	 * Starts as UNKNOWN so every instance has a valid enum name to write to a parcel; only the
	 * BridgeError constructor replaces it.
	 */
	private BridgeError bridgeError = BridgeError.UNKNOWN;
	
	/**
	 * Required by Parcelable
	 */
	public static final Parcelable.Creator<PMError> CREATOR = new PMErrorCreator();

    @Override
	public int describeContents() {
		// Return 0 to signal that PMError has no special objects in the parcel
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written order is type name, message, HTTP code, bridge error name; readFromParcel reads
		// back in exactly this order.
		dest.writeString(type.name());
		dest.writeString(message);
		dest.writeInt(httpCode);
		dest.writeString(bridgeError.name());
	}
	
	public PMError(Type type) {
		super();
		this.type = type;
		this.message = "";
	}
	
	public PMError(Type type, String msg) {
		super();
		this.type = type;
		this.message = msg;
	}

    public PMError(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Always typed API; HttpClient uses it for a non-OK status, passing the response body as msg.
     */
    public PMError(String msg, int httpCode) {
		super();
		this.type = Type.API;
		this.message = msg;
		this.httpCode = httpCode;
	}
	
	public PMError(BridgeError bridgeError, String msg) {
		super();
		this.type = Type.BRIDGE;
		this.message = msg;
		this.bridgeError = bridgeError;
	}
	
	public Type getType() {
		return type;
	}

	@Override
	public String getMessage() {
		// A null message becomes "", so callers never get null.
		String msg = message != null ? message : "";
		return msg;
	}
	
	public int getHttpCode() {
		return httpCode;
	}
	
	public BridgeError getBridgeError() {
		return bridgeError;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Type:" + type);
		buf.append("; Message:" + message);
		buf.append("; HTTP Code:" + httpCode);
		return buf.toString();  
	}

    public void readFromParcel(Parcel in) {
        // We just need to read back each field in the order that it was written to the parcel
        this.type = Type.valueOf(in.readString());
        this.message = in.readString();
        this.httpCode = in.readInt();
        // valueOf throws IllegalArgumentException if the string read is not a name of the enum.
        this.bridgeError = BridgeError.valueOf(in.readString());
    }
}
