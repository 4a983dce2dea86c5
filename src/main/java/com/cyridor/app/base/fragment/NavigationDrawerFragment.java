/*
 * Hosts the app's navigation drawer as a fragment: a RecyclerView list fed by
 * DrawerNewRecyclerAdapter, a debug button, and the host activity's DrawerLayout. A selection
 * starts at the adapter's onItemSelected callback and passes through selectItem. selectItem
 * records the item type in the static mCurrentSelectedViewType, rebinds the list, closes the
 * drawer and forwards the type to the activity, which must implement NavigationDrawerCallbacks.
 * The activity calls setUp to hand over its DrawerLayout; openDrawer needs that step first, and
 * selectItem skips closing until then. DebuggingManager updates switch the debug icon on or off,
 * and the icon in turn decides how the debug button reacts to taps.
 */
package com.cyridor.app.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyridor.app.adapter.DrawerNewRecyclerAdapter;
import com.cyridor.app.adapter.DrawerNewRecyclerAdapter$DrawerRecyclerAdapterCallback;
import com.cyridor.app.adapter.DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.dialog.DebugDialog;
import com.cyridor.app.managers.DebuggingManager;
import com.cyridor.taxisaintjean.app.R;

import jp.wasabeef.recyclerview.animators.BaseItemAnimator;

public class NavigationDrawerFragment extends Fragment implements DrawerNewRecyclerAdapter$DrawerRecyclerAdapterCallback, DebuggingManager.Listener {

    /**
     * Bundle key that onSaveInstanceState writes the selected item type under and onCreate reads
     * back.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Preference flag read in onCreate; when true, setUp does not open the drawer by itself.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private CyriDorAppBase mApp;
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerRecyclerView;
    private View mFragmentContainerView;
    private View mDrawerDebugButton;

    /**
     * True only when onCreate got a saved state; setUp then leaves the drawer closed.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;

    private DrawerNewRecyclerAdapter mDrawerRecyclerAdapter;

    private boolean mIsSessionOpen = false;
    private Handler mHandler = new Handler();

    /**
     * Static, so every instance shares one selection and it outlives a recreated fragment in the
     * same process; it holds a DRAWER_ITEM_* value, not a list index.
     */
    public static int mCurrentSelectedViewType = NavigationDrawerFragment.DRAWER_ITEM_NEW_BOOKING;

    public static final int DRAWER_ITEM_SIGNIN = 0;
    public static final int DRAWER_ITEM_NEW_BOOKING = 1;
    public static final int DRAWER_ITEM_BOOKED_RIDES = 2;
    public static final int DRAWER_ITEM_PAYMENTS = 3;
    public static final int DRAWER_ITEM_MY_ACCOUNT = 4;
    public static final int DRAWER_ITEM_URL = 5;

    protected ImageView logoImageView;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag defaults to false when it was never stored, so a first run counts as not
        // learned.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedViewType = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // Ends the subscriptions started by subscribeAll in onCreateView, so the adapter stops
        // listening once the view is gone.
        mDrawerRecyclerAdapter.unsubscribeAll();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mApp is needed by refresh and by the debugging listener registration below.
        mApp = (CyriDorAppBase) getActivity().getApplication();

        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mDrawerRecyclerView = (RecyclerView) v.findViewById(R.id.drawer_recycler);

        // The durations set below are what SlideInAnimator reads through getAddDuration and
        // getRemoveDuration.
        mDrawerRecyclerView.setItemAnimator(new SlideInAnimator());

        // The adapter must exist before selectItem runs at the end of this method, because
        // selectItem calls notifyDataSetChanged on it.
        mDrawerRecyclerAdapter = new DrawerNewRecyclerAdapter(getActivity(), this);
        mDrawerRecyclerAdapter.subscribeAll();
        mDrawerRecyclerView.getItemAnimator().setAddDuration(300);
        mDrawerRecyclerView.getItemAnimator().setRemoveDuration(300);
        mDrawerRecyclerView.getItemAnimator().setMoveDuration(200);
        mDrawerRecyclerView.getItemAnimator().setChangeDuration(200);
        mDrawerRecyclerView.setAdapter(mDrawerRecyclerAdapter);
        mDrawerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mDrawerDebugButton = v.findViewById(R.id.drawer_debug_button);
        mDrawerDebugIcon = v.findViewById(R.id.drawer_debug_icon);
        mDrawerDebugButton.setOnClickListener(new View.OnClickListener() {
            // The count and timestamp live in this listener, so they carry over between clicks on
            // this view only.
            private int taps = 0;
            private long lastTap = 0l;
            @Override
            public void onClick(View view) {
                if (mDrawerDebugIcon.getVisibility() == View.VISIBLE) {
                    DebugDialog.newInstance().show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog");
                } else {
                    // While debugging is off, five quick taps open the debug dialog
                    if(lastTap != 0 && (System.currentTimeMillis() - lastTap) > 500) {
                        // A gap over 500 ms since the last tap restarts the count; taps at 0, 300,
                        // 600, 900 and 1200 ms reach five, while a 700 ms pause after the third
                        // tap resets it and the next tap makes it 1.
                        taps = 0;
                    }
                    taps++;
                    // Only the fifth tap opens the dialog; the count keeps rising past five, so
                    // more quick taps do not reopen it until a pause resets the count.
                    if(taps == 5) {
                        DebugDialog.newInstance().show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog");
                    }
                    lastTap = System.currentTimeMillis();
                }
            }
        });

        // Re-applies the stored or restored selection; if setUp has not run, mDrawerLayout is null
        // and closing is skipped, but the host is still told because onAttach already set
        // mCallbacks.
        selectItem(mCurrentSelectedViewType);

        // The listener is removed again in onDestroy; refresh must come after mDrawerDebugIcon is
        // found above.
        mApp.getDebuggingManager().addListener(this);
        refresh();

        return v;
    }

    /**
     * Debug indicator; while it is visible, one tap on the debug button opens the dialog, and
     * while it is gone, five quick taps are needed.
     */
    View mDrawerDebugIcon;

    /**
     * GONE rather than INVISIBLE, so the hidden icon takes no layout space.
     */
    private void refresh() {
        if (mApp.getDebuggingManager().isDebuggingOn()) {
            mDrawerDebugIcon.setVisibility(View.VISIBLE);
        } else {
            mDrawerDebugIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        mApp.getDebuggingManager().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public boolean drawerLearnedByUser() {
        return mUserLearnedDrawer;
    }

    public void drawerSessionStatus(final boolean sessionOpen, String whosSignedIn) {
        mDrawerRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Must run while attached and after onCreateView, since it calls mCallbacks with no null
     * check. It opens the drawer only when the user has not learned it and nothing was restored,
     * then resets the selection to new booking and tells the host, replacing any restored
     * selection.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        mCurrentSelectedViewType = DRAWER_ITEM_NEW_BOOKING;
        mCallbacks.onNavigationDrawerItemSelected(DRAWER_ITEM_NEW_BOOKING);
    }

    /**
     * Needs setUp to have set mDrawerLayout and mFragmentContainerView.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * The list rebinds so rows can reflect the new selection; each later step is skipped while its
     * target is null, so this is safe before setUp or after onDetach.
     */
    public void selectItem(int selectedViewType) {
        mCurrentSelectedViewType = selectedViewType;
        mDrawerRecyclerAdapter.notifyDataSetChanged();
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(selectedViewType);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the callbacks; a failed cast is thrown again with a
            // message naming the interface.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem stops calling the host once detached.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedViewType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(int viewType) {
        final int t = viewType;
        selectItem(t);

    }

    @Override
    public void onDebuggingUpdate() {
        refresh();
    }


    /**
     * Draws line_divider under each visible child except the first, spanning the width inside the
     * RecyclerView's left and right padding.
     */
    public class NavigationDrawerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public NavigationDrawerItemDecoration(Context ctx) {
            mDivider = ctx.getResources().getDrawable(R.drawable.line_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Starting at 1 skips the first child; with four children on screen, dividers go under
            // children 1, 2 and 3.
            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just past the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

    }

    /**
     * Promo code rows slide in from one row height above while fading in, and slide back up while
     * fading out; every other row only fades.
     */
    public class SlideInAnimator extends BaseItemAnimator {

        public SlideInAnimator() {
        }

        @Override
        protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
            if (holder instanceof DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem) {
                View view = ((DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem) holder).getAnimatedView();
                // Only the inner animated view moves: a 48 px tall view ends at translationY -48
                // and alpha 0, speeding up as it goes.
                ViewCompat.animate(view).translationY(-view.getHeight()).
                        alpha(0).setDuration(getRemoveDuration()).
                        setInterpolator(new AccelerateInterpolator()).
                        setListener(new DefaultRemoveVpaListener(holder)).start();
            } else {
                ViewCompat.animate(holder.itemView).alpha(0).setDuration(getRemoveDuration()).
                        setInterpolator(new AccelerateInterpolator()).
                        setListener(new DefaultRemoveVpaListener(holder)).start();
            }
        }

        /**
         * Sets the start state that animateAddImpl animates from: fully transparent, and for promo
         * code rows one view height above their place.
         */
        @Override
        protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
            if (holder instanceof DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem) {
                View view = ((DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem) holder).getAnimatedView();
                ViewCompat.setTranslationY(view, -view.getHeight());
                ViewCompat.setAlpha(view, 0);
            } else {
                ViewCompat.setAlpha(holder.itemView, 0);
            }
        }

        /**
         * Returns the view to translation 0 and alpha 1, slowing down near the end.
         */
        @Override
        protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
            if (holder instanceof DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem) {
                ViewCompat.animate(((DrawerNewRecyclerAdapter$ViewHolderPromoCodesListItem) holder).getAnimatedView()).
                        translationY(0).alpha(1).setDuration(getAddDuration()).
                        setInterpolator(new DecelerateInterpolator()).
                        setListener(new DefaultAddVpaListener(holder)).start();
            } else {
                ViewCompat.animate(holder.itemView).alpha(1).
                        setDuration(getAddDuration()).
                        setInterpolator(new DecelerateInterpolator()).
                        setListener(new DefaultAddVpaListener(holder)).start();
            }
        }

        @Override
        public boolean animateDisappearance(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @Nullable ItemHolderInfo postLayoutInfo) {
            // Delegates to the default handling, which schedules the remove (or move) animation
            // and reports it when finished.
            return super.animateDisappearance(viewHolder, preLayoutInfo, postLayoutInfo);
        }

        @Override
        public boolean animateAppearance(@NonNull RecyclerView.ViewHolder viewHolder, @Nullable ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return super.animateAppearance(viewHolder, preLayoutInfo, postLayoutInfo);
        }

        /**
         * Returning false means no animation is scheduled, so rows that stay in the list take
         * their new position at once.
         */
        @Override
        public boolean animatePersistence(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return false;
        }

        /**
         * Returning false means no change animation is scheduled, so changed rows show their new
         * content at once.
         */
        @Override
        public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preLayoutInfo, @NonNull ItemHolderInfo postLayoutInfo) {
            return false;
        }
    }

    /**
     * The value passed is the drawer item type given to selectItem, such as
     * DRAWER_ITEM_NEW_BOOKING, not a list position.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        public void onNavigationDrawerItemSelected(int position);
    }
}
