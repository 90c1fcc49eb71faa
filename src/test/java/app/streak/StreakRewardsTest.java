/*
 * Robolectric tests that store a highest streak in the app's package-named shared preferences,
 * open StreakActivity, force its rewards grid to lay out every row, and then read row texts or tap
 * a row. Each test calls openGrid first, because view holders exist only for positions that have
 * been laid out. text() depends on that and would throw a NullPointerException for a row with no
 * holder. The tests pin fifteen rewards, the unlock rule measured against HighestVideoStreakCount,
 * and the dialog a tap opens with its day count filled in.
 */
package app.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.fragment.streak.StreakActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import learn.english.speaking.today.R;

/** Streak rewards screen: unlock rule and the reward dialog. */
@RunWith(RobolectricTestRunner.class)
public class StreakRewardsTest {

    /** Opens the streak screen with the given highest streak and lays out the whole grid. */
    private RecyclerView openGrid(int highestStreak) {
        Context app = RuntimeEnvironment.getApplication();
        // The streak must be stored before the activity is built on the next line. commit() writes
        // it synchronously under the package-named file that the screen reads.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("HighestVideoStreakCount", highestStreak).commit();
        StreakActivity activity = Robolectric.buildActivity(StreakActivity.class).setup().get();
        // Runs whatever the activity posted to the main looper during setup, so the grid holds its
        // content before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.rewardsRecyclerView);
        // An exact height of 20000 pixels lets the RecyclerView lay out all fifteen rows at once.
        // That way findViewHolderForAdapterPosition finds even position 14, which a screen-sized
        // height would leave without a holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 20000);
        return grid;
    }

    /**
     * Reads the text of the given view id inside the row at position. The row must have been laid
     * out by openGrid, otherwise the holder is null.
     */
    private static String text(RecyclerView grid, int position, int id) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void highestStreakOfSevenUnlocksRewardsUpToSeven() {
        RecyclerView grid = openGrid(7);

        assertEquals(15, grid.getAdapter().getItemCount());
        // Thresholds 1, 2, 3, 5, 7 are reached: their share text shows; 10 and beyond stay locked.
        for (int position = 0; position < 5; position++)
            assertTrue(text(grid, position, R.id.rewardText), text(grid, position, R.id.rewardText).startsWith("I watched"));
        // Position 5 is threshold 10, the first locked reward. Its title still shows, while its
        // text falls back to the locked prompt.
        assertEquals("Perfect Ten Euphoria", text(grid, 5, R.id.rewardTitle));
        assertTrue(text(grid, 5, R.id.rewardText).startsWith("Watch a video"));
        // The last position, 14, is also checked, so the lock is shown to hold to the end of the
        // list.
        assertTrue(text(grid, 14, R.id.rewardText).startsWith("Watch a video"));
    }

    @Test
    public void tappingRewardOpensDialogWithItsDayCount() {
        RecyclerView grid = openGrid(7);

        // Position 2 is threshold 3, which a highest streak of 7 has reached.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The dialog opened by the click is only shown once the main looper runs, so the looper is
        // idled before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StreakSampleDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Triumphant Harmony", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        // Reward 3 is unlocked, so its share text shows, with "10" replaced by its 3 days.
        String shareText = RuntimeEnvironment.getApplication().getString(R.string.share_Desc_3);
        // Guards the check below. If the string held no "10", replace would change nothing and the
        // equality could pass without testing the substitution.
        assertTrue(shareText.contains("10"));
        assertEquals(shareText.replace("10", "3"), ((TextView) dialog.findViewById(R.id.contentTextView)).getText().toString());

        // The go-back button must dismiss the dialog.
        dialog.findViewById(R.id.goBackButton).performClick();
        assertFalse(dialog.isShowing());
    }
}
