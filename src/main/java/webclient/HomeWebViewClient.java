package webclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.drawing_overlay.DrawingImageListActivity;
import com.ixnonor.crafts.fragment.favorite.FavoriteActivity;
import com.ixnonor.crafts.fragment.settings.SettingsActivity;
import com.ixnonor.crafts.fragment.streak.StreakActivity;

/**
 * Opens the links of the new home page. Links use the deep-link forms SecondMainActivity knows
 * (nailartrstream://app/... or http://cookbook.example/...): category/&lt;code&gt;/..,
 * article/&lt;id&gt;/.., streaks, drawing, settings and favourites. Other web links open outside
 * the app; pages of the app itself load in place.
 */
public class HomeWebViewClient extends WebViewClient {

    final Activity activity;
    final Context context;
    final SharedPreferences prefs;

    public HomeWebViewClient(Activity activity, Context context, SharedPreferences prefs) {
        this.activity = activity;
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads go through openLink, so the request-based and the older string-based
        // callbacks treat a link alike.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openLink(context, url);
    }

    /**
     * Starts the screen a link names and returns true, or returns false for a page that should
     * load in the web view itself.
     */
    public static boolean openLink(Context context, String url) {
        // App asset pages load in the web view itself. A null url is also left to the web view
        // rather than opened.
        if (url == null || url.startsWith("file:")) {
            return false;
        }
        // The same rewriting as SecondMainActivity.handleDeepLink, so both accept the same links.
        String link = url.replace("http://cookbook.example/", "deeplink.example")
                .replace("nailartrstream://app", "deeplink.example");
        if (!link.contains("deeplink.example")) {
            SecondMainActivity.openExternalUrl(url, context);
            return true;
        }
        String path = link.substring(link.indexOf("deeplink.example") + "deeplink.example".length());
        String title = null;
        if (path.contains("catdisplayname=")) {
            // Everything after the marker is taken, including any later query parameters.
            title = Uri.decode(path.split("catdisplayname=")[1]);
        }
        // The query is cut off before splitting, so it never becomes part of a segment such as the
        // category code.
        if (path.contains("?")) {
            path = path.substring(0, path.indexOf('?'));
        }
        // "category/Nails/" gives ["category", "Nails"], because split drops trailing empty
        // strings. An empty path gives [""] and falls through to the final branch.
        String[] parts = path.replaceFirst("^/", "").split("/");

        Intent intent;
        // A category or article link without its second segment is consumed without opening
        // anything.
        if (parts[0].equals("category") && parts.length > 1) {
            String category = Uri.decode(parts[1]);
            intent = new Intent(context, SecondMainActivity.class);
            intent.putExtra("videofragment", true);
            intent.putExtra("code", category);
            intent.putExtra("name", title == null ? category : title);
        } else if (parts[0].equals("article") && parts.length > 1) {
            intent = new Intent(context, SecondMainActivity.class);
            intent.putExtra("articlefragment", true);
            intent.putExtra("id", Uri.decode(parts[1]));
        } else if (parts[0].equals("streaks")) {
            intent = new Intent(context, StreakActivity.class);
        } else if (parts[0].equals("drawing")) {
            intent = new Intent(context, DrawingImageListActivity.class);
        } else if (parts[0].equals("settings")) {
            intent = new Intent(context, SettingsActivity.class);
        } else if (parts[0].equals("favourites")) {
            intent = new Intent(context, FavoriteActivity.class);
        } else {
            // A deep link this page does not offer: consumed, so the web view does not try to
            // load the custom scheme.
            return true;
        }
        // A failed start is only logged. The link still counts as handled, so the web view never
        // tries to load it.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
