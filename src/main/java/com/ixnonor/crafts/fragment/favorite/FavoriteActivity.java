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

        // Places the fragment on the first create only; after a configuration change the restored
        // one stays, so no second copy is built.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_favs, favorite).commit();

    }
}
