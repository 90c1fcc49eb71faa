/*
 * Robolectric tests drive SettingsActivity by clicking its cards, then check the card labels, the
 * app's shared preferences file (named after the package), FirebaseAuth's current user and the
 * activities it starts. setUp signs out so every test starts logged out, and tearDown restores the
 * process-wide default night mode that the theme test changes. open() builds the activity and
 * drains the main looper so posted work has run before any assertion. The login test uses
 * roundTrip, which runs the NewLoginActivity the card launched and returns its result to the
 * settings screen.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;

import com.google.firebase.auth.FirebaseAuth;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import learn.english.speaking.today.R;

/** The settings cards: theme (premium gate), notifications, login/logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The Robolectric application; tests write to its preferences before opening the activity so
     * that setup sees the seeded values.
     */
    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Without this sign-out, a user left signed in by an earlier test would make the login
        // card start at log_out instead of login_signup.
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void tearDown() {
        // The default night mode is static, so a mode left at Dark or Light would change the theme
        // of every later test in the same process.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    SettingsActivity open() {
        // setup() takes the activity through create, start and resume; idling afterwards runs
        // anything those steps posted to the main looper.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void themeCardCyclesAutoDarkLightForPremiumUser() {
        // Written synchronously with commit before the activity is built, so this user counts as
        // premium.
        prefs.edit().putBoolean("purchased", true).commit();
        SettingsActivity activity = open();
        TextView label = activity.findViewById(R.id.darkThemearrow);
        assertEquals("Auto", label.getText().toString());

        // The two arrays run in parallel: click i must give label expected[i] and mode modes[i],
        // so three clicks go Auto → Dark → Light → Auto and end where they began.
        String[] expected = {"Dark", "Light", "Auto"};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        // The label and pref change at once; the recreation the night mode asks for is left queued.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.darkTheme).performClick();
            assertEquals(expected[i], label.getText().toString());
            // The -1 default separates "never written" from any real night mode constant.
            assertEquals(modes[i], prefs.getInt("themeOfApp", -1));
            assertEquals(modes[i], AppCompatDelegate.getDefaultNightMode());
        }
    }

    @Test
    public void themeCardOffersPremiumToFreeUser() {
        // Nothing writes "purchased" in this test, so the user is free and the card shows the
        // premium offer instead of changing the theme.
        SettingsActivity activity = open();
        activity.findViewById(R.id.darkTheme).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The free user's click must not store a theme.
        assertEquals(-1, prefs.getInt("themeOfApp", -1));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Pressing the dialog's positive button opens the premium page with the "fromCardView"
        // extra, which OnBoardingMainActivityTest also passes in its open().
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("fromCardView", started.getStringExtra("fromCardView"));
    }

    @Test
    @Config(qualifiers = "night")
    public void cardTitleIsReadableOnDarkCard() {
        SettingsActivity activity = open();
        int text = ((TextView) activity.findViewById(R.id.darkThemeText)).getCurrentTextColor();
        int card = ((CardView) activity.findViewById(R.id.darkTheme)).getCardBackgroundColor().getDefaultColor();
        // The contrast ratio is (L_text + 0.05) / (L_card + 0.05); for example, white text (1.0)
        // on a card of luminance 0.1 gives 1.05 / 0.15 = 7.0. Text must be the lighter of the two,
        // because darker text gives a ratio below 1 and fails the 4.5 threshold.
        double contrast = (Color.luminance(text) + 0.05) / (Color.luminance(card) + 0.05);
        assertTrue("contrast " + contrast, contrast >= 4.5);
    }

    @Test
    public void notificationCardTogglesLabelAndPref() {
        // With the permission granted, the notification card starts at notify_on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity activity = open();
        TextView label = activity.findViewById(R.id.autoMayarrow);
        assertEquals(context.getString(R.string.notify_on), label.getText().toString());

        activity.findViewById(R.id.autoMay).performClick();
        assertEquals(context.getString(R.string.notify_off), label.getText().toString());
        // The default of true means this read only passes if the click stored false.
        assertFalse(prefs.getBoolean("notification", true));

        activity.findViewById(R.id.autoMay).performClick();
        assertEquals(context.getString(R.string.notify_on), label.getText().toString());
        // The default is flipped to false, so this read only passes if the second click stored
        // true.
        assertTrue(prefs.getBoolean("notification", false));
    }

    @Test
    public void notificationStaysOnBelowApi33() {
        // Before API 33 there is no POST_NOTIFICATIONS permission to grant.
        int sdk = Build.VERSION.SDK_INT;
        // S_V2 is API 32. The static field is restored in finally, so later tests see the real SDK
        // level even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            SettingsActivity activity = open();
            assertEquals(context.getString(R.string.notify_on), ((TextView) activity.findViewById(R.id.autoMayarrow)).getText().toString());
            // This passes when nothing is stored as well as when true is stored; it only rules out
            // a stored false.
            assertTrue(prefs.getBoolean("notification", true));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void loginAndLogoutResultsUpdateTheLabel() {
        SettingsActivity activity = open();
        TextView label = activity.findViewById(R.id.cardLoginText);
        assertEquals(context.getString(R.string.login_signup), label.getText().toString());

        // A logged-out click asks NewLoginActivity for "signIn"; roundTrip checks that request and
        // completes it.
        activity.findViewById(R.id.cardLogin).performClick();
        roundTrip(activity, "signIn");
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // roundTrip typed this address into the login form; the settings screen stores it under
        // "userEmailId".
        assertEquals("reader@example.com", prefs.getString("userEmailId", ""));
        assertEquals(context.getString(R.string.log_out), label.getText().toString());

        // Signing out asks for confirmation first.
        activity.findViewById(R.id.cardLogin).performClick();
        // The idle lets the confirmation dialog show, so that getLatestAlertDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        roundTrip(activity, "signOut");
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(context.getString(R.string.login_signup), label.getText().toString());
    }

    /** Runs the NewLoginActivity the card launched and hands its result back to the settings. */
    void roundTrip(SettingsActivity activity, String action) {
        // Lets the card's click finish, so that its startActivityForResult is recorded on the
        // shadow.
        shadowOf(Looper.getMainLooper()).idle();
        // This takes the pending request from the shadow, so each card click pairs with exactly
        // one roundTrip.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(NewLoginActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(action, request.intent.getStringExtra("dataAction"));

        // Built from the request intent, so the login screen sees the same "dataAction" extra.
        ActivityController<NewLoginActivity> login = Robolectric.buildActivity(NewLoginActivity.class, request.intent).setup();
        // Only sign-in needs the form. For "signOut" the login activity must already be finishing
        // after setup, which the next assertion requires.
        if (action.equals("signIn")) {
            ((EditText) login.get().findViewById(R.id.loginEmail)).setText("reader@example.com");
            login.get().findViewById(R.id.loginButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity loginShadow = shadowOf(login.get());
        assertTrue(login.get().isFinishing());
        // Hands the login screen's result code and data to the settings activity's result
        // callback, matched to the original request intent.
        shadowOf(activity).receiveResult(request.intent, loginShadow.getResultCode(), loginShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
