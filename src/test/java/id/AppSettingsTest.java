/*
 * Checks how AppSettings builds request parameters and stores favourites. getQueryParams must
 * begin a query on a bare URL and getUrlParams must extend one that already has a query. Both must
 * carry lang from the stored "languageset", versionCode, package and premium. Favourites written
 * through one instance must be readable through a new one.
 */
package id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.ixnonor.crafts.others.BannerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import learn.english.speaking.today.R;

/**
 * The two parameter forms make well-formed URLs on the callers' bases, and saved
 * favourites outlive the AppSettings instance that saved them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Seeding "fr" lets each URL's lang parameter be traced back to this preference.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("languageset", "fr").commit();
    }

    @Test
    public void queryFormStartsQueryAndUrlFormContinuesOne() {
        AppSettings settings = new AppSettings(app, null, null);

        // ArticleSlidingFragment: a bare URL followed by the query form.
        Uri started = Uri.parse("https://content.example/otherapps/videoFeeds/article_json.php"
                + settings.getQueryParams(app));
        // HomeBannerFragment: the home URL with versionCode, followed by the appended form.
        Uri continued = Uri.parse(app.getString(R.string.homeurl) + "?versionCode=" + AppSettings.versionCode
                + settings.getUrlParams(app));

        for (Uri uri : new Uri[]{started, continued}) {
            // With limit -1, split keeps empty trailing parts, so parts minus one counts the '?'
            // characters. For example, "a?b&c" splits into 2 parts, giving 1.
            assertEquals(1, uri.toString().split("\\?", -1).length - 1);
            assertEquals("fr", uri.getQueryParameter("lang"));
            assertEquals(String.valueOf(AppSettings.versionCode), uri.getQueryParameter("versionCode"));
            assertEquals(app.getPackageName(), uri.getQueryParameter("package"));
            assertEquals("false", uri.getQueryParameter("premium"));
        }
        // An unchanged path shows that the query form was appended after the path and did not
        // alter it.
        assertEquals("/otherapps/videoFeeds/article_json.php", started.getPath());
    }

    @Test
    public void favouritesSurviveANewInstance() {
        BannerItem item = new BannerItem();
        item.setId("vid7");
        item.setTitle("Paper flowers");
        // The key is upper-cased, and this first instance is dropped right after the put.
        new AppSettings(app, null, null).store.put(item.getKey().toUpperCase(), item);

        // A fresh instance can only see the item by reading it back from storage.
        FavouritesStore store = new AppSettings(app, null, null).store;

        assertTrue(store.containsKey("VID7"));
        assertFalse(store.containsKey("VID8"));
        assertEquals(1, store.getItems().size());
        assertEquals("Paper flowers", store.getItems().get(0).getTitle());
        // The restored entry must compare equal to the original item under BannerItem's equality.
        assertTrue(store.getItems().contains(item));
    }
}
