/*
 * Tests ExerciseFinishActivity, started with a pack_name extra. The activity records the finished
 * day in finishedData and ticks the week's days up to dateClicked. It shows total time and
 * calories read from preferences, shares a captured image through FileProvider, and manages two
 * MediaPlayers. setUp binds the app's preferences, clears FileProvider's static roots and makes
 * every media source one second long. finishing returns the controller after setup(), so lifecycle
 * tests can pause, stop and destroy the activity; finish returns the activity itself.
 */
package com.ixnonor.crafts.exercise_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import learn.english.speaking.today.R;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFinishActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // FileProvider keeps its roots in a static map, but each test gets a new data dir.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The host has no audio device: every clip plays as one second of silence.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private ExerciseFinishActivity finish(String pack) {
        return finishing(pack).get();
    }

    private ActivityController<ExerciseFinishActivity> finishing(String pack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseFinishActivity.class);
        intent.putExtra("pack_name", pack);
        return Robolectric.buildActivity(ExerciseFinishActivity.class, intent).setup();
    }

    private int visibleTicks(ExerciseFinishActivity activity) {
        // The seven day ticks in week order; the count of visible ones should equal the finished
        // day.
        int[] ticks = {R.id.dayOneTick, R.id.dayTwoTick, R.id.dayThreeTick, R.id.dayFourTick,
                R.id.dayFiveTick, R.id.daySixTick, R.id.daySevenTick};
        int count = 0;
        for (int id : ticks) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    @Test
    public void recordsFinishReplacingOlderDayAndTicksDayThree() throws Exception {
        // Seeds "Abs" at day 2 between "Abs Pro" and "Legs". After finishing "Abs" on day 3, the
        // old Abs entry is removed and the new one appended last, and "Abs Pro" stays, so names
        // match exactly.
        prefs.edit()
                .putString("finishedData", "[{\"finishCatName\":\"Abs Pro\",\"finishDay\":1},{\"finishCatName\":\"Abs\",\"finishDay\":2},{\"finishCatName\":\"Legs\",\"finishDay\":5}]")
                .putInt("dateClicked", 3)
                .putLong("totalWorkoutTime", 150)
                .putFloat("metValueSum", 41.6f)
                .commit();

        ExerciseFinishActivity activity = finish("Abs");

        JSONArray saved = new JSONArray(prefs.getString("finishedData", ""));
        assertEquals(3, saved.length());
        assertEquals("Abs Pro", saved.getJSONObject(0).getString("finishCatName"));
        assertEquals(1, saved.getJSONObject(0).getInt("finishDay"));
        assertEquals("Legs", saved.getJSONObject(1).getString("finishCatName"));
        assertEquals("Abs", saved.getJSONObject(2).getString("finishCatName"));
        assertEquals(3, saved.getJSONObject(2).getInt("finishDay"));

        // dateClicked 3 shows ticks for days 1 to 3; day three's label gives way to its tick while
        // day four's label stays.
        assertEquals(3, visibleTicks(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.dayThreeText).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dayFourText).getVisibility());
        assertEquals("Abs week 1", ((TextView) activity.findViewById(R.id.textViewPack)).getText().toString());

        // 150 s shows as whole minutes; calories are the rounded MET sum.
        assertEquals("2", ((TextView) activity.findViewById(R.id.totalWorkoutTime)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.minTotal)).getText().toString().startsWith("Min "));
        // A MET sum of 41.6 shows as "42".
        assertEquals("42", ((TextView) activity.findViewById(R.id.caloriesBurned)).getText().toString());
    }

    @Test
    public void daySevenTicksTheWholeWeekAndShortTimeShowsSeconds() {
        // Day 7 ticks all seven days; 45 s, under a minute, shows "45" with the "Sec " label.
        prefs.edit().putInt("dateClicked", 7).putLong("totalWorkoutTime", 45).commit();

        ExerciseFinishActivity activity = finish("Abs");

        assertEquals(7, visibleTicks(activity));
        assertEquals("Abs week 1", ((TextView) activity.findViewById(R.id.textViewPack)).getText().toString());
        assertEquals("45", ((TextView) activity.findViewById(R.id.totalWorkoutTime)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.minTotal)).getText().toString().startsWith("Sec "));
    }

    @Test
    public void shareSendsTheCapturedImageThroughTheFileProvider() {
        // No storage permission is granted: the app's cache needs none.
        ExerciseFinishActivity activity = finish("Abs");

        // Sharing captures the card image and starts a chooser wrapping a send intent whose stream
        // is a content URI at the app's provider; the card stays visible afterwards.
        activity.findViewById(R.id.shareCardView).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals(activity.getPackageName() + ".my.package.name.provider", image.getAuthority());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shareCardView).getVisibility());
    }

    @Test
    public void leavingStopsTheClipAndDestroyReleasesEveryPlayer() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created; two exist after setup, and index 1 is the day-end
        // clip.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<ExerciseFinishActivity> controller = finishing("Abs");
        assertEquals(2, players.size());
        for (MediaPlayer player : players) {
            // A call the real player refuses in its state fails the test.
            shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        }

        // Left before the day-end clip is due.
        controller.pause().stop();
        // Advancing 7 s of looper time covers the clip's scheduled start; after leaving, it must
        // stay STOPPED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(1)).getState());

        // Destroy must release both players, so each reaches END.
        controller.destroy();
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void dayEndClipThatCannotBeCreatedIsSkipped() {
        // Only the applause resource gets media info; every other source, the day-end clip
        // included, gets null and cannot be prepared, so mediaPlayer stays null after 7 s.
        DataSource applause = DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.applause);
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(applause) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        ExerciseFinishActivity activity = finish("Abs");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(activity.mediaPlayer);
    }
}
