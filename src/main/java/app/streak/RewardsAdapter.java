/*
 * Binds a list of RewardItem milestones to reward_item rows and opens a StreakSampleDialog for the
 * tapped one. Each bind fills the title, the description with the day count put in, and an icon
 * that Glide loads from the app's assets. The list is held as given, and its size is the row
 * count.
 */
package app.streak;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import learn.english.speaking.today.R;

/**
 * Grid of streak rewards: icon, title and description of each; a tap opens the reward in a
 * StreakSampleDialog.
 */
public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardViewHolder> {

    private final List<RewardItem> rewards;
    private final Context context;
    private final Activity activity;

    public RewardsAdapter(List<RewardItem> rewards, Context context, Activity activity) {
        this.rewards = rewards;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.reward_item, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        final RewardItem reward = rewards.get(position);
        holder.titleView.setText(reward.getTitle());
        // Shown with the day count in place of "10", as the dialog shows it.
        holder.textView.setText(reward.getDescription().replace("10", String.valueOf(reward.getNumber())));
        // Loads the file named by getIcon from the shareCard assets folder, and tile_default fills
        // the view while the load runs.
        Glide.with(context).load("file:///android_asset/shareCard/assets/" + reward.getIcon())
                .placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default, null))
                .into(holder.iconView);
        // String.replace above changes every "10": with number 7, "10 days" reads "7 days". The
        // dialog gets the activity and the unchanged description, and the captured reward is the
        // item of this bind.
        holder.itemView.setOnClickListener(v -> new StreakSampleDialog(activity, reward.getTitle(),
                reward.getNumber(), reward.getDescription(), reward.getIcon()).show());
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    /**
     * Finds the three views once per inflated row, so each bind only sets them.
     */
    static class RewardViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;
        final TextView textView;

        RewardViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.rewardIcon);
            titleView = itemView.findViewById(R.id.rewardTitle);
            textView = itemView.findViewById(R.id.rewardText);
        }
    }
}
