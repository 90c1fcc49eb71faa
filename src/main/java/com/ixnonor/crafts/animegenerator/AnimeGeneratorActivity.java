package com.ixnonor.crafts.animegenerator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.english.speaking.today.R;

/**
 * The anime generator page, opened from the new home's assistant.
 */
public class AnimeGeneratorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout and title; the page content comes from activity_anime_generator.
        setContentView(R.layout.activity_anime_generator);
        setTitle(R.string.anime_generator_title);
    }
}
