/*
 * Shows a dialog for one payment account, picked by id, with a text field for each extra data item
 * (reference, project, cost code) that the account's requirements define. The fields start with
 * values held by the booking manager. OK checks that required fields are not empty, stores all
 * three values in the booking manager and picks the account in the payment selection helper, then
 * closes the dialog. onCreate must set app before onCreateView, because refresh and the OK handler
 * read it.
 */
package com.cyridor.app.base.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.dialog.BookingDialogFragment;
import com.cyridor.app.managers.PaymentMethodManager;
import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.taxisaintjean.app.R;

public class PaymentAccountRequirementsDialogFragment extends BookingDialogFragment {
    /**
     * Set in onCreate, before onCreateView calls refresh, which reads it.
     */
    CyriDorAppBase app;

    private Button okButton;
    private Button closeButton;

    private View referenceView;
    private View projectView;
    private View costCodeView;

    EditText referenceEditText;
    EditText projectEditText;
    EditText costCodeEditText;

    /**
     * The id is stored under "account_id", the key that refresh and the OK handler read.
     */
    public static PaymentAccountRequirementsDialogFragment newInstance(int accountId) {
        PaymentAccountRequirementsDialogFragment f = new PaymentAccountRequirementsDialogFragment();
        Bundle args = new Bundle();
        args.putInt("account_id", accountId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_booking_payment_account_requirements, container, false);

        okButton = (Button)root.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int accountId = getArguments().getInt("account_id");

                // Only the account whose mId matches is handled; if none matches, the loop ends
                // and the dialog closes without touching the booking manager.
                for(BaseAccount account : app.getPaymentMethodManager().getValidAccounts()) {
                    if(account.mId != accountId) {
                        continue;
                    }
                    PaymentMethodManager.ExtraDataRequirements requirements = PaymentMethodManager.ExtraDataRequirements.getRequirements(account);
                    boolean hadError = false;
                    // All three values are cleared first, so a required field left empty ends up
                    // null rather than keeping an older value.
                    app.getBookingManager().setReference(null);
                    app.getBookingManager().setProject(null);
                    app.getBookingManager().setCostCode(null);
                    // A field is rejected only when its requirement exists, is not optional and
                    // the box is empty; otherwise its text is stored, giving "" for an empty
                    // optional field.
                    if(requirements.reference != null && !requirements.reference.mOptional && referenceEditText.length() == 0) {
                        hadError = true;
                        referenceEditText.setError(getResources().getString(R.string.field_must_not_be_empty));
                        referenceEditText.requestFocus();
                    } else {
                        app.getBookingManager().setReference(referenceEditText.getText().toString());
                        referenceEditText.setError(null);
                    }
                    if(requirements.project != null && !requirements.project.mOptional && projectEditText.length() == 0) {
                        projectEditText.setError(getResources().getString(R.string.field_must_not_be_empty));
                        // Focus goes to the first failing field only: with reference filled and
                        // project and cost code both required but empty, both show errors, project
                        // gets focus, reference is stored and the other two stay null.
                        if(!hadError) {
                            projectEditText.requestFocus();
                        }
                        hadError = true;
                    } else {
                        app.getBookingManager().setProject(projectEditText.getText().toString());
                        projectEditText.setError(null);
                    }
                    if( requirements.costCode != null && !requirements.costCode.mOptional && costCodeEditText.length() == 0) {
                        costCodeEditText.setError(getResources().getString(R.string.field_must_not_be_empty));
                        if(!hadError) {
                            costCodeEditText.requestFocus();
                        }
                        hadError = true;
                    } else {
                        app.getBookingManager().setCostCode(costCodeEditText.getText().toString());
                        costCodeEditText.setError(null);
                    }
                    // On any error the dialog stays open and the account is not picked.
                    if(hadError) {
                        return;
                    }
                    app.getPaymentMethodManager().getPaymentMethodSelectionHelper().setAccount(account);
                    break;
                }


                dismiss();
            }
        });

        closeButton = (Button)root.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        referenceView = root.findViewById(R.id.view_requirement_reference);
        projectView = root.findViewById(R.id.view_requirement_project);
        costCodeView = root.findViewById(R.id.view_requirement_cost_code);

        referenceEditText = (EditText)root.findViewById(R.id.edit_text_requirement_reference);
        projectEditText = (EditText)root.findViewById(R.id.edit_text_requirement_project);
        costCodeEditText = (EditText)root.findViewById(R.id.edit_text_requirement_cost_code);


        // refresh needs the views found above and the app set in onCreate.
        refresh();



        return root;
    }

    /**
     * Shows each block only when the account defines that requirement, and fills every box from
     * the booking manager whether or not its block is shown.
     */
    public void refresh() {
        int accountId = getArguments().getInt("account_id");

        for(BaseAccount account : app.getPaymentMethodManager().getValidAccounts()) {
            if(account.mId != accountId) {
                continue;
            }
            PaymentMethodManager.ExtraDataRequirements requirements = PaymentMethodManager.ExtraDataRequirements.getRequirements(account);
            referenceView.setVisibility(requirements.reference != null ? View.VISIBLE : View.GONE);
            projectView.setVisibility(requirements.project != null ? View.VISIBLE : View.GONE);
            costCodeView.setVisibility(requirements.costCode != null ? View.VISIBLE : View.GONE);
            referenceEditText.setText(app.getBookingManager().getReference());
            projectEditText.setText(app.getBookingManager().getProject());
            costCodeEditText.setText(app.getBookingManager().getCostCode());
            // Stops after the matching account; with no match the views keep their layout
            // defaults.
            return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (CyriDorAppBase)getActivity().getApplication();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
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


}
