/*
 * Feeds the navigation drawer's RecyclerView: adapter position 0 is a header showing the user's
 * name and picture, and each later position is an entry from mDrawerItems, offset by one. The
 * constructor builds the fixed entries, then one web-link entry per branding link. showLoginButton
 * inserts or removes a sign-in entry at the front of the list. While that entry is present,
 * onBindViewHolder dims and disables every entry except sign in, booking and web links. Clicking
 * an enabled entry writes its view type to NavigationDrawerFragment.mCurrentSelectedViewType,
 * which later binds compare against to mark the selected row.
 */
package com.cyridor.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.BrandingManager;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.app.base.CyriDorBrandingSettings;
import com.cyridor.app.base.fragment.NavigationDrawerFragment;
import com.cyridor.common.data.settings.Weblink;
import com.cyridor.taxisaintjean.app.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds only the list entries, not the header, so entry i is shown at adapter position i + 1.
     */
    private List<ListItemModel> mDrawerItems;
    private String mUsername;
    /**
     * True exactly while a sign-in entry sits at index 0 of mDrawerItems; it guards
     * showLoginButton against adding or removing that entry twice.
     */
    private boolean mShowLoginButton;

    NavigationDrawerFragment mNavigationDrawerFragment;
    Context mContext;

    private BitmapDrawable mProfilePictureBitmap;
    public void setProfilePictureBitmap(BitmapDrawable drawable) {
        mProfilePictureBitmap = drawable;
    }


    /**
     * Clears only the fields; the header hides its name block the next time position 0 is bound.
     */
    public void clearSession() {
        mUsername = null;
        mProfilePictureBitmap = null;
    }
    public DrawerRecyclerAdapter(NavigationDrawerFragment navigationDrawerFragment, Context context) {
        mNavigationDrawerFragment = navigationDrawerFragment;
        mContext = context;

        mDrawerItems = new ArrayList<ListItemModel>();

        // Item view types: 0 sign in, 1 booking, 2 history, 3 payments, 4 account, 5 web link
        mDrawerItems.add(new ListItemModel(R.string.icon_make_booking, mContext.getString(R.string.Make_booking), 1));
        mDrawerItems.add(new ListItemModel(R.string.icon_my_bookings, mContext.getString(R.string.booked_rides), 2));
        // The payments entry exists only when card payments are enabled, so every later entry
        // moves up one position when it is off.
        if (CyriDorAppSettings.cardPaymentsEnabled) {
            mDrawerItems.add(new ListItemModel(R.string.icon_payments, mContext.getString(R.string.Payments), 3));
        }
        mDrawerItems.add(new ListItemModel(R.string.icon_my_account, mContext.getString(R.string.My_account), 4));

        BrandingManager branding = (((CyriDorAppBase) mContext.getApplicationContext()).getBrandingManager());
        // The drawer settings and their link list are both checked for null; each link becomes a
        // type 5 entry with the receipt icon and its default link's title and URL.
        if(branding.settings.ui.drawer != null && branding.settings.ui.drawer.web_links != null) {
            for (Weblink link : branding.settings.ui.drawer.web_links) {
                mDrawerItems.add(new URLListItemModel(R.string.icon_receipt, link.default_link.title, link.default_link.url));
            }
        }
        // An empty name keeps the header's name block hidden until setUsername supplies a
        // non-empty one.
        mUsername = "";
        mShowLoginButton = false;
    }

    @Override
    public int getItemViewType(int position) {
        // 0: top container, 1: list item
        return position==0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch(viewType) {
            case 0:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_top_container, parent, false);
                vh = new ViewHolderTopContainer(v1);
                break;
            case 1:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, parent, false);
                vh = new ViewHolderListItem(v2);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(position == 0) {//Top view
            final ViewHolderTopContainer vh = (ViewHolderTopContainer) holder;
            // The picture is shown only together with a non-empty name; a name without a picture
            // hides the image view but still shows the text.
            if (mUsername != null && mUsername.length() > 0) {
                vh.userNameLinearLayout.setVisibility(View.VISIBLE);
                vh.userNameText.setText(mUsername);
                if (mProfilePictureBitmap != null) {
                    vh.userNameImageView.setVisibility(View.VISIBLE);
                    vh.userNameImageView.setImageDrawable(mProfilePictureBitmap);
                } else
                    vh.userNameImageView.setVisibility(View.GONE);
            } else {
                vh.userNameLinearLayout.setVisibility(View.GONE);
            }
        } else {
            final ViewHolderListItem vh = (ViewHolderListItem) holder;
            // Subtracting one skips the header; with card payments on and no sign-in entry,
            // position 1 is booking and position 3 is payments.
            final int viewType = mDrawerItems.get(position-1).viewType;
            vh.drawerItemText.setText(mDrawerItems.get(position-1).title);
            vh.listIcon.setText(mDrawerItems.get(position-1).icon);
            // Both states are set explicitly because holders are recycled and could otherwise keep
            // the highlight from an earlier row.
            if (NavigationDrawerFragment.mCurrentSelectedViewType == viewType) {
                vh.drawerListItem.setSelected(true);
            }else
                vh.drawerListItem.setSelected(false);
            // While signed out, only sign in and booking stay enabled
            boolean enabled = true;
            // The condition is true only when the sign-in entry is shown and the type is neither 0
            // nor 1.
            if(mShowLoginButton && (!mShowLoginButton || (viewType != 0 && viewType != 1)))
                enabled = false;
            if(!enabled){
                vh.drawerListItem.setAlpha(0.4f);
            } else {
                vh.drawerListItem.setAlpha(1f);
            }
            if (viewType == 5) {
                final URLListItemModel m = (URLListItemModel) mDrawerItems.get(position-1);
                // Web links are forced back to full opacity, so they stay usable even while other
                // entries are dimmed.
                vh.drawerListItem.setAlpha(1f);
                vh.drawerListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = m.url;
                        // A link with a null or empty URL does nothing on click.
                        if (url == null || url.length() == 0) {
                            return;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        mContext.startActivity(i);
                    }
                });
            } else if(enabled) {
                vh.drawerListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type is stored in a static field so the highlight survives
                        // rebinding, and then the fragment handles the selection.
                        NavigationDrawerFragment.mCurrentSelectedViewType = viewType;
                        mNavigationDrawerFragment.selectItem(viewType);
                    }
                });
            }else
                vh.drawerListItem.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // One extra for the header at position 0.
        return mDrawerItems.size() + 1;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    /**
     * Calling it again with the same value changes nothing. Adding the sign-in entry shifts every
     * other entry down one; booking moves from position 1 to 2, and the total count rises by one.
     */
    public void showLoginButton(boolean show) {
        if(show && !mShowLoginButton) {
            mDrawerItems.add(0, new ListItemModel(R.string.icon_signin, mContext.getString(R.string.Sign_in), 0));
            mShowLoginButton = true;
        } else if(!show && mShowLoginButton) {
            mDrawerItems.remove(0);
            mShowLoginButton = false;
        }
    }

    @SuppressWarnings("unused")
    class ListItemModel {
        protected int icon;
        protected String title;
        protected int viewType;

        ListItemModel(int icon, String title, int viewtype) {
            this.icon = icon;
            this.title = title;
            this.viewType = viewtype;
        }

    }

    class URLListItemModel extends ListItemModel {
        protected String url;

        URLListItemModel(int icon, String title, String url) {
            // Every link entry gets type 5, which onBindViewHolder uses to open the URL instead of
            // selecting a drawer item.
            super(icon, title, 5);
            this.url = url;
        }
    }

    public static class ViewHolderListItem extends RecyclerView.ViewHolder {
        public LinearLayout drawerListItem;
        public TextView drawerItemText;
        public TextView listIcon;

        public ViewHolderListItem(View v) {
            super(v);
            drawerListItem = (LinearLayout)v.findViewById(R.id.drawerlistitem);
            drawerItemText = (TextView)v.findViewById(R.id.drawerItemText);
            listIcon = (TextView)v.findViewById(R.id.listIcon);
        }
    }

    public static class ViewHolderTopContainer extends RecyclerView.ViewHolder {
        public LinearLayout userNameLinearLayout;
        public ImageView userNameImageView;
        public TextView userNameText;

        public ViewHolderTopContainer(View v) {
            super(v);
            userNameLinearLayout = (LinearLayout)v.findViewById(R.id.usernameLinearLayout);
            userNameImageView = (ImageView)v.findViewById(R.id.usernameImageView);
            userNameText = (TextView)v.findViewById(R.id.usernameText);
            // The header background comes from branding settings when each header holder is
            // created.
            v.setBackgroundColor(CyriDorBrandingSettings.getBackgroundColor());
        }
    }
}
