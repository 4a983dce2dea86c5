/*
 * Applies the same forwarding to a plain support fragment: every lifecycle override calls super,
 * then hands the event to Social with this fragment as the listener.
 */
package com.cyridor.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyridor.social.event.SocialEventListener;

public abstract class a_SocialFragment extends Fragment implements SocialEventListener
{
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handler receives this fragment's results whatever requestCode they carry, so each
        // handler must filter by code.
        Social.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, and handlers receive it unchanged, so they
        // must allow for that.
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
        // Handlers are told only after the fragment itself has paused, matching the super-first
        // order used throughout.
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
        Social.onSaveInstanceState(this, outState);
    }
}
