/*
 * Holds one driver shift's start and finish times in milliseconds, with driver and shift ids. copy
 * returns a field-by-field duplicate that shares no state.
 */
package com.cyridor.devicetracker.datatypes;

public class DriverShift {
    public long mStart = 0; /* millis */
    public long mFinish = 0; /* millis */
    public long mDriver = 0;
    public int mShiftId = 0;

    public DriverShift copy() {
        DriverShift newshift = new DriverShift();
        newshift.mStart = mStart;
        newshift.mFinish = mFinish;
        newshift.mDriver = mDriver;
        newshift.mShiftId = mShiftId;
        return newshift;
    }
}
