/*
 * Shows a dialog for editing a booking's free-text extra-information note, pre-filled with the
 * text given to newInstance. A text watcher keeps mInfo in step with the edit field and shows a
 * character count in the title, and an edit that goes past 140 characters is undone by restoring
 * the last accepted text. OK sends mInfo to the target fragment through onActivityResult with
 * RESULT_OK and an "info" extra, then dismisses; Close dismisses with no result.
 */
package com.cyridor.app.base.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.taxisaintjean.app.R;

@SuppressLint("SimpleDateFormat")
public class BookingFlowInfoDialogFragment extends BookingDialogFragment {

    String mInfo = "";

    private CyriDorAppBase mApp;

    TextView mTitleTextView;
    EditText mInfoEditText;

    private Button mOkButton;
    private Button mCloseButton;

    /**
     * The text is stored under "current_info", which initialize reads back to fill the field.
     */
    public static BookingFlowInfoDialogFragment newInstance(String currentInfo) {
        BookingFlowInfoDialogFragment fragment = new BookingFlowInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("current_info", currentInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_booking_info, null);
        mCustomToolbar = (CustomToolbar) getActivity().findViewById(R.id.toolbar);

        initialize(savedInstanceState, view);
        return view;
    }

    /**
     * With no activity nothing is set up; an exception during setup is printed and the remaining
     * steps are skipped.
     */
    public void initialize(Bundle savedInstanceState, View v) {
        if (getActivity() == null)
            return;

        try {
            mApp = (CyriDorAppBase) getActivity().getApplication();
            mInfo = getArguments().getString("current_info");

            mInfoEditText = (EditText)v.findViewById(R.id.dialog_booking_info_edit_text);
            // The text is set before the watcher is attached, so this first fill does not reach
            // the watcher while mTitleTextView is still unset.
            mInfoEditText.setText(mInfo);
            mInfoEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text of 140 characters or fewer is accepted. Pasting past that, for example
                    // to 150 characters, resets the field to mInfo, which triggers this callback
                    // again with the shorter text.
                    if(mInfoEditText.getText().toString().length() <= 140) {
                        mInfo = mInfoEditText.getText().toString();
                        // The count's denominator comes from the info_max_length resource, not
                        // from the 140 used in the check.
                        mTitleTextView.setText(getString(R.string.Enter_extra_information) + " ("
                                +mInfoEditText.getText().toString().length()+"/"
                                +getResources().getInteger(R.integer.info_max_length) + ")");
                    } else {
                        mInfoEditText.setText(mInfo);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mTitleTextView = (TextView)v.findViewById(R.id.dialog_booking_info_title_text);
            mTitleTextView.setText(getString(R.string.Enter_extra_information) + " ("
                    +mInfoEditText.getText().toString().length()+"/"
                    +getResources().getInteger(R.integer.info_max_length) + ")");

            mOkButton = (Button) v.findViewById(R.id.dialog_booking_info_ok_button);
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("info", mInfo);
                    // The result goes straight to the target fragment, so the caller must have set
                    // a target fragment and request code.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                    dismiss();
                }
            });

            mCloseButton = (Button) v.findViewById(R.id.dialog_booking_info_close_button);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // refresh has an empty body here, so this call changes nothing.
            refresh();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refresh() {
    }

}
