/*
 * Tests the premium page, OnBoardingMainActivity: the purchase sheet's outcome with and without a
 * purchase marked on BillingClient, and the interest picker opened with "changePrefs". Billing
 * state and the static AppSettings.premium flag are reset before and after every test, so no test
 * inherits a purchase. open() chooses the page's mode through an intent extra, and buy() walks
 * from the offer button through the sheet to its buy button.
 */
package com.ixnonor.crafts.onboarding_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import id.AppSettings;
import learn.english.speaking.today.R;

/** The premium page's purchase answer, and the interest picker. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingMainActivityTest {

    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A purchase marked in one test would otherwise carry over into the next.
        BillingClient.resetForTest();
        AppSettings.premium = false;
    }

    @After
    public void tearDown() {
        BillingClient.resetForTest();
        AppSettings.premium = false;
    }

    OnBoardingMainActivity open(String extra) {
        // The same string is used as both the extra's key and its value.
        Intent intent = new Intent(context, OnBoardingMainActivity.class).putExtra(extra, extra);
        OnBoardingMainActivity activity = Robolectric.buildActivity(OnBoardingMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the purchase sheet from the offer and presses its buy button. */
    DismissibleSheet buy(OnBoardingMainActivity activity) {
        activity.findViewById(R.id.purchaseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is found by its fragment tag. Its buy button lives in the sheet's dialog, not
        // in the activity's view tree.
        DismissibleSheet sheet = (DismissibleSheet) activity.getSupportFragmentManager().findFragmentByTag("premiumSheet");
        sheet.getDialog().findViewById(R.id.sheetBuyButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    public void unpaidPurchaseKeepsAppFree() {
        // No product is marked, so buying must report premium_not_purchased in the status text and
        // a toast, and leave all three premium flags false.
        OnBoardingMainActivity activity = open("fromCardView");
        buy(activity);

        String notPurchased = context.getString(R.string.premium_not_purchased);
        assertEquals(notPurchased, ((TextView) activity.findViewById(R.id.premiumStatus)).getText().toString());
        assertEquals(notPurchased, ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("purchased", false));
        assertFalse(prefs.getBoolean("premiumapp", false));
        assertFalse(AppSettings.premium);
    }

    @Test
    public void markedPurchaseSetsFlagsAndPopupClosesSheet() {
        // Marked before the activity opens, so the buy flow finds the product purchased.
        BillingClient.markPurchasedForTest(OnBoardingMainActivity.PREMIUM_PRODUCT_ID);
        OnBoardingMainActivity activity = open("fromCardView");
        DismissibleSheet sheet = buy(activity);

        assertTrue(prefs.getBoolean("purchased", false));
        assertTrue(prefs.getBoolean("premiumapp", false));
        assertTrue(AppSettings.premium);

        // The latest dialog shown after a successful purchase is the AdsPopupDialog.
        AdsPopupDialog popup = (AdsPopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.buttonAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Pressing the popup's action button records that it was shown, closes the popup, removes
        // the sheet and finishes the page.
        assertTrue(prefs.getBoolean("adsFinishPopupShown", false));
        assertFalse(popup.isShowing());
        assertFalse(sheet.isAdded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePrefsStoresTickedInterests() {
        OnBoardingMainActivity activity = open("changePrefs");
        LinearLayout boxes = activity.findViewById(R.id.prefsContainer);
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        activity.findViewById(R.id.savePrefs).performClick();

        assertEquals("vocabulary,speaking", prefs.getString("prefsPlan", ""));
        assertTrue(activity.isFinishing());
    }
}
