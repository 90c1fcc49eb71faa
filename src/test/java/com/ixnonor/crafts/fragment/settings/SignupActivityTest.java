/*
 * Opens SignupActivity the same way the settings screen's new-category card does, fills its name
 * and email fields and presses the signup button. The tests check the field errors on invalid
 * input, the POST to a local content server whose stored lines are read back from a file, and the
 * failure path, where the form stays open. Only the successful-post test starts the server through
 * ContentServerProcess. It is stopped once, after every test in the class has run.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixnonor.crafts.activity.SignupActivity;
import com.koushikdutta.ion.Ion;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import learn.english.speaking.today.R;
import testsupport.ContentServerProcess;

/** The "new category" card's request form: validation and the POST to the content server. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {

    @AfterClass
    public static void stopServer() {
        // stop() does nothing unless this class's process started the server, so a server already
        // running outside the tests is left alone.
        ContentServerProcess.stop();
    }

    SignupActivity openFromSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.newCategory).performClick();
        // The card must start SignupActivity; that same intent is then used to build the form.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SignupActivity.class, started).setup().get();
    }

    void fill(SignupActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void invalidEmailAndEmptyNameShowFieldErrors() {
        SignupActivity activity = openFromSettings();
        // The name is left empty, so one click must produce both field errors.
        fill(activity, R.id.input_email, "not-an-email");
        activity.findViewById(R.id.btn_signup).performClick();

        assertEquals("enter a valid email address", ((EditText) activity.findViewById(R.id.input_email)).getError().toString());
        assertEquals("Cannot be empty", ((EditText) activity.findViewById(R.id.user_name)).getError().toString());
        // On invalid input the button stays enabled and the activity stays open, so the user can
        // correct and resend.
        assertTrue(activity.findViewById(R.id.btn_signup).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void validRequestIsPostedAndClosesTheForm() throws Exception {
        ContentServerProcess.start();
        // A unique address per run, so finding it in the stored file ties the line to this
        // request.
        String email = "request" + System.nanoTime() + "@example.com";
        SignupActivity activity = openFromSettings();
        fill(activity, R.id.user_name, "Origami");
        fill(activity, R.id.input_email, email);
        activity.findViewById(R.id.btn_signup).performClick();
        assertNull(((EditText) activity.findViewById(R.id.input_email)).getError());
        // After validation passes, the button is disabled while the request is in flight.
        assertFalse(activity.findViewById(R.id.btn_signup).isEnabled());

        // The request completes off the main thread. The loop alternates real sleeps with draining
        // the main looper, where the completion callback is delivered, for at most 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());

        // Read relative to the test's working directory.
        Path stored = Paths.get("target/content-server/signups.jsonl");
        String lines = new String(Files.readAllBytes(stored), StandardCharsets.UTF_8);
        assertTrue(lines.contains(email));
        assertTrue(lines.contains("Origami"));
    }

    @Test
    public void failedRequestKeepsTheFormOpen() throws Exception {
        SignupActivity activity = openFromSettings();
        fill(activity, R.id.user_name, "Origami");
        fill(activity, R.id.input_email, "request@example.com");
        // No network path: the request goes through a proxy whose name resolves to nothing.
        Ion.getDefault(activity).configure().proxySecure("proxy.invalid", 8080);
        try {
            activity.findViewById(R.id.btn_signup).performClick();
            long deadline = System.currentTimeMillis() + 20000;
            // The button is re-enabled when the failure is handled, which ends the wait.
            while (!activity.findViewById(R.id.btn_signup).isEnabled() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            Ion.getDefault(activity).configure().disableSecureProxy();
        }
        assertTrue(activity.findViewById(R.id.btn_signup).isEnabled());
        assertEquals("Signup failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
