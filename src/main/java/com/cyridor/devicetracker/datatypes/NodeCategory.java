/*
 * Defines the node category code that marks a bus stop.
 */
package com.cyridor.devicetracker.datatypes;

public class NodeCategory {
    public static int BUS_STOP = -1;
}
