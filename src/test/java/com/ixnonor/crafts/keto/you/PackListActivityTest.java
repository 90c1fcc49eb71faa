/*
 * Builds PackListActivity from an intent that carries a PackData with two exercises and a premium
 * flag, then checks the collapsing toolbar's title and header image and how each exercise row is
 * shown. A second test only checks that RecipeActivity can be created and gets a content view.
 */
package com.ixnonor.crafts.keto.you;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.keto.recipe.RecipeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import exercises.ExerciseItem;
import learn.english.speaking.today.R;
import packs.PackData;

@RunWith(RobolectricTestRunner.class)
public class PackListActivityTest {

    @Test
    public void showsPackTitleAndExercises() {
        ArrayList<ExerciseItem> exercises = new ArrayList<>();
        // Durations are in seconds. The row shows them as minutes and seconds, so 75 becomes 1:15
        // (1 × 60 + 15).
        exercises.add(new ExerciseItem("Jumping jacks", 30, null));
        exercises.add(new ExerciseItem("Plank", 75, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackListActivity.class);
        intent.putExtra("pack_extra", new PackData("Morning abs", null, exercises));
        // The premium flag is passed as the string "false", not a boolean.
        intent.putExtra("itemPremium", "false");

        PackListActivity activity = Robolectric.buildActivity(PackListActivity.class, intent).setup().get();

        assertEquals("Morning abs", ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        // The pack's image argument is null, yet the header must still have a drawable.
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.collapsing_toolbar_bg)).getDrawable());
        RecyclerView list = activity.findViewById(R.id.exercisesRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Plank", ((TextView) second.findViewById(R.id.exerciseName)).getText().toString());
        assertEquals("1:15", ((TextView) second.findViewById(R.id.exerciseDuration)).getText().toString());
    }

    @Test
    public void recipeScreenOpens() {
        // The only assertion is that setup completes and the content root exists.
        assertNotNull(Robolectric.buildActivity(RecipeActivity.class).setup().get().findViewById(android.R.id.content));
    }
}
