/*
 * Drives an address bar with three modes. NORMAL shows the chosen location's name, SEARCH expands
 * a list of autocomplete results, recents and favorites, and EDIT opens a text field checked
 * against the location's name. The constructor finds the views, wires the listeners and builds the
 * adapters, so it needs a fully inflated view. setCurrentState switches modes: it animates the
 * panels, holds a back-button catcher outside NORMAL, reports focus to the callback and flushes
 * the autocomplete analytics on each return to NORMAL. SearchRunnable queries the autocomplete
 * adapter inside mLocalBounds, which setLocation keeps centred on the current location's
 * coordinates.
 */
package com.cyridor.app.base.fragment.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.cyridor.app.adapter.AddressSearchRecyclerAdapter;
import com.cyridor.app.adapter.DynamicLinearLayoutManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.adapter.AddressAutoCompleteAdapter;
import com.cyridor.app.base.fragment.adapter.AutoCompleteAdapter;
import com.cyridor.app.base.fragment.adapter.PlaceAutoCompleteAdapter;
import com.cyridor.app.components.fontmaterial.ButtonMaterial;
import com.cyridor.app.components.fontmaterial.TextMaterial;
import com.cyridor.app.managers.FavoritesManager;
import com.cyridor.app.managers.InterfaceManager;
import com.cyridor.app.util.ToPixelsConverter;
import com.cyridor.app.util.ViewAnimators;
import com.cyridor.datatypes.ridepoint.AddressLocation;
import com.cyridor.datatypes.ridepoint.CustomLocation;
import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;
import com.cyridor.geo.GoogleProxyGeocoder;
import com.cyridor.geo.Location;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.FadeInRightAnimator;

public class AddressSearchBarController {

    CyriDorAppBase mApp;
    FragmentActivity mActivityContext;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Typed as the base type. initOthers installs a PlaceAutoCompleteAdapter, and both
     * SearchRunnable and selectAddress branch on the concrete type.
     */
    AutoCompleteAdapter mAutoCompleteAdapter;
    GoogleProxyGeocoder mGoogleProxyGeocoder;
    AddressSearchRecyclerAdapter mAddressesRecyclerAdapter;

    private DynamicLinearLayoutManager mLinearLayoutManager;
    RecyclerView mAddressesRecyclerView;
    EditText mEditEditText;
    private LinearLayout mEditStateLinearLayout;
    private LinearLayout mSearchAndNormalStateLinearLayout;
    EditText mSearchEditText;
    private LinearLayout mAddressSearchLinearLayout;
    private LinearLayout mAddressDisplayLinearLayout;
    private LinearLayout mNormalStateLinearLayout;
    private LinearLayout mSearchStateLinearLayout;
    private Button mAddressSearchButton;
    private TextView mNameTextView;
    private TextView mPickupTextView;
    private TextView mDestinationTextView;
    private Button mAddressEditButton;
    private LinearLayout mAddressEditLinearLayout;
    private ButtonMaterial mCancelEditButtonMaterial;
    private ButtonMaterial mRestoreEditButtonMaterial;
    private ButtonMaterial mConfirmEditButtonMaterial;
    ButtonMaterial mClearSearchButtonMaterial;
    TextMaterial mSearchingTextMaterial;
    AddressSearchBarController$AddressSearchCallback mCallback;
    /**
     * Holds one search session's counts; setCurrentState flushes and resets it whenever the bar
     * returns to NORMAL.
     */
    AddressSearchBarController$AutocompleteSelectedEventLogger eventLogger = new AddressSearchBarController$AutocompleteSelectedEventLogger(this);

    /**
     * Static, so these ids are shared by every controller. Local ids are pre-decremented from -1
     * (first -2) and global ids pre-incremented from 1 (first 2), so local ids stay negative and
     * global ids positive.
     */
    static int sSearchIdLocal = -1;
    static int sSearchIdGlobal = 1;

    /**
     * Used when no local bounds exist; latitude spans -85 to 85 degrees rather than the full
     * poles.
     */
    static final LatLngBounds BOUNDS_WORLD = new LatLngBounds(new LatLng(-85, -180), new LatLng(85, 180));

    /**
     * Assigned only in setCurrentState within this class, which ignores a request for the state
     * already held.
     */
    AddressSearchBarController$SearchBarState mCurrentState = AddressSearchBarController$SearchBarState.NORMAL;

    AddressSearchBarController$SearchRunnable mCurrentSearchRunnable = null;
    Handler mSearchHandler = new Handler();
    Handler mResponseHandler = new Handler();
    /**
     * SearchRunnable sets this to 0 before each query and adds one for each request it sends.
     */
    int mSearchesTotal = 0;
    /**
     * Stops repeated startSearchAnimation calls from restarting the rotation; stopSearchAnimation
     * clears it.
     */
    private boolean mAnimatingSearch = false;

    public void startSearchAnimation() {
        if (!mAnimatingSearch) {
            mAnimatingSearch = true;
            Animation aniRotateClk = AnimationUtils.loadAnimation(mActivityContext, R.anim.infinite_clockwise_rotation);
            mSearchingTextMaterial.startAnimation(aniRotateClk);
        }
    }

    public void stopSearchAnimation() {
        mAnimatingSearch = false;
        // Hides the spinner as well as stopping it; SearchRunnable makes it visible again before
        // the next query.
        mSearchingTextMaterial.setVisibility(View.INVISIBLE);
        mSearchingTextMaterial.clearAnimation();
    }

    /**
     * Stays null until refresh sees valid coordinates; while it is null, SearchRunnable searches
     * BOUNDS_WORLD.
     */
    LatLngBounds mLocalBounds = null;

    /**
     * Builds a box 0.25 degrees tall and wide around the point. For example, lat 45.0 and lon
     * -73.5 give a south-west corner of (44.875, -73.625) and a north-east corner of (45.125,
     * -73.375).
     */
    public void setBoundsCenter(final double lat, final double lon) {
        mLocalBounds = new LatLngBounds(new LatLng(lat - 0.125, lon - 0.125), new LatLng(lat + 0.125, lon + 0.125));
    }

    /**
     * Must run before setupViews and initOthers, which dereference these views; the casts assume
     * the layout uses these widget types.
     */
    private void fetchViews(View v) {
        mEditEditText = (EditText) v.findViewById(R.id.view_address_search_edit_text_edit);
        mEditStateLinearLayout = (LinearLayout) v.findViewById(R.id.view_address_search_linear_layout_edit_state);
        mSearchAndNormalStateLinearLayout = (LinearLayout) v.findViewById(R.id.view_address_search_linear_layout_search_and_normal_state);
        mAddressesRecyclerView = (RecyclerView) v.findViewById(R.id.view_address_search_recycler_view_addresses);
        mSearchEditText = (EditText) v.findViewById(R.id.view_address_search_edit_text_search);
        mAddressDisplayLinearLayout = (LinearLayout) v.findViewById(R.id.view_address_search_linear_layout_address_display);
        mAddressSearchLinearLayout = (LinearLayout) v.findViewById(R.id.view_address_search_linear_layout_address_search);
        mNormalStateLinearLayout = (LinearLayout) v.findViewById(R.id.view_address_search_linear_layout_normal_state);
        mSearchStateLinearLayout = (LinearLayout) v.findViewById(R.id.view_address_search_linear_layout_search_state);
        mAddressSearchButton = (ButtonMaterial) v.findViewById(R.id.view_address_search_button_address_search);
        mNameTextView = (TextView) v.findViewById(R.id.view_address_search_text_view_name);
        mPickupTextView = (TextView) v.findViewById(R.id.view_address_search_text_view_pickup);
        mDestinationTextView = (TextView) v.findViewById(R.id.view_address_search_text_view_destination);
        mAddressEditButton = (ButtonMaterial) v.findViewById(R.id.view_address_search_button_address_edit);
        mAddressEditLinearLayout = (LinearLayout) v.findViewById(R.id.view_address_search_linear_layout_address_edit);
        mCancelEditButtonMaterial = (ButtonMaterial) v.findViewById(R.id.view_address_search_button_cancel_edit);
        mRestoreEditButtonMaterial = (ButtonMaterial) v.findViewById(R.id.view_address_search_button_restore_edit);
        mConfirmEditButtonMaterial = (ButtonMaterial) v.findViewById(R.id.view_address_search_button_confirm_edit);
        mClearSearchButtonMaterial = (ButtonMaterial) v.findViewById(R.id.view_address_search_button_clear_search);
        mSearchingTextMaterial = (TextMaterial) v.findViewById(R.id.view_address_search_text_material_search);
    }

    /**
     * Exactly one of the pickup and destination labels is visible at a time.
     */
    public void setPickupStyle(boolean pickup) {
        mPickupTextView.setVisibility(pickup ? View.VISIBLE : View.GONE);
        mDestinationTextView.setVisibility(pickup ? View.GONE : View.VISIBLE);
    }

    CustomLocation mLocation;

    public void setLocation(CustomLocation location) {
        mLocation = location;
        // refresh also moves the search bounds, so a new location changes where autocomplete
        // looks.
        refresh();
    }

    public void refresh() {
        // Set to Unknown first, so a null location or a null stringify result leaves Unknown
        // displayed.
        mNameTextView.setText(R.string.Unknown);
        if (mLocation == null)
            return;

        String addressString = mLocation.stringify();
        if (addressString != null)
            mNameTextView.setText(addressString);
        else
            mNameTextView.setText(R.string.Unknown);

        Coords coords = mLocation.getCoords();
        // Invalid or missing coordinates keep the previous mLocalBounds rather than clearing them.
        if (coords != null && coords.isValid()) {
            setBoundsCenter(coords.lat, coords.lon);
        }
    }

    /**
     * Hides the restore button when the edit field already holds the location's name, or when the
     * name is null and the field is empty. Any other case, including a null mLocation, shows it.
     * For example, name "Home" with text "Home" hides it, while text "Home 2" shows it.
     */
    public void refreshEditControls() {
        if ((mLocation != null && mLocation.getName() != null && mEditEditText.getText().toString().equals(mLocation.getName())) || (mLocation != null && mLocation.getName() == null && mEditEditText.length() == 0)) {
            mRestoreEditButtonMaterial.setVisibility(View.INVISIBLE);
        } else {
            mRestoreEditButtonMaterial.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each listener receives this controller so it can reach the package-visible fields and
     * methods.
     */
    private void setupViews() {
        mAddressSearchButton.setOnClickListener(new AddressSearchBarController$SearchButtonClickListener(this));
        mAddressEditButton.setOnClickListener(new AddressSearchBarController$EditButtonClickListener(this));
        mAddressDisplayLinearLayout.setOnClickListener(new AddressSearchBarController$AddressClickListener(this));
        mSearchEditText.addTextChangedListener(new AddressSearchBarController$SearchTextWatcher(this));
        mSearchEditText.setOnFocusChangeListener(new AddressSearchBarController$SearchFocusListener(this));
        mEditEditText.setOnFocusChangeListener(new AddressSearchBarController$EditFocusListener(this));
        mSearchEditText.setOnEditorActionListener(new AddressSearchBarController$SearchEditorActionListener(this));
        mCancelEditButtonMaterial.setOnClickListener(new AddressSearchBarController$CancelEditClickListener(this));
        mEditEditText.addTextChangedListener(new AddressSearchBarController$EditTextWatcher(this));
        mRestoreEditButtonMaterial.setOnClickListener(new AddressSearchBarController$RestoreEditClickListener(this));
        mConfirmEditButtonMaterial.setOnClickListener(new AddressSearchBarController$ConfirmEditClickListener(this));
        mClearSearchButtonMaterial.setOnClickListener(new AddressSearchBarController$ClearSearchClickListener(this));
    }

    public void cancelAction() {
        setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
    }

    /**
     * Acts on the list row at index by its type code: 0 is an autocomplete result, 1 a recent and
     * 2 a favorite, and other codes do nothing. A null row returns early, and with an empty list
     * the bar goes back to NORMAL.
     */
    final void selectAddress(int index) {
        AddressSearchRecyclerAdapter.Address address;
        if (mAddressesRecyclerAdapter.getItemCount() > 0) {
            address = mAddressesRecyclerAdapter.getAddressAtPosition(index);
            if (address == null)
                return;
            switch (address.getAddressType()) {
                case 0:
                    AddressSearchRecyclerAdapter.AddressSearch addressSearch = (AddressSearchRecyclerAdapter.AddressSearch) address;
                    // Marks the session as ending in a chosen result, which the next logEvent
                    // reports.
                    eventLogger.logSelectedResult();
                    // The progress dialog appears only if the selection is still unresolved after
                    // 200 ms. The AddressAutoCompleteAdapter branch finishes on this thread, so it
                    // cancels the post and hides the dialog right away.
                    mProgressDialogHandler.postDelayed(mProgressDialogRunnable, 200);
                    if (mAutoCompleteAdapter instanceof AddressAutoCompleteAdapter) {
                        mProgressDialogHandler.removeCallbacks(mProgressDialogRunnable);
                        mApp.getInterfaceManager().hideProgressDialog("ADDRESS_SEARCH");

                        AddressLocation addressLocation;
                        Location location;
                        try {
                            addressLocation = addressSearch.getAddressLocation();
                            location = new Location();
                            location.mName = addressLocation.stringify();
                            // Coordinates are passed as longitude first, then latitude.
                            location.mCoords = new FixCoords(addressLocation.getGeoPoint().getCoords().lon, addressLocation.getGeoPoint().getCoords().lat);
                            mCallback.onLocationSelected(location);
                        } catch (IllegalStateException e) {
                            // the address could not be resolved; nothing is selected
                        }
                        // The bar returns to NORMAL even when the IllegalStateException skipped
                        // the callback.
                        setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
                    } else if (mAutoCompleteAdapter instanceof PlaceAutoCompleteAdapter) {
                        // Place results are resolved on a new thread, and this branch makes no
                        // state change here.
                        new Thread(new AddressSearchBarController$SelectPlaceRunnable(this, addressSearch)).start();
                    }
                    break;
                case 1:
                    AddressSearchRecyclerAdapter.AddressRecent addressRecent = (AddressSearchRecyclerAdapter.AddressRecent) address;
                    // Recents and favorites already carry a Location, so they are handed over
                    // directly with no lookup.
                    mCallback.onLocationSelected(addressRecent.getLocation());
                    setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
                    break;
                case 2:
                    AddressSearchRecyclerAdapter.AddressFavorite addressFavorite = (AddressSearchRecyclerAdapter.AddressFavorite) address;
                    mCallback.onLocationSelected(addressFavorite.getLocation());
                    setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
                    break;
                default:
                    break;
            }
        } else {
            if (mCurrentState != AddressSearchBarController$SearchBarState.NORMAL) {
                setCurrentState(AddressSearchBarController$SearchBarState.NORMAL);
            }
        }
    }

    /**
     * The exception is not used. Posting to mResponseHandler makes the error UI run on the looper
     * of the thread that built the controller, whatever thread calls this.
     */
    final void showProxyGeocoderError(Exception e) {
        mResponseHandler.post(new AddressSearchBarController$GeocoderErrorRunnable(this));
    }

    public AddressSearchBarController(FragmentActivity context, GoogleApiClient googleApiClient, View v, AddressSearchBarController$AddressSearchCallback callback) {
        mApp = (CyriDorAppBase) context.getApplicationContext();
        mActivityContext = context;
        mGoogleApiClient = googleApiClient;
        mCallback = callback;
        mGoogleProxyGeocoder = new GoogleProxyGeocoder();

        // Order matters: setupViews and initOthers both use the views fetched here.
        fetchViews(v);
        setupViews();
        initOthers();
    }

    /**
     * Shared with SearchRunnable, which locks on this list and clears it at the start of each
     * non-empty query.
     */
    ArrayList<PlaceAutoCompleteAdapter.PlaceAutocomplete> mSearchResults = new ArrayList<>();

    private void initOthers() {
        // Overwrites any earlier adapter, so the place adapter is the one in use after
        // construction; AutocompleteCallback is handed to it to receive results.
        mAutoCompleteAdapter = new PlaceAutoCompleteAdapter(mActivityContext, mGoogleApiClient, new AddressSearchBarController$AutocompleteCallback(this));

        mAddressesRecyclerAdapter = new AddressSearchRecyclerAdapter(mActivityContext, new AddressSearchBarController$AddressListCallback(this));
        mAddressesRecyclerView.setAdapter(mAddressesRecyclerAdapter);

        FadeInRightAnimator itemAnimator = new FadeInRightAnimator();
        mAddressesRecyclerView.setItemAnimator(itemAnimator);
        // Adds and removes take 100 ms, moves and changes 200 ms, which keeps list updates quick
        // while typing.
        mAddressesRecyclerView.getItemAnimator().setAddDuration(100);
        mAddressesRecyclerView.getItemAnimator().setRemoveDuration(100);
        mAddressesRecyclerView.getItemAnimator().setMoveDuration(200);
        mAddressesRecyclerView.getItemAnimator().setChangeDuration(200);
        mLinearLayoutManager = new DynamicLinearLayoutManager(mActivityContext, LinearLayoutManager.VERTICAL, false);
        mAddressesRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAddressesRecyclerView.setOnTouchListener(new AddressSearchBarController$ListTouchListener(this));
    }

    /**
     * selectAddress posts the runnable with a delay and removes it if the work finishes first, so
     * fast selections show no dialog.
     */
    public Handler mProgressDialogHandler = new Handler();
    public Runnable mProgressDialogRunnable = new AddressSearchBarController$ShowProgressRunnable(this);

    /**
     * A null location does nothing. The row is added only when the favorites manager returns true,
     * and a duplicate raises the warning dialog instead.
     */
    public void addFavorite(String description, Location mGoogleLocation) {
        try {
            if (mGoogleLocation != null && mApp.getFavoritesManager().addFavorite(mActivityContext, description, mGoogleLocation.mCoords.toCoords())) {
                mAddressesRecyclerAdapter.addItem(null, new AddressSearchRecyclerAdapter.AddressFavorite(description, mGoogleLocation));
                // Resizes the panel for the extra row; this has no effect unless the bar is in
                // SEARCH.
                showSearch();
                if (mAddressesRecyclerView.getVerticalScrollbarPosition() < mAddressesRecyclerAdapter.getItemCount() - 5)
                    mAddressesRecyclerView.scrollToPosition(mAddressesRecyclerAdapter.getItemCount() - 1);
            }
        } catch (FavoritesManager.DuplicateFavoriteException e) {
            showFavoriteDuplicateError();
        }
    }

    private void showFavoriteDuplicateError() {
        new AlertDialog.Builder(mActivityContext)
                .setTitle(null)
                .setMessage(R.string.this_location_is_already_a_favorite)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new AddressSearchBarController$DuplicateFavoriteOkListener(this)).show();
    }

    final void showEditWarning() {
        new AlertDialog.Builder(mActivityContext)
                .setTitle(null)
                .setMessage(R.string._address_search_edit_warning)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.I_understand, new AddressSearchBarController$EditWarningAcceptListener(this))
                .setNegativeButton(android.R.string.cancel, new AddressSearchBarController$EditWarningCancelListener(this)).show();
    }

    public void hideSearchKeyboard() {
        // Each hide method uses its own field's window token, so each one closes the keyboard of
        // its own field.
        InputMethodManager imm = (InputMethodManager) mActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
    }

    public void hideEditKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditEditText.getWindowToken(), 0);
    }

    /**
     * Registered with the interface manager only while the bar is outside NORMAL.
     */
    private InterfaceManager.BackButtonCatcher mBackButtonCatcher = new AddressSearchBarController$BackButtonCatcher(this);

    /**
     * A no-op when the state is unchanged, so listeners, the back catcher and analytics are not
     * triggered twice. Otherwise the search panel is shown or hidden, then the edit panel, then
     * the other effects.
     */
    final void setCurrentState(AddressSearchBarController$SearchBarState state) {
        if (mCurrentState == state)
            return;

        // Assigned before the show calls because showSearch and showEdit return early unless the
        // state already matches.
        mCurrentState = state;

        if (mCurrentState == AddressSearchBarController$SearchBarState.SEARCH) {
            // Recents and favorites are reloaded on every entry into SEARCH, so favorites added
            // elsewhere appear.
            refreshRecentsAndFavorites();
            mAddressesRecyclerView.scrollToPosition(0);
            showSearch();
        }

        else
            hideSearch();

        if (mCurrentState == AddressSearchBarController$SearchBarState.EDIT) {
            showEdit();
        }
        else
            hideEdit();

        // SEARCH and EDIT both hold the back-button catcher; going back to NORMAL releases it.
        if (mCurrentState != AddressSearchBarController$SearchBarState.NORMAL) {
            mApp.getInterfaceManager().registerBackButtonCatcher(mBackButtonCatcher);
        } else {
            mApp.getInterfaceManager().unregisterBackButtonCatcher(mBackButtonCatcher);
        }

        // Reports true for SEARCH and EDIT, and false for NORMAL.
        mCallback.onAddressBarFocusChange(mCurrentState != AddressSearchBarController$SearchBarState.NORMAL);

        // Flushing here means one analytics event for each search or edit session, sent when it
        // closes.
        if (mCurrentState == AddressSearchBarController$SearchBarState.NORMAL) {
            eventLogger.logEvent();
        }
    }

    /**
     * Shows at most five 58 dp rows. For example, 3 items give 3 × 58 = 174 dp, while 8 items are
     * capped at 5 × 58 = 290 dp, converted to pixels.
     */
    public int getCurrentHeight() {
        float visibleItems = Math.min(mAddressesRecyclerAdapter.getItemCount(), 5.0F);
        return (int) (visibleItems * ToPixelsConverter.convertDip((mActivityContext), 58));
    }

    /**
     * Rebuilds both lists from the managers only while the client session is open; otherwise it
     * empties them. Newlines in stored names become ", " so each row reads as one line, for
     * example "12 Main St\nTown" becomes "12 Main St, Town".
     */
    public void refreshRecentsAndFavorites() {
        if (mApp.getClientSessionManager().isSessionOpen()) {
            ArrayList<AddressSearchRecyclerAdapter.AddressRecent> addressRecents = new ArrayList<>();
            for (Location location : mApp.getRecentManager().getRecent().mLocations) {
                addressRecents.add(new AddressSearchRecyclerAdapter.AddressRecent(location.mName.replaceAll("\n", ", "), location));
            }
            mAddressesRecyclerAdapter.setRecents(addressRecents);

            ArrayList<AddressSearchRecyclerAdapter.AddressFavorite> addressFavorites = new ArrayList<>();
            for (Location location : mApp.getFavoritesManager().getFavorites().mLocations) {
                addressFavorites.add(new AddressSearchRecyclerAdapter.AddressFavorite(location.mName.replaceAll("\n", ", "), location));
            }
            mAddressesRecyclerAdapter.setFavorites(addressFavorites);
        } else {
            clearRecentsAndFavorites();
        }
    }

    public void clearRecentsAndFavorites() {
        mAddressesRecyclerAdapter.setRecents(null);
        mAddressesRecyclerAdapter.setFavorites(null);
    }

    /**
     * Returns early outside SEARCH, so SearchRunnable and addFavorite can call it just to resize
     * the list. It grows or shrinks the panel from its current height to getCurrentHeight over 300
     * ms.
     */
    public void showSearch() {
        if (mCurrentState != AddressSearchBarController$SearchBarState.SEARCH) return;
        mSearchStateLinearLayout.setVisibility(View.VISIBLE);
        mNormalStateLinearLayout.setVisibility(View.INVISIBLE);
        mAddressSearchButton.setText("\uf2ea");//shrink
        mAddressSearchLinearLayout.setVisibility(View.VISIBLE);

        final int h = mAddressSearchLinearLayout.getHeight();
        ValueAnimator anim = ViewAnimators.getHeightAnimator(mAddressSearchLinearLayout, h, getCurrentHeight());
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Runs even when the bar was not searching, since setCurrentState calls it for every
     * non-SEARCH state. The panel is animated from its current height to 0, and HideSearchListener
     * is given the panel and the animator's events.
     */
    public void hideSearch() {
        mSearchEditText.clearFocus();
        mNormalStateLinearLayout.setVisibility(View.VISIBLE);
        mSearchStateLinearLayout.setVisibility(View.INVISIBLE);
        mAddressSearchButton.setText("\uf1c3"); //expand
        final View myView = mAddressSearchLinearLayout;
        final int h = mAddressSearchLinearLayout.getHeight();
        ValueAnimator anim = ViewAnimators.getHeightAnimator(mAddressSearchLinearLayout, h, 0);
        anim.addListener(new AddressSearchBarController$HideSearchListener(this, myView));
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Returns early outside EDIT. The panel is measured with unspecified specs to get its natural
     * height, since hideEdit may have shrunk it to 0, and then grown from 0 to that height.
     */
    public void showEdit() {
        if (mCurrentState != AddressSearchBarController$SearchBarState.EDIT) return;
        mEditStateLinearLayout.setVisibility(View.VISIBLE);
        mSearchAndNormalStateLinearLayout.setVisibility(View.GONE);
        mAddressEditLinearLayout.setVisibility(View.VISIBLE);

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mAddressEditLinearLayout.measure(widthSpec, heightSpec);

        ValueAnimator anim = ViewAnimators.getHeightAnimator(mAddressEditLinearLayout, 0, mAddressEditLinearLayout.getMeasuredHeight());
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Swaps the edit row back for the search and normal row at once, then animates the edit panel
     * from its current height to 0 and hands the panel to HideEditListener.
     */
    public void hideEdit() {
        mEditEditText.clearFocus();
        mEditStateLinearLayout.setVisibility(View.GONE);
        mSearchAndNormalStateLinearLayout.setVisibility(View.VISIBLE);
        mAddressEditLinearLayout.setVisibility(View.INVISIBLE);
        final View myView = mAddressEditLinearLayout;
        final int h = mAddressEditLinearLayout.getHeight();
        ValueAnimator anim = ViewAnimators.getHeightAnimator(mAddressEditLinearLayout, h, 0);
        anim.addListener(new AddressSearchBarController$HideEditListener(this, myView));
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);
        anim.start();
    }

}
