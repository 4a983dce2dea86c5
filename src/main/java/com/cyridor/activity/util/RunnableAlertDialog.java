/*
 * Shows one confirm-or-cancel alert dialog at a time per instance. The positive button runs a
 * callback with a stored payload. show() first dismisses any dialog this instance still tracks,
 * then looks up the message and both button labels from resources. It builds the dialog through
 * the static create() and keeps it in mCurrentAlertDialog so that dismiss() can close it later.
 * create() applies the THEME style only when THEME is nonzero, and its negative button only
 * cancels the dialog.
 */
package com.cyridor.activity.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

public class RunnableAlertDialog {
    
    /**
     * Receives the same data object that was given to show() or create(), and runs when the
     * positive button is clicked.
     */
    public interface AlertRunnable {
        public abstract void run(Object data);
    }

    /**
     * The dialog this instance last showed, or null after dismiss(); it is the only dialog that
     * dismiss() can close.
     */
    private AlertDialog     mCurrentAlertDialog = null;
    Resources               mResources; 
    Context                 mContext;
    /**
     * Static and shared by every create() call in the process; zero means the builder uses the
     * plain context with no wrapper.
     */
    public static int       THEME               = 0;
    
    public RunnableAlertDialog(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    /**
     * A titleResId of 0 gives a dialog with no title; the other three IDs must be valid string
     * resources because they go straight to getString.
     */
    public void show(int titleResId, int messageResId, int buttonResId, int cancelResId, AlertRunnable runnable, Object data)
    {
        // Runs before the new dialog is created so that the old one is closed and not left on
        // screen with no reference to it.
        dismiss();

        mCurrentAlertDialog = create(titleResId, 
                mResources.getString(messageResId), 
                mResources.getString(buttonResId), 
                mResources.getString(cancelResId), 
                runnable, 
                data, mContext);

        mCurrentAlertDialog.show();
    }

    public void dismiss() {
        if (mCurrentAlertDialog != null) {
            mCurrentAlertDialog.dismiss();
            mCurrentAlertDialog = null;
        }
    }
    
    
    static public AlertDialog create(int titleResId, 
                                     String messageId, 
                                     String buttonId, 
                                     String cancelId, 
                                     final AlertRunnable runnable, 
                                     final Object data, 
                                     Context context) {
        AlertDialog.Builder   builder = null;
        if(THEME != 0) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(context,THEME));
        }
        else  {
            builder = new AlertDialog.Builder(context);
        }
               
        // Zero skips setTitle, so callers pass 0 when they want no title.
        if(titleResId != 0)
            builder.setTitle(titleResId);
        
        builder.setMessage(messageId)
               .setCancelable(true)
               .setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The runnable is called without a null check, so any caller of create()
                        // or show() must pass a non-null one.
                        runnable.run(data);
                    }
               })
               .setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
               });

        return builder.create();
    }
}
