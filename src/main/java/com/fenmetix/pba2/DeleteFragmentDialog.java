/*
 * Builds an alert whose text comes from getMessage; both buttons go through onAnswer to the
 * listener returned by getListener, which here is the target fragment. Subclasses change the text
 * or the listener by overriding these package-private hooks. The caller must set a target fragment
 * that implements the listener interface. Otherwise getListener's cast fails, or onAnswer calls a
 * null listener.
 */
package com.fenmetix.pba2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks whether to delete an album, with Delete and Cancel, and calls back its target fragment.
 */
public class DeleteFragmentDialog extends DialogFragment {

    public interface DeleteFragmentDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getMessage is read only while the dialog is built, so any subclass field it reads must
        // be set before the dialog is shown.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getMessage())
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAnswer(true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAnswer(false);
                    }
                })
                .create();
    }

    int getMessage() {
        return R.string.delete_album;
    }

    DeleteFragmentDialogListener getListener() {
        // The target is looked up at answer time, not stored, so an answer given after recreation
        // reaches the restored fragment.
        return (DeleteFragmentDialogListener) getTargetFragment();
    }

    void onAnswer(boolean delete) {
        DeleteFragmentDialogListener listener = getListener();
        if (delete) {
            listener.onDialogPositiveClick(this);
        } else {
            listener.onDialogNegativeClick(this);
        }
    }
}
