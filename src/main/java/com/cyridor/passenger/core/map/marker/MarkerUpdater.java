/*
 * Contract for feeding markable batches and starting or stopping marker refreshes.
 */
package com.cyridor.passenger.core.map.marker;

import java.util.Collection;

public interface MarkerUpdater {
    void addUpdate(Collection<? extends Markable> markables);
    void startUpdating();
    void stopUpdating();
}
