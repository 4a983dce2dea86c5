/*
 * Produces a marker icon lazily through an RxJava Single. On subscription it looks up the vehicle
 * behind the marker's id, reads that vehicle's type and color tags, and asks the live source's
 * image source for the matching bitmap pack.
 */
package com.cyridor.passenger.app.map.marker;

import android.graphics.Bitmap;

import com.cyridor.live.LiveImageSource;
import com.cyridor.passenger.app.map.live.LiveSource;
import com.cyridor.passenger.app.map.live.VehicleItemMap;
import com.cyridor.passenger.core.map.marker.Marker;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class LegacyVehicleMarkerBitmapGenerator implements MarkerBitmapGenerator {
    LiveSource liveSource;
    VehicleItemMap vehicleItemMap;

    public LegacyVehicleMarkerBitmapGenerator(LiveSource liveSource, VehicleItemMap vehicleItemMap) {
        this.liveSource = liveSource;
        this.vehicleItemMap = vehicleItemMap;
    }

    @Override
    public Single<Bitmap> getMarkerBitmap(Marker marker) {
        // Nothing is looked up until the Single is subscribed, and the work runs on whatever
        // thread subscribes.
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<Bitmap> e) {
                LiveImageSource.BitmapPack bitmapPack;
                try {
                    JSONObject tags = vehicleItemMap.getVehicleItem(marker.getId()).vehicleInfo.mTags;
                    String type = tags.getString("type");
                    String color = tags.getString("color");
                    bitmapPack = liveSource.getImageSource().getBitmapPack(type, color);

                } catch (JSONException ex) {
                    // A missing type or color tag throws JSONException, which is reported as the
                    // Single's error; the return stops onSuccess from also being called.
                    e.onError(ex);
                    return;
                }
                e.onSuccess(bitmapPack.getFixedSize(2));
            }
        });
    }
}
