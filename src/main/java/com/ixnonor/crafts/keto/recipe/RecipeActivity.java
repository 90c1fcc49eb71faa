/*
 * Shows the recipe screen by inflating its layout when created; no other behavior or state is
 * attached here.
 */
package com.ixnonor.crafts.keto.recipe;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import learn.english.speaking.today.R;

public class RecipeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);
    }
}
