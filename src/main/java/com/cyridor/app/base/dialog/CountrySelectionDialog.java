/*
 * Shows the full list of countries in a RecyclerView and reports the user's pick through a
 * callback held by the adapter. The adapter is built and filled from CountryUtils in the
 * constructor, so setCallback can be called right after newInstance, before any view exists.
 * onCreateView only attaches that ready adapter to the list. onCreateDialog removes the title,
 * keeps a touch outside from closing the dialog, and applies the booking flow animation.
 */
package com.cyridor.app.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyridor.app.activity.util.CountryUtils;
import com.cyridor.app.activity.util.CountryUtils.CountryNameISO;
import com.cyridor.app.base.dialog.adapter.CountryListAdapter;
import com.cyridor.app.base.dialog.adapter.CountryListAdapter.CountrySelectionListener;
import com.cyridor.app.components.fontmaterial.ButtonMaterial;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionDialog extends DialogFragment {

    private RecyclerView mCountryRecyclerView;
    private CountryListAdapter mCountryRecyclerAdapter;
    private ButtonMaterial mCloseButton;

    public static CountrySelectionDialog newInstance() {
        CountrySelectionDialog CountrySelectionDialog = new CountrySelectionDialog();
        return CountrySelectionDialog;
    }

    /**
     * Runs populateCountryAdapter, so mCountryRecyclerAdapter is already set once the object
     * exists and setCallback can use it.
     */
    public CountrySelectionDialog() {
        populateCountryAdapter();
    }

    public void setCallback(CountrySelectionListener callback) {
        mCountryRecyclerAdapter.setCallback(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_country_selection, null);

        mCountryRecyclerView = (RecyclerView) dialog.findViewById(R.id.dialog_country_selection_recycler);
        mCountryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCountryRecyclerView.setAdapter(mCountryRecyclerAdapter);

        mCloseButton = (ButtonMaterial) dialog.findViewById(R.id.dialog_country_selection_close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CountrySelectionDialog.this.dismiss();
            }
        });

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // The animation style is set on the window attributes before the dialog is shown, so it
        // applies to its entry and exit.
        wmlp.windowAnimations = R.style.BookingFlowDialogAnimation;

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when a fragment with this tag is already in the manager, so quick repeated
        // taps open one dialog, not two.
        if(manager.findFragmentByTag(tag) == null)
            super.show(manager, tag);
    }

    private void populateCountryAdapter() {
        mCountryRecyclerAdapter = new CountryListAdapter();

        // Two parallel lists: names and ISO codes are added in the same loop and share an index,
        // so position i pairs countryNames.get(i) with countryISOs.get(i).
        ArrayList<String> countryNames = new ArrayList<>();
        ArrayList<String> countryISOs = new ArrayList<>();

        List<CountryNameISO> countriesList = CountryUtils.getCountries();

        for (CountryNameISO countryISO : countriesList) {
            countryNames.add(countryISO.countryName);
            countryISOs.add(countryISO.countryISO);
        }

        mCountryRecyclerAdapter.setCountries(countryNames, countryISOs);
    }

}
