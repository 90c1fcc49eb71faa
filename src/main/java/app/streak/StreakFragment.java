/*
 * Shows the user's video-streak milestones as a two-column grid of reward tiles. onViewCreated
 * opens the app-wide SharedPreferences into prefs, then calls createRewards, which turns a fixed
 * list of fifteen day thresholds into RewardItem objects and passes them to RewardsAdapter. A tile
 * counts as unlocked when the stored "HighestVideoStreakCount" is at least its threshold. Because
 * createRewards reads prefs and the fragment's resources, it must only run after onViewCreated has
 * assigned prefs, while the fragment is attached.
 */
package app.streak;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import learn.english.speaking.today.R;

public final class StreakFragment extends Fragment {

    /**
     * Assigned in onViewCreated and read by createRewards, so it stays null until the view exists.
     */
    private SharedPreferences prefs;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_streak, container, false);
    }

    /**
     * Pairs numbers and titles by index, so both lists must keep the same length and order.
     * Example: with a stored highest count of 7, thresholds 1, 2, 3, 5 and 7 unlock with icons
     * "1.png" to "5.png", and the tile for 10 and every later tile get "lock-old.png".
     */
    public List<RewardItem> createRewards() {
        List<RewardItem> rewards = new ArrayList<>();
        List<Integer> numbers = Arrays.asList(1, 2, 3, 5, 7, 10, 30, 45, 60, 90, 120, 180, 250, 300, 365);
        List<String> titles = Arrays.asList(
                "Radiant Beginnings",
                "Joyful Success Duet",
                "Triumphant Harmony",
                "Ascending Bliss",
                "Lucky Streak Symphony",
                "Perfect Ten Euphoria",
                "Marvelous Month Milestone",
                "Fortune Flourish Fiesta",
                "Endurance Odyssey of Joy",
                "Quarter Quest Jubilation",
                "Century of Cheerful Dedication",
                "Half-Year Heroic Highs",
                "Tenacious Trail of Happiness",
                "Triple Century Jubilance",
                "Yearlong Victory Voyage"
        );

        for (int i = 0; i < numbers.size(); i++) {
            int number = numbers.get(i);
            String title = titles.get(i);
            // Icon names follow the 1-based position, not the threshold: index 4 (threshold 7)
            // gives "5.png".
            String icon = (i + 1) + ".png";
            String iconUnLocked = (i + 1) + ".png";
            Integer videoStreakCount = prefs != null ? prefs.getInt("HighestVideoStreakCount", 0) : null;

            String message = "VideoStreakCount: " + videoStreakCount + ", number = " + numbers.get(i);
            Log.d("VideoStreak", message);

            boolean unlock = false;
            // Unlocked when the highest count reaches the threshold; equality counts, so a count
            // of exactly 30 unlocks the 30-day tile.
            if (prefs.getInt("HighestVideoStreakCount", 0) >= numbers.get(i)) {
                unlock = true;
                icon = iconUnLocked;
            } else {
                icon = "lock-old.png";
            }

            Resources resources = getResources();
            Context context = getContext();
            // Locked tiles use the string resource "achieve_Desc_N" and unlocked ones
            // "share_Desc_N", where N is the same 1-based position as the icon. Both names must
            // exist for positions 1 to 15, because getIdentifier returns 0 for an unknown name.
            String descriptionName = "achieve_Desc_" + (i+1);
            int descriptionResId = resources.getIdentifier(descriptionName, "string",
                    context != null ? context.getPackageName() : null);
            if(unlock){
                descriptionName = "share_Desc_" + (i+1);
                descriptionResId = resources.getIdentifier(descriptionName, "string",
                        context != null ? context.getPackageName() : null);
            }

            // The threshold is the format argument, so for position 6 the chosen string is filled
            // in with 10.
            String description = getResources().getString(descriptionResId, number);
            RewardItem reward = new RewardItem(number, title, description, unlock, icon, iconUnLocked);
            rewards.add(reward);
        }

        return rewards;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the preferences file named after the package, the same file AnalyticsApplication
        // reads the theme from.
        prefs = requireActivity().getSharedPreferences(requireActivity().getPackageName(), Context.MODE_PRIVATE);

        // Initialize the RecyclerView
        recyclerView = view.findViewById(R.id.rewardsRecyclerView);

        // Set up the layout manager
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // Create your rewards list
        List<RewardItem> rewardList = createRewards();

        // Create an instance of the adapter and set it to the RecyclerView
        FragmentActivity activity = getActivity();
        // The adapter is only set while the fragment has an activity; otherwise the grid is given
        // no adapter and stays empty.
        recyclerView.setAdapter(activity != null ? new RewardsAdapter(rewardList, requireContext(), activity) : null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
