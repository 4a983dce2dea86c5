/*
 * Hosts a CustomConfirmDialog that shows a title and message taken from the starting intent, and
 * keeps the activity alive only as long as that dialog. newIntent builds the intent. onCreate
 * shows the dialog, or reuses the copy the fragment manager restored, and finishes the activity
 * when the dialog reports that it was destroyed.
 */
package com.cyridor.app.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.cyridor.app.base.dialog.CustomConfirmDialog;

public class DialogActivity extends AppCompatActivity {

    static public String INTENT_EXTRA_TITLE = "INTENT_EXTRA_TITLE";
    static public String INTENT_EXTRA_MESSAGE = "INTENT_EXTRA_MESSAGE";

    static public Intent newIntent(Context ctx, String title, String message) {
        Intent intent = new Intent(ctx,
                DialogActivity.class);
        intent.putExtra(INTENT_EXTRA_TITLE, title);
        intent.putExtra(INTENT_EXTRA_MESSAGE, message);
        // FLAG_ACTIVITY_CLEAR_TOP: if an instance already exists in the task, the activities above
        // it are cleared instead of another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
        String message = getIntent().getStringExtra(INTENT_EXTRA_MESSAGE);
        // Without both extras there is nothing to show, so the activity closes at once.
        if(title == null || message == null) {
            finish();
            return;
        }
        // After recreation the fragment manager restores the dialog under tag "dialog". Reusing it
        // avoids a second copy, and the callback is set again below so it refers to this activity
        // instance.
        final CustomConfirmDialog restored = (CustomConfirmDialog) getSupportFragmentManager().findFragmentByTag("dialog");
        final CustomConfirmDialog dialog = restored != null ? restored : CustomConfirmDialog.newInstance(title, message, null);
        dialog.setCallback(new CustomConfirmDialog.ConfirmListener() {
            @Override
            public void OnConfirm() {
                dialog.dismiss();
            }

            @Override
            public void OnDestroyed() {
                finish();
            }
        });
        // Only a new dialog is shown; a restored one is already attached.
        if (restored == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            dialog.show(ft, "dialog");
        }
    }
}
