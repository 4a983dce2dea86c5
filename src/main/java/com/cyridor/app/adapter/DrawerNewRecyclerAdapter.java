/*
 * Builds the navigation drawer list from a fixed sequence of rows plus branding web links, and
 * each row decides its own visibility. Positions are computed live by counting only rows whose
 * shouldShow() is true. Any state change must therefore be followed by notifyDataSetChanged, which
 * every row listener triggers through notifyCardChanged. View types are row-type enum ordinals.
 */
package com.cyridor.app.adapter;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cyridor.app.base.BrandingManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.common.data.settings.Weblink;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;

public class DrawerNewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    CyriDorAppBase mApp;
    DrawerNewRecyclerAdapter$DrawerRecyclerAdapterCallback mCallback;
    FragmentActivity mParentActivity;
    /**
     * Shared by the promo rows: the header toggles it, and the panel, share and redeem rows show
     * only while it is expanded.
     */
    DrawerNewRecyclerAdapter$PromoCodesExpansionController mExpansionController = new DrawerNewRecyclerAdapter$PromoCodesExpansionController(this);
    Handler mHandler;

    private ArrayList<DrawerNewRecyclerAdapter$DrawerListItem> mDrawerListItems = new ArrayList<DrawerNewRecyclerAdapter$DrawerListItem>();

    public DrawerNewRecyclerAdapter(FragmentActivity parentActivity, DrawerNewRecyclerAdapter$DrawerRecyclerAdapterCallback callback) {
        super();


        mParentActivity = parentActivity;
        mCallback = callback;
        // Assumes the activity's Application is a CyriDorAppBase; any other Application throws
        // ClassCastException here.
        mApp = (CyriDorAppBase) mParentActivity.getApplication();

        // Created on the constructing thread, so the adapter must be built on a thread with a
        // Looper. Downloaded profile pictures are posted back through this handler.
        mHandler = new Handler();

        addListItem(new DrawerNewRecyclerAdapter$TopDrawerListItem(this));

        // Sign-in row, view number 0, shown and clickable only while no session is open.
        addListItem(new DrawerNewRecyclerAdapter$FragmentSelectionDrawerListItem(this, R.string.icon_signin, mParentActivity.getString(R.string.Sign_in), 0) {
            @Override
            public boolean shouldShow() {
                return !mApp.getClientSessionManager().isSessionOpen();
            }

            @Override
            public boolean isClickable() {
                return !mApp.getClientSessionManager().isSessionOpen();
            }
        });

        // Make booking row, always visible and clickable. The view numbers 1 to 4 on these rows
        // are what onItemSelected receives on click.
        addListItem(new DrawerNewRecyclerAdapter$FragmentSelectionDrawerListItem(this, R.string.icon_make_booking, mParentActivity.getString(R.string.Make_booking), 1) {
            @Override
            public boolean isClickable() {
                return true;
            }
        });

        // Promo header: clicking it toggles the expansion state, which shows or hides the next
        // three rows.
        addListItem(new DrawerNewRecyclerAdapter$PromoCodesDrawerListItem(this, R.string.icon_promotions, mParentActivity.getString(R.string.Promo_codes)) {
            @Override
            public void onClick() {
                mExpansionController.toggleExpansion();
            }
        });

        addListItem(new DrawerNewRecyclerAdapter$PromoCodesExpandDrawerListItem(this));

        addListItem(new DrawerNewRecyclerAdapter$SharePromoCodeDrawerListItem(this, R.string.icon_share, mParentActivity.getString(R.string.Share_my_promo_code)));

        addListItem(new DrawerNewRecyclerAdapter$AddPromoCodeDrawerListItem(this, R.string.icon_add_promo_code, mParentActivity.getString(R.string.Redeem_promo_code)));

        // Booked rides, card payments and My account stay visible but are clickable only with an
        // open session, so they render dimmed otherwise.
        addListItem(new DrawerNewRecyclerAdapter$FragmentSelectionDrawerListItem(this, R.string.icon_my_bookings, mParentActivity.getString(R.string.booked_rides), 2) {
            @Override
            public boolean isClickable() {
                return mApp.getClientSessionManager().isSessionOpen();
            }
        });


        addListItem(new DrawerNewRecyclerAdapter$FragmentSelectionDrawerListItem(this, R.string.icon_payments, mParentActivity.getString(R.string.card_payments), 3) {
            @Override
            public boolean isClickable() {
                return mApp.getClientSessionManager().isSessionOpen();
            }

        });

        addListItem(new DrawerNewRecyclerAdapter$FragmentSelectionDrawerListItem(this, R.string.icon_my_account, mParentActivity.getString(R.string.My_account), 4) {
            @Override
            public boolean isClickable() {
                return mApp.getClientSessionManager().isSessionOpen();
            }

        });

        BrandingManager bs = mApp.getBrandingManager();

        // Branding may omit the drawer section or its link list; in either case no link rows are
        // added.
        if (bs.settings.ui.drawer != null) {
            if (bs.settings.ui.drawer.web_links != null) {

                for (Weblink weblink : bs.settings.ui.drawer.web_links) {


                    String url = weblink.default_link.url;

                    // Links without a URL are skipped, and a missing or empty title falls back to
                    // showing the URL itself.
                    if ((url == null) || (url.length() == 0)) {
                        continue;
                    }

                    String title = weblink.default_link.title;

                    if ((title == null) || (title.length() == 0)) {
                        title = url;
                    }


                    addListItem(new DrawerNewRecyclerAdapter$LinkDrawerListItem(this, R.string.icon_receipt, title, url));

                }
            }
        }


        // One extra terms-and-conditions link is added only for this branded company id.
        if ((CyriDorAppSettings.brandedCompanyId == 11811)) {
            addListItem(new DrawerNewRecyclerAdapter$LinkDrawerListItem(this, R.string.icon_receipt, mParentActivity.getString(R.string.terms_and_conditions), "http://www.company-one.example/ts-cs"));
        }

    }

    /**
     * Scans the list on each call: i starts one above the position and drops on each shown row, so
     * the row where it reaches zero is the one at that position. For example, if the first rows
     * are A, B (hidden) and C, position 1 gives i=2; A drops it to 1, B is skipped, and C drops it
     * to 0 and is returned. Past the last shown row the method returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        // Positions count only the items that are currently shown
        int i = position + 1;

        for (DrawerNewRecyclerAdapter$DrawerListItem item : mDrawerListItems) {

            if ((item.shouldShow()) && (--i == 0)) {
                return item.getDrawerListItemType().ordinal();
            }
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType by indexing the enum values with the ordinal.
        return DrawerNewRecyclerAdapter$DrawerListItemType.values()[viewType].getViewHolder(this, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Uses the same visible-row scan as getItemViewType, so both agree as long as visibility
        // has not changed between the two calls.
        DrawerNewRecyclerAdapter$DrawerListItem item = getListItemAtPosition(position);

        if (holder instanceof DrawerNewRecyclerAdapter$ViewHolderListItem) {
            ((DrawerNewRecyclerAdapter$ViewHolderListItem) holder).onBind(item);
        }
    }

    @Override
    public int getItemCount() {
        int c = 0;

        for (DrawerNewRecyclerAdapter$DrawerListItem item : mDrawerListItems) {
            if (item.shouldShow()) {
                c++;
            }
        }

        return c;
    }


    /**
     * Same scan as getItemViewType; returns null for a position beyond the shown rows.
     */
    public DrawerNewRecyclerAdapter$DrawerListItem getListItemAtPosition(int position) {
        int i = position + 1;

        for (DrawerNewRecyclerAdapter$DrawerListItem item : mDrawerListItems) {
            if ((item.shouldShow()) && (--i == 0)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Subscribes the item right away, so it receives events from the moment it is listed.
     */
    public void addListItem(DrawerNewRecyclerAdapter$DrawerListItem item) {
        mDrawerListItems.add(item);
        item.subscribe();

        notifyDataSetChanged();
    }

    public void removeListItem(DrawerNewRecyclerAdapter$DrawerListItem item) {
        mDrawerListItems.remove(item);
        item.unsubscribe();

        notifyDataSetChanged();
    }

    /**
     * Ignores the item and refreshes the whole list, since one row's visibility change shifts the
     * positions of every row after it.
     */
    public void notifyCardChanged(DrawerNewRecyclerAdapter$DrawerListItem item) {
        notifyDataSetChanged();
    }

    /**
     * The expansion controller is registered with the session manager only here, so the automatic
     * collapse on session events needs this call. Items that were subscribed when added are
     * subscribed again here.
     */
    public void subscribeAll() {
        mApp.getClientSessionManager().subscribe(mExpansionController);

        for (DrawerNewRecyclerAdapter$DrawerListItem item : mDrawerListItems) {
            item.subscribe();
        }
    }

    /**
     * Releases the controller and every item, undoing both subscribeAll and the subscriptions made
     * in addListItem.
     */
    public void unsubscribeAll() {
        mApp.getClientSessionManager().unsubscribe(mExpansionController);

        for (DrawerNewRecyclerAdapter$DrawerListItem item : mDrawerListItems) {
            item.unsubscribe();
        }
    }
}
