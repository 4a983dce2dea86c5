/*
 * Header row that shows the signed-in user's name and, when a Facebook session is open, the user's
 * profile picture. On session event 11 it reads the name from the client session manager and
 * refreshes at once. It then loads the picture asynchronously: a Graph request, a background
 * download and a post back to the adapter's handler, which triggers a second refresh. When the
 * session is closed, both fields are cleared.
 */
package com.cyridor.app.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.cyridor.app.managers.ClientSessionManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class DrawerNewRecyclerAdapter$TopDrawerListItem extends DrawerNewRecyclerAdapter$DrawerListItem implements ClientSessionManager.ClientSessionListener {

    /**
     * A null or empty value hides the whole user area in the header holder.
     */
    protected String username;
    /**
     * Stays null until the picture download finishes, and the holder hides the image view until
     * then.
     */
    protected BitmapDrawable profilePictureBitmap;

    public DrawerNewRecyclerAdapter$TopDrawerListItem(DrawerNewRecyclerAdapter adapter) {
        super(adapter);

        this.type = DrawerNewRecyclerAdapter$DrawerListItemType.TOP;
    }

    @Override
    public void onClick() {

    }

    @Override
    public boolean shouldShow() {
        return true;
    }


    @Override
    public void subscribe() {
        adapter.mApp.getClientSessionManager().subscribe(this);
    }

    @Override
    public void unsubscribe() {
        adapter.mApp.getClientSessionManager().unsubscribe(this);
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public void onClientSessionEvent(int event, Object data) {
        if (event == 11) {

            if (adapter.mApp.getClientSessionManager().isSessionOpen()) {
                username = adapter.mApp.getClientSessionManager().getClientName();

                final Session activeSession = Session.getActiveSession();

                if ((activeSession != null) && (activeSession.isOpened())) {

                    // The /me request runs asynchronously, and only the returned user id is used,
                    // to build the picture URL.
                    Request.executeBatchAsync(Request.newMeRequest(activeSession, new Request.GraphUserCallback() {

                        @Override
                        public void onCompleted(final GraphUser user, Response response) {
                            // Drops the result if the active session was replaced while the
                            // request ran, or if no user came back.
                            if ((activeSession == Session.getActiveSession()) && (user != null)) {
                                // Network access must stay off the main thread, so the download
                                // runs on a new thread.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            final Bitmap bitmap = BitmapFactory.decodeStream(new URL("https://graph.facebook.com/" + user.getId() + "/picture?width=320&height=320").openConnection().getInputStream());

                                            // The handler belongs to the thread that built the
                                            // adapter, so the field update and the refresh run
                                            // there alongside the other binds.
                                            adapter.mHandler.post(new Runnable() {

                                                @Override
                                                public void run() {

                                                    profilePictureBitmap = new BitmapDrawable(bitmap);
                                                    adapter.notifyCardChanged(DrawerNewRecyclerAdapter$TopDrawerListItem.this);

                                                }
                                            });

                                        } catch (MalformedURLException e) {
                                            // Errors are only printed, and the header keeps
                                            // showing the name without a picture.
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                    }));
                }
            } else {
                username = null;
                profilePictureBitmap = null;
            }

            // Refreshes immediately so the name, or the cleared state, shows before any picture
            // arrives.
            adapter.notifyCardChanged(this);
        }
    }
}
