/*
 * Supplies a list of country names to an AdapterView, keeping each name paired with its country
 * code in one array of wrappers. setCountries filters the incoming parallel lists into that array
 * and calls notifyDataSetChanged. getView then builds or reuses one single-line row per entry.
 * getCountryName and getCountryCode read the same array, so a clicked list position maps straight
 * to its name and code.
 */
package com.cyridor.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorBrandingSettings;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 and nothing is drawn until setCountries has been called.
     */
    private CountryWrapper mCountries[] = new CountryWrapper[0];

    public CountryListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return mCountries.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryListItemView view;
        if (convertView == null) {
            view = new CountryListItemView(mContext, mCountries[position]);
        } else {
            // The cast relies on every row being a CountryListItemView, which holds because
            // getViewTypeCount reports a single type; on reuse only the text is replaced.
            view = (CountryListItemView) convertView;
            view.update(mCountries[position], mContext);
        }
        return view;
    }

    /**
     * The position is an index into the filtered array, not into the list passed to setCountries.
     */
    public String getCountryName(int position){
        return mCountries[position].mCountryName;
    }
    public String getCountryCode(int position){
        return mCountries[position].mCountryCode;
    }
    /**
     * The two lists are read by the same index, so countryCodes needs an entry at every index
     * reached in countryList or get throws. Null or empty names are skipped but pos still advances
     * to keep the pairing; names [A, "", C] with codes [a, b, c] give A/a at position 0 and C/c at
     * position 1.
     */
    public void setCountries(List<String> countryList, List<String> countryCodes) {
        List<CountryWrapper> countryWrapperList = new ArrayList<CountryWrapper>();
        int  pos = 0;
        for (String countryName : countryList) {
            if(countryName!=null && !countryName.isEmpty()){
                countryWrapperList.add(new CountryWrapper(countryName, countryCodes.get(pos)));
            }
            pos++;
        }
        mCountries = new CountryWrapper[countryWrapperList.size()];
        // toArray fills the presized array and returns it, so the field ends up holding exactly
        // the kept entries.
        mCountries = countryWrapperList.toArray(mCountries);
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of names in display order, so changing it does not touch the adapter.
     */
    public ArrayList<String> getCountries() {
        ArrayList<String> countryList = new ArrayList<String>();
        for (int i=0; i<mCountries.length; i++)
            countryList.add(mCountries[i].mCountryName);
        return countryList;
    }

    class CountryListItemView extends LinearLayout {

        private TextView mTextView;

        public CountryListItemView(Context context, CountryWrapper last) {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            setBackgroundResource(R.drawable.background_list_item);

            mTextView = new TextView(context);
            mTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            mTextView.setTextColor( CyriDorBrandingSettings.getTextTitleColor());
            // View.setPadding takes pixels, so these gaps do not scale with screen density.
            mTextView.setPadding(5, 15, 5, 15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(mTextView, params);

            // The constructor reuses update to set the initial text, so a new row and a reused row
            // show the same content.
            update(last, context);
        }

        /**
         * Only the text changes here; the layout, background, colour and padding set in the
         * constructor carry over when a row is reused.
         */
        public void update(CountryWrapper variant, Context context) {

            mTextView.setText(variant.mCountryName);
        }
    }

    public class CountryWrapper {

        public CountryWrapper(String countryName, String countryCode) {
            mCountryName = countryName;
            mCountryCode = countryCode;
        }
        public String mCountryName;
        public String mCountryCode;

    }

}
