/*
 * Hosts the card payment flow for one job and user, swapping a single fragment in the container to
 * match sign-in and payment state. It subscribes to the payment and client session managers on
 * create and unsubscribes on destroy. Their events funnel into refresh, which picks the fragment
 * from the session and the job's payment status. Login progress and failures are reported with a
 * progress dialog, toasts or an alert. A result from request code 1 is passed on to the request
 * fragment.
 */
package com.cyridor.app.cardpay.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.cardpay.fragment.CardPayFailedFragment;
import com.cyridor.app.cardpay.fragment.CardPayProcessingFragment;
import com.cyridor.app.cardpay.fragment.CardPayReceiptFragment;
import com.cyridor.app.cardpay.fragment.CardPayRequestFragment;
import com.cyridor.app.cardpay.fragment.CardPaySignInFragment;
import com.cyridor.app.managers.ClientSessionManager.ClientSessionListener;
import com.cyridor.app.managers.PaymentManager.PaymentManagerListener;
import com.cyridor.common.cardpay.CardPayState;
import com.cyridor.taxisaintjean.app.R;

public class CardPayActivity extends FragmentActivity implements
        ClientSessionListener, PaymentManagerListener {
    /**
     * The last fragment handed to setFragment. Refresh compares its type so it does not recreate a
     * fragment already on screen.
     */
    Fragment mCurFragment = null;
    CyriDorAppBase mApp;

    public static final String EXTRA_JOB_ID = "job_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_EMAIL = "user_email";
    public static final String EXTRA_RECEIPT_CONFIRMATION = "receipt_confirmation";
    public static final String EXTRA_STATUS  = "status";
    public static final String EXTRA_TIMESTAMP = "ts";

    private long mJobId;
    private long mUserId;
    private String mUserEmail;
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    /**
     * Builds the launching intent with the job, user and confirmation extras. The new-task flag
     * allows starting it from a context that is not an activity.
     */
    public static Intent newIntent(Context context, long jobId, long userId, boolean confirmation) {
        Intent intent = new Intent(context, CardPayActivity.class);
        intent.putExtra(CardPayActivity.EXTRA_JOB_ID, jobId);
        intent.putExtra(CardPayActivity.EXTRA_USER_ID, userId);
        intent.putExtra(CardPayActivity.EXTRA_RECEIPT_CONFIRMATION, confirmation);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (CyriDorAppBase) getApplicationContext();

        // Without extras the ids stay 0, and refresh then compares the signed-in profile id
        // against 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mJobId = extras.getLong(EXTRA_JOB_ID);
            mUserId = extras.getLong(EXTRA_USER_ID);
            mUserEmail = extras.getString(EXTRA_USER_EMAIL);
        }

        this.setContentView(R.layout.activity_cardpay);

        mApp.getPaymentManager().subscribe(this);
        mApp.getClientSessionManager().subscribe(this);

        refresh();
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
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unsubscribed here so the managers, obtained from the application, stop calling back into
        // a destroyed activity.
        mApp.getClientSessionManager().unsubscribe(this);
        mApp.getPaymentManager().unsubscribe(this);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onPaymentManagerEvent(int type, Object data) {
        switch (type) {
            // Only type 12 events carrying this activity's job id trigger a refresh. Other jobs
            // and types are ignored.
            case 12:
                if (data instanceof Long) {
                    Long jobId = (Long) data;
                    if (mJobId == jobId) {
                        refresh();
                    }
                }
                break;
        }
    }

    public void refresh() {
        Fragment fragment = null;

        // Payment screens need an open session for the same user the intent named. Otherwise the
        // sign-in fragment is shown.
        if (mApp.getClientSessionManager().isSessionOpen() && mApp.getClientSessionManager().mProfile.mId == mUserId) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                long jobId = extras.getLong(EXTRA_JOB_ID);
                // Asks the manager to load the state only when it returns none for this job.
                if ((mApp.getPaymentManager().getState(jobId) == null)) {
                    mApp.getPaymentManager().loadState(jobId);
                }
            }

            // When no state is available yet, the fragment does not change on this pass. If a type
            // 12 event for this job arrives later, refresh runs again.
            CardPayState state = mApp.getPaymentManager().getState(mJobId);
            if (state != null) {
                // Status codes map to screens: 0 to 2 give the request screen, 5 and 6 processing,
                // and 8 the receipt. Every other value, such as 3 or 7, gives the failure screen.
                switch (state.status) {
                    case 0:
                    case 1:
                    case 2:
                        // Each branch checks the current fragment's type, so repeated refreshes in
                        // the same status keep the existing fragment.
                        if (!(mCurFragment instanceof CardPayRequestFragment)) {
                            fragment = new CardPayRequestFragment();
                        }
                        break;

                    case 5:
                    case 6:
                        if (!(mCurFragment instanceof CardPayProcessingFragment)) {
                            fragment = new CardPayProcessingFragment();
                        }
                        break;
                    case 8:
                        if (!(mCurFragment instanceof CardPayReceiptFragment)) {
                            // The receipt and failure screens also clear the notification with id
                            // 1 before they are shown.
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(1);

                            fragment = new CardPayReceiptFragment();
                        }
                        break;
                    default:
                        if (!(mCurFragment instanceof CardPayFailedFragment)) {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(1);

                            fragment = new CardPayFailedFragment();
                        }

                        break;
                }
            }
        } else {
            if (!(mCurFragment instanceof CardPaySignInFragment)) {
                fragment = new CardPaySignInFragment();
            }
        }

        if (fragment != null) {
            setFragment(fragment);
        }
    }

    /**
     * Commits while allowing state loss, so a swap triggered by a manager callback still goes
     * through after the instance state has been saved.
     */
    private void setFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
        // Recorded at once, possibly before the transaction has executed, so the next refresh
        // already sees the new type.
        mCurFragment = fragment;
    }

    @Override
    public void onClientSessionEvent(int type, Object data) {
        // When an event below sets this flag, any open progress dialog is dismissed after the
        // switch.
        boolean bShowProgressDialog = false;
        switch (type) {
            // Type 7 shows an indeterminate, cancellable progress dialog. Cancelling it calls
            // cancelLogin on the session manager.
            case 7:
                mProgressDialog = ProgressDialog.show(this,
                        "",
                        getResources().getString(R.string.Signing_in_ppp),
                        true,
                        true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mApp.getClientSessionManager().cancelLogin();
                            }
                        });

                break;
            // Type 10 means failure. The code arrives as an Integer and goes to
            // handleLoginFailure, and data of any other type is ignored.
            case 10:
                bShowProgressDialog = true;

                if (data != null && data instanceof Integer) {
                    Integer code = (Integer) data;
                    handleLoginFailure(code.intValue());
                }

                break;
            // Type 8 loads the request and state for the intent's job, then refreshes the screen.
            case 8:
                bShowProgressDialog = true;

                Bundle extras = this.getIntent().getExtras();
                if (extras != null) {
                    long jobId = extras.getLong(EXTRA_JOB_ID);
                    mApp.getPaymentManager().loadRequest(jobId);
                    mApp.getPaymentManager().loadState(jobId);
                }

                refresh();
                break;
        }

        if (bShowProgressDialog) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1 is handled, and only while the request
        // fragment is on screen. Its csc and secret extras go to acceptTransaction.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (mCurFragment instanceof CardPayRequestFragment) {
                String csc = data.getStringExtra("csc");
                String secret = data.getStringExtra("secret");
                ((CardPayRequestFragment) mCurFragment).acceptTransaction(csc, secret);
            }
        }
    }

    /**
     * Any alert from an earlier failure is dismissed first, so at most one is held.
     */
    public void handleLoginFailure(int code) {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        // the error category is held in the upper bits of the code
        final int mask = 0x0FFF0000;
        // Example: code 0x00030005 masks to 0x00030000, the wrong-password case. The low 16 bits
        // and the top 4 bits are ignored.
        switch (code & mask) {
            // This category builds a non-cancellable alert with a single OK button that closes it.
            case 0x00010000:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.new_version_required)
                        .setCancelable(false)
                        .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                mAlertDialog = builder.create();
                break;
            case 0x00030000:
                Toast.makeText(this, R.string.error_wrong_password,
                        Toast.LENGTH_SHORT).show();
                break;
            // Any other category is logged with its full code and gets a generic failure toast.
            default:
                Log.d("login failed", "code: " + code);
                Toast.makeText(this, R.string.error_wrong_login_failed,
                        Toast.LENGTH_SHORT).show();
        }

        // Non-null only when the 0x00010000 case built a dialog, since the field was cleared at
        // the start.
        if (mAlertDialog != null)
            mAlertDialog.show();
    }
}
