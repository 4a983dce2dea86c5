/*
 * Declares one operation for handing over an event of type T.
 */
package com.cyridor.passenger.core.event;

public interface EventManager<T> {
    void notifyEvent(T event);
}
