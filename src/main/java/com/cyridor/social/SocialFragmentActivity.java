/*
 * Applies the same lifecycle forwarding as SocialActivity to support-library FragmentActivity
 * hosts. Each override runs the superclass step, then hands the event to Social with this activity
 * as the listener.
 */
package com.cyridor.social;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyridor.social.event.SocialEventListener;

public abstract class SocialFragmentActivity extends FragmentActivity implements SocialEventListener
{
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super runs first so the support library finishes its own result handling before Social
        // offers the result to every handler.
        super.onActivityResult(requestCode, resultCode, data);
        Social.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This runs on every creation, including re-creation after a configuration change, so
        // handlers get the restored bundle, or null on first launch.
        Social.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Social.onDestroy(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Social.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Social.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Social.onSaveInstanceState(this, outState);
    }
}
