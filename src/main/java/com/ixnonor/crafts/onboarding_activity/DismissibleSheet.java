package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import learn.english.speaking.today.R;

/**
 * Purchase sheet of the premium page: shows the price and hands the buy button to
 * OnBoardingMainActivity; AdsPopupDialog closes it after a purchase and notifies its listener.
 */
public class DismissibleSheet extends BottomSheetDialogFragment {

    /** Told when the sheet's purchase flow has ended and the sheet is closed. */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Null until set; the sheet itself never calls it.
     */
    DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public DismissListener getDismissListener() {
        return dismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sheet_premium, container, false);

        // Works only when hosted by OnBoardingMainActivity; any other host throws
        // ClassCastException here.
        OnBoardingMainActivity activity = (OnBoardingMainActivity) requireActivity();
        TextView price = rootView.findViewById(R.id.sheetPrice);
        price.setText(activity.priceText());

        Button buy = rootView.findViewById(R.id.sheetBuyButton);
        // The sheet passes itself so that the purchase flow can close it afterwards.
        buy.setOnClickListener(v -> activity.startPurchase(this));
        return rootView;
    }
}
