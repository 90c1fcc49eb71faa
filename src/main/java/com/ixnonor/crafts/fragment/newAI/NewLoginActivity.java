/*
 * Handles the sign-in or sign-out request named by the "dataAction" extra and returns the outcome
 * as an activity result. Sign-out finishes without a layout. Sign-in shows an email form and,
 * after Firebase sign-in succeeds, keeps the email under "userEmailId".
 */
package com.ixnonor.crafts.fragment.newAI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

import learn.english.speaking.today.R;

/**
 * Signs in ("dataAction" = "signIn": asks for the email, then signs in through FirebaseAuth) or
 * signs out ("signOut", at once), and returns RESULT_OK with "status" = "signInSuccess" or
 * "signOutSuccess".
 */
public class NewLoginActivity extends AppCompatActivity {

    EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getStringExtra("dataAction");

        if ("signOut".equals(action)) {
            FirebaseAuth.getInstance().signOut();
            // Clearing the stored email keeps screens that read "userEmailId" from showing the
            // signed-out user's address.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("userEmailId", "").apply();
            finishWithStatus("signOutSuccess");
            return;
        }
        // Any other or missing action ends at once with RESULT_CANCELED and no extras.
        if (!"signIn".equals(action)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_new_login);
        emailField = findViewById(R.id.loginEmail);
        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(v -> signIn());
    }

    /**
     * Signs in once the email is valid; the email is stored as "userEmailId" for the other screens.
     */
    void signIn() {
        String email = emailField.getText().toString().trim();
        // The address is trimmed before the check. A failing address only marks the field, and the
        // screen stays open.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(getString(R.string.login_invalid_email));
            return;
        }
        // The Firebase account is anonymous, so the email reaches only the local preference. On
        // failure, the toast leaves the form open for another try.
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("userEmailId", email).apply();
                finishWithStatus("signInSuccess");
            } else {
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Both sign-in and sign-out return RESULT_OK, and the caller tells them apart by "status".
     */
    void finishWithStatus(String status) {
        Intent result = new Intent();
        result.putExtra("status", status);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
