package com.cyridor.devicetracker.protocol.json;

/**
 * Error constants for the dispatch service.
 */
public class JSONDispatchInterface$Error
{
    /**
     * Bits 16 to 27 hold the error code; AND a raw value with this to isolate it.
     */
    public static final int MASK									= 0x0FFF0000;
}
