/*
 * Shares int codes for the state of a job offer and for each vehicle's reply to it. The classes
 * that implement this interface can use them without a qualifier.
 */
package com.cyridor.devicetracker.datatypes;

public interface JobOfferDefs {
    public static final int STATE_INITIALIZING = -1;
    public static final int STATE_PENDING = 0;
    public static final int STATE_ACCEPTED = 1;

    public static final int REPLY_PENDING = 0;
    public static final int REPLY_ACCEPTED = 1;
    public static final int REPLY_TIMEOUT = 2;
    public static final int REPLY_CLIENTCANCEL = 3;
    public static final int REPLY_ASSIGNEDTOOTHER = 4;
    /**
     * The decline codes start at 10, so a code of 10 or above is a decline and the more specific
     * reasons follow it.
     */
    public static final int REPLY_DECLINED = 10;
    public static final int REPLY_DECLINED_NOTAVAILABLE = 11;
    public static final int REPLY_DECLINED_TOOFARAWAY = 12;
}
