/*
 * Lets the user choose a pickup or destination point by panning a map under a fixed centre marker,
 * then stores that point as a ride point and optionally as a favorite. Map events from
 * MapController drive a polling runnable that tracks camera motion, lifts the marker while the
 * camera moves and lands it once the camera settles. A CameraChangeEvent triggers reverse
 * geocoding of the centre, and the reply names the working copy mLocation. Nearly every event
 * funnels into refresh, which hides or shows the bubbles and buttons according to the shared busy
 * flags mCameraMoving, isGeocoding and mMarkerLevitating. onResume starts the live vehicle feed
 * and a marker render timer, and onPause stops them again.
 */
package com.cyridor.app.base.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.activity.GoogleAPIActionBarActivity.GoogleAPIEvent;
import com.cyridor.app.base.fragment.components.AddressSearchBarController;
import com.cyridor.app.base.fragment.util.PositionAnimator;
import com.cyridor.app.base.fragment.util.PositionAnimatorCallback;
import com.cyridor.app.components.fontmaterial.ButtonMaterial;
import com.cyridor.app.managers.BookerManager.DriverResponseHandler;
import com.cyridor.app.managers.ClientSessionManager.ClientSessionListener;
import com.cyridor.app.managers.VehicleInfoMap;
import com.cyridor.app.util.ToPixelsConverter;
import com.cyridor.app.util.ViewAnimators;
import com.cyridor.common.util.Producer;
import com.cyridor.datatypes.ridepoint.CustomLocation;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.PubDriverInfo;
import com.cyridor.geo.AsyncGeocoder;
import com.cyridor.geo.LocationTracker.Listener;
import com.cyridor.live.LiveImageSource.BitmapPack;
import com.cyridor.passenger.app.map.GoogleMap;
import com.cyridor.passenger.app.map.MapController;
import com.cyridor.passenger.app.map.MapEvent;
import com.cyridor.passenger.app.map.StandardMarkers;
import com.cyridor.passenger.app.map.StandardMarkers.MarkerType;
import com.cyridor.passenger.app.map.fragment.TouchableSupportMapFragment;
import com.cyridor.devicetracker.datatypes.VehicleInfo;
import com.cyridor.passenger.app.map.live.LiveMarkers;
import com.cyridor.passenger.app.map.live.LiveSource;
import com.cyridor.passenger.app.map.live.LiveSource.LiveSourceEvent;
import com.cyridor.devicetracker.datatypes.VehicleLocation;
import com.cyridor.passenger.app.map.live.VehicleItem;
import com.cyridor.passenger.app.map.live.VehicleItemMap;
import com.cyridor.passenger.app.map.marker.MarkerRenderer;
import com.cyridor.passenger.app.map.marker.VehicleItemImageLoader;
import com.cyridor.passenger.core.map.marker.SmoothMarkerUpdater;
import com.cyridor.taxisaintjean.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MapSearchFragment extends GoogleAPIFragment implements OnBackstackChangeInterface, ClientSessionListener, Listener {
  /**
   * Key under which newInstance stores the location type; refreshLocationToSet, onBackstackResume
   * and shouldShowPickupBubble all read the type back from the arguments under this key.
   */
  private static final String ARG_MAP_LOCATION_TYPE = "map_location";

  FrameLayout mSetLocationButtonsFrameLayout;
  View mFadeView;
  private Button mPickMeUpButton, mDropMeOffButton;
  private FrameLayout mMarkersFrameLayout;
  private ImageView mPickupMarkerImageView, mDropoffMarkerImageView, mMarkerShadowImageView;
  FrameLayout mPickupBubbleFrameLayout, mFavoriteBubbleFrameLayout;
  private FrameLayout mVehicleFrameLayout;
  private FrameLayout mDriverCardView;
  ImageButton mPickupBubbleButton;
  ButtonMaterial mFavoriteBubbleButton;
  private ButtonMaterial mMyLocationBubbleButton;
  ImageView mDriverImageView;
  ImageView mVehicleLargeImageView;
  FrameLayout mVehicleCardView;
  private ImageView mVehicleImageView;
  AddressSearchBarController mAddressSearchController;
  /**
   * Set by newInstance through setResult; the pickup bubble click calls onFinished on it, so it
   * must be set before that bubble can be tapped.
   */
  MapSearchFragment$MapSearchFragmentResultCallback mResultCallback;
  /**
   * The first animator slides the set-location buttons card, the second the favorite bubble and
   * the third the pickup bubble; refresh shows or hides all three together.
   */
  PositionAnimator mSetLocationsAnimator, mFavoriteBubbleAnimator, mPickupBubbleAnimator;
  VehicleItem mShowingVehicle;
  /**
   * Working copy that geocoding, the search bar and the buttons edit; refreshLocationToSet
   * rebuilds it as a copy of the stored ride point, or of an empty CustomLocation when none is
   * stored.
   */
  CustomLocation mLocation;
  private CustomLocation mOriginalLocation;
  /**
   * Stays null until the first refreshLocationToSet reads it from the arguments; setLocationType
   * does nothing when asked for the type it already holds.
   */
  MapSearchFragment$MapLocationType mLocationType;
  /**
   * Set by moveToLocation. When true, the next CameraChangeEvent skips reverse geocoding so a
   * point that already has a name keeps it, and every CameraChangeEvent clears the flag again.
   */
  boolean mMovingTowardKnownLocation;
  /**
   * True while the movement runnable keeps polling; refresh treats it as busy, hiding the bubbles
   * and making the set-location buttons unclickable.
   */
  boolean mCameraMoving;
  /**
   * Blocks a second vehicle dialog while one is open; the dialog's dismiss and cancel listeners
   * clear it.
   */
  boolean mShowingVehicleSelectionAlert = false;
  /**
   * Camera position seen at the previous poll, and null when no movement is being tracked;
   * registerCameraMovement fills it on the first move event and registerCameraStopped clears it.
   */
  Coords mOriginCoords = null;
  /**
   * A Handler built with no arguments posts to the looper of the thread that constructs the
   * fragment; the movement poll runs there.
   */
  private Handler mMapHandler = new Handler();
  /**
   * Polls the camera while it moves. If the camera moved 5 m or less since the last poll (say 3
   * m), the motion counts as finished and the marker lands. Otherwise the marker lifts, the
   * current position becomes the new reference and the poll runs again 100 ms later. The first run
   * comes 50 ms after registerCameraMovement posts it.
   */
  private Runnable mCameraMovementRunnable = new Runnable() {
    @Override
    public void run() {
      if (mOriginCoords != null && distanceBetween(mOriginCoords, mapController.getCameraCoords()) <= 5) {
        mCameraMoving = false;
        // The live vehicles are asked for around where the camera came to rest.
        mApp.getLiveManager().setBounds(mapController.getFixBounds());
        // This refresh still sees the marker levitating, so the controls stay hidden; landMarker's
        // change of the levitating flag triggers the refresh that shows them again.
        refresh();
        landMarker();
      } else {
        levitateMarker();
        mOriginCoords = mapController.getCameraCoords();
        mCameraMoving = true;
        refresh();
        // The poll keeps rescheduling itself as long as each 100 ms step moves the camera more
        // than 5 m, and mCameraMoving being true stops registerCameraMovement from posting a
        // second copy.
        mMapHandler.postDelayed(this, 100);
      }
    }

  };

  private boolean mMarkerLevitating = false;
  /**
   * Resting Y of the marker frame, captured at the first lift so that every lift and landing
   * measures from the same spot, even if a lift starts in the middle of a landing.
   */
  private Float mMarkerOriginalY = null;
  /**
   * Kept so that a new lift or landing can cancel the running one, and so that
   * abortMarkerLevitation can jump both to their end values.
   */
  private ValueAnimator mMarkerPositionAnimator = null, mMarkerShadowAlphaAnimator = null;
  /**
   * Used by the render timer to hop from the Timer's background thread onto this handler's looper
   * before touching the map.
   */
  Handler handler = new Handler();

  /**
   * Session events, location fixes and provider changes each call refresh, which rereads
   * everything they may affect: the GPS button colour, the my-location marker, the favorite status
   * and the selected vehicle bubble.
   */
  @Override
  public void onClientSessionEvent(int event, Object data) {
    refresh();
  }

  @Override
  public void onLocationChanged(Location location) {
    refresh();
  }

  /**
   * A provider toggle matters to refreshGPSButtonState, which removes the my-location marker and
   * applies the DISABLED colour while GPS is off.
   */
  @Override
  public void onProviderChanged() {
    refresh();
  }



  /**
   * Only the location type goes into the arguments bundle; the callback is held in a field through
   * setResult.
   */
  public static MapSearchFragment newInstance(MapSearchFragment$MapLocationType mapLocationType, MapSearchFragment$MapSearchFragmentResultCallback callback) {
    MapSearchFragment fragment = new MapSearchFragment();
    fragment.setResult(callback);
    Bundle args = new Bundle();
    args.putSerializable(ARG_MAP_LOCATION_TYPE, mapLocationType);
    fragment.setArguments(args);

    return fragment;
  }


  public void setResult(MapSearchFragment$MapSearchFragmentResultCallback callback) {
    this.mResultCallback = callback;
  }

  /**
   * Switches between picking a pickup point and a destination. It swaps which standard marker
   * marks the other end of the trip, reloads the working location for the new type and updates the
   * pickup bubble. With immediate set, the bubble is shown only after layout and before the next
   * draw, because the views may not have been measured yet. The animated path also refreshes the
   * vehicle bubble and the type-specific buttons at once.
   */
  public void setLocationType(boolean immediate, MapSearchFragment$MapLocationType t) {
    if (mLocationType != t) {
      mLocationType = t;

      // if any marker already exists for the opposite location type set up the new map search
      // with the marker for the opposite location type.

      if (mLocationType == MapSearchFragment$MapLocationType.DESTINATION) {
        // In destination mode the pickup marker shows the stored pickup point. There is no try
        // here, so a pickup location must already exist before switching to DESTINATION.
        com.cyridor.datatypes.ridepoint.Location loc = mApp.getBookingManager().getRidePointFrom().getLocation();
        standardMarkers.setMarker(MarkerType.PICKUP, loc.getGeoPoint().getCoords());
        standardMarkers.removeMarker(MarkerType.DROP_OFF);

      } else {
        // A missing drop-off point throws somewhere in this chain; the catch leaves no drop-off
        // marker, and the pickup marker is still removed below.
        try {
          com.cyridor.datatypes.ridepoint.Location loc = mApp.getBookingManager().getRidePointTo().getLocation();
          standardMarkers.setMarker(MarkerType.DROP_OFF, loc.getGeoPoint().getCoords());
        } catch (Exception e) {
          // no drop-off location set
        }
        standardMarkers.removeMarker(MarkerType.PICKUP);

      }

      // Ends any lift or landing animation so that the marker sits at rest when the new type's
      // location loads.
      abortMarkerLevitation();

      try {
        // Exceptions here are swallowed so that the bubble and UI updates below still run.
        // mLocationType is already set at this point, so refreshLocationToSet does not call back
        // into setLocationType.
        refreshLocationToSet();

      } catch (Exception e) {
      }
      if (immediate) {
        // Each listener removes itself on its first call, so the bubble check runs exactly once:
        // after the first global layout, at the next pre-draw.
        mPickupBubbleFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
            mPickupBubbleFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mPickupBubbleFrameLayout.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
              @Override
              public boolean onPreDraw() {
                mPickupBubbleFrameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                if (shouldShowPickupBubble()) {
                  mPickupBubbleAnimator.showBubbleInstant();
                }
                return true;
              }
            });
          }
        });
      } else {

        if (shouldShowPickupBubble()) {
          mPickupBubbleAnimator.showBubble();
        } else {
          mPickupBubbleAnimator.hideBubble();
        }
        switchVehicleBubble();
        refreshLocationTypeUI();
      }

    }
  }

  /**
   * Pickup covers both PICKUP and FIRST_PICKUP_THEN_DESTINATION, while the drop-off button and
   * marker appear only for DESTINATION. The markers use INVISIBLE rather than GONE, so the marker
   * frame keeps its size and the visible marker stays over the map centre.
   */
  final void refreshLocationTypeUI() {
    mPickMeUpButton.setVisibility(isPickupLocationType() ? View.VISIBLE : View.GONE);
    mDropMeOffButton.setVisibility(mLocationType == MapSearchFragment$MapLocationType.DESTINATION ? View.VISIBLE : View.GONE);
    mPickupMarkerImageView.setVisibility(isPickupLocationType() ? View.VISIBLE : View.INVISIBLE);
    mDropoffMarkerImageView.setVisibility(mLocationType == MapSearchFragment$MapLocationType.DESTINATION ? View.VISIBLE : View.INVISIBLE);

    mAddressSearchController.setPickupStyle(isPickupLocationType());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // This local variable shadows the field, and the next line copies it into the field so that
    // callbacks created later see the application. liveSource starts as the app's live manager
    // until setLiveSource replaces it.
    CyriDorAppBase mApp = (CyriDorAppBase) getActivity().getApplication();
    this.mApp = mApp;
    this.liveSource = mApp.getLiveManager();

    View v = inflater.inflate(R.layout.fragment_map_search, container, false);

    // The views must be bound before the map setup and the animators, because both read view
    // fields; the map event handler reads the buttons card height on every event.
    getViews(v);

    setupGoogleMapMarkers();

    // The favorite bubble's animator stores the location when its bubble shows, so a location
    // becomes a ride point as soon as its bubble appears.
    mSetLocationsAnimator = new PositionAnimator(getActivity(), mSetLocationButtonsFrameLayout);
    mFavoriteBubbleAnimator = new PositionAnimator(getActivity(), mFavoriteBubbleFrameLayout,
        new PositionAnimatorCallback() {
          @Override
          public void onShow() {

              // setLocation throws when the coordinates are invalid or when there is neither a
              // name nor an edited name. Here the exception is only printed and the bubble still
              // shows.
              try {
                setLocation();
              } catch (Exception e) {
                e.printStackTrace();
              }

          }

          @Override
          public void onHide() {
          }
        });
    mPickupBubbleAnimator = new PositionAnimator(getActivity(), mPickupBubbleFrameLayout,
        new MapSearchFragment$PickupBubbleAnimatorCallback(this));

    // queryGeocoderForLocation uses this geocoder; it runs on CameraChangeEvents coming from the
    // map set up above.
    mGeocoder = new AsyncGeocoder(getActivity());

    // These subscriptions are undone in onDestroy, so the fragment keeps getting session and
    // location callbacks while it is merely paused.
    mApp.getClientSessionManager().subscribe(this);
    mApp.getLocationTracker().addListener(this);

    return v;
  }

  /**
   * Returns metres, taken from the first slot that Location.distanceBetween fills. For example,
   * two points 0.0001° of latitude apart give about 11 m. The callers compare it against 5 m
   * (camera settled), 10 m (same point, near the device) and 20 m (geocode reuse).
   */
  public float distanceBetween(Coords a, Coords b){
    float[] location = new float[]{0};
    Location.distanceBetween(a.lat, a.lon, b.lat, b.lon, location);


    return location[0];
  }

  @Override
  public void onDestroy() {
    mApp.getClientSessionManager().unsubscribe(this);
    mApp.getLocationTracker().removeListener(this);

    super.onDestroy();
  }

  private void getViews(View v) {

    mSetLocationButtonsFrameLayout = (FrameLayout) v.findViewById(R.id.fragment_map_search_card_view_set_location_buttons);
    mFadeView = v.findViewById(R.id.fragment_map_search_view_fade);
    mPickMeUpButton = (Button) v.findViewById(R.id.fragment_map_search_button_pick_me_up_here);
    mDropMeOffButton = (Button) v.findViewById(R.id.fragment_map_search_button_drop_me_off_here);

    // The search bar controller is given the activity's Google API client and reports its changes
    // through the fragment's address bar callback.
    mAddressSearchController = new AddressSearchBarController(getActivity(), this.getGoogleAPIActionBarActivity().getGoogleApiClient(), v.findViewById(R.id.fragment_map_search_view_address_search), new MapSearchFragment$AddressBarCallback(this));

    // The fade overlay gets its own touch listener; lockView and unlockView fade this overlay in
    // and out.
    mFadeView.setOnTouchListener(new MapSearchFragment$FadeViewTouchListener(this));

    // One listener serves both set-location buttons; refresh makes them clickable only while
    // nothing is moving or geocoding.
    View.OnClickListener mOnClickListener = new MapSearchFragment$SetLocationClickListener(this);
    mPickMeUpButton.setOnClickListener(mOnClickListener);
    mDropMeOffButton.setOnClickListener(mOnClickListener);

    mMarkersFrameLayout = (FrameLayout) v.findViewById(R.id.fragment_map_search_frame_layout_marker);
    mPickupMarkerImageView = (ImageView) v.findViewById(R.id.fragment_map_search_image_view_pickup_marker);
    mDropoffMarkerImageView = (ImageView) v.findViewById(R.id.fragment_map_search_image_view_dropoff_marker);
    mMarkerShadowImageView = (ImageView) v.findViewById(R.id.fragment_map_search_image_view_marker_shadow);

    mPickupBubbleFrameLayout = (FrameLayout) v.findViewById(R.id.fragment_map_search_card_view_pick_me_up_here_round);
    mPickupBubbleButton = (ImageButton) v.findViewById(R.id.fragment_map_search_button_pick_me_up_here_round);
    // Tapping the pickup bubble ends the flow through the result callback, without calling
    // setLocation again.
    mPickupBubbleButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        mResultCallback.onFinished();

      }
    });

    mFavoriteBubbleFrameLayout = (FrameLayout) v.findViewById(R.id.fragment_map_search_card_view_favorite_round);
    mFavoriteBubbleButton = (ButtonMaterial) v.findViewById(R.id.fragment_map_search_button_favorite_round);
    // The favorite bubble offers the current working copy, so the offered point is whatever the
    // map and search bar last set.
    mFavoriteBubbleButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        addFavorite(mLocation);
      }
    });

    mMyLocationBubbleButton = (ButtonMaterial) v.findViewById(R.id.fragment_map_search_button_my_location_round);
    // Passing false as walkTo lets the centre be reverse-geocoded once the camera settles, so the
    // device position gets a fresh street name. The Coords constructor is given longitude first,
    // then latitude.
    mMyLocationBubbleButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Location lastLoc = mApp.getLocationTracker().getLastKnownLocation();
        if (lastLoc != null) {
          moveToLocation(false, new Coords(lastLoc.getLongitude(), lastLoc.getLatitude()));
        }
      }
    });

    mVehicleFrameLayout = (FrameLayout) v.findViewById(R.id.fragment_map_search_frame_layout_vehicle);
    mDriverCardView = (FrameLayout) v.findViewById(R.id.fragment_map_search_card_view_driver_round);
    mDriverImageView = (ImageView) v.findViewById(R.id.fragment_map_search_image_view_driver_round);
    mVehicleLargeImageView = (ImageView) v.findViewById(R.id.fragment_map_search_image_view_vehicle_large_round);
    mVehicleCardView  = (FrameLayout) v.findViewById(R.id.fragment_map_search_card_view_vehicle_round);
    mVehicleImageView  = (ImageView) v.findViewById(R.id.fragment_map_search_image_view_vehicle_round);
    // showVehicleBubble and hideVehicleBubble toggle this card's clickability, so a tap opens the
    // dialog only while the bubble is on screen.
    mDriverCardView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) { showVehicleSelectionAlert(mApp.getBookingManager().getSelectedVehicle()); }
    });
  }

  // State
  LiveSource liveSource;
  CyriDorAppBase mApp;
  private LiveMarkers liveMarkers;
  VehicleItemMap vehicleItemMap;
  MarkerRenderer markerRenderer;

  // Map
  private GoogleMap googleMap;
  MapController mapController;
  private StandardMarkers standardMarkers;

  // Other
  private boolean initialized = false;
  /**
   * A new observer is created in each onResume and disposed in onPause, so company-change events
   * only clear vehicles while the fragment is resumed.
   */
  private DisposableObserver<LiveSourceEvent> disposableObserver;

  /**
   * Set the LiveSource that provides Live data from the server.
   */
  public void setLiveSource(final LiveSource liveSource) {
    this.liveSource = liveSource;
    this.liveMarkers.setLiveSource(this.liveSource);
  }

  private void setupGoogleMapMarkers() {
    // The map is a child fragment inside the inflated layout, so this must run after inflation and
    // after getViews.
    TouchableSupportMapFragment mapFragment = (TouchableSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map_search_fragment_map);
    googleMap = new GoogleMap(getContext(), mapFragment);
    mapController = new MapController(googleMap);

    mapController.getSubject().subscribe(new Observer<MapController.Event>() {
      @Override
      public void onSubscribe(Disposable d) {
        // ignore
      }

      @Override
      public void onNext(MapController.Event value) {
        // Every map event resets the bottom padding to five sixths of the buttons card height; a
        // 120 px card gives 100 px. Map padding moves the point the camera treats as its centre,
        // which keeps it clear of the buttons.
        mapController.setPaddingAbsolute(0, MapController.Location.BOTTOM, Math.round(mSetLocationButtonsFrameLayout.getHeight() * 5f / 6f));
        if (value instanceof MapController.CameraMoveEvent) {
          // Each move event either starts the movement poll or, while it already runs, only
          // records the origin if that is missing.
          registerCameraMovement();
        }
        // The map is handed over after onResume, where moving the camera to the location did
        // nothing, so the location is loaded again now that the camera can move.
        if (value instanceof MapController.InitializedEvent) {
          refreshLocationToSet();
        }
        // Where the camera settles after the user moved it (or after a move to a point with no
        // name), its centre is reverse-geocoded; a move toward a known location keeps its name.
        if (value instanceof MapController.CameraChangeEvent) {
          if (!mMovingTowardKnownLocation) {
            queryGeocoderForLocation(((MapController.CameraChangeEvent) value).getCoords());
          }
          mMovingTowardKnownLocation = false;
        }
        // A tapped vehicle's marker opens that vehicle's details; other markers are no vehicle.
        if (value instanceof MapController.MarkerTapEvent) {
          VehicleItem vehicleItem = vehicleItemMap.getVehicleItem(markerRenderer.getMarkerId(((MapController.MarkerTapEvent) value).getMarkerId()));
          if (vehicleItem != null) {
            showVehicleSelectionAlert(vehicleItem);
          }
        }

      }

      @Override
      public void onError(Throwable e) {
        // ignore
      }

      @Override
      public void onComplete() {
        // ignore
      }
    });

    // StandardMarkers draws the pickup, drop-off and my-location markers used throughout this
    // class.
    standardMarkers = new StandardMarkers(getContext(), this.mapController);

    // VehicleItemMap looks up a vehicle's info on demand from liveSource by company id and vehicle
    // id.
    vehicleItemMap = new VehicleItemMap(new VehicleItemMap.VehicleInfoSupplier() {
      @Override
      public VehicleInfo getVehicleInfo(VehicleLocation vehicleLocation) {
        return liveSource.getVehicleInfo(vehicleLocation.mCompanyId, vehicleLocation.mVehicleId);
      }
    });

    // The renderer draws vehicle markers using images loaded with the app's branding and interface
    // managers; the render timer calls its render method.
    markerRenderer = new MarkerRenderer(this.mapController,
        new VehicleItemImageLoader(getContext(), mApp.getBrandingManager(), mApp.getInterfaceManager(), this.vehicleItemMap));

    liveMarkers = new LiveMarkers(vehicleItemMap, this.mapController, liveSource, new SmoothMarkerUpdater(this.markerRenderer, 15));
  }


  /**
   * Opens a dialog describing one vehicle, filled from its tag JSON, driver, company and ids. Any
   * row whose value is missing or empty is hidden. Select stores this vehicle as the booking's
   * selected vehicle, and deselect clears the selection; only one of the two buttons shows,
   * depending on whether this vehicle's uid matches the current selection.
   */
  final void showVehicleSelectionAlert(final VehicleItem vehicleItem) {

    if (!mShowingVehicleSelectionAlert) {
      mShowingVehicleSelectionAlert = true;
    } else {
      return;
    }



    //TODO fix this to check for null objects

    View view = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_vehicle_selection, null);
    final AlertDialog dialog = new AlertDialog.Builder(getActivity())
        .setCancelable(true)
        .setView(view)
        .create();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        mShowingVehicleSelectionAlert = false;
      }
    });
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        mShowingVehicleSelectionAlert = false;
      }
    });


    JSONObject jTags = vehicleItem.vehicleInfo.mTags;
    // optInt yields 0 for a missing key, and capacityString stays null unless capacity is above 0,
    // which hides the row. A capacity of 4 reads as the two string resources joined around " 4 ".
    int capacity = jTags.optInt("capacity");
    String type = jTags.optString("type");
    String color = jTags.optString("color");

    String driverName = null;
    // The settings flag chooses the full or the short driver name; any exception leaves driverName
    // null, which hides the name row below.
    try {
      if (CyriDorAppSettings.driverFullLastName)
        driverName = vehicleItem.vehicleInfo.mDriver.getFullDriverName();
      else
        driverName = vehicleItem.vehicleInfo.mDriver.getShortDriverName();
    } catch(Exception e){
      e.printStackTrace();
    }

    // The company name comes from VehicleInfoMap, given the vehicle and the company info the live
    // manager holds for its company id.
    String accountName = VehicleInfoMap.getCompanyName(vehicleItem.vehicleInfo, null, mApp.getLiveManager().getCompanyInfo(vehicleItem.vehicleInfo.mCompanyId));
    String vehicleId = "#" + vehicleItem.vehicleInfo.mNum;
    String callSign = vehicleItem.vehicleInfo.mCallsign;
    // Passing null as the fallback makes optString return null for a missing key, which the checks
    // below treat like an empty value.
    String makeString = vehicleItem.vehicleInfo.mTags.optString("make", null);
    String plateString = vehicleItem.vehicleInfo.mTags.optString("plate", null);
    String regNumString = vehicleItem.vehicleInfo.mTags.optString("reg_num", null);
    String capacityString = null;
    if (capacity > 0)
      capacityString = Integer.toString(capacity);

    if (driverName != null && driverName.length() > 0) {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_driver_name)).setText(driverName);
    } else {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_driver_name)).setVisibility(View.GONE);
    }
    if (capacityString != null) {
      String capacity_text = getString(R.string.Has_seats_for) + " " + capacityString + " " + getString(R.string.people);
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_capacity)).setText(capacity_text);
    } else {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_capacity)).setVisibility(View.GONE);
    }
    if (type != null && color != null) {
      BitmapPack bitmaps = mApp.getLiveManager().getImageSource().getBitmapPack(type, color);
      ((ImageView)view.findViewById(R.id.alert_dialog_vehicle_selection_image_view_vehicle)).setImageBitmap(bitmaps.mFull);
    }
    if (accountName != null) {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_company)).setText(accountName);
    } else {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_company)).setVisibility(View.GONE);
    }

    ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_vehicleid)).setText(vehicleId);

    if (makeString != null && makeString.length() > 0) {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_make)).setText(makeString);
    } else {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_make)).setVisibility(View.GONE);
    }
    if (plateString != null && plateString.length() > 0) {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_plate)).setText(plateString);
    } else {
      // For the plate the whole container is hidden, not only the text view, unlike the other
      // rows.
      view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_plate_container).setVisibility(View.GONE);
    }
    if (regNumString != null && regNumString.length() > 0) {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_reg_num)).setText(regNumString);
    } else {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_reg_num)).setVisibility(View.GONE);
    }
    if (callSign != null) {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_callsign)).setText(callSign);
    } else {
      ((TextView)view.findViewById(R.id.alert_dialog_vehicle_selection_text_view_callsign)).setVisibility(View.GONE);
    }

    ((Button)view.findViewById(R.id.alert_dialog_vehicle_selection_button_back)).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    ((Button)view.findViewById(R.id.alert_dialog_vehicle_selection_button_select)).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Dismissing first clears mShowingVehicleSelectionAlert through the dismiss listener
        // before the booking selection changes.
        dialog.dismiss();
        mApp.getBookingManager().setSelectedVehicle(vehicleItem);
      }
    });


    ((Button)view.findViewById(R.id.alert_dialog_vehicle_selection_button_deselect)).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        mApp.getBookingManager().setSelectedVehicle(null);
      }
    });

    if (mApp.getBookingManager().getSelectedVehicle() != null && mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mUid == vehicleItem.vehicleInfo.mUid) {
      ((Button)view.findViewById(R.id.alert_dialog_vehicle_selection_button_select)).setVisibility(View.GONE);
      ((Button)view.findViewById(R.id.alert_dialog_vehicle_selection_button_deselect)).setVisibility(View.VISIBLE);
    } else {
      ((Button)view.findViewById(R.id.alert_dialog_vehicle_selection_button_select)).setVisibility(View.VISIBLE);
      ((Button)view.findViewById(R.id.alert_dialog_vehicle_selection_button_deselect)).setVisibility(View.GONE);
    }

    final ImageView imageView = (ImageView)view.findViewById(R.id.alert_dialog_vehicle_selection_image_view_driver);

    final FrameLayout imageCard = (FrameLayout)view.findViewById(R.id.fragment_map_search_card_view_vehicle_round);

    // The avatar card is hidden when driver pictures are off, when the avatar request fails, or
    // when displaying the image throws. The image URL is the configured base URL followed by the
    // returned avatar string.
    if (CyriDorAppSettings.driverPicturesEnabled) {
      mApp.getBookerManager().getDriverAvatar(vehicleItem.vehicleInfo.mUid, new DriverResponseHandler() {
        @Override
        public void onGetDriverAvatarSuccess(String avatar) {
          try {
            ImageLoader.getInstance().displayImage(CyriDorAppSettings.driverAvatarBaseURL + avatar, imageView, mApp.getInterfaceManager().getDisplayImageOptions());
          } catch (Exception e) {
            e.printStackTrace();
            imageCard.setVisibility(View.GONE);
          }

        }

        @Override
        public void onGetDriverAvatarFail(int error) {
          imageCard.setVisibility(View.GONE);
        }

        @Override
        public void onGetDriverSuccess(PubDriverInfo driverInfo) {
        }

        @Override
        public void onGetDriverFail(int error) {
        }
      });
    } else {
      imageCard.setVisibility(View.GONE);
    }

    dialog.show();
  }

  /**
   * Stores the working copy as the pickup or destination ride point. It requires valid coordinates
   * and either an original or an edited name that is not empty; for example, valid coordinates
   * with both names empty throw InvalidNameException. Both pickup types write the from point and
   * DESTINATION writes the to point.
   */
  final void setLocation() throws MapSearchFragment$InvalidCoordsException, MapSearchFragment$InvalidNameException {
    boolean hasOriginalName = (mLocation.getName() != null && mLocation.getName().length() > 0);
    boolean hasEditedName = (mLocation.getEditedName() != null && mLocation.getEditedName().length() > 0);

    if (!mLocation.getCoords().isValid()) {
      throw new MapSearchFragment$InvalidCoordsException(this);
    } else if (!hasOriginalName && !hasEditedName) {
      throw new MapSearchFragment$InvalidNameException(this);
    }
    if (isPickupLocationType()) {
      mApp.getBookingManager().setRidePointFrom(mLocation);
    } else {
      mApp.getBookingManager().setRidePointTo(mLocation);

    }
    // A place set as a ride point joins the recent places, unless storing them is turned off.
    if (mApp.getGlobals().getStoreRecentLocation()) {
      mApp.getRecentManager().addRecent(mLocation.stringify(), mLocation.getCoords());
    }

  }

  private boolean isPickupLocationType() {
    return mLocationType == MapSearchFragment$MapLocationType.PICKUP || mLocationType == MapSearchFragment$MapLocationType.FIRST_PICKUP_THEN_DESTINATION;
  }


  final void showAlertDialog(String message) {
    new AlertDialog.Builder(getActivity())
        .setTitle(null)
        .setMessage(message)
        .setIcon(null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {

          }
        })
        .show();
  }

  /**
   * Two points count as the same when they are at most 10 m apart; a geocoder reply is applied
   * only if the camera is still that close to the point that was queried.
   */
  final boolean sameCoords(Coords coordsA, Coords coordsB) {
    return (distanceBetween(coordsA, coordsB) <= 10);
  }



  /**
   * Clearing the edited name lets the newly geocoded name show in place of any earlier user edit.
   */
  final void setNameAndCoords(String name, Coords coords) {
    mLocation.setName(name);
    mLocation.setEditedName("");
    mLocation.setCoords(coords);
    refresh();
  }

  /**
   * Typing exactly the geocoded name counts as no edit: with name "A" and input "A", the edited
   * name becomes "".
   */
  final void setEditedAddress(String name) {
    if (name.equals(mLocation.getName())) {
      mLocation.setEditedName("");
    } else {
      mLocation.setEditedName(name);
    }
    refresh();
  }

  /**
   * The overlay is made visible before its alpha animates from 0 to 1 over 200 ms, otherwise the
   * fade would not be seen; unlockView reverses it.
   */
  final void lockView() {
    // Show mFadeView
    mFadeView.setVisibility(View.VISIBLE);
    ValueAnimator mViewAnimator = ViewAnimators.getAlphaAnimator(mFadeView, 0, 1);
    mViewAnimator.setInterpolator(new DecelerateInterpolator());
    mViewAnimator.setDuration(200);
    mViewAnimator.start();


  }

  /**
   * Records the starting camera position on the first move event and posts the poll 50 ms later
   * unless one is already running. Removing any pending copy first prevents a second post when
   * several move events arrive before the first poll.
   */
  public void registerCameraMovement() {
    if (mOriginCoords == null)
      mOriginCoords = mapController.getCameraCoords();
    if (!mCameraMoving) {
      mMapHandler.removeCallbacks(mCameraMovementRunnable);
      mMapHandler.postDelayed(mCameraMovementRunnable, 50);
    }
  }

  /**
   * Forgets the tracked motion and refreshes; the next move event starts tracking again from a
   * fresh origin.
   */
  public void registerCameraStopped() {
    mOriginCoords = null;
    mCameraMoving = false;

    refresh();
  }

  private boolean isMarkerLevitating() {
    return mMarkerLevitating;
  }

  /**
   * Returns whether the flag changed, so levitateMarker and landMarker animate only on a real
   * change; each change also refreshes the controls.
   */
  public boolean setMarkerLevitating(boolean markerLevitating) {
    if (mMarkerLevitating != markerLevitating) {
      mMarkerLevitating = markerLevitating;

      refresh();

      return true;
    } else {
      return false;
    }
  }

  private void cancelMarkerAnimation() {
    if (mMarkerPositionAnimator != null) {
      mMarkerPositionAnimator.cancel();
    }
    if (mMarkerShadowAlphaAnimator != null) {
      mMarkerShadowAlphaAnimator.cancel();
    }
  }

  /**
   * Lifts the marker frame 20 dp (converted by ToPixelsConverter) above its resting Y with an
   * overshoot over 300 ms, while the shadow animates to 0.2. Both animations start from the
   * current values, so a lift that interrupts a landing continues from where the marker is.
   */
  final void levitateMarker() {
    if (setMarkerLevitating(true)) {
      // Set mMarkerOriginalY if it has not yet been set
      if (mMarkerOriginalY == null)
        mMarkerOriginalY = mMarkersFrameLayout.getY();

      // Animate the marker movement

      cancelMarkerAnimation();
      mMarkerPositionAnimator = ViewAnimators.getPositionYAnimator(mMarkersFrameLayout, mMarkersFrameLayout.getY(), mMarkerOriginalY - ToPixelsConverter.convertDip(getActivity(), 20));
      mMarkerPositionAnimator.setInterpolator(new OvershootInterpolator());
      mMarkerPositionAnimator.setDuration(300);
      mMarkerPositionAnimator.start();


      mMarkerShadowAlphaAnimator = ViewAnimators.getAlphaAndScaleAnimator(mMarkerShadowImageView, mMarkerShadowImageView.getAlpha(), 0.2f);
      mMarkerShadowAlphaAnimator.setInterpolator(new OvershootInterpolator());
      mMarkerShadowAlphaAnimator.setDuration(300);
      mMarkerShadowAlphaAnimator.start();
    }
  }

  /**
   * Drops the marker back to mMarkerOriginalY with a bounce over 800 ms while the shadow goes to
   * 0. Within this class the flag only becomes true in levitateMarker, which stores
   * mMarkerOriginalY first.
   */
  public void landMarker() {
    if (setMarkerLevitating(false)) {
      // Animate the marker movement
      cancelMarkerAnimation();
      mMarkerPositionAnimator = ViewAnimators.getPositionYAnimator(mMarkersFrameLayout, mMarkersFrameLayout.getY(), mMarkerOriginalY);
      mMarkerPositionAnimator.setInterpolator(new BounceInterpolator());
      mMarkerPositionAnimator.setDuration(800);
      mMarkerPositionAnimator.start();

      mMarkerShadowAlphaAnimator = ViewAnimators.getAlphaAndScaleAnimator(mMarkerShadowImageView, mMarkerShadowImageView.getAlpha(), 0f);
      mMarkerShadowAlphaAnimator.setInterpolator(new BounceInterpolator());
      mMarkerShadowAlphaAnimator.setDuration(800);
      mMarkerShadowAlphaAnimator.start();
    }
  }

  /**
   * ValueAnimator.end jumps the running animations to their final values, whereas cancel in
   * cancelMarkerAnimation stops them where they are.
   */
  public void abortMarkerLevitation() {
    setMarkerLevitating(false);

    if (mMarkerPositionAnimator != null)
      mMarkerPositionAnimator.end();
    if (mMarkerShadowAlphaAnimator != null)
      mMarkerShadowAlphaAnimator.end();
  }


  /**
   * Fades the overlay out over 150 ms and sets it GONE whether the fade ends or is cancelled, so
   * it stops intercepting touches either way.
   */
  final void unlockView() {
    ValueAnimator viewAnimator = ViewAnimators.getAlphaAnimator(mFadeView, 1, 0);
    viewAnimator.addListener(new android.animation.Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        mFadeView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        mFadeView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
    viewAnimator.setInterpolator(new AccelerateInterpolator());
    viewAnimator.setDuration(150);
    viewAnimator.start();
  }
  @Override
  public void onResume() {
    super.onResume();

    // A change of selected company clears the vehicle items, so they are rebuilt against the new
    // company's data.
    this.mApp.getLiveManager().getLiveSourceEventManager().getSubject().subscribe(disposableObserver = new DisposableObserver<LiveSourceEvent>() {
      @Override
      public void onNext(LiveSourceEvent liveSourceEvent) {
        if (liveSourceEvent == LiveSourceEvent.SELECTED_COMPANY_CHANGED) {
          vehicleItemMap.clear();
        }
      }

      @Override
      public void onError(Throwable e) {
      }

      @Override
      public void onComplete() {
      }
    });

    // The live manager is bounded to the current map area before activation; the movement poll
    // updates these bounds each time the camera settles.
    mApp.getLiveManager().setBounds(mapController.getFixBounds());
    mApp.getLiveManager().activate();


    refreshLocationToSet();

    // From here on, Google API state changes trigger a refresh in onGoogleAPIEvent.
    initialized = true;

    // This timer renders the vehicle markers on the main thread, 15 times a second; onPause cancels it.
    timer = new Timer();
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        // The post moves rendering from the Timer's background thread onto the handler's looper,
        // where the map can be updated.
        handler.post(new Runnable() {
          @Override
          public void run() {
            markerRenderer.render();
          }
        });
      }
    }, 0, 66);

    // Marker updates start last, after the render timer exists; onPause stops them first.
    liveMarkers.startUpdating();
  }

  @Override
  public void onPause() {
    // Everything onResume started is stopped here: marker updates, the render timer, the
    // company-change observer and the live manager.
    liveMarkers.stopUpdating();

    timer.cancel();
    disposableObserver.dispose();
    mApp.getLiveManager().deactivate();

    super.onPause();
  }


  /**
   * Coming back from the back stack, both bubbles are hidden at once, then the type from the
   * arguments is reapplied on the animated path. If the type has not changed, setLocationType does
   * nothing, so the location is reloaded explicitly afterwards.
   */
  @Override
  public void onBackstackResume() {
    hideVehicleBubbleInstant();
    mPickupBubbleAnimator.hideBubbleInstant();
    MapSearchFragment$MapLocationType locType = (MapSearchFragment$MapLocationType) getArguments().getSerializable(ARG_MAP_LOCATION_TYPE);

    setLocationType(false, locType);
    refreshLocationToSet();



  }

  @Override
  public void onBackstackPause() {


  }

  /**
   * Loads the stored ride point for the current type into a fresh working copy and moves the
   * camera to it. A destination with no stored point falls back to the pickup point, so the map
   * opens where the trip starts. When there are no valid coordinates, the camera goes to the last
   * known device position, with geocoding allowed.
   */
  public void refreshLocationToSet() {
    if (mLocationType == null) {
      MapSearchFragment$MapLocationType locType = (MapSearchFragment$MapLocationType) getArguments().getSerializable(ARG_MAP_LOCATION_TYPE);
      // On the first call the type comes from the arguments and is applied with immediate set,
      // because the bubble views may not be laid out yet.
      setLocationType(true, locType);
    }

    com.cyridor.datatypes.ridepoint.Location loc;

    if (isPickupLocationType()) {
      loc = mApp.getBookingManager().getRidePointFrom().getLocation();
    } else {
      loc = mApp.getBookingManager().getRidePointTo().getLocation();

    }
    if (loc == null && mLocationType == MapSearchFragment$MapLocationType.DESTINATION) {
      loc = mApp.getBookingManager().getRidePointFrom().getLocation();
    }
    boolean moveMap = false;


    if (loc instanceof CustomLocation) {
      mOriginalLocation = (CustomLocation) loc;
      // The camera moves only when the stored point differs from the current working copy; the
      // working copy is then replaced by a copy of the stored point.
      moveMap = !mOriginalLocation.equals(mLocation);
      mLocation = mOriginalLocation.copy();
    } else {
      mOriginalLocation = new CustomLocation();
      mLocation = mOriginalLocation.copy();
      moveMap = true;
    }
    if (mLocation.getCoords() != null && mLocation.getCoords().isValid()) {
      if (moveMap)
        moveToLocation(true, mLocation.getCoords());
    } else {
      Location lastLoc = mApp.getLocationTracker().getLastKnownLocation();
      if (lastLoc != null)
        moveToLocation(false, new Coords(lastLoc.getLongitude(), lastLoc.getLatitude()));
    }
    // The search bar is given the new working copy so that its edits apply to the same object the
    // buttons store.
    mAddressSearchController.setLocation(mLocation);

    refresh();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }


  private boolean isVehicleBubbleShowing() {
    return mVehicleBubbleShowing;
  }

  /**
   * Returns whether the flag changed; the hide and show methods animate only when it does.
   */
  public boolean setVehicleBubbleShowing(boolean vehicleBubbleShowing) {
    if (mVehicleBubbleShowing != vehicleBubbleShowing) {
      mVehicleBubbleShowing = vehicleBubbleShowing;

      return true;
    } else {
      return false;
    }
  }
  private void cancelVehicleBubbleAnimation() {
    if (mVehicleBubblePositionAnimator != null) {
      mVehicleBubblePositionAnimator.cancel();
    }
  }

  /**
   * On-screen X of the vehicle frame, captured at the first animated hide; showVehicleBubble
   * slides back to it.
   */
  private Float mVehicleBubbleLocationX = null;
  /**
   * Until hideVehicleBubbleInstant sets this, hideVehicleBubble does not animate and only calls
   * its listener's end callback.
   */
  private boolean mVehicleBubbleInitialHide = false;

  private ValueAnimator mVehicleBubblePositionAnimator = null;

  /**
   * Slides the vehicle frame off to the left: to its resting X minus its width minus 20 dp. For
   * example, a resting X of 16 px, a width of 200 px and 20 dp at 40 px give -224 px. When no
   * slide happens, the listener's end callback runs at once, so a chained show still follows.
   */
  private void hideVehicleBubble(Animator.AnimatorListener l) {
    // If there is a vehicle already shown, then transition out to next mVehicle
    if (mVehicleBubbleInitialHide && setVehicleBubbleShowing(false)) {
      mDriverCardView.setClickable(false);
      if (mVehicleBubbleLocationX == null) {

        mVehicleBubbleLocationX = mVehicleFrameLayout.getX();
      }
      cancelVehicleBubbleAnimation();
      mVehicleBubblePositionAnimator = ViewAnimators.getPositionXAnimator(mVehicleFrameLayout, mVehicleFrameLayout.getX(), mVehicleBubbleLocationX - mVehicleFrameLayout.getWidth() - ToPixelsConverter.convertDip(getActivity(), 20));
      mVehicleBubblePositionAnimator.setInterpolator(new DecelerateInterpolator());
      if (l != null)
        mVehicleBubblePositionAnimator.addListener(l);
      mVehicleBubblePositionAnimator.setDuration(300);
      mVehicleBubblePositionAnimator.start();


    } else {
      if (l != null)
        l.onAnimationEnd(mVehicleBubblePositionAnimator);
    }
  }

  /**
   * Slides the frame back to mVehicleBubbleLocationX. Within this class the flag becomes false
   * only in the animated branch of hideVehicleBubble, which stores that X first.
   */
  private void showVehicleBubble() {
    if (setVehicleBubbleShowing(true)) {
      mDriverCardView.setClickable(true);
      cancelVehicleBubbleAnimation();
      mVehicleBubblePositionAnimator = ViewAnimators.getPositionXAnimator(mVehicleFrameLayout, mVehicleFrameLayout.getX(), mVehicleBubbleLocationX);
      mVehicleBubblePositionAnimator.setInterpolator(new DecelerateInterpolator());
      mVehicleBubblePositionAnimator.setDuration(300);

      mVehicleBubblePositionAnimator.start();
    }
  }

  /**
   * Starts as true, so the first animated hide actually runs.
   */
  private boolean mVehicleBubbleShowing = true;

  /**
   * Keeps the vehicle bubble in line with the booking's selected vehicle. With no selection the
   * bubble hides. If the same vehicle, by uid, is selected but the bubble is hidden, it reappears
   * with fresh images. A different vehicle makes the bubble slide out and then back in showing the
   * new one. The same vehicle already showing changes nothing.
   */
  final void switchVehicleBubble () {

    boolean alreadyShowingSelectedVehicle = false;

    if (mShowingVehicle != null && mApp.getBookingManager().getSelectedVehicle() != null) {
      if (mShowingVehicle.vehicleInfo.mUid == mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mUid) {
        alreadyShowingSelectedVehicle = true;
      }
    }

    if (!alreadyShowingSelectedVehicle) {
      mShowingVehicle = mApp.getBookingManager().getSelectedVehicle();
    }

    // if no vehicle is chosen, hide the vehicle bubble.
    if (mApp.getBookingManager().getSelectedVehicle() == null) {
      hideVehicleBubble(null);
      return;
    }

    if (alreadyShowingSelectedVehicle && !mVehicleBubbleShowing) {

      showUpdatedVehicleBubble();
      return;
    }

    if (!alreadyShowingSelectedVehicle) {
      hideVehicleBubble(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          showUpdatedVehicleBubble();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
    }

  }

  /**
   * Loads the selected vehicle's bitmaps into both vehicle image views, shows the large vehicle
   * image, hides the driver image and the small vehicle card, requests the driver avatar when
   * pictures are on, and slides the bubble in.
   */
  final void showUpdatedVehicleBubble() {


    JSONObject jTags = mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mTags;
    String type = jTags.optString("type");
    String color = jTags.optString("color");

    if (type != null && color != null) {
      BitmapPack bitmaps = mApp.getLiveManager().getImageSource().getBitmapPack(type, color);
      mVehicleLargeImageView.setImageBitmap(bitmaps.mFull);
      mVehicleImageView.setImageBitmap(bitmaps.mFull);
    }



    mDriverImageView.setVisibility(View.GONE);
    mVehicleLargeImageView.setVisibility(View.VISIBLE);

    mVehicleCardView.setVisibility(View.GONE);

    if (CyriDorAppSettings.driverPicturesEnabled) {
      mApp.getBookerManager().getDriverAvatar(mApp.getBookingManager().getSelectedVehicle().vehicleInfo.mUid, new DriverResponseHandler() {
        @Override
        public void onGetDriverAvatarSuccess(String avatar) {
          try {
            ImageLoader.getInstance().displayImage(CyriDorAppSettings.driverAvatarBaseURL + avatar, mDriverImageView, mApp.getInterfaceManager().getDisplayImageOptions());
          } catch (Exception e) {
            e.printStackTrace();
          }



        }

        @Override
        public void onGetDriverAvatarFail(int error) {
        }

        @Override
        public void onGetDriverSuccess(PubDriverInfo driverInfo) {
        }

        @Override
        public void onGetDriverFail(int error) {
        }
      });
    }



    showVehicleBubble();
  }


  /**
   * Arms the animated hide, starts it and calls end() on it, so the frame reaches its off-screen X
   * without any visible slide.
   */
  final void hideVehicleBubbleInstant() {
    mVehicleBubbleInitialHide = true;
    hideVehicleBubble(null);
    mVehicleBubblePositionAnimator.end();
    mVehicleFrameLayout.setVisibility(View.VISIBLE);
  }

  /**
   * True only in the two-step flow, and only while choosing the destination with a pickup point
   * stored. The check uses the type from the arguments, not the current type, so a fragment opened
   * as PICKUP never shows this bubble.
   */
  final boolean shouldShowPickupBubble() {

    com.cyridor.datatypes.ridepoint.Location pickupptLoc = mApp.getBookingManager().getRidePointFrom().getLocation();

    return ((MapSearchFragment$MapLocationType) getArguments().getSerializable(ARG_MAP_LOCATION_TYPE) == MapSearchFragment$MapLocationType.FIRST_PICKUP_THEN_DESTINATION)
        && !isPickupLocationType()
        && pickupptLoc != null;
  }

  /**
   * Ignores null or invalid locations. After confirmation it adds the location unless the
   * favorites already hold the same text and coordinates; an exception while adding is swallowed.
   * The message shows mLocation's text, which matches the parameter at the bubble's call site.
   */
  public void addFavorite(final CustomLocation location) {
    if (location == null || !location.isValid()) { return; }

    new AlertDialog.Builder(getActivity())
        .setTitle(R.string.add_to_favorites_q)
        .setMessage(mLocation.stringify())
        .setIcon(null)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {

            if (!mApp.getFavoritesManager().hasFavorite(location != null ? location.stringify() : null, location != null ? location.getCoords() : null)) {
              try {
                mApp.getFavoritesManager().addFavorite(getActivity(), location.stringify(), location.getCoords());
              } catch (Exception e) {
              }
            }
          }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {

          }
        })
        .show();

  }
  /**
   * Recomputes the controls from the shared state. Geocoding, camera motion or a lifted marker
   * count as busy and hide all three bubbles. The favorite bubble also stays hidden without a
   * valid location or when that location is already a favorite. Afterwards the GPS button, the
   * buttons' clickability, the search bar, the type-specific UI and the vehicle bubble are
   * updated. Each movement poll and geocoder reply lands here.
   */
  protected void refresh() {
    if (isGeocoding || mCameraMoving || isMarkerLevitating()) {
      mSetLocationsAnimator.hideBubble();
    } else {
      mSetLocationsAnimator.showBubble();
    }

    if (isGeocoding || mCameraMoving || isMarkerLevitating() || mLocation == null || !mLocation.isValid() || mApp.getFavoritesManager().hasFavorite(mLocation.stringify(), mLocation.getCoords())) {
      mFavoriteBubbleAnimator.hideBubble();
    } else {
      mFavoriteBubbleAnimator.showBubble();
    }





    if (isGeocoding || mCameraMoving || isMarkerLevitating() || !shouldShowPickupBubble()) {
      mPickupBubbleAnimator.hideBubble();
    } else {
      mPickupBubbleAnimator.showBubble();
    }

    refreshGPSButtonState();

    // The set-location buttons accept taps only when the working location has settled and no
    // geocoder reply is pending.
    mPickMeUpButton.setClickable(!isGeocoding && !mCameraMoving && !isMarkerLevitating());
    mDropMeOffButton.setClickable(!isGeocoding && !mCameraMoving && !isMarkerLevitating());

    mAddressSearchController.refresh();

    // The buttons and markers of the location type, which the immediate path of setLocationType
    // leaves to this refresh.
    refreshLocationTypeUI();

    switchVehicleBubble();
  }


  /**
   * Starts as null, so the first call always applies a colour; after that the colour changes only
   * on a state change.
   */
  private MapSearchFragment$GPSButtonState mCurrentGPSButtonState = null;
  private void setGPSButtonState(MapSearchFragment$GPSButtonState state) {

    if (mCurrentGPSButtonState != state) {
      mCurrentGPSButtonState = state;
      switch (mCurrentGPSButtonState) {
        case OTHER_LOCATION:
          mMyLocationBubbleButton.setTextColor(Color.parseColor("#f8f8f8"));
          break;
        case DISABLED:
          mMyLocationBubbleButton.setTextColor(Color.parseColor("#e4e4e4"));
          break;
        case CURRENT_LOCATION:
          mMyLocationBubbleButton.setTextColor(Color.parseColor("#f8f8f8"));
          break;
        case BAD_FIX:
          mMyLocationBubbleButton.setTextColor(Color.parseColor("#f8f8f8"));
          break;
      }
    }
  }

  /**
   * With GPS on, the my-location marker follows the last fix in both branches. The state is
   * CURRENT_LOCATION when the camera is still and the working location is absent or within 10 m of
   * the fix: 8 m away counts as current, 15 m as other. With GPS off the marker is removed and the
   * button shows the DISABLED colour.
   */
  private void refreshGPSButtonState() {
    if (mApp.getLocationTracker().isGPSEnabled()) {
      Coords gpsLocation = null;
      Location lastLoc = mApp.getLocationTracker().getLastKnownLocation();
      if (lastLoc != null) {
        gpsLocation = new Coords(lastLoc.getLongitude(), lastLoc.getLatitude());
      }
      // Current location while the camera is still and the chosen location is within 10 m of the device
      if (!mCameraMoving && gpsLocation != null && (mLocation == null || !(distanceBetween(gpsLocation,mLocation.getCoords())>10))) {
        if (gpsLocation != null)
          standardMarkers.setMarker(MarkerType.MY_LOCATION, gpsLocation);
        setGPSButtonState(MapSearchFragment$GPSButtonState.CURRENT_LOCATION);
      } else {
        if (gpsLocation != null)
          standardMarkers.setMarker(MarkerType.MY_LOCATION, gpsLocation);
        setGPSButtonState(MapSearchFragment$GPSButtonState.OTHER_LOCATION);
      }
    } else {
      standardMarkers.removeMarker(MarkerType.MY_LOCATION);
      setGPSButtonState(MapSearchFragment$GPSButtonState.DISABLED);
    }
  }


  /**
   *
   * Google API
   *
   */

  @Override
  public void onGoogleAPIEvent(GoogleAPIEvent event) {
    switch (event) {
      case GOOGLE_API_STATE_CHANGED:
        // Before the first onResume the views and the location may not be ready, so the event is
        // ignored until then.
        if (initialized) { refresh(); }
        break;
    }
  }

  /**
   *
   * Timers
   *
   */

  private Timer timer;



  /**
   *
   * Geocoding
   *
   */

  private Coords lastQueriedCoords = null;
  /**
   * True from a geocoder request until its reply arrives. While it is set, refresh treats the
   * screen as busy, and the 20 m reuse check does not apply.
   */
  boolean isGeocoding = false;

  /**
   * Reverse-geocodes the given point. Requests within 20 m of the last queried point are dropped
   * when no reply is pending, so small camera nudges do not hit the geocoder again.
   */
  public void queryGeocoderForLocation(final Coords coords) {
    // If we recently asked for geocoded information near this point, do not asked again

    if (!isGeocoding && lastQueriedCoords != null && distanceBetween(lastQueriedCoords,coords) < 20) {
      // For example, with no request pending, a point 12 m from the last query returns here, while
      // one 25 m away sends a new request.
      return;
    }

    lastQueriedCoords = coords;
    isGeocoding = true;


    // Each request is tagged with the next value of a static counter.
    mGeocoder.asyncFromLocation(coords, new AsyncGeocoder.GeocoderResult() {
      @Override
      public void onResult(Coords resultCoords, List<Address> addresses) {
        String streetName = null;

        if (addresses != null && addresses.size() > 0) {
          // Only the first returned address is used.
          Address address = addresses.get(0);
          // Line 0 is the name when the address has one; with no line the name
          // falls back to the locality.
          if (address.getMaxAddressLineIndex() >= 0) {
            streetName = address.getAddressLine(0);
          } else {
            streetName = address.getLocality();
          }
        }


        isGeocoding = false;
        lastQueriedCoords = coords;

        // The name is applied only if the camera is still within 10 m of the queried point;
        // otherwise the reply is dropped. For example, a reply for a point the camera has since
        // left by 50 m changes nothing, but refresh still runs so the controls hidden during
        // geocoding come back.
        if (streetName != null && sameCoords(coords, mapController.getCameraCoords())) {
          setNameAndCoords(streetName, coords);
        }
        refresh();
      }
    }, new Integer(++sReverseGeocodeId));
  }

  private AsyncGeocoder mGeocoder;
  /**
   * Static, so the counter is shared by every instance; it is pre-incremented, which makes the
   * first id 1.
   */
  static int sReverseGeocodeId = 0;

  /**
   * The flag is set before the move, so the CameraChangeEvent this move produces sees it.
   * Registering the movement first starts the poll and lifts the marker for the whole trip. For
   * example, a stored ride point (walkTo true) keeps its name, while the my-location button
   * (false) has the centre geocoded.
   */
  public void moveToLocation(boolean walkTo, Coords c) {
    mMovingTowardKnownLocation = walkTo;

    registerCameraMovement();

    mapController.moveToCoords(c);
  }

}
