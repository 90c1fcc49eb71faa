package id;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.others.BannerItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The app's small store, kept in its SharedPreferences (file = package name) as JSON via Gson:
 * named JSON texts (the cached home JSON is "main") and the saved favourites, a map from an
 * item's upper-cased key to the item, in the order they were saved. There is no removal.
 */
public class FavouritesStore {

    /**
     * The prefix keeps these names apart from the other prefs in the same file, such as
     * "languageset" and "premiumapp".
     */
    private static final String JSON_PREFIX = "storeJson_";
    private static final String ITEMS_KEY = "storeFavourites";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public FavouritesStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The JSON last written under "main", or "" when none was written.
     */
    public String readJson() {
        // Reads only the "main" name; texts written under other names are not read back here.
        return prefs.getString(JSON_PREFIX + "main", "");
    }

    /**
     * Stores the JSON text under the given name.
     */
    public void writeJson(String json, String name) {
        // apply writes to disk in the background. The new value is visible through these prefs at
        // once.
        prefs.edit().putString(JSON_PREFIX + name, json).apply();
    }

    /**
     * The saved favourites, oldest first (never null).
     */
    public ArrayList<BannerItem> getItems() {
        // A copy, so changing the returned list does not change the store.
        return new ArrayList<>(readItems().values());
    }

    /**
     * Keys are compared exactly; callers upper-case them before calling.
     */
    public boolean containsKey(String key) {
        return readItems().containsKey(key);
    }

    /**
     * Saves the item under the key, replacing one saved under the same key.
     */
    public void put(String key, BannerItem item) {
        // Every put parses the whole map and writes it back. A replaced item keeps its original
        // place in the order, as LinkedHashMap does on re-insertion.
        LinkedHashMap<String, BannerItem> items = readItems();
        items.put(key, item);
        prefs.edit().putString(ITEMS_KEY, gson.toJson(items)).apply();
    }

    private LinkedHashMap<String, BannerItem> readItems() {
        LinkedHashMap<String, BannerItem> items = null;
        try {
            // Gson gives null for "" and throws on unreadable JSON. Both become an empty map, and
            // the next put then writes a map holding only the new item.
            items = gson.fromJson(prefs.getString(ITEMS_KEY, ""),
                    new TypeToken<LinkedHashMap<String, BannerItem>>() { }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items == null ? new LinkedHashMap<>() : items;
    }
}
