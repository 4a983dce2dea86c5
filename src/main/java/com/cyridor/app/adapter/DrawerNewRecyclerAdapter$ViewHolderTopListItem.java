/*
 * Binds the header. It paints the branding background on every bind, then shows the user area only
 * when the top item has a non-empty username, and shows the picture only once it has loaded.
 */
package com.cyridor.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorBrandingSettings;
import com.cyridor.taxisaintjean.app.R;

public class DrawerNewRecyclerAdapter$ViewHolderTopListItem extends DrawerNewRecyclerAdapter$ViewHolderListItem {
    final DrawerNewRecyclerAdapter adapter;

    protected TextView usernameTextView;
    protected ImageView userImageView;
    protected LinearLayout userLinearLayout;


    public DrawerNewRecyclerAdapter$ViewHolderTopListItem(DrawerNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        usernameTextView = (TextView) view.findViewById(R.id.usernameText);
        userImageView = (ImageView) view.findViewById(R.id.usernameImageView);
        userLinearLayout = (LinearLayout) view.findViewById(R.id.usernameLinearLayout);

        ImageView logo = (ImageView) view.findViewById(R.id.drawer_logo);

    }


    @Override
    public void bind(DrawerNewRecyclerAdapter$DrawerListItem item) {
        // Read on each bind, so the colour current at refresh time is used.
        itemView.setBackgroundColor(CyriDorBrandingSettings.getBackgroundColor());

        if (item instanceof DrawerNewRecyclerAdapter$TopDrawerListItem) {
            DrawerNewRecyclerAdapter$TopDrawerListItem topDrawerListItem = (DrawerNewRecyclerAdapter$TopDrawerListItem) item;

            // Null and empty names both hide the whole user area, including the picture, as
            // happens after sign-out when the top item clears both fields.
            if ((topDrawerListItem.username != null) && (topDrawerListItem.username.length() > 0)) {
                userLinearLayout.setVisibility(View.VISIBLE);
                usernameTextView.setText(topDrawerListItem.username);

                // With a name but no picture yet, for example before the download finishes or
                // without a Facebook session, only the text is shown.
                if (topDrawerListItem.profilePictureBitmap != null) {
                    userImageView.setVisibility(View.VISIBLE);
                    userImageView.setImageDrawable(topDrawerListItem.profilePictureBitmap);
                } else {
                    userImageView.setVisibility(View.GONE);
                }
            } else {
                userLinearLayout.setVisibility(View.GONE);
            }


        }

    }

}
