/*
 * Binds one RecyclerView list made of two parts. Positions 0 to items.size() - 1 hold videos or ad
 * placeholders, and any later positions hold suggestions. getItemViewType picks the type by
 * position. onCreateViewHolder builds a hidden zero-size view for ads, sentence_item for
 * suggestions and video_item for videos, and onBindViewHolder splits the same way. Favourite state
 * is read from and written to appSettings.store, under the item's key in upper case. That
 * AppSettings comes from SecondMainActivity's analyticsHelper when available, else a new one is
 * created.
 */
package com.ixnonor.crafts.others;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import id.AppSettings;

import java.util.ArrayList;

import learn.english.speaking.today.R;

/**
 * The videos of one category (or the saved favourites). A tap plays the video in
 * SecondMainActivity's player page; the favourite button saves the video to AppSettings.store.
 * Ad placeholders (title "ad") take no space. The text service's suggestions follow the videos;
 * a tap opens a suggestion's link as the app opens its own links.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    /**
     * These view types come only from getItemViewType; onBindViewHolder tells the kinds apart
     * again by position and by null holder fields.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_SENTENCE = 2;

    ArrayList<BannerItem> items;
    Typeface regular, bold;
    FragmentActivity activity;
    int itemHeight;
    AppSettings appSettings;
    /**
     * Starts empty, so the count and type methods work before any suggestions arrive.
     */
    ArrayList<models.SentenceItem> sentences = new ArrayList<>();

    /**
     * The ad, memory, resource, package, progress, layout, width, category and tag arguments are
     * what VideoSlidingFragment hands over; the tenth argument is always null.
     */
    public VideoAdapter(ArrayList<BannerItem> items, ArrayList<Integer> adPositions, Typeface regular,
                        Typeface bold, boolean adsEnabled, int memoryClass, Resources resources,
                        String packageName, FragmentActivity activity, Object unused, View progressView,
                        boolean isLinearSliding, RecyclerView recyclerView, int screenWidth,
                        int itemHeight, String categoryName, boolean isTag) {
        this.items = items;
        this.regular = regular;
        this.bold = bold;
        this.activity = activity;
        this.itemHeight = itemHeight;
        // When the activity is not a SecondMainActivity, the cast throws ClassCastException. That
        // is logged, and the null check below then creates a separate AppSettings.
        try {
            appSettings = ((SecondMainActivity) activity).analyticsHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appSettings == null)
            appSettings = new AppSettings(activity, null, null);
    }

    /** Suggestions that arrive after the list is shown; the list is redrawn with them. */
    public void setSentences(ArrayList<models.SentenceItem> sentences) {
        this.sentences = sentences;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 10 videos and 3 suggestions give 13 rows, and rows 10 to 12 are suggestions.
        return items.size() + sentences.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position p past the videos shows sentences.get(p - items.size()), as onBindViewHolder
        // does.
        if (position >= items.size())
            return TYPE_SENTENCE;
        return "ad".equals(items.get(position).getTitle()) ? TYPE_AD : TYPE_VIDEO;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An ad row gets a 0 by 0 GONE view so it takes no space. Since that view has none of the
        // looked-up ids, every field of its holder is null.
        if (viewType == TYPE_AD) {
            View empty = new View(parent.getContext());
            empty.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            empty.setVisibility(View.GONE);
            return new VideoHolder(empty);
        }
        if (viewType == TYPE_SENTENCE)
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sentence_item, parent, false));
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        return new VideoHolder(v);
    }

    @Override
    public void onBindViewHolder(final VideoHolder holder, int position) {
        if (position >= items.size()) {
            bindSentence(holder, sentences.get(position - items.size()));
            return;
        }
        // Only ad holders lack a title view, so this is how ad rows skip binding.
        if (holder.title == null)
            return;
        final BannerItem item = items.get(position);
        try {
            holder.title.setText(item.getTitle());
            holder.channel.setText(item.getChannel());
            // Example: a view count of "1200" shows as "1200 views", and a null count shows an
            // empty text.
            holder.views.setText(item.getViewCount() == null ? "" : item.getViewCount() + " views");
            if (bold != null)
                holder.title.setTypeface(bold);
            if (regular != null) {
                holder.channel.setTypeface(regular);
                holder.views.setTypeface(regular);
            }
            // Changes the thumbnail's existing layout params in place. A non-positive itemHeight
            // keeps the layout's own height.
            if (itemHeight > 0)
                holder.thumbnail.getLayoutParams().height = itemHeight;
            Glide.with(activity).load(item.getThumbnailUrl()).placeholder(R.drawable.tile_default_diet)
                    .into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    intent.putExtra("playerfragment", true);
                    // The player URL-encodes these three, so none may be null.
                    intent.putExtra("code", orEmpty(item.getCode()));
                    intent.putExtra("title", orEmpty(item.getTitle()));
                    intent.putExtra("channel", orEmpty(item.getChannel()));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The store keeps saved videos and has no removal, so a saved video stays saved.
        boolean saved = false;
        try {
            // Keys are upper-cased both here and when saving, so lookup and save agree. A null key
            // throws, and the catch leaves the row shown as not saved.
            saved = appSettings.store.containsKey(item.getKey().toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.favourite.setOnClickListener(null);
        holder.favourite.setChecked(saved);
        // A saved row is disabled, so the button cannot put the same key again.
        holder.favourite.setEnabled(!saved);
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The whole item is stored, not only its key.
                    appSettings.store.put(item.getKey().toUpperCase(), item);
                    // The button state is changed directly because saving does not redraw the
                    // list.
                    holder.favourite.setChecked(true);
                    holder.favourite.setEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Suggestion rows use the same typefaces as videos: bold for the heading and regular for the
     * text. The image shows the placeholder while it loads.
     */
    private void bindSentence(VideoHolder holder, final models.SentenceItem sentence) {
        holder.heading.setText(sentence.heading);
        holder.sentences.setText(sentence.sentences);
        if (bold != null)
            holder.heading.setTypeface(bold);
        if (regular != null)
            holder.sentences.setTypeface(regular);
        try {
            Glide.with(activity).load(sentence.img).placeholder(R.drawable.tile_default_diet).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MainActivity.openLink(activity, sentence.url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns null into an empty string, so each of the three player extras is a non-null String.
     */
    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * One holder class serves all three row kinds. findViewById returns null for ids the inflated
     * layout lacks, so only that layout's own fields are set.
     */
    public static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, image;
        TextView title, channel, views, heading, sentences;
        ToggleButton favourite;

        public VideoHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.videoThumbnail);
            title = v.findViewById(R.id.videoTitle);
            channel = v.findViewById(R.id.videoChannel);
            views = v.findViewById(R.id.videoViewCount);
            favourite = v.findViewById(R.id.videoFavourite);
            image = v.findViewById(R.id.sentenceImage);
            heading = v.findViewById(R.id.sentenceHeading);
            sentences = v.findViewById(R.id.sentenceText);
        }
    }
}
