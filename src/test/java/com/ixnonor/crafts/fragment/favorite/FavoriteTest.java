/*
 * Robolectric tests for FavoriteActivity, which shows the items saved in AppSettings' store. save
 * writes a BannerItem under its upper-cased code, and open starts a fresh activity and idles 200
 * ms so it reads whatever has been saved so far. row then finds a laid-out list row by its title.
 * The tests cover the empty state, the switch from a single list to a two-column grid, the retry
 * dialog shown offline across a rotation, and which player each tapped favorite opens.
 */
package com.ixnonor.crafts.fragment.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.others.BannerItem;

import id.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import learn.english.speaking.today.R;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    static void save(String code, String title, String channel) {
        BannerItem item = new BannerItem();
        item.setId(code);
        item.setTitle(title);
        item.setChannelName(channel);
        item.setThumbnail("https://content.example/images/v-" + code + ".png");
        // The store key is upper-cased while the item keeps its id as given; the tap test shows
        // the intent carries the item's own id, "cv1GreetIn0", not the key.
        new AppSettings(RuntimeEnvironment.getApplication(), null, null).store.put(code.toUpperCase(), item);
    }

    static FavoriteActivity open() {
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    static View row(FavoriteActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.favoriteRecyclerView);
        // Only rows the list has laid out are searched, so a title outside the laid-out area is
        // reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.favoriteName)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listOrEmptyState() {
        FavoriteActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.favoriteRecyclerView).getVisibility());

        // Each call to open builds a new activity, so the next two screens see one and then two
        // saved items.
        save("cv1GreetIn0", "Greetings and Introductions", "Speak Daily");
        RecyclerView one = open().findViewById(R.id.favoriteRecyclerView);
        assertEquals(View.VISIBLE, one.getVisibility());
        assertFalse(one.getLayoutManager() instanceof GridLayoutManager);

        save("pr2Vowels00", "Short and Long Vowels", "Clear Voice");
        FavoriteActivity two = open();
        RecyclerView grid = two.findViewById(R.id.favoriteRecyclerView);
        // With two favorites the list switches to a two-column grid.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, two.findViewById(R.id.noDataLayout).getVisibility());
        assertEquals("Clear Voice", ((TextView) row(two, "Short and Long Vowels").findViewById(R.id.authorName)).getText().toString());
    }

    @Test
    public void rotationKeepsOneFavoritesScreen() {
        save("cv1GreetIn0", "Greetings and Introductions", "Speak Daily");
        // Offline, each favorites screen that builds its list asks once to retry.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // ShadowDialog keeps every dialog shown so far, so a count of 2 after recreate means the
        // rebuilt activity added exactly one; a second list build after rotation would raise it to
        // 3.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tapOpensPlayerOrShortsPlayer() {
        save("cv1GreetIn0", "Greetings and Introductions", "Speak Daily");
        // The "_shortsVideo_" part marks a shorts favorite: the tap sends the text before it as
        // the code and the text after it as the category, so this one arrives as "sh1Reel0000" and
        // "Conversation".
        save("sh1Reel0000_shortsVideo_Conversation", "Quick Hello", "Speak Daily");
        FavoriteActivity activity = open();

        row(activity, "Greetings and Introductions").performClick();
        Intent plain = shadowOf(activity).getNextStartedActivity();
        // A plain favorite opens the player mode with its code, title and channel as extras.
        assertTrue(plain.getBooleanExtra("playerfragment", false));
        assertEquals("cv1GreetIn0", plain.getStringExtra("code"));
        assertEquals("Greetings and Introductions", plain.getStringExtra("title"));
        assertEquals("Speak Daily", plain.getStringExtra("channel"));

        row(activity, "Quick Hello").performClick();
        Intent shorts = shadowOf(activity).getNextStartedActivity();
        assertTrue(shorts.getBooleanExtra("playerShortsFavfragment", false));
        assertEquals("Conversation", shorts.getStringExtra("category"));
        assertEquals("sh1Reel0000", shorts.getStringExtra("code"));
    }
}
