/*
 * Binds BannerItem rows into a RecyclerView, inflating banner_item for each holder. An item titled
 * "ad" collapses its reused row to zero height, hides it and drops its click. Any other item is
 * made visible and gets a height of 0.6 times itemWidth, half of each given padding on every side,
 * a top-left to bottom-right gradient behind its image, and a click that prefers the item's link
 * over its category. The items list is read by reference at every bind and count.
 */
package com.ixnonor.crafts.others;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import learn.english.speaking.today.R;

/**
 * Home category banners: image, title and gradient colours. A tap opens the category's video
 * page, or the banner's deep link when it has one. Ad placeholders (title "ad") take no room.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {

    /**
     * Held by reference: getItemCount reads its size each time, so whoever changes this list must
     * notify the adapter.
     */
    ArrayList<BannerItem> items;
    int itemWidth;
    int paddingTopBottom, paddingLeftRight;
    Typeface regular, black;
    FragmentActivity activity;

    public BannerAdapter(ArrayList<BannerItem> items, int itemWidth, int screenWidth, int paddingTopBottom,
                         int paddingLeftRight, ArrayList<Integer> adPositions, Typeface regular, Typeface black,
                         boolean isOnline, int memoryClass, Resources resources, String packageName,
                         FragmentActivity activity, Object unused, View progressView, boolean sliding,
                         RecyclerView recyclerView) {
        this.items = items;
        this.itemWidth = itemWidth;
        this.paddingTopBottom = paddingTopBottom;
        this.paddingLeftRight = paddingLeftRight;
        this.regular = regular;
        this.black = black;
        this.activity = activity;
    }

    public static class BannerHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        BannerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.banner_image);
            title = itemView.findViewById(R.id.banner_title);
        }
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.banner_item, parent, false);
        return new BannerHolder(v);
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        final BannerItem item = items.get(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();

        // Holders are reused, so an ad row resets the visibility, height and click listener that
        // an earlier banner may have left on it.
        if ("ad".equals(item.getTitle())) {
            holder.itemView.setVisibility(View.GONE);
            params.height = 0;
            holder.itemView.setLayoutParams(params);
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.itemView.setVisibility(View.VISIBLE);
        // Example: itemWidth 500 gives a row height of (int) (500 * 0.6) = 300 pixels. With
        // itemWidth 0 or less, the height in the current layout params is left unchanged.
        if (itemWidth > 0) {
            params.height = (int) (itemWidth * .6F);
            holder.itemView.setLayoutParams(params);
        }
        // Each side gets half of its pair. Example: paddingLeftRight 40 puts 20 on the left and 20
        // on the right.
        holder.itemView.setPadding(paddingLeftRight / 2, paddingTopBottom / 2, paddingLeftRight / 2, paddingTopBottom / 2);

        holder.title.setText(item.getTitle());
        if (black != null) holder.title.setTypeface(black);

        // Color.parseColor throws on a colour string it cannot parse. The catch then leaves the
        // image without a new background, but the row still binds and stays clickable.
        try {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{Color.parseColor(item.getGradientStart()), Color.parseColor(item.getGradientEnd())});
            holder.image.setBackground(gradient);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The loaded image is drawn over the gradient background. An exception thrown while
            // starting the load is only logged, and the gradient alone shows.
            Glide.with(activity).load(item.getImageUrl()).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A non-empty link wins over the category. An empty link string is treated the
                    // same as no link.
                    if (item.getLink() != null && !item.getLink().isEmpty()) {
                        MainActivity.openLink(activity, item.getLink());
                    } else {
                        MainActivity.openCategory(activity, item.getCategory());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
