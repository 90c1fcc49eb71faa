package com.ixnonor.crafts.fragment.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.english.speaking.today.R;

/**
 * Hosts the settings screen and places a fresh SettingsFragment into the
 * fragment_container_settings view on the first create; after recreation the restored one stays.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SettingsFragment firstFragment = new SettingsFragment();
        if (savedInstanceState == null)
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_settings, firstFragment)
                .commit();
    }
}
