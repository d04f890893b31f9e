package com.nornera.rlauncher.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;

/**
 * The parts the launcher's dialogs share: a themed builder with a title and Cancel, showing a
 * dialog so that its closing sets the MainActivity's flags again, and the text entry dialog.
 */
final class DialogHelper {

    /** Takes the text of an entry dialog when OK is tapped. */
    interface EntryListener {
        /** Returns true to close the dialog, false to keep it open for another try. */
        boolean onEntry(String text);
    }

    private DialogHelper() {
    }

    /** A builder in the AlertDialogCustom style with the title and a Cancel button that closes. */
    @SuppressLint("RestrictedApi")
    static AlertDialog.Builder builder(Context context, int titleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle(titleId);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /** Shows the dialog; however it closes, the flags are set again. The context is a MainActivity. */
    static AlertDialog show(final Context context, AlertDialog alertDialog) {
        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((MainActivity) context).setFlags();
            }
        });
        return alertDialog;
    }

    /**
     * Shows view, which holds editText, with OK and Cancel. OK hands the text to listener and
     * closes only when it accepts it.
     */
    static void showEntryDialog(Context context, int titleId, View view, final EditText editText,
                                boolean showKeyboard, final EntryListener listener) {
        AlertDialog.Builder builder = builder(context, titleId);
        builder.setView(view);
        // Replaced after show() so that a refused entry keeps the dialog open.
        builder.setPositiveButton(android.R.string.ok, null);

        final AlertDialog alertDialog = builder.create();
        if (showKeyboard && alertDialog.getWindow() != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        show(context, alertDialog);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.onEntry(editText.getText().toString())) {
                    alertDialog.dismiss();
                }
            }
        });
    }
}
