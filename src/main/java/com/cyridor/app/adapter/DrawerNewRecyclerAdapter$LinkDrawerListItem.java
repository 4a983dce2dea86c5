/*
 * Row that opens its link in an external viewer through an ACTION_VIEW intent. It is always
 * visible and clickable.
 */
package com.cyridor.app.adapter;

import android.content.Intent;
import android.net.Uri;

public class DrawerNewRecyclerAdapter$LinkDrawerListItem extends DrawerNewRecyclerAdapter$ActionDrawerListItem {
    protected String link;

    public DrawerNewRecyclerAdapter$LinkDrawerListItem(DrawerNewRecyclerAdapter adapter, int icon, String title, String link) {
        super(adapter, icon, title);

        this.link = link;
    }

    @Override
    public void onClick() {
        String url = this.link;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // Required because the intent is started from the application context rather than an
        // activity, and Android rejects such a start without a new task flag.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setData(Uri.parse(url));
        adapter.mApp.startActivity(browserIntent);
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

}
