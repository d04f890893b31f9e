/*
 * Shows a dialog with the caller's title and message that only its two buttons can close. Yes
 * passes sku to BillingService.purchase and closes at once; the purchase listener answers later
 * and toasts only when the purchase did not complete. No writes showRemoveAdDialog as false
 * through the caller's editor. The context must be an Activity for Yes to work.
 */
package com.nornera.rlauncher.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nornera.r.launcher.R;

import billing.BillingService;

/**
 * Offers to buy the product that removes ads. No stops the offer for good; Yes starts the purchase.
 * Whether ads show is decided by BillingService.isPurchased alone, so nothing is stored on Yes.
 */
public class RemoveAdsDialog {

    /**
     * The editor comes from the caller, so No writes into whichever preferences the caller opened.
     */
    private Context context;
    private String title;
    private String message;
    private String sku;
    private SharedPreferences.Editor editor;

    public RemoveAdsDialog(Context context, String title, String message, String sku, SharedPreferences.Editor editor) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.sku = sku;
        this.editor = editor;
    }

    @SuppressLint("RestrictedApi")
    public void showDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        dialog.setTitle(title);
        // setCancelable(false) stops back presses and outside taps from closing it, so one of the
        // two buttons must be chosen.
        dialog
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The cast throws ClassCastException unless the constructor
                                // received an Activity.
                                BillingService.purchase((Activity) context, sku, new BillingService.PurchaseListener() {
                                    @Override
                                    public void onPurchaseResult(String sku, boolean purchased) {
                                        // A completed purchase gets no message here.
                                        if (!purchased) {
                                            Toast.makeText(context, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                // The dialog closes right after starting the purchase; the
                                // listener still runs later and toasts through the stored context.
                                dialog.cancel();
                            }
                        })

                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // apply writes in the background, so the call returns without
                                // waiting for the disk.
                                editor.putBoolean("showRemoveAdDialog", false).apply();
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }
}
