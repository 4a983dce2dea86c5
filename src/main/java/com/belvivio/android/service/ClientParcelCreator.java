/*
 * Rebuilds Client objects from a Parcel for Android's Parcelable mechanism. The Creator is used
 * without a type argument, so callers receive Object values that they must cast to Client.
 */
package com.belvivio.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvivio.android.api.Client;

/**
 * Creator for the Client Parcelable implementation.
 */
public final class ClientParcelCreator
        implements Parcelable.Creator {
    /**
     * The Client(Parcel) constructor does all the reading, so its read order must match the order
     * in which Client writes itself.
     */
    @Override
    public final Object createFromParcel(final Parcel in) {
        return new Client(in);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new Client[size];
    }

    private static Client fromParcel(final Parcel in) {
        return new Client(in);
    }

    private static Client[] newClientArray(final int size) {
        return new Client[size];
    }
}
