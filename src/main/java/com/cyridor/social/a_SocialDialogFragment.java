/*
 * Dialog-fragment base class that forwards its lifecycle callbacks and activity results to Social.
 * It passes itself as the listener so handlers report back to the dialog.
 */
package com.cyridor.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cyridor.social.event.SocialEventListener;

public abstract class a_SocialDialogFragment extends DialogFragment implements SocialEventListener
{
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Social.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the host activity also extends a Social base class, each handler receives onCreate
        // twice, once from the activity and once from this fragment, each with its own listener.
        Social.onCreate(this, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Social.onDestroy(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Social.onPause(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Social.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The fragment's outState is separate from the activity's, so entries written here come
        // back in this fragment's own onCreate bundle.
        Social.onSaveInstanceState(this, outState);
    }
}
