/*
 * Shows tracing categories as vertical rows, each with its name and a nested horizontal list of
 * image URLs that Glide loads. Every bind gives the row a new ImageAdapter over that category's
 * images. The nested adapter and holders are inner classes so they can reach the outer activity,
 * which they use to inflate views, load images and start OptionChooserActivity.
 */
package tracing;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.drawing_overlay.OptionChooserActivity;

import java.util.List;

import learn.english.speaking.today.R;

/**
 * One row per tracing category: its name above a horizontal list of its images. Tapping an image
 * opens OptionChooserActivity with that image's URL under "imageLink".
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private final List<CategoryItem> categoryList;
    private final Activity activity;

    public CategoryAdapter(List<CategoryItem> categoryList, Activity activity) {
        this.categoryList = categoryList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are worked out.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_tracing_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        CategoryItem item = categoryList.get(position);
        holder.name.setText(item.getName());
        // A new adapter on each bind means a recycled row drops the previous category's images
        // instead of showing them.
        holder.images.setAdapter(new ImageAdapter(item.getImages()));
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Not static, because it needs the outer activity to build its layout manager.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final RecyclerView images;

        CategoryHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.categoryName);
            images = itemView.findViewById(R.id.imagesRecyclerView);
            // The horizontal layout manager is set once per holder and reused on every later bind
            // of that row.
            images.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        }
    }

    /**
     * The images of one category, loaded with Glide.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

        private final List<String> images;

        ImageAdapter(List<String> images) {
            this.images = images;
        }

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_tracing_image, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            String imageLink = images.get(position);
            // Glide tied to the activity stops the load when the activity is destroyed. Loading
            // into the same view again replaces any earlier request for a recycled holder.
            Glide.with(activity).load(imageLink).into(holder.image);
            // The listener is set again on each bind, and the lambda captures this position's
            // imageLink, so a recycled image opens the URL it now shows.
            holder.image.setOnClickListener(v -> {
                Intent intent = new Intent(activity, OptionChooserActivity.class);
                intent.putExtra("imageLink", imageLink);
                activity.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            final ImageView image;

            ImageHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.tracingImage);
            }
        }
    }
}
