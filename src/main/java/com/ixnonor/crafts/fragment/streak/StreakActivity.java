package com.ixnonor.crafts.fragment.streak;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.english.speaking.today.R;
import app.streak.StreakFragment;

/**
 * Hosts a single StreakFragment inside the activity_streak layout; the activity itself holds no
 * state.
 */
public final class StreakActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streak);

        StreakFragment streakFragment = new StreakFragment();
        // Places the fragment on the first onCreate only; after recreation the restored one stays,
        // so no second copy is built.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_streak, streakFragment).commit();
    }
}
