/*
 * Backs an Android list of accounts. setBaseAccounts wraps each account with a selection flag and
 * stores the wrappers in an array. getView builds or recycles one row view per wrapper.
 * selectedBaseAccount marks the matching wrapper as selected and asks the list to redraw.
 * getCount, getView, getBaseAccount and getBaseAccounts all read that array, which starts empty,
 * so the list shows no rows until setBaseAccounts is called.
 */
package com.cyridor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AccountListAdapter extends BaseAdapter {

    /**
     * Row view for one wrapper; it is built once and then refreshed through update when the list
     * hands it back for reuse.
     */
    class BaseAccountListItemView extends LinearLayout {
        private TextView mClientName;
        private LinearLayout mBackground;

        public BaseAccountListItemView(Context context, BaseAccountWrapper BaseAccountWrapper) {
            super(context);
            this.inflate(context, R.layout.view_account_list_item, this);
            this.mClientName = (TextView) findViewById(R.id.account_client_name);
            this.mBackground = (LinearLayout) findViewById(R.id.account_background);
            this.setClickable(false);
            this.setFocusable(false);
            this.update(BaseAccountWrapper, context);
        }

        /**
         * Selected rows get opaque black and others semi-transparent black (alpha 0x88). The label
         * ends up as the account name uppercased with Locale.US, so it does not vary with the
         * device locale. A null wrapper, account or name is caught and printed, and the rest of
         * the update is skipped.
         */
        public void update(BaseAccountWrapper BaseAccountWrapper, Context context) {
            try {
                if (BaseAccountWrapper.mSelected)
                    this.mBackground.setBackgroundColor(Color.parseColor("#000000"));
                else
                    this.mBackground.setBackgroundColor(Color.parseColor("#88000000"));
                this.mClientName.setText(Integer.toString(BaseAccountWrapper.mBaseAccount.mId));
                this.mClientName.setText(BaseAccountWrapper.mBaseAccount.mCName.toUpperCase(Locale.US));
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private Context mContext;
    private BaseAccountWrapper[] mBaseAccountWrappers = new BaseAccountWrapper[0];

    public AccountListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return mBaseAccountWrappers.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the account; callers that need the account use
        // getBaseAccount.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAccountListItemView line;
        if (convertView == null) {
            line = new BaseAccountListItemView(mContext, mBaseAccountWrappers[position]);
        } else {
            // The cast holds because getViewTypeCount is 1 and getView only ever creates this row
            // type.
            line = (BaseAccountListItemView) convertView;
            line.update(mBaseAccountWrappers[position], mContext);
        }

        return line;
    }

    /**
     * No bounds check is made, so i must be in 0 to getCount() minus 1.
     */
    public BaseAccount getBaseAccount(int i) {
        return mBaseAccountWrappers[i].mBaseAccount;
    }

    /**
     * Null input is ignored and the previous rows stay. Otherwise the array is replaced wholesale,
     * and every selection flag starts false because new wrappers are created.
     */
    public void setBaseAccounts(List<BaseAccount> accounts) {
        if (accounts != null) {

            List<BaseAccountWrapper> view_list = new ArrayList<BaseAccountWrapper>();

            for (BaseAccount a : accounts)
            {
                view_list.add(new BaseAccountWrapper(a));
            }

            // compareTo always returns 0 and Collections.sort is stable, so the input order is
            // kept.
            Collections.sort(view_list);

            mBaseAccountWrappers = new BaseAccountWrapper[view_list.size()];
            mBaseAccountWrappers = view_list.toArray(mBaseAccountWrappers);
            notifyDataSetChanged();
        }
    }

    public ArrayList<BaseAccount> getBaseAccounts() {
        ArrayList<BaseAccount> resultList = new ArrayList<BaseAccount>();
        for (int i=0; i < mBaseAccountWrappers.length; i++) {
            resultList.add(mBaseAccountWrappers[i].mBaseAccount);
        }
        return resultList;
    }

    /**
     * Matches by reference, so an equal but distinct account object selects nothing. An account
     * not in the list clears every selection.
     */
    public void selectedBaseAccount(BaseAccount account) {
        for (BaseAccountWrapper W : mBaseAccountWrappers) {
            if (W.mBaseAccount == account)
                W.mSelected = true;
            else
                W.mSelected = false;
        }
        notifyDataSetChanged();
    }

    public class BaseAccountWrapper implements Comparable<BaseAccountWrapper> {
        public BaseAccount mBaseAccount;
        public boolean mSelected;

        public BaseAccountWrapper(BaseAccount baseAccount) {
            this.mBaseAccount = baseAccount;
        }

        @Override
        public int compareTo(BaseAccountWrapper another) {
            return 0;
        }
    }
}
