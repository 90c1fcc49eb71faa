/*
 * Builds the settings screen from one inflated layout. onCreateView reads purchase, notification,
 * theme and language flags from the SharedPreferences file named after the package, shows or hides
 * cards by those flags and by the running package name, and attaches one click listener per card.
 * Most cards open another activity, a share chooser or a store page, while the theme, notification
 * and login cards change state in place. Theme and notification choices are written back to the
 * same file and mirrored in the themeLabel and notificationLabel text views, which the listeners
 * keep updating after creation. Login and logout both go through an activity started by a launcher
 * registered during view creation, and its result relabels the login card.
 */
package com.ixnonor.crafts.fragment.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import learn.english.speaking.today.R;

/**
 * All setup happens in onCreateView, and every listener closes over the views and preferences
 * gathered there, so nothing works before the view is created.
 */
public class SettingsFragment extends Fragment {
    View rootView;
    /**
     * Preferences file named after the package in private mode; it is assigned in onCreateView and
     * read again by the listeners at click time.
     */
    SharedPreferences prefs;
    Boolean initialFlag = true;
    /**
     * Set inside the large try block in onCreateView, so the login card's click handler relies on
     * every statement before that registration having run without throwing.
     */
    private ActivityResultLauncher<Intent> loginLauncher;
    /**
     * Computed once when the view is created; a purchase made later does not change the remove-ads
     * card until the view is built again, though the theme card re-reads the flags on each click.
     */
    boolean isPremium = false;
    TextView themeLabel, notificationLabel;
    ScrollView scrollContainer;
    ImageView removeAdsArrow;
    /**
     * Holds the stored notification flag as read at creation; the notification click handler reads
     * and writes the preference directly and does not update this field.
     */
    boolean notificationsOn = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);

        // Same file name as the per-click analytics lookups further down, so both sides see the
        // same keys.
        prefs = requireActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Any one of the four stored purchase flags makes the user premium; all four default to
        // false, so a fresh install is not premium.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)
                || prefs.getBoolean("ConsumablePremiumFullApp", false);

        // Defaults to true, so notifications count as on until the user or the permission check
        // below turns them off.
        notificationsOn = prefs.getBoolean("notification", true);

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Read once to choose the login card's first label; the click handler asks FirebaseAuth
        // again at click time instead of reusing this value.
        FirebaseUser currentUser = mAuth.getCurrentUser();


        CardView tellfrnd = rootView.findViewById(R.id.tellFriendRelative);
        CardView privacy = rootView.findViewById(R.id.privacyPolicy);
        CardView terms = rootView.findViewById(R.id.TermsOfUse);
        CardView rateit = rootView.findViewById(R.id.RateApp);
        CardView moreapps = rootView.findViewById(R.id.moreappsRelative);
        CardView removeAds = rootView.findViewById(R.id.RemoveAds);
        CardView notificationCard = rootView.findViewById(R.id.autoMay);
        CardView changePrefsCard = rootView.findViewById(R.id.changePrefs);
        CardView favs = rootView.findViewById(R.id.favs);
        CardView changelanguage = rootView.findViewById(R.id.changelanguage);
        CardView newCategory = rootView.findViewById(R.id.newCategory);
        CardView themes = rootView.findViewById(R.id.darkTheme);
        CardView cardLogin = rootView.findViewById(R.id.cardLogin);
        CardView needHelpCard = rootView.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
        scrollContainer = rootView.findViewById(R.id.scrollView);

        try{
            // For one specific package name the share and more-apps cards are hidden; for every
            // other package they keep their layout visibility.
            if(getActivity().getPackageName().equals("draw.animals.stepbystep.tutorial")){
                moreapps.setVisibility(View.GONE);
                tellfrnd.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // The login card shows only when the package name equals one of a fixed list of names
            // and is hidden for all others.
            if(getActivity().getPackageName().equals("men.hairstyle.haircut")
                    || getActivity().getPackageName().equals("com.ixnonor.hairstyles")|| getActivity().getPackageName().equals("men.hairstyle.haircut")
                    || getActivity().getPackageName().equals("beauty.skin.care.app")){
                cardLogin.setVisibility(View.VISIBLE);
            }else {
                cardLogin.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // The help card is always hidden and its listener does nothing, so tapping it, if it
            // were shown, would have no effect.
            needHelpCard.setVisibility(View.GONE);
            needHelpCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        // Any package name containing the substring kids hides the new-category card; every other
        // package shows it.
        if(getActivity().getPackageName().contains("kids")){
            newCategory.setVisibility(View.GONE);
        }else {
            newCategory.setVisibility(View.VISIBLE);
        }


        try {
            // Builds the label from the installed package's version name, for example a
            // versionName of 2.3 gives Version 2.3; a missing package is caught below and the
            // layout text stays.
            String version = "Version "+getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            TextView ver = rootView.findViewById(R.id.version);
            ver.setText(version);
            ver.setTypeface(loadRobotoTypeface(getContext()));
            Log.d("versionnum", "no: "+version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: "+e.getMessage());
            e.printStackTrace();
        }



        // Each text view gets the Roboto asset font; a missing view or asset throws out of this
        // block and skips every later step in it, including the launcher registration.
        try{
            TextView pptext1 = rootView.findViewById(R.id.privacyPolicyText1);
            pptext1.setTypeface(loadRobotoTypeface(getContext()));

            TextView changelanguageText = rootView.findViewById(R.id.changelanguageText);
            changelanguageText.setTypeface(loadRobotoTypeface(getContext()));

            TextView termsOfUseText = rootView.findViewById(R.id.TermsOfUseText1);
            termsOfUseText.setTypeface(loadRobotoTypeface(getContext()));

            TextView favsDescText = rootView.findViewById(R.id.text1);
            favsDescText.setTypeface(loadRobotoTypeface(getContext()));

            TextView newCategoryText = rootView.findViewById(R.id.newCategoryText);
            newCategoryText.setTypeface(loadRobotoTypeface(getContext()));

            TextView cardLoginText = rootView.findViewById(R.id.cardLoginText);
            cardLoginText.setTypeface(loadRobotoTypeface(getContext()));

            themeLabel = rootView.findViewById(R.id.darkThemearrow);
            themeLabel.setTypeface(loadRobotoTypeface(getContext()));

            TextView changePrefsDescText = rootView.findViewById(R.id.text4);
            changePrefsDescText.setTypeface(loadRobotoTypeface(getContext()));

            TextView removeAdsText = rootView.findViewById(R.id.RemoveAdsText);
            removeAdsText.setTypeface(loadRobotoTypeface(getContext()));

            // Premium users see the premium_user text in place of the remove-ads wording.
            if(isPremium){
                removeAdsText.setText(getString(R.string.premium_user));
            }

            notificationLabel = rootView.findViewById(R.id.autoMayarrow);
            notificationLabel.setTypeface(loadRobotoTypeface(getContext()));

            // Shows the stored on or off state before the permission check below may override it.
            if(notificationsOn){
                notificationLabel.setText(getString(R.string.notify_on));
            }else {
                notificationLabel.setText(getString(R.string.notify_off));
            }

            // When notification permission is not granted, the label is forced to off and the
            // stored flag is written false, overriding the value read above. The permission
            // exists only from API 33; older releases need none.
            try{
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
                    notificationLabel.setText(getContext().getResources().getString(R.string.off));
                    prefs.edit().putBoolean("notification", false).apply();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            TextView notificationText = rootView.findViewById(R.id.autoMayText);
            notificationText.setTypeface(loadRobotoTypeface(getContext()));

            TextView favsText = rootView.findViewById(R.id.favsText);
            favsText.setTypeface(loadRobotoTypeface(getContext()));

            TextView changePrefsText = rootView.findViewById(R.id.changePrefsText);
            changePrefsText.setTypeface(loadRobotoTypeface(getContext()));

            // Registering in onCreateView meets the rule that result launchers be registered
            // before the fragment is started.
            loginLauncher = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        new ActivityResultCallback<ActivityResult>() {
                            @Override
                            public void onActivityResult(ActivityResult result) {
                                // Only an OK result is read; a cancelled or failed login leaves
                                // the card label as it was.
                                if (result.getResultCode() == Activity.RESULT_OK) {
                                    // There are no request codes
                                    Intent data = result.getData();
                                    String status = null;
                                    if (data != null) {
                                        Bundle extras = data.getExtras();
                                        // The activity reports what happened through a status
                                        // string extra in the result intent.
                                        status = extras.getString("status");
                                    }
                                    Log.e("sajfkhldf", status);
                                    // signInSuccess switches the card to the log-out label and
                                    // signOutSuccess back to the login label; any other status
                                    // leaves the text unchanged.
                                    if("signInSuccess".equals(status)) {
                                        cardLoginText.setText(R.string.log_out);
                                    } else if ("signOutSuccess".equals(status)) {
                                        cardLoginText.setText(R.string.login_signup);
                                    }
                                }
                            }
                        });

            // A signed-in user sees the log-out label; a signed-out user sees the login label and
            // has the stored userEmailId cleared to an empty string.
            if(currentUser!=null){
                cardLoginText.setText(getString(R.string.log_out));
            }else {
                cardLoginText.setText(getString(R.string.login_signup));
                prefs.edit().putString("userEmailId", "").apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The signed-in check is made at click time, so the card follows the current Firebase
        // state even if it changed since the view was built.
        cardLogin.setOnClickListener(v -> {
            if(FirebaseAuth.getInstance().getCurrentUser() == null) {
                Intent intentLogin = new Intent(getContext(), NewLoginActivity.class);
                intentLogin.putExtra("dataAction", "signIn");
                intentLogin.putExtra("fromWhichPage", "fromSettings");
                // Both sign-in and sign-out start the same login activity, telling it the action
                // through dataAction and the caller through fromWhichPage; the result callback
                // above then relabels the card.
                loginLauncher.launch(intentLogin);
            } else {
                // Signing out first asks for confirmation; the no button has a null listener, so
                // it only closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setTitle(getString(R.string.confirm_logout))
                        .setMessage(getString(R.string.are_you_sure_you_want_to_logout))
                        .setPositiveButton(requireActivity().getResources().getString(R.string.yes), (dialog1, which) -> {

                            Intent intentLogin = new Intent(getContext(), NewLoginActivity.class);
                            intentLogin.putExtra("dataAction", "signOut");
                            intentLogin.putExtra("fromWhichPage", "fromSettings");
                            loginLauncher.launch(intentLogin);

                        })
                        .setNegativeButton(requireActivity().getResources().getString(R.string.no), null)
                        .show();
            }
        });


        // A disabled view does not fire its click listener, so premium users cannot open the
        // premium screen from this card even though a listener is attached below.
        if(isPremium){
            removeAdsArrow.setVisibility(View.GONE);
            removeAds.setEnabled(false);
        }

        try {
            // themeOfApp holds an AppCompatDelegate night mode; any other value leaves the label
            // as the layout set it.
            if(prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM){
                themeLabel.setText("Auto");
            }else if(prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_YES){
                themeLabel.setText("Dark");
            }else if(prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_NO){
                themeLabel.setText("Light");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{

            // Each tap moves the theme one step along the cycle follow-system, then night-yes,
            // then night-no, then back to follow-system, storing the new mode and applying it
            // app-wide.
            themes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // The purchase flags are re-read at click time, so a purchase made while this
                    // screen is open unlocks the theme toggle without rebuilding the view.
                    if(prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false)
                            || prefs.getBoolean("ConsumablePremiumFullApp", false)){

                        try {

                            // For example, a stored follow-system mode becomes night-yes and the
                            // label reads Dark; the next tap gives night-no and Light, and the one
                            // after that returns to follow-system and Auto.
                            if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                                prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).apply();
                                // setDefaultNightMode applies the mode to the running activities
                                // as well, so the screen may be recreated after this call.
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                themeLabel.setText("Dark");
                            } else if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_YES) {
                                prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_NO).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                themeLabel.setText("Light");
                            } else if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_NO) {
                                prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM).apply();
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                themeLabel.setText("Auto");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else {

                        // Reads the consumable purchase flag again to choose between the premium
                        // prompt and the theme cycle.
                        boolean locfromCardView = prefs.getBoolean("ConsumablePremiumFullApp", false);

                        try {
                            if(!locfromCardView){

                                // The prompt has only a title and one positive button; dismissing
                                // it any other way just closes it.
                                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                                dialog.setTitle(getString(R.string.discovered_premium));
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.get_it_now),
                                        (dialog1, which) -> {

                                            dialog1.dismiss();

                                            try {
                                                Intent intentPremiumPage = new Intent(getContext(), OnBoardingMainActivity.class);
                                                // The fromCardView extra tells the onboarding
                                                // activity that it was opened from a card here.
                                                intentPremiumPage.putExtra("fromCardView", "fromCardView");
                                                getContext().startActivity(intentPremiumPage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        });
                                dialog.show();
                            }else {
                                try {

                                    // Same three-step theme cycle as in the premium branch above.
                                    if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                                        prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).apply();
                                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                        themeLabel.setText("Dark");
                                    } else if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_YES) {
                                        prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_NO).apply();
                                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                        themeLabel.setText("Light");
                                    } else if (prefs.getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) == AppCompatDelegate.MODE_NIGHT_NO) {
                                        prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM).apply();
                                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                                        themeLabel.setText("Auto");
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


        }catch (Exception e){
            Log.d("settingstheme", "error: "+e.getMessage());
            e.printStackTrace();
        }



        removeAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // premiumFromSettings is stored as false before the premium page opens.
                prefs.edit().putBoolean("premiumFromSettings", false).apply();
                try {
                    Intent intentPremiumPage = new Intent(getContext(), OnBoardingMainActivity.class);
                    intentPremiumPage.putExtra("fromCardView", "fromCardView");
                    getContext().startActivity(intentPremiumPage);
                    Log.d("clickedcard", "ads");
                    try{
                        Bundle bundle = new Bundle(); // Bundle to add parameters
                        // The language parameter comes from the stored languageset key and falls
                        // back to en when unset; a failure in logging is caught separately so the
                        // page still opens.
                        String language=getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en");
                        bundle.putString("language",language);
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        mFirebaseAnalytics.logEvent("settingsPremiumButton", bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        newCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The new-category card opens the signup activity and then logs a
                    // settingsRequestCategory event with the stored language.
                    Intent intentLang = new Intent(getActivity(), SignupActivity.class);
                    startActivity(intentLang);
                    try{
                        Bundle bundle = new Bundle(); // Bundle to add parameters
                        String language=getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en");
                        bundle.putString("language",language);
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        mFirebaseAnalytics.logEvent("settingsRequestCategory", bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        notificationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the stored notification flag, reading it with the same default of true
                // as at creation, so a missing key counts as on and the first tap turns it off.
                if(!prefs.getBoolean("notification", true)){
                    notificationLabel.setText(getString(R.string.notify_on));
                    prefs.edit().putBoolean("notification", true).apply();

                    // On API 33 and later, turning notifications back on without the posting
                    // permission resets NotifyPermissionAsked to false; the permission itself is
                    // not requested here.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                            try {
                                prefs.edit().putBoolean("NotifyPermissionAsked", false).apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } 
                    }
                    Log.d("notificatonis", "f "+prefs.getBoolean("notification", true));
                }else if(prefs.getBoolean("notification", true)){
                    notificationLabel.setText(getString(R.string.notify_off));
                    prefs.edit().putBoolean("notification", false).apply();
                    Log.d("notificatonis", "t "+prefs.getBoolean("notification", true));
                }

                Log.d("clickedcard", "notification");
            }
        });

        changePrefsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intentPrefs = new Intent(getContext(), OnBoardingMainActivity.class);
                    // The onboarding activity is opened with a changePrefs extra so it can tell
                    // this entry apart from the premium entry.
                    intentPrefs.putExtra("changePrefs", "changePrefs");
                    getContext().startActivity(intentPrefs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try{
            // This visible state is overwritten just below by the multiplelanguages flag.
            changelanguage.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.d("premiumidVals", "5 multiplelanguages: "+prefs.getBoolean("multiplelanguages", false));

        // The language card shows only when the stored multiplelanguages flag is true; it defaults
        // to false, so it is hidden unless that key has been set.
        if(prefs.getBoolean("multiplelanguages", false)){
            changelanguage.setVisibility(View.VISIBLE);
        }else {
            changelanguage.setVisibility(View.GONE);
        }



        changelanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intentLang = new Intent(getContext(), LanguageActivity.class);
                    startActivity(intentLang);
                    try{
                        Bundle bundle = new Bundle(); // Bundle to add parameters
                        String language=getActivity().getSharedPreferences(getActivity().getPackageName(),Context.MODE_PRIVATE).getString("languageset","en");
                        bundle.putString("language",language);
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        mFirebaseAnalytics.logEvent("settingslanguageChoser", bundle);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intentPP = new Intent(getContext(), PrivacyAndTerms.class);
                    // The privacy and terms cards open the same activity and differ only in the
                    // extra key they pass, privacy or termsofuse.
                    intentPP.putExtra("privacy", "privacy");
                    startActivity(intentPP);
                    Log.d("clickedcard", "pirvacy policy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intentTOU = new Intent(getContext(), PrivacyAndTerms.class);
                    intentTOU.putExtra("termsofuse", "termsofuse");
                    startActivity(intentTOU);
                    Log.d("clickedcard", "terms of use");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivity(i);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });


        tellfrnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "tell friends");

                    // Shares a plain-text store link built from the running package name through
                    // the system chooser.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    String storeLink = "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    intent.putExtra(Intent.EXTRA_TEXT, storeLink);
                    startActivity(Intent.createChooser(intent, "Enjoy this awesome app"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rateit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "rate app");

                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();
                    // Tries the market scheme first; if no app handles it, the catch below opens
                    // the same listing as an https link instead.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // These flags open the store in its own new task and keep it out of this app's
                    // back stack.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // A failure of this fallback as well is caught by the outer handler and
                        // only printed.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        moreapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens a fixed developer-page link on the store; the log line below runs
                    // whether or not the launch succeeded.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("clickedcard", "more apps");
            }
        });


        try{
            // Gives each card a ripple foreground as touch feedback; the language, new-category
            // and login cards other than those listed keep their layout foreground.
            privacy.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            terms.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            tellfrnd.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            newCategory.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            moreapps.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            rateit.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            removeAds.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            favs.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            themes.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            try {
                // A missing drawable here is caught on its own and does not affect the cards
                // already set above.
                notificationCard.setForeground(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The listeners keep using the views found above, so they stay valid only as long as this
        // view is alive.
        return rootView;
    }

    /**
     * Loads Roboto-Regular.ttf from the app assets on every call; nothing is cached here, so each
     * text view above triggers its own load, and a missing asset throws.
     */
    public Typeface loadRobotoTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

}
