package com.cyridor.common.util;

/**
 * Receives a produced block of bytes, e.g. a downloaded resource; size is the number of bytes
 * produced.
 */
public interface Producer {
	/**
	 * Use size, not data.length, as the count of bytes produced.
	 */
	public void produce(byte[] data, long size);
}
