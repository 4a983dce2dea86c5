/*
 * Tracks a card payment while it is processing. `onResume` subscribes to the payment manager and
 * starts a runnable that asks the manager to load the job's state, then reposts itself about once
 * a second. The manager replies through `onPaymentManagerEvent`. Event 12 for this job passes the
 * state to `setState`, which either stops the polling (status 8 or above) or spins the icon and
 * shows the processing text. `onPause` unsubscribes and stops polling. `newIntent` builds the
 * launch intent whose "job_id" extra `onActivityCreated` reads back.
 */
package com.cyridor.app.cardpay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.cardpay.activity.CardPayActivity;
import com.cyridor.app.components.fontawesome.TextAwesome;
import com.cyridor.app.managers.PaymentManager.PaymentManagerListener;
import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.taxisaintjean.app.R;

/**
 * Shows the processing state of a card payment.
 * The job to track is read as a long from the activity intent extra "job_id".
 */
public class CardPayProcessingFragment extends Fragment implements PaymentManagerListener {

    /**
     * The same literal key is read by the failed and receipt fragments.
     */
    public static final String EXTRA_JOB_ID = "job_id";
    private CyriDorAppBase mApp;
    private long mJobId = 0;
    /**
     * `new Handler()` binds to the looper of the thread that constructs the fragment, so the
     * updater runs on that thread.
     */
    Handler mHandler = new Handler();
    private TextView mStatus;
    private TextAwesome mIcon;

    /**
     * Builds an intent for `CardPayActivity` carrying the job id; for example, `jobId` 42 becomes
     * the long extra "job_id" = 42.
     */
    public static Intent newIntent(Context context, long jobId) {
        Intent i = new Intent(context, CardPayActivity.class);
        i.putExtra(EXTRA_JOB_ID, jobId);
        return i;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_track_card_payment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the application context is a CyriDorAppBase; any other application
        // class throws ClassCastException.
        mApp = (CyriDorAppBase) getActivity().getApplicationContext();

        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            mJobId = extras.getLong(EXTRA_JOB_ID);
        }

        // `getView()` is non-null here because `onCreateView` returned the inflated layout.
        mStatus = (TextView) getView().findViewById(R.id.card_payment_status);
        mIcon = (TextAwesome) getView().findViewById(R.id.card_payment_icon);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing before the first run lets an event caused by the first `loadState` reach
        // this fragment.
        mApp.getPaymentManager().subscribe(this);

        // Clearing pending posts first keeps a single polling chain, so a resume with a post still
        // queued does not start a second loop.
        mHandler.removeCallbacks(mCardStateUpdater);
        mCardStateUpdater.run();
    }

    @Override
    public void onPause() {
        // Both steps are needed: unsubscribing stops events, and removing callbacks stops the
        // polling while paused.
        mApp.getPaymentManager().unsubscribe(this);
        mHandler.removeCallbacks(mCardStateUpdater);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCardStateUpdater);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Requests a state load immediately, then reposts itself every 999 ms until its callbacks are
     * removed. The loaded state does not come back here; it arrives through the listener.
     */
    private Runnable mCardStateUpdater = new Runnable() {
        public void run() {
            updateStatus();

            mHandler.postDelayed(this, 999);
        }

    };

    @Override
    public void onPaymentManagerEvent(int event_id, Object data) {
        switch (event_id) {
            case 12:
                // Events for other jobs, or with a payload that is not a `Long`, are ignored.
                if (data instanceof Long) {
                    if (((Long) data).longValue() == mJobId) {
                        CardPayState state = mApp.getPaymentManager().getState(mJobId);
                        // With a null state nothing changes, and polling continues.
                        if (state != null) {
                            setState(state);
                        }
                    }
                }
                break;
        }
    }

    private void setState(CardPayState state) {
        // Any status of 8 or above only stops polling and leaves the views as they are. Below 8,
        // each event starts a fresh 500 ms full turn of the icon about its centre and sets the
        // processing text.
        if (state.status >= 8) {
            switch (state.status) {
                case 8:
                    mHandler.removeCallbacks(mCardStateUpdater);
                    break;
                default:
                    mHandler.removeCallbacks(mCardStateUpdater);
            }
            mHandler.removeCallbacks(mCardStateUpdater);
        } else {
            RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setDuration(500);
            mIcon.startAnimation(mRotateAnimation);
            mStatus.setText(getResources().getString(R.string.payment_previous_payments_processing));
        }
    }

    /**
     * Only asks the manager to load the state; the result reaches `setState` through event 12.
     */
    final void updateStatus() {

        mApp.getPaymentManager().loadState(mJobId);
    }

}
