package id;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;

import java.net.URLEncoder;
import java.util.Locale;

import learn.english.speaking.today.R;

/**
 * The app-wide helper: analytics events, the URL parameters every content request carries, the
 * shared HTTP client, the store of cached JSON and favourites, and app-wide values read from the
 * app's own state (version, country, premium) or set by other screens (price, layout).
 */
public class AppSettings {

    /** The app's versionCode from its PackageInfo. */
    public static int versionCode;
    /** The country of the default Locale. */
    public static String country = "";
    /** The app name, the title of pages whose link gives none. */
    public static String defaultTitle = "";
    /** Whether the user bought premium (prefs "premiumapp" or "purchased"). */
    public static boolean premium;
    /** Label of the analytics events, the package name. */
    public static String analyticsCategory = "";
    /** Store values; premiumSource is null until something sets it. */
    public static String premiumSource;
    /** The premium price from the store settings (R.string.premium_store_price and its micros). */
    public static String price;
    public static String priceMicros;
    /** "t" asks for a grid layout; null for the default. */
    public static String layoutMode;

    private static Tracker tracker;
    private static FirebaseAnalytics firebaseAnalytics;
    private static AsyncHttpClient httpClient;

    /** The content language (pref "languageset", default "en"). */
    public String language;

    /** The cached home JSON and the saved favourites. */
    public final FavouritesStore store;

    /**
     * The tracker and analytics may be null; events then go to those given to an earlier instance.
     */
    public AppSettings(Context context, Tracker tracker, FirebaseAnalytics firebaseAnalytics) {
        // The tracker and analytics are static and shared by all instances. Only non-null
        // arguments replace them, so a later instance built with nulls keeps the earlier ones.
        if (tracker != null) {
            AppSettings.tracker = tracker;
        }
        if (firebaseAnalytics != null) {
            AppSettings.firebaseAnalytics = firebaseAnalytics;
        }
        store = new FavouritesStore(context);
        SharedPreferences prefs = prefs(context);
        language = prefs.getString("languageset", "en");
        // Static, so each new instance overwrites the value every other reader sees.
        premium = isPremium(context);
        country = Locale.getDefault().getCountry();
        analyticsCategory = context.getPackageName();
        price = context.getString(R.string.premium_store_price);
        priceMicros = context.getString(R.string.premium_store_price_micros);
        try {
            // On failure versionCode keeps its previous value, 0 at first.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // On failure the title stays what it was, "" at first.
            defaultTitle = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The one HTTP client of the app.
     */
    public AsyncHttpClient getHttpClient() {
        // Locked on the class so two threads calling this first still create only one client.
        synchronized (AppSettings.class) {
            if (httpClient == null) {
                httpClient = new AsyncHttpClient();
            }
            return httpClient;
        }
    }

    /**
     * The parameters a content server needs, starting a query: "?lang=..&country=..&...".
     */
    public String getQueryParams(Context context) {
        return "?" + params(context);
    }

    /**
     * The same parameters, continuing a query: "&lang=..&country=..&...".
     */
    public String getUrlParams(Context context) {
        return "&" + params(context);
    }

    private String params(Context context) {
        // Starts from the values read at construction. The prefs are read again on each call so a
        // language change or purchase since then is sent; if reading fails, those construction
        // values are sent.
        String lang = language;
        boolean isPremium = premium;
        try {
            lang = prefs(context).getString("languageset", language);
            isPremium = isPremium(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // E.g. "lang=en&country=US&versionCode=12&package=...&premium=false". Values are
        // URL-encoded. country and versionCode come from the last constructor.
        return "lang=" + encode(lang) + "&country=" + encode(country) + "&versionCode=" + versionCode
                + "&package=" + encode(context.getPackageName()) + "&premium=" + isPremium;
    }

    /**
     * Sends an event (category, action, label) to the tracker and to Firebase Analytics given to
     * the last instance that had them; nonInteraction marks events the user did not trigger.
     */
    public static void logEvent(String category, String action, String label, boolean nonInteraction) {
        // Every event, label included, also goes to logcat.
        Log.d("AppSettings", "event " + category + " / " + action + " / " + label);
        try {
            // Each sink has its own try, so a failure in one still lets the other receive the
            // event.
            if (tracker != null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                        .setLabel(label).setNonInteraction(nonInteraction).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (firebaseAnalytics != null) {
                // Firebase gets the category as the event name, with action, label and the flag as
                // params. A category "Other-Apps" is sent as "Other_Apps".
                Bundle params = new Bundle();
                params.putString("action", action);
                params.putString("label", label);
                params.putBoolean("nonInteraction", nonInteraction);
                // Firebase event names allow only letters, digits and underscores.
                firebaseAnalytics.logEvent(category.replaceAll("[^A-Za-z0-9_]", "_"), params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether a network connection is up; fallback when it cannot be told.
     */
    public static boolean isNetworkAvailable(Context context, boolean fallback) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // There is no active network when the info is null. A missing network-state permission
            // throws and gives the fallback.
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    /**
     * Whether ads are on, i.e. the user has not bought premium; fallback when it cannot be told.
     */
    public static boolean isEnabled(Context context, boolean fallback) {
        try {
            // Premium means ads are off.
            return !isPremium(context);
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    private static boolean isPremium(Context context) {
        SharedPreferences prefs = prefs(context);
        // Either pref alone counts as premium.
        return prefs.getBoolean("premiumapp", false) || prefs.getBoolean("purchased", false);
    }

    private static SharedPreferences prefs(Context context) {
        // This is the same file FavouritesStore uses, named after the package.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static String encode(String value) {
        try {
            // null is sent as "". The catch only covers the checked exception, since UTF-8 is
            // always supported. A space becomes "+".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
