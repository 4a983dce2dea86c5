/*
 * Shows a My Account screen as a RecyclerView with at most two card rows: an account-settings card
 * and, only when card payments are enabled, a payment-methods card. Row position doubles as view
 * type, so one pair of constants picks both the layout to inflate and the binding to run. The
 * settings card opens the profile editor or asks to confirm sign-out before logging the session
 * out. The payment card hosts a CardMenuFragment inside its own container through the activity's
 * support fragment manager.
 */
package com.cyridor.app.base.fragment.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.activity.CyriDorBase;
import com.cyridor.app.base.dialog.CustomYesNoDialog;
import com.cyridor.app.base.fragment.CardMenuFragment;
import com.cyridor.app.base.fragment.UpdateProfileFragment;
import com.cyridor.taxisaintjean.app.R;

public class MyAccountRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are also row positions, because getItemViewType returns the position unchanged:
     * row 0 is always settings and row 1 is always the card menu.
     */
    private static final int VIEW_TYPE_ACCOUNT_SETTINGS = 0;
    private static final int VIEW_TYPE_CARD_MENU = 1;
    Fragment mParentFragment;
    CyriDorAppBase mApp;

    public MyAccountRecyclerAdapter(Fragment parentFragment) {
        this.mParentFragment = parentFragment;
        // The parent fragment must already be attached when the adapter is built, since
        // getActivity() is dereferenced here to reach the application object.
        this.mApp = (CyriDorAppBase)parentFragment.getActivity().getApplication();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1; getItemCount keeps positions, and so
        // types, within that range.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_ACCOUNT_SETTINGS: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myaccount_settings_fragment, parent, false);
                holder = new AccountSettingsViewHolder(view);
                break;
            }
            case VIEW_TYPE_CARD_MENU: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myaccount_cardview, parent, false);
                holder = new CardMenuViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the card-menu branch uses this manager.
        FragmentManager fragmentManager = mParentFragment.getActivity().getSupportFragmentManager();
        // Switching on position rather than on the holder's view type works only because the two
        // are equal.
        switch (position) {
            case VIEW_TYPE_ACCOUNT_SETTINGS: {
                AccountSettingsViewHolder accountSettingsViewHolder = (AccountSettingsViewHolder)holder;
                accountSettingsViewHolder.cardHeader.setText(mParentFragment.getResources().getString(R.string.Account_settings));

                // Open update account info fragment
                accountSettingsViewHolder.updateAccountLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CyriDorBase) mParentFragment.getActivity()).addFragment(UpdateProfileFragment.newInstance());
                    }
                });

                accountSettingsViewHolder.signOutLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message is the localized question with a "?" appended.
                        final CustomYesNoDialog dialog = CustomYesNoDialog.newInstance(
                                mParentFragment.getResources().getString(R.string.Logout),
                                mParentFragment.getResources().getString(R.string.logout_are_you_sure_you_want_to_logout_from_user) +
                                        "?");
                        // Only the confirm action is wired here: the dialog is dismissed first,
                        // then the client session is logged out through the application's session
                        // manager.
                        dialog.setCallback(new CustomYesNoDialog.ConfirmListener() {
                            @Override
                            public void OnConfirm() {
                                dialog.dismiss();
                                mApp.getClientSessionManager().logout();
                            }
                        });
                        // A fresh transaction is passed in, and the dialog is tagged "dialog" in
                        // the activity's fragment manager.
                        dialog.show(mParentFragment.getActivity().getSupportFragmentManager().beginTransaction(), "dialog");
                    }
                });
                break;
            }
            case VIEW_TYPE_CARD_MENU: {
                CardMenuViewHolder cardMenuViewHolder = (CardMenuViewHolder)holder;
                cardMenuViewHolder.cardHeader.setText(mParentFragment.getResources().getString(R.string.payment_methods));
                // Each bind replaces whatever fragment sits in the card's container by id with a
                // new CardMenuFragment, so rebinding this row does not stack menus.
                CardMenuFragment fragment = new CardMenuFragment();
                fragmentManager.beginTransaction().replace(cardMenuViewHolder.cardContainer.getId(), fragment).commit();
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Identity mapping, for example position 1 gives type 1, VIEW_TYPE_CARD_MENU.
        return position;
    }

    @Override
    public int getItemCount() {
        // The static flag is read on every call; when it is false only row 0 exists, so no
        // CardMenuViewHolder is created and no CardMenuFragment is attached.
        if (CyriDorAppSettings.cardPaymentsEnabled) {
            return 2;
        }
        else {
            return 1;
        }
    }

    /**
     * Caches the header text and the two clickable rows from the settings layout so binding does
     * not look them up again.
     */
    public static class AccountSettingsViewHolder extends RecyclerView.ViewHolder {
        public TextView cardHeader;
        public LinearLayout signOutLayout;
        public LinearLayout updateAccountLayout;

        public AccountSettingsViewHolder(View itemView) {
            super(itemView);
            this.cardHeader = (TextView)itemView.findViewById(R.id.header);
            this.signOutLayout = (LinearLayout)itemView.findViewById(R.id.signOutLayout);
            this.updateAccountLayout = (LinearLayout)itemView.findViewById(R.id.updateAccountLayout);
        }
    }

    /**
     * The container's id, not the view itself, is what the fragment transaction targets, so the id
     * must be present in myaccount_cardview.
     */
    public static class CardMenuViewHolder extends RecyclerView.ViewHolder {
        public TextView cardHeader;
        public FrameLayout cardContainer;

        public CardMenuViewHolder(View itemView) {
            super(itemView);
            this.cardContainer = (FrameLayout)itemView.findViewById(R.id.cardContainer);
            this.cardHeader = (TextView)itemView.findViewById(R.id.header);
        }
    }
}
