/*
 * Gives the two account kinds two data forms. In a Parcel each kind is stored as its ordinal and
 * read back as an index into values(). For stored account lists, toSerializable and fromSerialized
 * pair each constant with a fixed string, and DIRECT_DEBIT uses "DIRECT_DEBIT_CARD".
 */
package com.mobile.connect.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes an account type which is available for transaction processing
 */
public enum AccountType implements Parcelable {
  /** direct debit account */
  DIRECT_DEBIT,

  /** credit card account */
  CREDIT_CARD;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writing the ordinal ties parcels to declaration order, so reordering these constants changes
    // what createFromParcel returns.
    dest.writeInt(this.ordinal());
  }

  public static final Parcelable.Creator<AccountType> CREATOR = new Parcelable.Creator<AccountType>() {

    @Override
    public AccountType createFromParcel(Parcel source) {
      return AccountType.values()[source.readInt()];
    }

    @Override
    public AccountType[] newArray(int size) {
      return new AccountType[size];
    }
  };


/* ########################## */
/* ### Helpers:  */
/* ########################## */

  public static AccountType fromSerialized(String s) {
    // Only the two strings toSerializable produces are accepted; any other text throws, and a null
    // s throws NullPointerException.
    if (s.equals("DIRECT_DEBIT_CARD")) {
      return DIRECT_DEBIT;
    } else if (s.equals("CREDIT_CARD")) {
      return CREDIT_CARD;
    } else {
      throw new IllegalArgumentException("Cannot map " + s + " to a valid Account Type!");
    }
  }

  public String toSerializable() {
    switch (this) {
      case CREDIT_CARD:
        return "CREDIT_CARD";
      case DIRECT_DEBIT:
        return "DIRECT_DEBIT_CARD";
      default:
        return "UNKNOWN";
    }
  }
}
