package groupings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import webclient.HomeWebViewClient;

/**
 * Opens the links of the other-apps page the same way as the new home page, and records which
 * app's page the link came from.
 */
public class OtherAppsWebViewClient extends HomeWebViewClient {

    final String appname;

    public OtherAppsWebViewClient(Activity activity, Context context, SharedPreferences prefs, String appname) {
        super(activity, context, prefs);
        this.appname = appname;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Logging is wrapped so that a failure there never stops the link. The URL is the action
        // and the app name the label.
        try {
            id.AppSettings.logEvent("OtherAppsLink", url, appname, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The parent decides how the link opens.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
