package com.ixnonor.crafts.fragment.newAI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.english.speaking.today.R;

/**
 * The AI assistant page, opened from the new home's assistant with the extra "openAIPage".
 */
public class NewAIActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout and title; the "openAIPage" extra is not read here.
        setContentView(R.layout.activity_new_ai);
        setTitle(R.string.new_ai_title);
    }
}
