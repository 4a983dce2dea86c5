/*
 * Asks the user for a payment security code and returns it, encrypted, to the calling activity.
 * onCreate subscribes to the PaymentManager and requests processor data for the job_id extra. When
 * the manager reports event 18, the RSA modulus and exponent are read from its JSON argument. The
 * confirm button then builds an Encryptor from them, puts the encryptAES output of the entered
 * code under "csc" and the encryptRSA output of the session key under "secret", and finishes with
 * RESULT_OK. Event 19 sets RESULT_CANCELED but leaves the screen open.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.PaymentManager;
import com.cyridor.app.managers.PaymentManager.PaymentManagerListener;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.app.payment.gateway.util.Encryptor;
import com.cyridor.taxisaintjean.app.R;

import org.json.JSONObject;

public class PaymentSecurityCodeActivity extends Activity implements PaymentManagerListener {
    private static final String TAG = "PaymentSecurityCodeActivity";
    private CyriDorAppBase mApp;
    private PaymentManager mPaymentManager;
    private PaymentMethodManager mPaymentMethodManager;
    /**
     * Both stay null until event 18 delivers them; the confirm handler checks both before
     * encrypting.
     */
    String PUBLIC_RSA_MODULUS;
    String PUBLIC_RSA_EXPONENT;
    EditText mSecurityCodeEditText;
    private Button mConfirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (CyriDorAppBase) getApplicationContext();
        mPaymentManager = mApp.getPaymentManager();
        mPaymentManager.subscribe(this);
        // job_id defaults to 0 when the extra is missing. The request goes out before the layout
        // is set, and its answer arrives later through onPaymentManagerEvent.
        mPaymentManager.getProcessorData(getIntent().getLongExtra("job_id", 0));
        mPaymentMethodManager = mApp.getPaymentMethodManager();
        setContentView(R.layout.activity_payment_security_code);
        getViews();
    }

    /**
     * message is a string resource id, and the OK button only closes the dialog. The message view
     * exists only once the dialog is shown, which is why it is looked up and centred after show().
     */
    public void showAlertDialog(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(message));
        builder.setTitle(null);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
        AlertDialog alert = builder.show();
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    public void getViews() {
        mSecurityCodeEditText = (EditText) findViewById(R.id.activity_payment_security_code_edit_text);
        mConfirmButton = (Button) findViewById(R.id.activity_payment_security_code_confirm);
        mConfirmButton.setOnClickListener(onConfirmClickListener);
    }

    public View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // If the key has not arrived yet, the result is RESULT_CANCELED and the intent carries
            // no "csc" or "secret" extras.
            if (PUBLIC_RSA_EXPONENT != null && PUBLIC_RSA_MODULUS != null) {
                Encryptor myEncryptor = new Encryptor(PUBLIC_RSA_MODULUS, PUBLIC_RSA_EXPONENT);
                intent.putExtra("csc", myEncryptor.encryptAES(mSecurityCodeEditText.getText().toString()));
                // The session key passed to encryptRSA comes from the same Encryptor that produced
                // "csc", so the two extras belong together.
                intent.putExtra("secret", myEncryptor.encryptRSA(myEncryptor.getSessionKey()));
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPaymentManagerEvent(int aEvent, Object arg) {
        switch (aEvent) {
            case 18:
                try {
                    // The argument must be a JSONObject holding both keys. If the cast or a lookup
                    // throws, the catch swallows it. The exponent is read first, so when only that
                    // lookup succeeds on the first delivery, the modulus stays null and confirm
                    // still returns RESULT_CANCELED.
                    JSONObject tmp = (JSONObject) arg;
                    PUBLIC_RSA_EXPONENT = tmp.getString("public_rsa_exponent");
                    PUBLIC_RSA_MODULUS = tmp.getString("public_rsa_modulus");
                } catch (Exception e) {
                }
                break;
            case 19:
                handleFailure();
        }
    }

    /**
     * This only sets the pending result; the screen stays open, and a later confirm replaces the
     * result with its own setResult.
     */
    public void handleFailure() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        Log.d(TAG, "Failed to get RSA public key");
    }

}
