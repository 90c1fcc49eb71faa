/*
 * Collects a signup form, checks only that the email is well formed and the category is non-empty,
 * and posts the email, requested category, newsletter choice and package name as form parameters
 * through Ion. A tap on the signup button runs submitSignup, which calls validateForm first and
 * stops with a toast if it fails. The button stays disabled while the request runs. The callback
 * enables it again, shows a toast on an error, and otherwise closes the screen without reading the
 * returned JSON.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import learn.english.speaking.today.R;

public class SignupActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Bound once in onCreate from the inflated layout; submitSignup and validateForm read them
     * directly, so neither can run before onCreate.
     */
    EditText categoryField,firstNameField,lastNameField,addressField,emailField,mobileField,passwordField,reEnterPasswordField;
    Button signupButton;
    TextView loginLink;
    /**
     * Overwritten by submitSignup on every attempt that passes validation, even if its request
     * later fails.
     */
    String category,fullName;

    /**
     * Called from submitSignup when validation fails, before the button is disabled, so the user
     * can correct the form and tap again.
     */
    public void showLoginFailed() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();

        signupButton.setEnabled(true);
    }
    public void submitSignup(){
        if (!validateForm()) {
            showLoginFailed();
            return;
        }

        // Disabled before the request starts so a second tap cannot post again while this one is
        // pending; onCompleted turns it back on.
        signupButton.setEnabled(false);

        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String requestedCategory = categoryField.getText().toString().trim();
        String address = addressField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String mobile = mobileField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String reEnterPassword = reEnterPasswordField.getText().toString().trim();
        // The category and full name are kept in fields; fullName is built with a space even when
        // either part is empty, e.g. "" + " " + "Lee" gives " Lee".
        category=requestedCategory;
        fullName=firstName+" "+lastName;

        // Ion takes body parameters as a map from name to a list of values, so each entry wraps
        // one value in a single-element list.
        Map<String, List<String>> postData = new HashMap<String, List<String>>();
        postData.put("action", Arrays.asList("signup"));
        postData.put("email", Arrays.asList(email));
        postData.put("categoryRequest", Arrays.asList(requestedCategory));
        CheckBox newsletterCheckBox = findViewById(R.id.checkbox_verify);
        // The checkbox is looked up on each submit rather than kept in a field; a checked box
        // sends "1" and an unchecked one sends "0", so the parameter is always present.
        if(newsletterCheckBox.isChecked()){
            postData.put("newsletter", Arrays.asList("1"));
        }else{
            postData.put("newsletter", Arrays.asList("0"));
        }
        postData.put("appname", Arrays.asList(getPackageName()));

        Ion.with(getApplicationContext())
                .load("POST", "https://api.example/otherapps/videoFeeds/makeup_json.php")
                .setHeader("bolton", getString(R.string.colour))
                .setBodyParameters(postData)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    // Runs whether the request succeeded or failed; a failure shows a message and
                    // leaves the form open for another try, a success closes the screen.
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        try {
                            signupButton.setEnabled(true);
                        }catch (Exception er){
                            er.printStackTrace();
                        }
                        if (e != null) {
                            Toast.makeText(getBaseContext(), "Signup failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            finish();
                        }catch (Exception er){
                            er.printStackTrace();
                        }

                    }
                });
    }
    /**
     * Checks both fields even when the first fails, so a bad email and an empty category show two
     * inline errors at once and return false. The other fields are read but not checked.
     */
    public boolean validateForm(){
        boolean valid = true;

        // Only the category is trimmed here, so an email with surrounding spaces fails the pattern
        // while submitSignup would send it trimmed.
        String requestedCategory = categoryField.getText().toString().trim();
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String address = addressField.getText().toString();
        String email = emailField.getText().toString();
        String mobile = mobileField.getText().toString();
        String password = passwordField.getText().toString();
        String reEnterPassword = reEnterPasswordField.getText().toString();

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("enter a valid email address");
            valid = false;
        } else {
            // Clearing with null removes an error left over from an earlier failed attempt.
            emailField.setError(null);
        }

        if (requestedCategory.isEmpty() ) {
            categoryField.setError("Cannot be empty");
            valid = false;
        } else {
            categoryField.setError(null);
        }

        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //-- Lock App in Portrait mode
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // These lookups find views only after setContentView has inflated the layout, so they must
        // follow it.
        categoryField = findViewById(R.id.user_name);
        firstNameField = findViewById(R.id.input_name);
        lastNameField = findViewById(R.id.input_second_name);
        addressField = findViewById(R.id.input_address);
        emailField = findViewById(R.id.input_email);
        mobileField = findViewById(R.id.input_mobile);
        passwordField = findViewById(R.id.input_password);
        reEnterPasswordField = findViewById(R.id.input_reEnterPassword);
        signupButton = findViewById(R.id.btn_signup);
        loginLink = findViewById(R.id.link_login);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a pending request never reaches here, because the button is
                // disabled until the callback runs.
                submitSignup();
            }
        });
    }

}
