package com.mobile.connect.payment;

import android.os.Parcelable;

/**
 * Where the paying user is; the values are kept as formatted strings.
 *
 * @see PaymentLocation
 */
public interface PWPaymentLocation extends Parcelable {

  /**
   * @return latitude of set location (WGS84 System).
   */
  String getLatitude();

  /**
   * @return longitude of set location (WGS84 System).
   */
  String getLongitude();

  /**
   * @return The accuracy in meters.
   */
  String getAccuracy();

  /**
   * The setters take numbers and the getters return them as strings, so a value read back is not a
   * double or int.
   */
  void setLatitude(double latitude);

  void setLongitude(double longitude);

  void setAccuracy(int accuracy);
}
