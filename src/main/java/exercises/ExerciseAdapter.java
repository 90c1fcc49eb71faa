/*
 * Binds a list of ExerciseItem to rows inflated from item_exercise. Each row shows the exercise
 * name, its duration turned from seconds into minutes and zero-padded seconds, and a picture
 * loaded by Glide. The adapter reads the list it was given directly, so later changes to that list
 * appear only after the caller notifies the adapter.
 */
package exercises;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import learn.english.speaking.today.R;

/**
 * Lists the exercises of a pack: picture, name and duration as m:ss.
 */
public class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ExerciseHolder> {

    private final Context context;
    private final List<ExerciseItem> exercises;

    public ExerciseAdapter(Context context, List<ExerciseItem> exercises) {
        this.context = context;
        this.exercises = exercises;
    }

    @NonNull
    @Override
    public ExerciseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_exercise, parent, false);
        return new ExerciseHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExerciseHolder holder, int position) {
        ExerciseItem item = exercises.get(position);
        holder.name.setText(item.getName());
        // Integer division gives the whole minutes and the remainder gives the seconds, so 125
        // gives "2:05" and 59 gives "0:59". Locale.US keeps the digits the same whatever the
        // device language.
        holder.duration.setText(String.format(Locale.US, "%d:%02d", item.getDuration() / 60, item.getDuration() % 60));
        // The placeholder shows until the picture arrives. Because every bind starts a new load
        // into the same ImageView, a recycled row stops showing the previous exercise's picture.
        Glide.with(context)
                .load(item.getImageUrl())
                .placeholder(R.drawable.tile_default_diet)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return exercises.size();
    }

    static class ExerciseHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView duration;

        ExerciseHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.exerciseImage);
            name = itemView.findViewById(R.id.exerciseName);
            duration = itemView.findViewById(R.id.exerciseDuration);
        }
    }
}
