/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyridor.devicetracker.protocol;

public class DTPCryptoPacket {
}
