/*
 * Keeps one MarkerState per markable id, turns each batch of markables into queued MarkerUpdates,
 * and hands snapshots of all states to the subclass's onUpdate. addUpdate treats each batch as the
 * complete set, so states not seen in a batch are marked for removal and dropped. Snapshots travel
 * through a serialized PublishSubject. They come straight from addUpdate when updatesPerSecond is
 * zero or less, and from a timer thread otherwise. startUpdating must run before anything reaches
 * onUpdate, which then runs on the RxJava computation scheduler. markerStateMap is the lock that
 * subclasses share.
 */
package com.cyridor.passenger.core.map.marker;

import android.location.Location;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class AbstractMarkerUpdater implements MarkerUpdater {

    /**
     * Timer thread for the periodic mode. It is null when none runs, so startUpdating can create a
     * fresh one after stopUpdating.
     */
    private Thread updateThread;
    protected MarkerFactory markerFactory;

    /**
     * Keyed by Markable.getId(). Used as the lock by addUpdate, the timer thread and
     * SmoothMarkerUpdater's queue removal.
     */
    Map<String, MarkerState> markerStateMap = new HashMap<>();
    Subject publishSubject;
    {
        // Serialized because the caller of addUpdate and the timer thread can both call onNext at
        // the same time.
        publishSubject = PublishSubject.create().toSerialized();
    }

    /**
     * INSTANT_UPDATES (0) or less selects push-on-addUpdate mode; a positive value sets the timer
     * rate.
     */
    int updatesPerSecond;
    private boolean updating;

    public static final int INSTANT_UPDATES = 0;
    private DisposableObserver<Collection<MarkerState>> markerStatesObserver;

    /**
     * Returns the distance in meters from Android's Location.distanceBetween, which writes it into
     * results[0].
     */
    public float distanceBetween(Coords coordinate1, Coords coordinate2){
        float[] results = {0};
        Location.distanceBetween(coordinate1.lat, coordinate1.lon, coordinate2.lat, coordinate2.lon, results);

        return results[0];
    }

    public AbstractMarkerUpdater(MarkerFactory markerFactory, int updatesPerSecond) {
        this.markerFactory = markerFactory;
        this.updatesPerSecond = updatesPerSecond;
    }

    @Override
    public void addUpdate(Collection<? extends Markable> markables) {
        synchronized (markerStateMap) {
            // Collects the ids of the MarkerState objects touched in this batch. These are random
            // UUIDs, not markable ids.
            List<String> invalidatedMarkerIds = new ArrayList<>();

            // Update or add markables
            for (Markable markable : markables) {
                MarkerState markerState = getMarkerState(markable);
                MarkerUpdate markerUpdate = createMarkerUpdate(markable);

                // Add update
                if (!markerState.hasSimilarLastUpdate(markerUpdate)) {
                    markerState.markerUpdates.add(markerUpdate);
                }

                invalidatedMarkerIds.add(markerState.id);
            }

            // Remove markables that are no longer on the stream
            Iterator<Map.Entry<String, MarkerState>> it = markerStateMap.entrySet().iterator();
            while (it.hasNext()) {
                MarkerState markerState = it.next().getValue();

                if (!invalidatedMarkerIds.contains(markerState.id)) {
                    markerState.marker.markForRemoval();
                    it.remove();
                }
            }

            // Instant mode emits a copy of the values, so the observer iterates a list that
            // addUpdate won't change; the MarkerState objects themselves are still shared.
            if(updatesPerSecond <= INSTANT_UPDATES){
                publishSubject.onNext(new ArrayList<>(markerStateMap.values()));
            }
        }
    }

    abstract protected void onUpdate(Collection<MarkerState> markerStates);

    @Override
    public void startUpdating() {
        if (!updating){
            updating = true;

            // Start update task
            if (updateThread == null && updatesPerSecond > INSTANT_UPDATES) {
                // The thread is created only on the first start in periodic mode. With
                // updatesPerSecond at zero or less, addUpdate does the emitting instead.
                updateThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (true) {
                                synchronized (markerStateMap) {
                                    publishSubject.onNext(new ArrayList<>(markerStateMap.values()));
                                }
                                // Integer millisecond delay: at 30 updates per second, 1000 / 30
                                // gives 33 ms.
                                Thread.sleep(1000 / updatesPerSecond);
                            }
                        } catch (InterruptedException ee) {
                            // interrupt() from stopUpdating lands here and ends the loop.
                            ee.printStackTrace();
                        }
                    }
                });
                updateThread.start();
            }

            // Attach update observer
            publishSubject.observeOn(Schedulers.computation()).subscribe(markerStatesObserver = new DisposableObserver<Collection<MarkerState>>() {
                @Override
                public void onNext(@NonNull Collection<MarkerState> markerStates) {
                    onUpdate(markerStates);
                }

                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void stopUpdating() {
        if(updating){
            updating = false;

            if (updateThread != null) {
                updateThread.interrupt();
                updateThread = null;
            }

            // Disposing unsubscribes, so later emissions don't reach onUpdate until startUpdating
            // subscribes again.
            markerStatesObserver.dispose();
        }
    }

    /**
     * On first sight of a markable id, creates a state with a fresh UUID and a new marker. On
     * every call, stores the latest markable object.
     */
    private MarkerState getMarkerState(Markable markable) {
        synchronized (markerStateMap) {
            MarkerState markerState = null;

            String markerId = markable.getId();

            markerState = markerStateMap.get(markerId);

            if (markerState == null) {
                markerState = new MarkerState();
                markerState.id = UUID.randomUUID().toString();

                markerState.marker = createMarker(markable);

                markerStateMap.put(markerId, markerState);
            }

            markerState.markable = markable;

            return markerState;
        }
    }

    private MarkerUpdate createMarkerUpdate(Markable markable) {
        // The bearing is negated both here and in createMarker, so the initial and queued
        // transforms use the same sign.
        int bearing = -markable.getBearing();
        // FixCoords takes longitude first.
        FixCoords location = new FixCoords(markable.getLongitude(), markable.getLatitude());

        return new MarkerUpdate(new Marker.Transform(bearing, location));
    }

    private Marker createMarker(Markable markable) {
        Marker marker = markerFactory.getMarker(-markable.getBearing(), markable.getLatitude(), markable.getLongitude());
        // Gives the markable the id of the marker that represents it.
        markable.assignMarkerId(marker.getId());

        return marker;
    }

    /**
     * Per-markable record: the queue of updates, plus currentUpdate and targetUpdate, which
     * SmoothMarkerUpdater uses as the start and end of the running animation.
     */
    public class MarkerState {
        public String id;
        public Marker marker;
        public Markable markable;
        public List<MarkerUpdate> markerUpdates;

        public MarkerUpdate currentUpdate;
        public MarkerUpdate targetUpdate;

        public long timeLastTargetUpdate;

        public boolean hasMarker() {
            return marker != null;
        }

        public MarkerState() {
            markerUpdates = new ArrayList<>();
        }

        /**
         * Reports a move under 10 meters from the last queued update as similar. If the marker is
         * idle (a start but no target) and the new update is more than 15000 ms newer than the
         * start, the start's timestamp is moved forward. This keeps the next animation, whose
         * length is the timestamp gap, from spanning the idle time.
         */
        public boolean hasSimilarLastUpdate(MarkerUpdate update) {
            if (markerUpdates.size() > 0) {
                // check if location has changed
                MarkerUpdate lastUpdate = markerUpdates.get(markerUpdates.size() - 1);

                if (distanceBetween(update.transform.location.toCoords(), lastUpdate.transform.location.toCoords()) < 10) {
                    if (targetUpdate == null && currentUpdate != null) {
                        if (update.timestamp - currentUpdate.timestamp > 15 * 1000) {
                            currentUpdate.timestamp = update.timestamp;
                        }
                    }

                    return true;
                }
            }

            return false;
        }
    }

    public class MarkerUpdate {
        public long timestamp;
        public Marker.Transform transform;

        public MarkerUpdate(Marker.Transform transform) {
            // Creation time in milliseconds; the gap between two of these becomes an animation's
            // length.
            this.timestamp = System.currentTimeMillis();
            this.transform = transform;
        }

        @Override
        public boolean equals(Object other) {
            // Equal when the transforms match; otherwise falls back to identity.
            if (other instanceof MarkerUpdate) {
                if (((MarkerUpdate) other).transform.equals(this.transform)) {
                    return true;
                }
            }

            return super.equals(other);
        }
    }
}
