/*
 * Starts the local content server, then SplashScreen, and advances both real time and the main
 * looper until the splash starts MainActivity. It then builds MainActivity from that intent, waits
 * for the home list to fill, prints every visible text and saves the window as a PNG. The server
 * is stopped in finally, even when a wait or assertion fails. The native graphics mode makes
 * drawing into the bitmap produce real pixels.
 */
package launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import learn.english.speaking.today.R;
import testsupport.ContentServerProcess;

/**
 * Starts the app in its host: the content server stand-in, then SplashScreen, whose
 * clock runs until it opens MainActivity; prints what the main screen shows and saves a
 * screenshot to target/screenshots/main.png. Left out of the normal test run; run it with
 * -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentServerProcess.start();
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Intent next = null;
            // Up to 100 rounds of 50 ms, about 5 seconds. Each round sleeps in real time for
            // network work and advances the looper clock by the same 50 ms for the splash timer.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(splash).getNextStartedActivity();
            }
            assertTrue("SplashScreen did not open MainActivity", next != null);
            System.out.println("SplashScreen opened " + next.getComponent().getClassName());

            // Built from the splash's own intent, so MainActivity gets whatever extras the splash
            // passed.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            RecyclerView list = main.findViewById(R.id.recyclerView);
            // Waits up to 300 rounds, about 15 seconds, until the list has an adapter with at
            // least one item.
            for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // Lets the banner images arrive
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue("no home categories loaded", list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

            System.out.println("Main screen shows:");
            View decor = main.getWindow().getDecorView();
            printTexts(decor);

            File dir = new File("target/screenshots");
            dir.mkdirs();
            // The bitmap takes the decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File(dir, "main.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            ContentServerProcess.stop();
        }
    }

    /**
     * Walks the view tree depth first. It skips any view that is not shown, together with its
     * subtree, and prints only non-empty texts.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
