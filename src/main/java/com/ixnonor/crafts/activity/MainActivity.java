package com.ixnonor.crafts.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import id.AppSettings;
import id.DeepLinkPatterns;

import java.util.ArrayList;

import learn.english.speaking.today.R;

/**
 * The main screen: the main navigation graph in a NavHostFragment with the bottom bar
 * nav_view_keto, and an options menu for search, favourites, settings and sharing.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * If analytics setup throws, this holds an AppSettings built with no tracker and no analytics.
     */
    public AppSettings appSettings;

    // Search corpus, filled by HomeBannerFragment with the category names
    public ArrayList<String> pendingUrls = new ArrayList<>();

    public NavController navController;

    // Set when fresh content should be loaded; NewHome's next load bypasses the cache and clears it
    public boolean ready = true;

    public Dialog splashDialog;

    // Read by SecondMainActivity: set while ads are enabled (not premium)
    public static boolean interstitialPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The cast or the analytics lookup can throw; the fallback below still lets the screen
        // open.
        try {
            appSettings = new AppSettings(this, ((AnalyticsApplication) getApplication()).getTracker(), FirebaseAnalytics.getInstance(this));
        } catch (Exception e) {
            e.printStackTrace();
            appSettings = new AppSettings(this, null, null);
        }
        // A new list on each creation, so the corpus stays empty until HomeBannerFragment fills it
        // again.
        pendingUrls = new ArrayList<>();

        try {
            // The field is static, so on failure it keeps whatever value an earlier activity
            // instance left.
            interstitialPending = AppSettings.isEnabled(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Needs setContentView first, as the NavHostFragment comes from activity_main.
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_main);
        navController = navHostFragment.getNavController();
        BottomNavigationView navView = findViewById(R.id.nav_view_keto);
        NavigationUI.setupWithNavController(navView, navController);

        // Runs after navController is set, because the webview extra navigates with it.
        handleExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, later getIntent() calls would still return the intent that first launched
        // the activity.
        setIntent(intent);
        handleExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // CookbookWebViewFragment sets streakIncreased when the day's first video raised
            // VideoStreakCount; the best streak so far follows it here.
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            if (prefs.getBoolean("streakIncreased", false)) {
                // Math.max keeps the best streak from dropping when the current streak has reset.
                // The flag is cleared in the same edit, so this runs once per increase.
                int highest = Math.max(prefs.getInt("HighestVideoStreakCount", 0), prefs.getInt("VideoStreakCount", 0));
                prefs.edit().putInt("HighestVideoStreakCount", highest).putBoolean("streakIncreased", false).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the extras of the starting intent: a deep link, the web view page with its
     * arguments, or a return from a notification or another screen.
     */
    void handleExtras(Intent intent) {
        if (intent == null) return;

        // Each extra has its own try, so a failure in one still lets the others be handled.
        try {
            if (intent.getBooleanExtra("fromNotification", false)) {
                // Forces NewHome's next load to bypass the cache.
                ready = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if ("webview".equals(intent.getStringExtra("fragment"))) {
                // With no "args" bundle the destination opens without arguments.
                navController.navigate(R.id.webviewMainFragment, intent.getBundleExtra("args"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String link = intent.getStringExtra("link");
            if (link != null && !link.isEmpty()) {
                openLink(this, link);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a deep link in the forms SecondMainActivity.handleDeepLink reads: an article link
     * opens that article, a category link that category's videos, a premium link the premium
     * offer; anything else goes to SecondMainActivity.openExternalUrl.
     */
    public static void openLink(Context context, String link) {
        // Both known link forms are rewritten to one host so a single set of checks covers them.
        // The unrewritten link is what goes to openExternalUrl.
        String url = link.replace("http://cookbook.example/", "deeplink.example").replace("nailartrstream://app", "deeplink.example");

        if (url.contains("deeplink.example/article/")) {
            String[] parts = DeepLinkPatterns.articlePattern.split(url);
            // The id is the text after articlePattern, cut at the next "/". An empty id falls
            // through to openExternalUrl.
            if (parts.length > 1 && !parts[1].split("/")[0].isEmpty()) {
                Intent intent = new Intent(context, SecondMainActivity.class);
                intent.putExtra("articlefragment", true);
                intent.putExtra("id", parts[1].split("/")[0]);
                intent.putExtra("push", true);
                context.startActivity(intent);
                return;
            }
        } else if (url.contains("deeplink.example/category/")) {
            String[] parts = DeepLinkPatterns.categoryPattern.split(url);
            if (parts.length > 1 && !parts[1].split("/")[0].isEmpty()) {
                // The segment is URL-decoded, so "%20" becomes a space before it is used as the
                // category.
                openCategory(context, Uri.decode(parts[1].split("/")[0]));
                return;
            }
        } else if (url.contains("deeplink.example/buypremium") || url.contains("deeplink.example/premium")) {
            // The premium banner's link: the premium offer, as SecondMainActivity.openPremiumPage
            Intent intent = new Intent(context, OnBoardingMainActivity.class);
            intent.putExtra("fromCardView", "fromCardView");
            context.startActivity(intent);
            return;
        }

        SecondMainActivity.openExternalUrl(link, context);
    }

    /**
     * Opens the video page of a category in SecondMainActivity (code and name are the category).
     */
    public static void openCategory(Context context, String category) {
        Intent intent = new Intent(context, SecondMainActivity.class);
        intent.putExtra("videofragment", true);
        intent.putExtra("code", category);
        intent.putExtra("name", category);
        intent.putExtra("tag", false);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and share are handled before NavigationUI. Other items navigate to the graph
        // destination with the same id.
        if (item.getItemId() == R.id.settings_menu) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.share_menu) {
            shareApp();
            return true;
        }
        if (NavigationUI.onNavDestinationSelected(item, navController)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares a line about the app with its store link.
     */
    void shareApp() {
        try {
            // The store link is link_start with the package name appended.
            String shareText = getString(R.string.take_a_look_at) + " " + getString(R.string.app_name)
                    + " " + getString(R.string.link_start) + getPackageName();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(intent, getString(R.string.share_with_friends)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
