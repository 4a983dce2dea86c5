/*
 * Turns vehicle location updates from a LiveSource into marker updates. It subscribes to the
 * source's event subject on the RxJava computation scheduler. Each VEHICLES_LOCATIONS_UPDATE
 * refreshes the VehicleItemMap from the source's current locations and hands the resulting items
 * to the wrapped MarkerUpdater. That updater also receives the start and stop calls unchanged.
 */
package com.cyridor.passenger.app.map.live;

import com.cyridor.passenger.app.map.MapController;
import com.cyridor.passenger.core.map.marker.Markable;
import com.cyridor.passenger.core.map.marker.MarkerUpdater;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;

public class LiveMarkers implements MarkerUpdater
{
    private VehicleItemMap vehicleItemMap;

    private MapController mapController;

    private LiveSource liveSource;

    private MarkerUpdater markerUpdater;

    private DisposableObserver<LiveSource.LiveSourceEvent> liveSourceEventObserver;

    public LiveMarkers(VehicleItemMap vehicleItemMap, MapController mapController, LiveSource liveSource, MarkerUpdater markerUpdater)
    {
        this.vehicleItemMap = vehicleItemMap;
        this.mapController = mapController;
        this.markerUpdater = markerUpdater;

        setLiveSource(liveSource);
    }

    public void setLiveSource(LiveSource liveSource)
    {
        // Disposing the previous subscription first stops a replaced source from still triggering
        // updates, so only one observer stays alive.
        if(liveSourceEventObserver != null)
        {
            liveSourceEventObserver.dispose();
            liveSourceEventObserver = null;
        }

        this.liveSource = liveSource;
        this.liveSource.getLiveSourceEventManager()
                       .getSubject()
                       .observeOn(Schedulers.computation())
                       .subscribe(liveSourceEventObserver = new DisposableObserver<LiveSource.LiveSourceEvent>()
        {
            @Override
            public void onNext(@NonNull LiveSource.LiveSourceEvent event)
            {
                // Other events, such as a change of selected company, are ignored here.
                if (event == LiveSource.LiveSourceEvent.VEHICLES_LOCATIONS_UPDATE)
                    update();
            }

            @Override
            public void onError(@NonNull Throwable e)
            {

            }

            @Override
            public void onComplete()
            {

            }
        });
    }

    /**
     * Runs on a computation thread rather than the main thread, which is why VehicleItemMap locks
     * its map. The items passed on are a copy taken after the refresh.
     */
    final void update()
    {
        vehicleItemMap.updateVehicles(liveSource.getVehicleLocations());
        addUpdate(vehicleItemMap.getVehicles());
    }

    @Override
    public void addUpdate(Collection<? extends Markable> updateMarkers)
    {
        markerUpdater.addUpdate(updateMarkers);
    }

    @Override
    public void startUpdating()
    {
        markerUpdater.startUpdating();
    }

    @Override
    public void stopUpdating()
    {
        markerUpdater.stopUpdating();
    }
}
