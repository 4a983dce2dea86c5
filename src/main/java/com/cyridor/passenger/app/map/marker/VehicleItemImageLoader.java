/*
 * Turns the display id of the vehicle behind a marker into a composed marker bitmap and caches it
 * per display id. getBitmap is meant to be polled and never blocks. The first call for a display
 * id starts a fetch of its display info through the brand service. After that, generateBitmap
 * loads the shadow, base and detail images and buildVehicleBitmap layers them into one scaled
 * image. Each display id's state moves from PENDING to LOADING to READY or FAILED in a
 * VehicleDisplayData entry, and callers get null until READY.
 */
package com.cyridor.passenger.app.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyridor.app.base.BrandingManager;
import com.cyridor.app.managers.InterfaceManager;
import com.cyridor.common.data.vehicle.VehicleDisplayInfo;
import com.cyridor.common.data.vehicle.VehicleDisplayInfoContainer;
import com.cyridor.passenger.app.map.live.VehicleItem;
import com.cyridor.passenger.app.map.live.VehicleItemMap;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class VehicleItemImageLoader {
    /** DI **/
    BrandingManager brandingManager;
    InterfaceManager interfaceManager;

    private Context context;

    private VehicleItemMap vehicleItemMap;

    /**
     * Cache keyed by display id; an entry is created on first request and never removed.
     */
    private Map<String, VehicleDisplayData> displayDataMap = new HashMap<>();
    /**
     * Scale factor per vehicle size class, applied on top of the density scaling in
     * buildVehicleBitmap.
     */
    private Map<VehicleDisplayInfo.Size, Float> sizeFloatMap = new EnumMap<>(VehicleDisplayInfo.Size.class);

    /**
     * Screen density of xxxhdpi; dividing the device density by it gives 1 on such screens and 0.5
     * on a density-2 screen.
     */
    private final float XXXHDPI_DENSITY = 4f;

    public VehicleItemImageLoader(Context context, BrandingManager brandingManager, InterfaceManager interfaceManager
            , VehicleItemMap vehicleItemMap) {

        sizeFloatMap.put(VehicleDisplayInfo.Size.small, 0.8f);
        sizeFloatMap.put(VehicleDisplayInfo.Size.standard, 1f);
        sizeFloatMap.put(VehicleDisplayInfo.Size.large, 1.2f);

        this.context = context;
        this.brandingManager = brandingManager;
        this.interfaceManager = interfaceManager;
        this.vehicleItemMap = vehicleItemMap;
    }

    /**
     * RenderableMarker ID should be bound to a VehicleItem ID in the VehicleMap. If that is the case, then the
     * loaded Bitmap will be returned.
     * @param markerId marker's ID
     * @return the vehicle bitmap, or null if it is not available
     */
    public Bitmap getBitmap( String markerId){
        // The marker id doubles as the key into the vehicle map, so a marker with no vehicle item
        // or no display id gets null.
        VehicleItem vi = vehicleItemMap.getVehicleItem(markerId);
        Bitmap bitmap = null;
        if ( vi != null && vi.getDisplayId() != null){
            VehicleDisplayData vehicleDisplayData = getVehicleDisplayData( vi.getDisplayId());
            // Only a PENDING entry starts a load, so a load is requested once per display id and a
            // FAILED entry is not retried.
            if ( vehicleDisplayData.status == VehicleDisplayDataStatus.PENDING){
                beginLoadingImage(vehicleDisplayData);
            }
            // Null while loading or after a failure; a later call returns the bitmap once the
            // entry is READY.
            bitmap = vehicleDisplayData.fullBitmap;
        }
        return bitmap;
    }

    private VehicleDisplayData getVehicleDisplayData( String displayId){
        VehicleDisplayData vehicleDisplayData = displayDataMap.get(displayId);
        if ( vehicleDisplayData == null){
            vehicleDisplayData = new VehicleDisplayData( displayId);
            displayDataMap.put( displayId, vehicleDisplayData);
        }
        return vehicleDisplayData;
    }


    private void beginLoadingImage(final VehicleDisplayData data) {
        // Marked LOADING before the request is enqueued, so calls to getBitmap in the meantime do
        // not start a second request.
        data.status = VehicleDisplayDataStatus.LOADING;
        brandingManager.getBrandService().getDisplayInfo(data.displayId).enqueue(new Callback<VehicleDisplayInfoContainer>() {
            @Override
            public void onResponse(Call<VehicleDisplayInfoContainer> call, Response<VehicleDisplayInfoContainer> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, which ends in FAILED
                // like a network failure.
                if (response.body() != null) {
                    data.displayInfo = response.body().display_info;
                    // Subscription, and so the three image requests, happens on the main thread,
                    // while the result is delivered on a computation thread.
                    generateBitmap(data)
                            .observeOn( Schedulers.computation() )
                            .subscribeOn( AndroidSchedulers.mainThread() )
                            .subscribe( new SingleObserver<Bitmap>() {
                                Disposable disposable;
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    disposable = d;
                                }

                                @Override
                                public void onSuccess(@NonNull Bitmap bitmap) {
                                    data.fullBitmap = bitmap;
                                    data.status = VehicleDisplayDataStatus.READY;
                                    disposable.dispose();
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    data.status = VehicleDisplayDataStatus.FAILED;
                                    disposable.dispose();
                                }
                            });
                } else {
                    data.status = VehicleDisplayDataStatus.FAILED;
                }
            }

            @Override
            public void onFailure(Call<VehicleDisplayInfoContainer> call, Throwable t) {
                data.status = VehicleDisplayDataStatus.FAILED;
            }
        });
    }

    /**
     * Builds a Single that, on subscription, requests the three top-view layer images of the
     * display info at once and completes when all three have answered; the fields below hold the
     * progress of that subscription.
     */
    final Single<Bitmap> generateBitmap(final  VehicleDisplayData data) {
        return Single.create(new SingleOnSubscribe<Bitmap>() {

            private SingleEmitter<Bitmap> emitter;
            // Counts finished requests of any outcome; reaching 3 means every listener has
            // reported.
            private int loadedResources = 0;

            Bitmap shadow = null;
            Bitmap base = null;
            Bitmap detail = null;

            @Override
            public void subscribe(@NonNull SingleEmitter<Bitmap> e) {
                emitter = e;
                VehicleDisplayInfo di = data.displayInfo;
                String brandId = di.id;
                String shadowUrl = brandingManager.getUrlForImageId(brandId, di.views.top.images.shadow);
                String baseUrl = brandingManager.getUrlForImageId(brandId, di.views.top.images.base);
                String detailUrl = brandingManager.getUrlForImageId(brandId, di.views.top.images.detail);


                ImageLoader.getInstance().loadImage(shadowUrl, interfaceManager.getDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed or cancelled load still counts toward completion but leaves its
                        // layer null, which makes the Single fail.
                        checkCompletion();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        shadow = loadedImage;
                        checkCompletion();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        checkCompletion();
                    }
                });

                ImageLoader.getInstance().loadImage(baseUrl, interfaceManager.getDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        checkCompletion();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        base = loadedImage;
                        checkCompletion();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        checkCompletion();
                    }
                });

                ImageLoader.getInstance().loadImage(detailUrl, interfaceManager.getDisplayImageOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        checkCompletion();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        detail = loadedImage;
                        checkCompletion();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        checkCompletion();
                    }
                });
            }

            public void checkCompletion(){
                loadedResources++;
                // Checked only on the third callback, so success needs all three layers plus a
                // known size; for example, a missing detail image or a size absent from
                // sizeFloatMap yields the error.
                if ( loadedResources == 3) {
                    if (shadow == null || base == null || detail == null
                            || sizeFloatMap.get(data.displayInfo.views.top.size) == null) {
                        emitter.onError(new Exception("Missing resources to build vehicle bitmap."));
                    } else {
                        emitter.onSuccess(buildVehicleBitmap(data.displayInfo.views.top.size, shadow, base, detail));
                    }
                }
            }
        });
    }

    final Bitmap buildVehicleBitmap(VehicleDisplayInfo.Size size, Bitmap shadow, Bitmap base, Bitmap detail) {

        // Null is ruled out by checkCompletion before this runs; a zero multiplier falls back to
        // 1.
        Float dialogMapMultiplier = sizeFloatMap.get(size);
        if (dialogMapMultiplier == 0)
            dialogMapMultiplier = 1f;
        // Worked example: standard size (1) on a density-2 screen gives D = 0.65 × 1 × 2/4 =
        // 0.325, so a 200×100 base becomes a 65×32 image, with the height of 32.5 truncated by the
        // int cast.
        final float D = 0.65f * dialogMapMultiplier * (context.getResources().getDisplayMetrics().density/ XXXHDPI_DENSITY);
        final int targetWidth = (int) (base.getWidth() * D);
        final int targetHeight = (int) (base.getHeight() * D);

        // The canvas size follows the base layer only; shadow and detail are drawn with the same
        // matrix and are cropped wherever they reach outside it.
        Bitmap vehicleMapMarkerImage = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(vehicleMapMarkerImage);

        Matrix m = new Matrix();
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // move half width/height, scale, and translate to the middle of the final image

        m.reset();
        // Integer division halves the sizes, so an odd base width or height is offset by half a
        // pixel; the same matrix serves all three layers so they stay aligned.
        m.postTranslate(-base.getWidth() / 2, -base.getHeight() / 2);
        m.postScale(D, D);
        m.postTranslate(targetWidth / 2, targetHeight / 2);

        // Clears the new bitmap to fully transparent pixels before drawing.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // be sure to draw with the same matrix/ paint
        paint.setAlpha(51);
        // The shadow goes down first at alpha 51 of 255, about 20% opacity, then base and detail
        // at full opacity on top of it, in that order.
        canvas.drawBitmap(shadow, m, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(base, m, paint);
        canvas.drawBitmap(detail, m, paint);

        return vehicleMapMarkerImage;
    }

    /**
     * Contains all the data required for the bitmap generator to work (and then we use this as a cache
     * of sorts).
     */
    class VehicleDisplayData {
        public String displayId;

        /**
         * Filled from the brand service response before image generation starts; generateBitmap
         * reads it.
         */
        public VehicleDisplayInfo displayInfo;
        public VehicleDisplayDataStatus status;
        /**
         * Set only on success, together with READY.
         */
        public Bitmap fullBitmap;

        public VehicleDisplayData(String displayId) {
            status = VehicleDisplayDataStatus.PENDING;
            this.displayId = displayId;
        }
    }

    /**
     * Lifecycle of a cache entry; no code moves an entry out of READY or FAILED.
     */
    public enum VehicleDisplayDataStatus {

        PENDING, // The VehicleDisplayData has just been created.
        LOADING, // It is currently loading the displayInfo
        READY, // The displayInfo is loaded and the image is generated.
        FAILED // We couldn't generate the image.

    }
}
