package com.cyridor.app.base.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew;
import com.cyridor.app.base.fragment.HeaderStringHolder;
import com.cyridor.app.base.fragment.MyAccountFragment;
import com.cyridor.app.base.fragment.MyBookingsFragment;
import com.cyridor.app.base.fragment.NavigationDrawerFragment;
import com.cyridor.app.base.fragment.OnBackstackChangeInterface;
import com.cyridor.app.base.fragment.PaymentsFragment;
import com.cyridor.app.base.fragment.RideTrackerFragment;
import com.cyridor.app.base.fragment.SigninFragment;
import com.cyridor.app.base.fragment.VerificationFragment;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.taxisaintjean.app.R;

/**
 * Main activity: a drawer whose items each show one screen in the fragment container, a toolbar
 * whose header follows the top fragment, and a tab bar under the toolbar that screens with pages
 * show and hide. Screens opened from another screen go on the back stack over the drawer item's
 * screen.
 */
public class CyriDorBase extends GoogleAPIActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Milliseconds, for the toggle's alpha animation.
     */
    private static final int TOGGLE_FADE_DURATION = 400;
    /**
     * Milliseconds, for the tab bar's fade in and fade out.
     */
    private static final int TABS_FADE_DURATION = 400;

    CyriDorAppBase mApp;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private CustomToolbar mCustomToolbar;
    private View mTabsLayout;
    private ObjectAnimator mToggleFade;

    /**
     * The screen at the root of the container and the drawer item that put it there; -1 when the
     * root screen was set by replaceFragment or reset.
     */
    private Fragment mCurrentFragment;
    private int mCurrentDrawerItem = -1;

    /**
     * The fragment last told onBackstackResume, so the next change tells it onBackstackPause.
     */
    private Fragment mTopFragment;

    /**
     * The session state at the last update, so only a change from open to closed counts as a
     * logout.
     */
    private boolean mSessionOpen;

    /**
     * Created on the main thread, so posts run there. onDestroy drops any that are still pending.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (CyriDorAppBase) getApplication();

        setContentView(R.layout.activity_main);

        mCustomToolbar = (CustomToolbar) findViewById(R.id.toolbar);
        mCustomToolbar.setViews((TextView) findViewById(R.id.header), (LinearLayout) findViewById(R.id.toolbar_logotype));
        setSupportActionBar(mCustomToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTabsLayout = findViewById(R.id.toolbar_tabs);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mCustomToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Lets the toggle's arrow follow the drawer as it slides, opens and closes.
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        getSupportFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);

        // Read before subscribing, so the first update compares against the state at creation.
        mSessionOpen = mApp.getClientSessionManager().isSessionOpen();
        mApp.getClientSessionManager().subscribe(mClientSessionListener);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Selects the new booking item, which fills the container.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout);

        // Posted so the pushed job's tracker goes over the first screen once that one is shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                openPushedJob(getIntent());
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state is restored, so the toggle icon matches a drawer that comes back
        // open.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent on the latest intent, which is the one the posted openPushedJob from
        // onCreate reads.
        setIntent(intent);
        openPushedJob(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the interface manager always has the activity that is in front.
        mApp.getInterfaceManager().registerTopActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Unhooked here so that neither the session manager nor pending posts reach a destroyed
        // activity.
        mApp.getClientSessionManager().unsubscribe(mClientSessionListener);
        getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back goes first to whatever registered with the interface manager to catch it, then closes
     * the drawer, then pops the back stack.
     */
    @Override
    public void onBackPressed() {
        if (mApp.getInterfaceManager().catchesBackButton()) {
            return;
        }
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
            return;
        }
        super.onBackPressed();
    }

    /**
     * A notification about a job starts this activity with the job's id in the "jobid" extra; the
     * ride tracker for that job is opened over the current screen.
     */
    private void openPushedJob(Intent intent) {
        if (intent == null) {
            return;
        }
        // 0 stands for no job, so a job with id 0 is never opened.
        long jobId = intent.getLongExtra("jobid", 0L);
        if (jobId != 0L) {
            // Removed first, so handling the same intent again does not open a second tracker.
            intent.removeExtra("jobid");
            addFragment(RideTrackerFragment.newInstance(jobId));
        }
    }

    // =============================================================================================
    // Drawer
    // =============================================================================================

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // The drawer fragment reports its first selection while the layout is still being
        // inflated; setUp selects again once everything is in place.
        if (mDrawerLayout == null || mNavigationDrawerFragment == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // Every drawer item starts from its own screen, so whatever was opened over the current
        // one goes, and with it any lock on the drawer.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        setDrawerLocked(false);

        // Reselecting the shown item only clears what lay over it. After resetCurrentFragment, the
        // screen is built anew.
        if (position == mCurrentDrawerItem && mCurrentFragment != null) {
            return;
        }

        Fragment fragment = null;
        // A position with no case leaves fragment null. The back stack is still cleared, but the
        // root screen stays.
        switch (position) {
            case NavigationDrawerFragment.DRAWER_ITEM_SIGNIN:
                fragment = SigninFragment.newInstance(new SigninFragment.SignInSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        selectDrawerItem(NavigationDrawerFragment.DRAWER_ITEM_NEW_BOOKING);
                    }
                }, false);
                break;
            case NavigationDrawerFragment.DRAWER_ITEM_NEW_BOOKING:
                fragment = BookingFlowFragmentNew.newInstance();
                break;
            case NavigationDrawerFragment.DRAWER_ITEM_BOOKED_RIDES:
                fragment = MyBookingsFragment.newInstance();
                break;
            case NavigationDrawerFragment.DRAWER_ITEM_PAYMENTS:
                fragment = PaymentsFragment.newInstance();
                break;
            case NavigationDrawerFragment.DRAWER_ITEM_MY_ACCOUNT:
                fragment = MyAccountFragment.newInstance();
                break;
        }

        if (fragment != null) {
            setRootFragment(fragment);
            // Recorded only when a screen was set, so mCurrentDrawerItem always names the root
            // screen's item or -1.
            mCurrentDrawerItem = position;
        }
    }

    /**
     * Selects a drawer item as if it had been tapped: the drawer marks it, closes, and its screen
     * is shown.
     */
    public void selectDrawerItem(int item) {
        mNavigationDrawerFragment.selectItem(item);
    }

    public void setDrawerLocked(boolean locked) {
        // Locked closed means the drawer cannot be swiped open and stays shut.
        mDrawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void showDrawerToggle() {
        // A running fade is cancelled first, or it would keep lowering the alpha that was just set
        // to full.
        if (mToggleFade != null) {
            mToggleFade.cancel();
        }
        mDrawerToggle.getDrawerArrowDrawable().setAlpha(255);
    }

    /**
     * Fades the drawer toggle out of the toolbar; showDrawerToggle brings it back.
     */
    public void fadeDrawerToggle() {
        if (mToggleFade != null) {
            mToggleFade.cancel();
        }
        // Animates through the drawable's setAlpha, where 255 is opaque and 0 is invisible.
        mToggleFade = ObjectAnimator.ofInt(mDrawerToggle.getDrawerArrowDrawable(), "alpha", 255, 0);
        mToggleFade.setDuration(TOGGLE_FADE_DURATION);
        mToggleFade.start();
    }

    // =============================================================================================
    // Fragments
    // =============================================================================================

    /**
     * Opens a screen over the current one, on the back stack, so back returns to the current one.
     */
    public void addFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add keeps the screen below alive, and onTopFragmentChanged hides it until it is on top
        // again.
        ft.add(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Puts a screen in place of the root screen without a back stack entry; it is no longer the
     * screen of a drawer item.
     */
    public void replaceFragment(Fragment fragment) {
        setRootFragment(fragment);
        mCurrentDrawerItem = -1;
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Forgets the root screen, so the next drawer selection builds its screen anew even for the
     * same item.
     */
    public void resetCurrentFragment() {
        mCurrentFragment = null;
        mCurrentDrawerItem = -1;
    }

    private void setRootFragment(Fragment fragment) {
        // Set at once, before the pending commit runs, so a quick reselection of the same item is
        // recognized.
        mCurrentFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment);
        // A replace without a back stack entry does not fire the back stack listener, so the top
        // is updated here once the commit runs.
        ft.runOnCommit(new Runnable() {
            @Override
            public void run() {
                onTopFragmentChanged();
            }
        });
        ft.commit();
    }

    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            onTopFragmentChanged();
        }
    };

    /**
     * Shows only the top screen of the container, tells the screen that left the top and the one
     * now on top, and shows the top screen's header, or the logotype when it has none.
     */
    private void onTopFragmentChanged() {
        FragmentManager fm = getSupportFragmentManager();
        // findFragmentById gives the fragment most recently added to the container, which is the
        // top screen.
        Fragment top = fm.findFragmentById(R.id.container);

        // Entries may be null, and fragments of other containers, such as the drawer, are skipped
        // by id.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != null && fragment.getId() == R.id.container && fragment.getView() != null) {
                // Lower screens stay but are GONE, so they neither show through nor take touches.
                fragment.getView().setVisibility(fragment == top ? View.VISIBLE : View.GONE);
            }
        }

        // Only a real change of the top screen is reported, so repeated calls do not tell anyone
        // twice.
        if (top != mTopFragment) {
            // A screen that was popped is no longer attached and is not told.
            if (mTopFragment instanceof OnBackstackChangeInterface && mTopFragment.isAdded()) {
                ((OnBackstackChangeInterface) mTopFragment).onBackstackPause();
            }
            if (top instanceof OnBackstackChangeInterface && top.isAdded()) {
                ((OnBackstackChangeInterface) top).onBackstackResume();
            }
            mTopFragment = top;
        }

        // The header is set on every call, even when the top screen stays the same.
        if (top instanceof HeaderStringHolder) {
            mCustomToolbar.setHeader(((HeaderStringHolder) top).getHeader());
        } else {
            mCustomToolbar.showLogotype();
        }
    }

    // =============================================================================================
    // Tabs
    // =============================================================================================

    public void showTabsLayout(boolean animate) {
        // Nothing happens when the bar is already visible, so a repeated call does not restart the
        // fade.
        if (mTabsLayout.getVisibility() != View.VISIBLE) {
            mTabsLayout.setVisibility(View.VISIBLE);
            if (animate) {
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(TABS_FADE_DURATION);
                mTabsLayout.startAnimation(fadeIn);
            }
        }
    }

    public void hideTabsLayout(boolean animate) {
        if (mTabsLayout.getVisibility() != View.GONE) {
            if (animate) {
                // Started before GONE is set. The parent keeps drawing a view with a running
                // animation until the animation ends.
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(TABS_FADE_DURATION);
                mTabsLayout.startAnimation(fadeOut);
            }
            mTabsLayout.setVisibility(View.GONE);
        }
    }

    // =============================================================================================
    // Client session
    // =============================================================================================

    private ClientSessionManager.ClientSessionListener mClientSessionListener = new ClientSessionManager.ClientSessionListener() {
        @Override
        public void onClientSessionEvent(int eventid, Object data) {
            ClientSessionManager sessionManager = mApp.getClientSessionManager();
            switch (eventid) {
                case ClientSessionManager.EVENT_SESSIONUPDATE: {
                    boolean open = sessionManager.isSessionOpen();
                    mNavigationDrawerFragment.drawerSessionStatus(open, sessionManager.getClientName());
                    // After a logout the screens that need a session are left for a new booking.
                    if (mSessionOpen && !open && mCurrentDrawerItem != NavigationDrawerFragment.DRAWER_ITEM_NEW_BOOKING) {
                        selectDrawerItem(NavigationDrawerFragment.DRAWER_ITEM_NEW_BOOKING);
                    }
                    mSessionOpen = open;
                    break;
                }
                case ClientSessionManager.EVENT_LOGINSUCCESS: {
                    // Posted so that the sign-in screen's own reaction to the login is done first
                    // and the verification screen ends up on top.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isPhoneVerificationNeeded()) {
                                addFragment(VerificationFragment.newInstance(true));
                            }
                        }
                    });
                    break;
                }
            }
        }
    };

    private boolean isPhoneVerificationNeeded() {
        ClientSessionManager sessionManager = mApp.getClientSessionManager();
        BaseClient profile = sessionManager.getProfile();
        // There is no prompt without a loaded profile. Otherwise it appears only when the settings
        // ask for it and the phone is not yet verified.
        return CyriDorAppSettings.isVerificationRequired && sessionManager.isSessionOpen() && profile != null
                && profile.mPhoneStatus != BaseClient.VerificationStatus.verified;
    }
}
