package com.ixnonor.crafts.fragment.favorite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.english.speaking.today.R;

/**
 * Hosts the favorites fragment on its own screen.
 */
public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorite);

        Favorite favorite = new Favorite();

        // Replaces the fragment on every create, including recreation after a configuration change,
        // so no second copy builds up.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_favs, favorite).commit();

    }
}
