/*
 * Shows a dialog with up to two text fields, "from" and "to", each shown or hidden by a flag in
 * the arguments and prefilled with a passed value. newInstance packs the four values into the
 * arguments Bundle. onCreateView inflates the layout and hands it to initialize, which reads the
 * arguments back, wires the fields and buttons, and calls refresh last. OK hands the entered text
 * to the target fragment through onActivityResult and then closes the dialog; Close only closes
 * it.
 */
package com.cyridor.app.base.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.taxisaintjean.app.R;

@SuppressLint("SimpleDateFormat")
public class BookingFlowRequirementsDialogFragment extends BookingDialogFragment {

    private CyriDorAppBase mApp;

    private Button mCloseButton;
    private Button mOkButton;

    private View mFromView;
    private View mToView;

    private boolean mReqFrom = false;
    private String mFrom = "";

    private boolean mReqTo = false;
    private String mTo = "";

    EditText mFromEditText;
    EditText mToEditText;

    /**
     * The four Bundle keys here must match the ones read in initialize; a null from or to is
     * accepted and later shown as an empty field.
     */
    public static BookingFlowRequirementsDialogFragment newInstance(boolean reqFrom, String from, boolean reqTo, String to) {
        BookingFlowRequirementsDialogFragment requirementsDialogFragment = new BookingFlowRequirementsDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("current_flight_number_req_from", reqFrom);
        args.putString("current_flight_number_from", from);
        args.putBoolean("current_flight_number_req_to", reqTo);
        args.putString("current_flight_number_to", to);
        requirementsDialogFragment.setArguments(args);
        return requirementsDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_booking_requirements, null);
        // Stores the host activity's toolbar in the inherited mCustomToolbar field, so the
        // fragment must be attached to an activity that has that view when its view is created.
        mCustomToolbar = ((CustomToolbar) getActivity().findViewById(R.id.toolbar));
        initialize(savedInstanceState, view);
        return view;
    }


    public void initialize(Bundle savedInstanceState, View view) {
        if (getActivity() != null) {
            // Any exception during setup, such as missing arguments or a missing view id, is
            // printed, and the steps after it are skipped, so the buttons may be left without
            // listeners.
            try {
                mApp = (CyriDorAppBase) getActivity().getApplication();

                mReqFrom = getArguments().getBoolean("current_flight_number_req_from");
                mFrom = getArguments().getString("current_flight_number_from");

                mReqTo = getArguments().getBoolean("current_flight_number_req_to");
                mTo = getArguments().getString("current_flight_number_to");

                mFromView = view.findViewById(R.id.dialog_booking_requirements_from_view);
                mFromEditText = (EditText) view.findViewById(R.id.dialog_booking_requirements_edit_text_from);

                mToView = view.findViewById(R.id.dialog_booking_requirements_to_view);
                mToEditText = (EditText) view.findViewById(R.id.dialog_booking_requirements_edit_text_to);

                mFromEditText.setText(mFrom != null ? mFrom : "");
                mToEditText.setText(mTo != null ? mTo : "");

                // Hiding only changes visibility: a hidden field keeps its prefilled text, and OK
                // still returns that text.
                mFromView.setVisibility(mReqFrom ? View.VISIBLE : View.GONE);
                mToView.setVisibility(mReqTo ? View.VISIBLE : View.GONE);

                mOkButton = (Button) view.findViewById(R.id.dialog_booking_requirements_ok_button);
                mOkButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent mIntent = new Intent();

                        // Empty fields come back as null extras rather than empty strings.
                        // Example: reqFrom false with from "AB12" hides the field, yet OK still
                        // puts "AB12" under "from", while a cleared "to" field puts null under
                        // "to".
                        mIntent.putExtra("from", mFromEditText.getText().length() > 0 ? mFromEditText.getText().toString() : null);
                        mIntent.putExtra("to", mToEditText.getText().length() > 0 ? mToEditText.getText().toString() : null);
                        // The result goes straight to the target fragment with the target request
                        // code, so the caller must set a target fragment before showing this
                        // dialog; the result is delivered before dismiss runs.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, mIntent);
                        BookingFlowRequirementsDialogFragment.this.dismiss();
                    }
                });

                mCloseButton = (Button) view.findViewById(R.id.dialog_booking_requirements_close_button);
                mCloseButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BookingFlowRequirementsDialogFragment.this.dismiss();
                    }
                });

                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void refresh() {

    }
}
