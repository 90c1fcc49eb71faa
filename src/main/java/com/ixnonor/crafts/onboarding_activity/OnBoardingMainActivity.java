package com.ixnonor.crafts.onboarding_activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import id.AppSettings;
import learn.english.speaking.today.R;

/**
 * Premium page ("fromCardView": the offer with its purchase sheet) or, with "changePrefs", the
 * interest picker whose choice is stored comma-separated in "prefsPlan".
 */
public class OnBoardingMainActivity extends AppCompatActivity implements DismissibleSheet.DismissListener {

    /** The one in-app product that unlocks premium. */
    public static final String PREMIUM_PRODUCT_ID = "premium_full_app";
    /** Interest codes offered on the preferences page; sent as they are in the home URL. */
    static final String[] INTERESTS = {"vocabulary", "grammar", "speaking", "listening", "reading", "writing"};

    SharedPreferences prefs;
    BillingClient billingClient;
    DismissibleSheet sheet;
    TextView statusText;
    final List<CheckBox> interestBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_main);
        // The preferences file is named after the package, the same file the other screens read,
        // so the flags and choices written here reach them.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Only the presence of "changePrefs" matters, not its value; any other start shows the
        // premium offer.
        if (getIntent().getStringExtra("changePrefs") != null) {
            showPreferences();
        } else {
            showPremiumOffer();
        }
    }

    @Override
    protected void onDestroy() {
        // The billing client is built only on the offer page, so on the preferences page it is
        // still null here.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }

    /**
     * The offer: price, a purchase button opening the sheet, and a status line for the answer.
     */
    void showPremiumOffer() {
        findViewById(R.id.premiumLayout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.premiumPrice)).setText(priceText());
        statusText = findViewById(R.id.premiumStatus);

        // Purchase answers come to onPurchasesUpdated for as long as this client is connected.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        // The setup result is not kept; readiness is checked with isReady when the sheet's buy
        // button is pressed.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) { }

            @Override
            public void onBillingServiceDisconnected() { }
        });

        Button purchase = findViewById(R.id.purchaseButton);
        purchase.setOnClickListener(v -> {
            // A new sheet on each tap; this activity listens for its dismissal and then finishes.
            sheet = new DismissibleSheet();
            sheet.setDismissListener(this);
            sheet.show(getSupportFragmentManager(), "premiumSheet");
        });
    }

    /** The price from the store settings when known, else a note that checkout shows it. */
    String priceText() {
        // A null price and an empty price both fall back to the checkout note.
        if (AppSettings.price != null && !AppSettings.price.isEmpty()) {
            return getString(R.string.premium_price) + " " + AppSettings.price;
        }
        return getString(R.string.premium_price_at_checkout);
    }

    /**
     * Called by the sheet's buy button; the answer arrives in onPurchasesUpdated.
     */
    void startPurchase(DismissibleSheet fromSheet) {
        // Kept so that grantPremium can hand this same sheet to the popup.
        sheet = fromSheet;
        // A client that is not built or not yet connected counts as a failed purchase at once;
        // nothing waits for the connection.
        if (billingClient == null || !billingClient.isReady()) {
            showNotPurchased();
            return;
        }
        BillingResult launched = billingClient.launchBillingFlow(this,
                BillingFlowParams.newBuilder().setProductId(PREMIUM_PRODUCT_ID).build());
        // Only a failed launch is reported here; the outcome of a launched flow comes through
        // onPurchasesUpdated.
        if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showNotPurchased();
        }
    }

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel, an error, a null list or a list without the premium product all end in
        // showNotPurchased. The first purchase holding the product grants premium and the rest are
        // not read.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(PREMIUM_PRODUCT_ID)) {
                    grantPremium();
                    return;
                }
            }
        }
        showNotPurchased();
    }

    /** Any answer but a completed purchase leaves the app free and says so. */
    void showNotPurchased() {
        statusText.setText(R.string.premium_not_purchased);
        Toast.makeText(this, R.string.premium_not_purchased, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the premium flags the other screens read, then shows the popup that closes the sheet.
     */
    void grantPremium() {
        // Both keys are set to true. apply writes in the background, so AppSettings.premium is set
        // as well to make premium visible in memory at once.
        prefs.edit().putBoolean("purchased", true).putBoolean("premiumapp", true).apply();
        AppSettings.premium = true;
        statusText.setText(R.string.premium_user);

        int width = getResources().getDisplayMetrics().widthPixels;
        // With no sheet, the popup's dismissal comes straight to onDismiss here.
        DismissibleSheet.DismissListener listener = sheet != null ? sheet.getDismissListener() : this;
        new AdsPopupDialog(this, this, width, listener, sheet).show();
    }

    /** The purchase is done and the sheet closed: the offer page has nothing left to show. */
    @Override
    public void onDismiss() {
        finish();
    }

    /**
     * One checkbox per interest, ticked for those already stored; the save button stores the
     * ticked ones and closes the page.
     */
    void showPreferences() {
        findViewById(R.id.prefsLayout).setVisibility(View.VISIBLE);
        // Stored codes are matched whole, so a stored code that is no longer in INTERESTS ticks
        // nothing and is dropped at the next save.
        List<String> saved = Arrays.asList(prefs.getString("prefsPlan", "").split(","));
        // The label array must have at least INTERESTS.length entries, in the same order.
        String[] labels = getResources().getStringArray(R.array.prefs_interest_labels);
        LinearLayout container = findViewById(R.id.prefsContainer);
        for (int i = 0; i < INTERESTS.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText(labels[i]);
            // The tag carries the code, so the stored value does not depend on the language of the
            // label.
            box.setTag(INTERESTS[i]);
            box.setChecked(saved.contains(INTERESTS[i]));
            container.addView(box);
            interestBoxes.add(box);
        }

        findViewById(R.id.savePrefs).setOnClickListener(v -> {
            List<String> chosen = new ArrayList<>();
            for (CheckBox box : interestBoxes) {
                if (box.isChecked()) {
                    chosen.add((String) box.getTag());
                }
            }
            // Codes are stored in INTERESTS order. For example, ticking reading and then grammar
            // stores "grammar,reading".
            prefs.edit().putString("prefsPlan", TextUtils.join(",", chosen)).apply();
            finish();
        });
    }
}
