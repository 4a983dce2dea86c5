/*
 * Produces a map marker image for a vehicle by finding the marker's vehicle item, reading a
 * display id from its tags, fetching that vehicle's display info over the network, then loading
 * three image layers and compositing them. getMarkerBitmap chains getVehicleDisplayInfo, a
 * Retrofit callback wrapped in a Single, into three parallel image loads whose listeners share a
 * completion counter. Once all three have reported, buildVehicleBitmap draws shadow, base and
 * detail onto one square bitmap. The bitmap, canvas, matrix and paint fields are replaced on every
 * build, so they only ever hold the most recent render.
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
import com.cyridor.passenger.core.map.marker.Marker;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleMarkerBitmapGenerator implements MarkerBitmapGenerator {

    private Context context;

    BrandingManager brandingManager;
    InterfaceManager interfaceManager;
    VehicleItemMap vehicleItemMap;

    /**
     * Scale applied to every layer, shrinking each to roughly a third of its source size before
     * drawing.
     */
    private final float DEFAULT_SCALE = 0.33333334f;

    /**
     * Reassigned by each buildVehicleBitmap call; the returned bitmap is the same object stored
     * here.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Matrix matrix;
    private Paint paint;

    public VehicleMarkerBitmapGenerator(Context context, BrandingManager brandingManager, InterfaceManager interfaceManager, VehicleItemMap vehicleItemMap) {
        this.context = context;
        this.brandingManager = brandingManager;
        this.interfaceManager = interfaceManager;
        this.vehicleItemMap = vehicleItemMap;
    }

    @Override
    public Single<Bitmap> getMarkerBitmap(final Marker marker) {
        return Single.create(new SingleOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<Bitmap> emitter) throws Exception {
                // The marker id is the key into vehicleItemMap, so a marker without a matching
                // item fails immediately.
                VehicleItem vehicleItem = vehicleItemMap.getVehicleItem(marker.getId());
                if (vehicleItem == null || vehicleItem.vehicleInfo == null || vehicleItem.vehicleInfo.mTags == null) {
                    throw new Exception("No vehicle info.");
                }
                String displayId = vehicleItem.vehicleInfo.mTags.optString("display_id");
                // A null or empty display id is rejected before any network request is made.
                if (displayId == null || displayId.length() == 0) {
                    throw new Exception("No display id in tags.");
                }
                
                getVehicleDisplayInfo(displayId).subscribe(new SingleObserver<VehicleDisplayInfo>() {

                    Disposable disposable;
                    // Counts listener callbacks across all three image loads; every outcome
                    // (failure, completion, cancellation) counts once, so the total reaches three
                    // even when loads fail.
                    int loadedResources = 0;

                    Bitmap shadow = null;
                    Bitmap base = null;
                    Bitmap detail = null;

					@Override
					public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
						disposable = d;
					}

					@Override
					public void onSuccess(@io.reactivex.annotations.NonNull VehicleDisplayInfo vehicleDisplayInfo) {
						// The display info id is paired with each layer's image id to build that
						// layer's URL.
						String hash = vehicleDisplayInfo.id;
                        String shadowUrl = brandingManager.getUrlForImageId(hash, vehicleDisplayInfo.views.top.images.shadow);
                        String baseUrl = brandingManager.getUrlForImageId(hash, vehicleDisplayInfo.views.top.images.base);
                        String detailUrl = brandingManager.getUrlForImageId(hash, vehicleDisplayInfo.views.top.images.detail);

						// The three loads run in parallel and may finish in any order; each
						// listener writes only its own layer field, so completion order does not
						// matter.
						ImageLoader.getInstance().loadImage(shadowUrl, interfaceManager.getDisplayImageOptions(), new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// A failed load still counts so the counter can reach three;
								// shadow stays null, which turns the final result into an error.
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

					// Emits only when the third callback arrives. Example: shadow completes, base
					// fails, detail completes, giving a count of 3 with base null, so the emitter
					// gets an error instead of a bitmap.
					public void checkCompletion() {
                        loadedResources++;
                        if (loadedResources == 3) {
                            if (shadow == null || base == null || detail == null) {
                                emitter.onError(new Exception("Missing resources to build vehicle bitmap."));
                            } else {
                                emitter.onSuccess(buildVehicleBitmap(shadow, base, detail));
                            }
                        }
                    }

					// Errors from the display info request reach the outer emitter, and no image
					// loads are started.
					@Override
					public void onError(@io.reactivex.annotations.NonNull Throwable e) {
						emitter.onError(e);
						disposable.dispose();
					}
                });
            }
        });
    }

    /**
     * The canvas is a square whose side is the diagonal of the scaled base, so the layers fit at
     * any rotation about the centre. Example: a 300x400 base gives w=100, h=133 and
     * d=(int)sqrt(10000+17689)=166.
     */
    final Bitmap buildVehicleBitmap(Bitmap shadow, Bitmap base, Bitmap detail) {

        // Rendered afresh on every call, since each vehicle has its own layers
        int w = (int)(base.getWidth() * DEFAULT_SCALE);
        int h = (int)(base.getHeight() * DEFAULT_SCALE);

        int d = (int) Math.sqrt(Math.pow(w, 2) + Math.pow(h, 2));

        bitmap = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        matrix = new Matrix();
        paint = new Paint();

        paint.setAntiAlias(true);

        matrix.reset();
        // Transforms apply in order: move the base's centre to the origin, scale it, then move it
        // to the canvas centre. Integer division halves the sizes, and all three layers share this
        // base-derived transform.
        matrix.postTranslate(-base.getWidth()/2, -base.getHeight()/2);
        matrix.postScale(DEFAULT_SCALE, DEFAULT_SCALE);
        matrix.postTranslate(d/2, d/2);

        // Clears the new canvas to fully transparent before the layers are drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The shadow is drawn at about half opacity (127 of 255), and full opacity is restored for
        // the rest; draw order stacks shadow under base under detail.
        paint.setAlpha(127);
        canvas.drawBitmap(shadow, matrix, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(base, matrix, paint);
        canvas.drawBitmap(detail, matrix, paint);

        return bitmap;
    }

    /**
     * Wraps an asynchronous Retrofit enqueue so the request starts only on subscription.
     */
    final Single<VehicleDisplayInfo> getVehicleDisplayInfo(String displayId) {
        return Single.create(new SingleOnSubscribe<VehicleDisplayInfo>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull SingleEmitter<VehicleDisplayInfo> emitter) {

                brandingManager.getBrandService().getDisplayInfo(displayId).enqueue(new Callback<VehicleDisplayInfoContainer>() {
                    @Override
                    public void onResponse(Call<VehicleDisplayInfoContainer> call, Response<VehicleDisplayInfoContainer> response) {
                        // Retrofit leaves the body null for unsuccessful responses, so such
                        // responses become an error carrying the HTTP status code.
                        if (response.body() != null) {
                            emitter.onSuccess(response.body().display_info);
                        } else {
                            emitter.onError(new Exception("Unable to get data. HTTP Code " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<VehicleDisplayInfoContainer> call, Throwable t) {
                        // Network or conversion failures are forwarded unchanged.
                        emitter.onError(t);
                    }
                });
            }
        });
    }


}
