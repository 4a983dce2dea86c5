/*
 * Base class for dialogs built from a layout resource inside an AlertDialog, with subclasses
 * supplying view lookup, setup, and dismiss or cancel handling. showDialog inflates the layout,
 * creates the dialog and registers its listeners. It then calls fetchViews on the inflated root
 * and runs init once the dialog is on screen.
 */
package com.cyridor.app.base.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.cyridor.app.base.CyriDorAppBase;

public abstract class CustomAlertDialog {
    private AlertDialog mDialog;
    private FragmentActivity mParentActivity;

    private int mDialogLayout;

    /**
     * Set when the dialog is shown and cleared by both the dismiss and cancel listeners; it keeps
     * showDialog from creating a second dialog while one is up.
     */
    boolean mShowing = false;

    protected CyriDorAppBase mApp;

    protected abstract void fetchViews(View rootView);

    protected abstract void onDismiss();

    protected abstract void onCancel();

    protected abstract void init();

    public CustomAlertDialog(CyriDorAppBase app, FragmentActivity parent, int layout) {
        mApp = app;
        mParentActivity = parent;
        mDialogLayout = layout;
    }

    public void showDialog() {
        if (!mShowing) {
            mShowing = true;

            View rootView;

            rootView = mParentActivity.getLayoutInflater().inflate(mDialogLayout, null);

            mDialog = new AlertDialog.Builder(mParentActivity).setCancelable(true).setView(rootView).create();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    mShowing = false;
                    CustomAlertDialog.this.onDismiss();
                }

            });
            // A cancel (back key, touch outside or cancel()) also dismisses the dialog, so
            // subclasses get onCancel and then onDismiss.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    mShowing = false;
                    CustomAlertDialog.this.onCancel();
                }

            });

            // fetchViews runs before show, so init, which is called from the show listener, can
            // use the views it stored.
            fetchViews(rootView);

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    init();
                }

            });

            mDialog.show();
        }
    }

    /**
     * cancel, dismiss and getDialog use the dialog created in showDialog, so showDialog must have
     * run first.
     */
    public void cancel() {
        mDialog.cancel();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public Context getContext() {
        return mParentActivity;
    }

    public FragmentActivity getActivity() {
        return mParentActivity;
    }
}
