/*
 * Shows a list of countries and returns the one the user taps to the caller through setResult.
 * onCreate fills the adapter from CountryUtils.getCountries() as two parallel lists, names and ISO
 * codes, so one list position picks both. The click handler then looks up the phone code for that
 * ISO code in CountryUtils.mCountryMap. Both the item click and the back key close the screen with
 * the same slide-out animation, and only when the view_animations boolean resource is true.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyridor.app.activity.util.CountryUtils;
import com.cyridor.app.adapter.CountryListAdapter;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

public class CountrySelectionActivity extends Activity {

    private CountryListAdapter mCountryAdapter;
    private ListView mCountryListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window background is made transparent before the layout is set, so anything the
        // layout does not paint shows what lies behind the activity.
        ColorDrawable _colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(_colorDrawable);
        setContentView(R.layout.activity_country_selection);

        mCountryAdapter = new CountryListAdapter(this);
        mCountryListView = (ListView)findViewById(R.id.countryListView);
        mCountryListView.setAdapter(mCountryAdapter);
        mCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arAdapter, View arView, int iPos, long id) {
                // The adapter is read back from the clicked ListView; it is the same object as
                // mCountryAdapter, set on the list just above.
                CountryListAdapter _adapter = (CountryListAdapter)(((ListView)arAdapter).getAdapter());
                String countryName = _adapter.getCountryName(iPos);
                String countryCode = _adapter.getCountryCode(iPos);
                // The adapter holds no phone codes, so the code comes from the map entry keyed by
                // the row's ISO code.
                int phoneCode = CountryUtils.mCountryMap.get(countryCode).phoneCode;
                Intent intent = new Intent();
                intent.putExtra("country_name", countryName);
                intent.putExtra("country_code", countryCode);
                intent.putExtra("phone_code", phoneCode);
                // The caller reads country_name and country_code as strings and phone_code as an
                // int under these keys.
                setResult(RESULT_OK, intent);
                finish();
                // overridePendingTransition is called right after finish() so the animation
                // applies to this activity's exit.
                if (getResources().getBoolean(R.bool.view_animations))
                    overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);

            }
        });

        // Names and ISO codes are appended in the same loop, so index i in one list always matches
        // index i in the other.
        ArrayList<String> countries = new ArrayList<String>();
        ArrayList<String> isoCodes = new ArrayList<String>();

        for (CountryUtils.CountryNameISO item:CountryUtils.getCountries()){
            countries.add(item.countryName);
            isoCodes.add(item.countryISO);
        }

        mCountryAdapter.setCountries(countries, isoCodes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean _bHandled = false;
        // Back closes the screen without calling setResult, so the caller receives
        // RESULT_CANCELED; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (getResources().getBoolean(R.bool.view_animations))
                overridePendingTransition(R.anim.still, R.anim.slide_out_bottom);
        } else {
            _bHandled = super.onKeyDown(keyCode, event);
        }
        return _bHandled;
    }
}
