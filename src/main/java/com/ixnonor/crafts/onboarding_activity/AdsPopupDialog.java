/*
 * Shows a popup after ads, sized to nearly the full width passed in, and logs it to Firebase
 * Analytics with the stored language when it is created. Its button records in shared preferences
 * that the popup was shown, closes an optional DismissibleSheet, calls an optional dismiss
 * listener, closes itself and logs a continue event. Registering any dismiss listener on it also
 * writes the same shown flag, so the flag is set at registration, not when the popup actually
 * closes.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;

import learn.english.speaking.today.R;

public class AdsPopupDialog extends Dialog {

    int width;
    Activity activity;

    DismissibleSheet.DismissListener dismissListener = null;
    DismissibleSheet dialog = null;

    public AdsPopupDialog(@NonNull Context context, Activity activity, int width, DismissibleSheet.DismissListener dismissListener, DismissibleSheet dialog) {
        super(context);
        this.activity = activity;
        // Width is in pixels as given by the caller; onCreate subtracts 120 from it to get the
        // layout's minimum width.
        this.width =  width;
        if (dismissListener != null)
            this.dismissListener = dismissListener;
        if (dialog != null)
            this.dialog = dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A transparent window background lets the layout's own background show without the
            // default dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.popup_after_ads);

        try {
            LinearLayout layout = findViewById(R.id.mainLayoutDialog);
            // For example, a width of 1080 gives a minimum layout width of 960.
            layout.setMinimumWidth(width-120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle params = new Bundle();

            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

            // Language defaults to en when none was stored.
            String language = sharedPreferences.getString("languageset", "en");

            params.putString("language", language);

            FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchasePopupShown", params);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Button buttonAction = findViewById(R.id.buttonAction);

        buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

                    // The flag is written first, so it persists even if the sheet or listener
                    // calls below throw.
                    sharedPreferences.edit().putBoolean("adsFinishPopupShown", true).apply();

                    if (dialog != null)
                        dialog.dismiss();

                    if (dismissListener!=null)
                        dismissListener.onDismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Called outside the try, so the popup closes even when closing the sheet or
                // notifying the listener fails.
                dismiss();

                try {
                    Bundle params = new Bundle();

                    SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

                    String language = sharedPreferences.getString("languageset", "en");

                    params.putString("language", language);

                    FirebaseAnalytics.getInstance(getContext()).logEvent("AdsAfterPurchaseContinue", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        try {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

            sharedPreferences.edit().putBoolean("adsFinishPopupShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
