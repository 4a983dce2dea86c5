package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 *
 * PaymentLocation
 *
 * <p>
 *   The implementation of a location object with the given information about:
 *   <ul>
 *     <li>The exact latitude of the paying user</li>
 *     <li>The exact longitude of the paying user</li>
 *     <li>The radius of accuracy in meters of the given position</li>
 *   </ul>
 * </p>
 * 
 */
public class PaymentLocation implements PWPaymentLocation {

  private String _latitude;
  private String _longitude;
  private String _accuracy;

  /**
   * Values are stored as strings in their formatted form, so two locations compare by that text,
   * not by exact double value.
   */
  public PaymentLocation(double latitude, double longitude, int accuracy) {
    setLatitude(latitude);
    setLongitude(longitude);
    setAccuracy(accuracy);
  }
  /**
   * Empty strings mark an unset location; equals treats two unset locations as equal.
   */
  public PaymentLocation() {
    _latitude = "";
    _longitude = "";
    _accuracy = "";
  }

  /**
   * @return latitude of set location (WGS84 System).
   */
  @Override
  public String getLatitude() {
    return _latitude;
  }

  /**
   * @return longitude of set location (WGS84 System).
   */
  @Override
  public String getLongitude() {
    return _longitude;
  }

  /**
   * @return The accuracy in meters.
   */
  @Override
  public String getAccuracy() {
    return _accuracy;
  }

  /**
   * Sets the latitude for the location in the WGS84 System.
   */
  @Override
  public void setLatitude(double latitude) {
    // Locale.US keeps a dot as decimal separator regardless of device locale; %f keeps six
    // decimals, e.g. 52.5 becomes "52.500000".
    _latitude = String.format(Locale.US, "%f", latitude);
  }

  /**
   * Sets the longitude for the location in the WGS84 System.
   */
  @Override
  public void setLongitude(double longitude) {
    _longitude = String.format(Locale.US, "%f", longitude);
  }

  /**
   * Sets the accuracy in meters for the location; negative values are stored as 0.
   */
  @Override
  public void setAccuracy(int accuracy) {
    // Negative accuracy is clamped, e.g. -5 is stored as "0".
    _accuracy = "" + Math.max(accuracy, 0);
  }

  @Override
  public boolean equals(Object other) {
    if(other != null) {
      if(this == other) {
        return true;
      }
      if(other instanceof PaymentLocation) {
        PaymentLocation otherLocation = (PaymentLocation)other;
        // A location read from a parcel with null fields throws NullPointerException here, since
        // equals is called on the strings directly.
        if(_latitude.equals(otherLocation._latitude) && _longitude.equals(otherLocation._longitude) && _accuracy.equals(otherLocation._accuracy)){
          return true;
        }
      }
    }
    return false;
  }

/* ########################## */
/* ### Parcelable :  */
/* ########################## */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field order must match the Parcel constructor, which reads latitude, longitude and accuracy
    // in this order.
    dest.writeString(_latitude);
    dest.writeString(_longitude);
    dest.writeString(_accuracy);
  }

  public static final Parcelable.Creator<PaymentLocation> CREATOR = new Parcelable.Creator<PaymentLocation>() {
    @Override
    public PaymentLocation createFromParcel(Parcel in) {
      return new PaymentLocation(in);
    }

    @Override
    public PaymentLocation[] newArray(int size) {
      return new PaymentLocation[size];
    }
  };

  PaymentLocation(Parcel in) {
    _latitude = in.readString();
    _longitude = in.readString();
    _accuracy = in.readString();
  }
}
