/*
 * Shows one pack's details. The pack object and a premium flag arrive as intent extras in
 * onCreate. onCreate puts the pack's title and image in a collapsing toolbar and lists its
 * exercises through ExerciseAdapter in a vertical RecyclerView. A start button is wired to save a
 * preference value, give a short vibration and, when the pack has exercises and the flag is the
 * string "true", open the onboarding screen; onCreate hides that button right after creating it.
 * The prefs field is set in onCreate before the button's listener can read it.
 */
package com.ixnonor.crafts.keto.you;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import exercises.ExerciseAdapter;
import learn.english.speaking.today.R;
import packs.PackData;

public class PackListActivity extends AppCompatActivity {

    PackData pack;
    RecyclerView exercisesRecyclerView;
    /**
     * The default "true" is replaced in onCreate by the itemPremium extra; only an exact match
     * with "true" lets the start button open onboarding.
     */
    String premiumFlag = "true";
    SharedPreferences prefs;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView toolbarBackground;
    String label = "";
    /**
     * Written to preferences under dateClicked on each start tap; nothing in this class changes it
     * from 0.
     */
    int dateClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pack_details);

        prefs = this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        pack = (PackData) getIntent().getSerializableExtra("pack_extra");
        premiumFlag = getIntent().getStringExtra("itemPremium");

        Button startButton = findViewById(R.id.startButton);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        toolbarBackground = findViewById(R.id.collapsing_toolbar_bg);

        // Title and fonts are set in their own try, so a failure here does not stop the image and
        // list setup below.
        try {
            collapsingToolbar.setTitle(pack.getTitle());
            collapsingToolbar.setExpandedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
            collapsingToolbar.setCollapsedTitleTypeface(ResourcesCompat.getFont(this, R.font.roboto_regular));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // With an image URL, Glide loads it and shows the default tile until it arrives;
            // without one, the default tile is set directly.
            if (pack.getImageUrl() != null) {
                Glide.with(this)
                        .load(pack.getImageUrl())
                        .placeholder(R.drawable.tile_default_diet)
                        .into(toolbarBackground);
            } else
                toolbarBackground.setImageResource(R.drawable.tile_default_diet);
        } catch (Exception e) {
            e.printStackTrace();
        }

        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each step of the tap sits in its own try, so a failed preference write or
                    // vibration still lets the navigation step run.
                    try {
                        prefs.edit().putInt("dateClicked", dateClicked).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                        // API 26 and above take a VibrationEffect, while older versions use the
                        // millisecond overload; both give a 35 ms pulse at default strength.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (vibrator != null) {
                                vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                            }
                        } else {
                            if (vibrator != null) {
                                vibrator.vibrate(35);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Navigation needs both a non-empty exercise list and a flag equal to
                        // "true"; otherwise the tap only saves and vibrates.
                        if (pack.getExercises().size() > 0) {
                            if (premiumFlag.equals("true")) {
                                try {
                                    Intent activityIntent = new Intent(PackListActivity.this, OnBoardingMainActivity.class);
                                    activityIntent.putExtra("fromCardView", "fromCardView");
                                    startActivity(activityIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        exercisesRecyclerView = findViewById(R.id.exercisesRecyclerView);

        // Keeps up to 20 off-screen item views ready for rebinding instead of returning them to
        // the shared pool.
        exercisesRecyclerView.setItemViewCacheSize(20);
        exercisesRecyclerView.setDrawingCacheEnabled(true);
        exercisesRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        exercisesRecyclerView.setLayoutManager(layoutManager);

        ExerciseAdapter exerciseAdapter = new ExerciseAdapter(this, pack.getExercises());
        exercisesRecyclerView.setAdapter(exerciseAdapter);
    }
}
