/*
 * Shows the account screen as a vertical recycler list whose rows come from
 * MyAccountRecyclerAdapter. It keeps no state beyond the list view and its adapter.
 */
package com.cyridor.app.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridor.app.base.fragment.adapter.MyAccountRecyclerAdapter;
import com.cyridor.taxisaintjean.app.R;

public class MyAccountFragment extends Fragment {

    RecyclerView mRecyclerView;
    MyAccountRecyclerAdapter mRecyclerAdapter;;

    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myaccount, null);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.myaccount_recycler);
        // The adapter receives the fragment itself rather than the activity.
        mRecyclerAdapter = new MyAccountRecyclerAdapter(this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // RecyclerView lays out no rows until it has a layout manager, so this call is required
        // even though it comes after setAdapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        return rootView;
    }


}
