package com.ixnonor.crafts.fragment.lanugage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.activity.SplashScreen;

import learn.english.speaking.today.R;

/**
 * Lists the languages the app handles; a tap stores the code in "languageset" and restarts the
 * app from the splash screen, which applies it as the locale.
 */
public class LanguageActivity extends AppCompatActivity {

    /** Codes read by the rest of the app as new Locale(code); "en" is the default. */
    public static final String[] CODES = {"en", "ar", "ru", "fr", "es", "pl", "th"};
    /**
     * Must stay index-aligned with CODES, because the tapped position indexes CODES.
     */
    static final String[] NAMES = {"English", "العربية", "Русский", "Français", "Español", "Polski", "ไทย"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        ListView list = findViewById(R.id.languageList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NAMES));
        list.setOnItemClickListener((parent, view, position, id) -> chooseLanguage(CODES[position]));
    }

    /**
     * Stores the code synchronously so the restarted splash screen reads it, then clears the task.
     */
    void chooseLanguage(String code) {
        // commit, not apply, so the value is written before the task is cleared.
        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("languageset", code).commit();

        Intent restart = new Intent(this, SplashScreen.class);
        // CLEAR_TASK works only together with NEW_TASK. The pair removes every open screen, so
        // each one is rebuilt under the new locale.
        restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(restart);
        finish();
    }
}
