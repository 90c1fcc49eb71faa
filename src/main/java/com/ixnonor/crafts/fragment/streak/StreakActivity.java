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
        // Replaces the container's fragment on every onCreate, including after recreation, so a
        // restored instance gets a fresh fragment, not a second copy.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_streak, streakFragment).commit();
    }
}
