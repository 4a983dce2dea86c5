/*
 * Applies positions without animation. It passes INSTANT_UPDATES, so every addUpdate snapshot goes
 * straight to onUpdate. onUpdate sets each marker to the newest queued transform and skips states
 * with an empty queue.
 */
package com.cyridor.passenger.core.map.marker;

import java.util.Collection;
import java.util.List;

public class InstantMarkerUpdater extends AbstractMarkerUpdater {

    public InstantMarkerUpdater(MarkerFactory markerFactory) {
        super(markerFactory, INSTANT_UPDATES);
    }

    @Override
    public void onUpdate(Collection<MarkerState> markerStates) {
        for (MarkerState markerState : markerStates) {
            List<MarkerUpdate> markerUpdates = markerState.markerUpdates;
            if (markerUpdates.size() > 0) {
                MarkerUpdate update = markerUpdates.get(markerUpdates.size() - 1);

                markerState.marker.setTransform(update.transform);
            }
        }
    }
}
