/*
 * A confirmation dialog with a title, a message, an optional icon text, a close button and an OK
 * button. The factories store the strings in the arguments, and onCreateView reads them back into
 * the views. OK only calls the listener's OnConfirm and leaves the dialog open, so the listener
 * decides whether to dismiss it. Close dismisses without calling the listener. OnDestroyed reaches
 * the listener whenever the fragment is destroyed, whichever button closed it.
 */
package com.cyridor.app.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cyridor.app.components.fontmaterial.ButtonMaterial;
import com.cyridor.taxisaintjean.app.R;

public class CustomConfirmDialog extends DialogFragment {
    private Button mOkButton;
    private Button mCloseButton;

    private TextView mTitle;
    private TextView mConfirmMessage;

    /**
     * Set through setCallback and not kept in the arguments; when it is null, both the OK button
     * and onDestroy skip their notifications.
     */
    ConfirmListener mCallback;

    public interface ConfirmListener {
        public void OnConfirm();

        public void OnDestroyed();
    }

    public static CustomConfirmDialog newInstance(String title, String confirmMessage) {
        CustomConfirmDialog lateConfirmationDialog = new CustomConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("confirmMessage", confirmMessage);

        lateConfirmationDialog.setArguments(args);
        return lateConfirmationDialog;
    }

    public static CustomConfirmDialog newInstance(String title, String confirmMessage, String icon) {
        CustomConfirmDialog customConfirmDialog = new CustomConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("confirmMessage", confirmMessage);
        args.putString("icon", icon);

        customConfirmDialog.setArguments(args);
        return customConfirmDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_custom_confirm, null);

        mTitle = (TextView) dialog.findViewById(R.id.dialog_custom_confirm_title);
        mTitle.setText(getArguments().getString("title"));

        mConfirmMessage = (TextView) dialog.findViewById(R.id.dialog_custom_confirm_message);
        mConfirmMessage.setText(getArguments().getString("confirmMessage"));

        mCloseButton = (ButtonMaterial) dialog.findViewById(R.id.dialog_custom_confirm_close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CustomConfirmDialog.this.dismiss();
            }
        });

        // The two-argument factory puts no "icon" key, so in that case the icon view keeps
        // whatever text the layout gives it.
        if (getArguments().getString("icon") != null) {
            TextView icon = (TextView) dialog.findViewById(R.id.dialog_custom_confirm_icon);
            icon.setText(getArguments().getString("icon"));
        }

        mOkButton = (Button) dialog.findViewById(R.id.dialog_custom_confirm_ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCallback != null) mCallback.OnConfirm();
            }
        });

        return dialog;
    }

    @Override
    public void onDestroy() {
        // The listener is notified before the base class runs its own destroy handling.
        if (mCallback != null) mCallback.OnDestroyed();

        super.onDestroy();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If a fragment is already added under this tag, the new dialog is not shown, so a second
        // show call with the same tag does nothing.
        if (manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    public void setCallback(ConfirmListener callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog's content is set, which is why the
        // title is removed here rather than after the view is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.BookingFlowDialogAnimation;

        return dialog;
    }
}
