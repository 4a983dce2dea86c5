/*
 * Lists the supported credit card brands, each tied to the lowercase identifier stored in payment
 * params, and lets a brand be written to and read from an Android Parcel.
 */
package com.mobile.connect.payment.credit;

import android.os.Parcel;
import android.os.Parcelable;

public enum PWCreditCardType implements Parcelable {
    VISA("visa"), MASTERCARD("mastercard"), DINERS("diners"), JCB("jcb"), AMEX("amex");


    private String _identifier;

    private PWCreditCardType(String identifier) {
        _identifier = identifier;
    }

    public String getIdentifier() {
        return _identifier;
    }

    /**
     * Linear search over the constants; a null or unknown identifier matches nothing and returns
     * null.
     */
    public static PWCreditCardType getByIdentifier(String identifier) {
        for (PWCreditCardType cardType : PWCreditCardType.values()) {
            if (cardType.getIdentifier().equals(identifier)) {
                return cardType;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written and createFromParcel indexes values() with it, so reordering
        // or inserting constants changes what existing parcels decode to.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<PWCreditCardType> CREATOR = new Parcelable.Creator<PWCreditCardType>() {
        @Override
        public PWCreditCardType createFromParcel(Parcel in) {
            return PWCreditCardType.values()[in.readInt()];
        }

        @Override
        public PWCreditCardType[] newArray(int size) {
            return new PWCreditCardType[size];
        }
    };


}
