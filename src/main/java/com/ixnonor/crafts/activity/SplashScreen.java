/*
 * Prepares and shows a full-screen splash, then hands off to MainActivity. onCreate applies the
 * premium theme and colours from shared preferences, clears the stored current-course keys,
 * switches the locale when a non-English language was saved, and records any "link" extra. A
 * worker thread waits one second, starts MainActivity with that link, then starts a two-second
 * timer that closes the splash. A separate path for request code 224 can show a dialog that asks
 * for storage permission and feeds the answer back into onRequestPermissionsResult.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import learn.english.speaking.today.R;

/*
 * Splash screen starts main Activity
 */

public class SplashScreen extends Activity {
	/**
	 * Started at the end of onCreate; onRequestPermissionsResult also calls start() on this same
	 * instance.
	 */
	Thread workerThread;
    String deepLink = "";

    /**
     * Any exception here yields null, which setAppLocale treats as nothing to change.
     */
    private Locale getPrimaryLocale(Configuration config) {
        try {
            return config.getLocales().get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns false at the first permission not granted. A null context or array, an empty array,
     * or an exception during the loop all give true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            try {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Changes the locale only when the current primary locale differs from the target and its
     * language is English. For example, a current en_US with target fr sets the JVM default to fr
     * and updates the resources' configuration, while a current de locale is left as is.
     */
    public void setAppLocale(Context context, Locale targetLocale) {
        try {
            Resources resources = context.getResources();

            Configuration configuration = resources.getConfiguration();

            Locale currentLocale = getPrimaryLocale(configuration);

            if (currentLocale != null && !currentLocale.equals(targetLocale)) {
                if (currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
                    Locale.setDefault(targetLocale);

                    Configuration updatedConfig = new Configuration(configuration);

                    updatedConfig.setLocale(targetLocale);

                    resources.updateConfiguration(updatedConfig, resources.getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Typeface loadTypeface(Context c) {
        // Builds a new Typeface from the bundled asset on each call, so onCreate loads the file
        // once for each of its two text views.
        return Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
    }

    @Override
    protected void onCreate(Bundle icicle) {
        try {
            // Applied before super.onCreate and setContentView so the inflated views pick up the
            // premium theme.
            boolean premiumapp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false);
            if (premiumapp) {
                setTheme(R.style.Base_Theme_JuneDesignPremium);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d("afawefaw", "id: " + "dietListJson_" + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", ""));
            Log.d("afawefaw", "dietListJson_ : " + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("dietListJson_" + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", ""), ""));

            // The stored list key is built from currentCourseId, so it is removed before
            // currentCourseId itself; for example, an id of 12 removes dietListJson_12. Each
            // removal is applied as its own edit.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("dietListJson_" + getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("currentCourseId", "")).apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseId").apply();
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().remove("currentCourseName").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Defaults to English, so only another saved language reaches setAppLocale. That call
            // runs before setContentView, so the layout inflates with the new locale's resources.
            String language = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
            Locale locale = new Locale(language);

            if(!language.equals("en")) {
                setAppLocale(this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(icicle);
        // requestWindowFeature must come before setContentView, or the platform rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        try {
            boolean premiumapp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("premiumapp", false);
            if (premiumapp) {
                // Runs after setContentView because it changes views from the inflated layout.
                findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#D6B47D"));
                ((TextView) findViewById(R.id.textView3)).setText("PREMIUM");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // deepLink keeps its empty default when the extra is absent, and the worker thread
            // forwards it only when it is non-empty.
            if (getIntent().hasExtra("link")) {
                deepLink = getIntent().getStringExtra("link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ///-- Set Typefaces
            TextView title = findViewById(R.id.textView3);
            TextView info = findViewById(R.id.textView);
            ImageView image = findViewById(R.id.imageView4);
            ImageView image2=findViewById(R.id.imageView);
            title.setTypeface(loadTypeface(getApplicationContext()));
            info.setTypeface(loadTypeface(getApplicationContext()));

           // The title is shown and the launcher image set, while the second image is hidden.
           title.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.ic_launcher1);
            image2.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built on the main thread, so its callbacks run there even though the worker thread
        // starts it. It finishes the splash two seconds after MainActivity is launched, and onTick
        // does nothing.
        final CountDownTimer timer = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        workerThread = new Thread() {
            public void run() {
                try {

                    // Because this sits in a try with a finally, MainActivity is started even if
                    // the sleep is interrupted.
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } finally {

                    Intent i = new Intent(SplashScreen.this, MainActivity.class);

                    try {
                        if (!deepLink.isEmpty()) {
                            i.putExtra("link", deepLink);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // startActivity comes before timer.start, so the splash stays behind
                    // MainActivity for about two seconds, roughly three seconds after onCreate.
                    startActivity(i);
                    try {
                        timer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        workerThread.start();

        try {
            // Set on every launch of the splash, not only the first.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Incremented only by showPermissionDialog; onRequestPermissionsResult shows the dialog only
     * once this reaches 2.
     */
    int permissionRetries = 0;
    String[] requiredPermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 224, the code that showPermissionDialog uses, is handled; other codes
        // do nothing.
        switch (requestCode) {
            case 224: {

                // Both branches decide the same way. If hasPermissions reports everything granted,
                // the worker starts; otherwise the worker still starts until permissionRetries
                // reaches 2, after which the dialog is shown instead.
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        if (hasPermissions(SplashScreen.this, requiredPermissions)) {

                            workerThread.start();
                        } else {

                            if (permissionRetries >= 2) {
                                showPermissionDialog();
                            } else {

                                workerThread.start();
                            }
                        }
                    } else {

                        if (hasPermissions(SplashScreen.this, requiredPermissions)) {

                            workerThread.start();
                        } else {

                            if (permissionRetries >= 2) {
                                showPermissionDialog();
                            } else {

                                workerThread.start();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void showPermissionDialog() {
        try {
            // Counted before the timer runs, so each call adds one even if the dialog later fails
            // to show.
            permissionRetries++;
            // The dialog appears about 800 ms later and cannot be dismissed without tapping OK.
            // That tap requests requiredPermissions again under code 224, which returns to
            // onRequestPermissionsResult.
            CountDownTimer timer = new CountDownTimer(800, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        AlertDialog alert = new AlertDialog.Builder(SplashScreen.this)
                                .setCancelable(false).setMessage(R.string.promt_permissions2)
                                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {

                                            ActivityCompat.requestPermissions(SplashScreen.this, requiredPermissions, 224);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).create();

                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            timer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
