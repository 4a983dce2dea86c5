package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * PWCaptureMethod
 *
 * <p>
 * Enumeration describing the way the data for the payment was captured.
 * 
 */
public enum PWCaptureMethod implements Parcelable {

  /**
   * Something went wrong, should not be serialized shouldn't happen.
   */
  PWUnknownCaptureMethod(""),

  /**
   * The data was entered manually in the payment form.
   * 
   */
  PWManualEntry("manual");

  /**
   * The identifier is used for lookup in getByIdentifier, so each constant needs a distinct one.
   */
  private String _identifier;

  private PWCaptureMethod(String _identifier) {
    this._identifier = _identifier;
  }

  /**
   * Returns the capture method value from its identifier.
   * 
   * @return the capture method value for identifier. If the particular identifier is unknown it returns the
   *         PWCaptureMethod.PWUnknownCaptureMethod object.
   */
  public static PWCaptureMethod getByIdentifier(String captureMethodIdentifier) {
    // A null argument never matches, so it maps to PWUnknownCaptureMethod; so does the empty
    // string, because that constant's identifier is "".
    for (PWCaptureMethod captureMethod : PWCaptureMethod.values()) {
      if (captureMethod.getIdentifier().equals(captureMethodIdentifier)) {
        return captureMethod;
      }
    }
    return PWUnknownCaptureMethod;
  }

  /**
   * @return human readable identifier.
   */
  public String getIdentifier() {
    return _identifier;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parceled by ordinal, not identifier, so the constant order must stay stable across sender
    // and receiver.
    dest.writeInt(ordinal());
  }

  public static final Parcelable.Creator<PWCaptureMethod> CREATOR = new Parcelable.Creator<PWCaptureMethod>() {

    @Override
    public PWCaptureMethod createFromParcel(Parcel source) {
      return PWCaptureMethod.values()[source.readInt()];
    }

    @Override
    public PWCaptureMethod[] newArray(int size) {
      return new PWCaptureMethod[size];
    }

  };
}
