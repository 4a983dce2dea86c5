package com.cyridor.devicetracker.protocol.json;

public class JSONBookerInterface$Error {
    public static final int MASK = (0xFFF << 16);

    public static final int INCOMPLETE_JOB = (0x1 << 16);
    public static final int MULTIPLE_ACTIVE_JOBS = (0x2 << 16);
    public static final int MULTIPLE_ASAP_JOBS = (0x3 << 16);
    public static final int ROUTE_TOO_LONG = (0x6 << 16);
    public static final int TOO_SHORT_NOTICE = (0x4 << 16);
    public static final int TOO_LONG_NOTICE = (0x5 << 16);
    public static final int NO_AVAILABLE_VEHICLE = (0x7 << 16);
    public static final int OUTSIDE_OPERATING_HOURS = (0x8 << 16);
    public static final int OUTSIDE_SERVICE_AREA = (0x9 << 16);
    public static final int TOO_MANY_PASSENGERS = (0xb << 16);
    public static final int INVALID_PICKUPPOINT = (0xf << 24);
}
