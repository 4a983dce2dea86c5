/*
 * Base activity that forwards each of its Android lifecycle callbacks and activity results to
 * Social. It passes itself as the event listener, so subclasses receive handler events by
 * implementing SocialEventListener.
 */
package com.cyridor.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyridor.social.event.SocialEventListener;

public abstract class SocialActivity extends Activity implements SocialEventListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Android requires the super call; running it first means handlers act only after the
        // activity's own creation step has finished.
        super.onCreate(savedInstanceState);
        Social.onCreate(this, savedInstanceState);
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
        // super saves view state into outState first, and the handlers then add their entries to
        // the same bundle.
        Social.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Social.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Social.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Social.onActivityResult(this, requestCode, resultCode, data);
    }
}
