/*
 * Binds plain action rows. It sets the title and icon text, highlights the row whose view number
 * matches the globally selected one, dims rows that are not clickable and wires clicks to the
 * item. Items that are not action rows are left untouched.
 */
package com.cyridor.app.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.app.base.fragment.NavigationDrawerFragment;
import com.cyridor.taxisaintjean.app.R;

public class DrawerNewRecyclerAdapter$ViewHolderActionListItem extends DrawerNewRecyclerAdapter$ViewHolderListItem {
    final DrawerNewRecyclerAdapter adapter;

    protected LinearLayout backgroundLinearLayout;
    protected TextView titleTextView, listIconTextView;


    public DrawerNewRecyclerAdapter$ViewHolderActionListItem(DrawerNewRecyclerAdapter adapter, View view) {
        super(adapter, view);
        this.adapter = adapter;

        backgroundLinearLayout = (LinearLayout) view.findViewById(R.id.drawerlistitem);
        titleTextView = (TextView) view.findViewById(R.id.drawerItemText);
        listIconTextView = (TextView) view.findViewById(R.id.listIcon);

    }

    @Override
    public void bind(final DrawerNewRecyclerAdapter$DrawerListItem item) {

        if (item instanceof DrawerNewRecyclerAdapter$ActionDrawerListItem) {
            DrawerNewRecyclerAdapter$ActionDrawerListItem actionDrawerListItem = (DrawerNewRecyclerAdapter$ActionDrawerListItem) item;

            titleTextView.setText(actionDrawerListItem.title);
            // TextView.setText(int) resolves the icon as a string resource, so the icon is shown
            // as a text glyph.
            listIconTextView.setText(actionDrawerListItem.icon);

            // Only fragment-selection rows can be highlighted. Every other row, and any holder
            // recycled from a selected row, is explicitly unselected.
            if ((actionDrawerListItem instanceof DrawerNewRecyclerAdapter$FragmentSelectionDrawerListItem) && (NavigationDrawerFragment.mCurrentSelectedViewType == ((DrawerNewRecyclerAdapter$FragmentSelectionDrawerListItem) actionDrawerListItem).view)) {
                backgroundLinearLayout.setSelected(true);
            } else {
                backgroundLinearLayout.setSelected(false);
            }

            if (item.isClickable()) {
                backgroundLinearLayout.setAlpha(1.0f);
            } else {
                // Non-clickable rows are drawn at 40% opacity, for example My account while signed
                // out.
                backgroundLinearLayout.setAlpha(0.4f);
            }

            // A new listener is set on each bind because holders are recycled across items.
            // Clickability is checked again at click time, since it can change after binding.
            backgroundLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (item.isClickable()) {
                        item.onClick();
                    }
                }
            });
        }
    }
}
