/*
 * Shows groups of apps as vertical rows, each holding a nested horizontal RecyclerView of app
 * tiles. Rows are chosen through an index list: row i shows items.get(positions.get(i)), so
 * positions can reorder or skip groups. setData replaces items, names and positions together
 * before redrawing. Each bind gives the row a fresh AppsAdapter, its tiles are sized to appWidth,
 * and a tap goes to openApp, which starts OtherAppsActivity with the app's name.
 */
package groupings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import java.util.ArrayList;

import learn.english.speaking.today.R;

/**
 * One row per group: its name, its description and its apps in a horizontal list. Tapping an app
 * opens OtherAppsActivity for that app.
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {

    final Activity activity;
    final Context context;
    final id.AppSettings appSettings;
    /**
     * Starts empty so getItemCount returns 0 before setData is first called.
     */
    ArrayList<GroupingItem> items = new ArrayList<>();
    ArrayList<String> names;
    ArrayList<Integer> positions;
    /** Width of one app tile: a third of the screen width given by the fragment. */
    final int appWidth;

    public GroupingAdapter(Activity activity, Context context, id.AppSettings appSettings, ArrayList<String> names,
                           ArrayList<Integer> positions, int width, int height) {
        this.activity = activity;
        this.context = context;
        this.appSettings = appSettings;
        this.names = names;
        this.positions = positions;
        // Integer division: a width of 1080 gives tiles 360 wide. A width under 3 gives 0, which
        // AppsAdapter treats as "keep the layout's own width".
        this.appWidth = width / 3;
    }

    /** Replaces the groups shown; names and positions hold one "groupings"/index entry per group. */
    public void setData(ArrayList<GroupingItem> items, ArrayList<String> names, ArrayList<Integer> positions) {
        this.items = items;
        this.names = names;
        this.positions = positions;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Taking the smaller size keeps bind from reading past the end of positions. With 5 items
        // and 3 positions, only 3 rows show.
        return Math.min(items.size(), positions.size());
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grouping_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        // With positions [2, 0], row 0 shows the third group and row 1 the first. Every entry must
        // be a valid index into items.
        GroupingItem item = items.get(positions.get(position));
        holder.name.setText(item.getName());
        holder.description.setText(item.getShortDescription());
        // Rows are recycled, so VISIBLE has to be set again after an earlier row hid an empty
        // description with GONE.
        holder.description.setVisibility(item.getShortDescription().equals("") ? View.GONE : View.VISIBLE);
        // A group with null apps gets an empty list so AppsAdapter can call size() on it. A new
        // adapter on every bind means a recycled row never keeps the previous group's apps.
        holder.apps.setAdapter(new AppsAdapter(item.getApps() == null ? new ArrayList<AppItem>() : item.getApps()));
    }

    /** Opens the other-apps page for one app. */
    void openApp(AppItem app) {
        // Only the app's name travels in the intent, under "appName".
        Intent intent = new Intent(context, OtherAppsActivity.class);
        intent.putExtra("appName", app.getName());
        activity.startActivity(intent);
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final RecyclerView apps;

        GroupHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.groupingName);
            description = itemView.findViewById(R.id.groupingDescription);
            apps = itemView.findViewById(R.id.groupingAppsRv);
            // Set once when the holder is created and kept across every bind of that row.
            apps.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /** The horizontal list of one group's apps. */
    class AppsAdapter extends RecyclerView.Adapter<AppHolder> {
        final ArrayList<AppItem> apps;

        AppsAdapter(ArrayList<AppItem> apps) {
            this.apps = apps;
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @NonNull
        @Override
        public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grouping_app_item, parent, false);
            // The inflated view already has layout params from the parent, so only their width is
            // changed here.
            if (appWidth > 0) {
                view.getLayoutParams().width = appWidth;
            }
            return new AppHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AppHolder holder, int position) {
            final AppItem app = apps.get(position);
            holder.name.setText(app.getName());
            try {
                // The colour stays behind the picture as its background. If the string cannot be
                // parsed, the catch falls back to light grey.
                holder.image.setBackgroundColor(Color.parseColor(app.getBackgroundColor()));
            } catch (Exception e) {
                holder.image.setBackgroundColor(Color.LTGRAY);
            }
            try {
                // An empty URL skips loading and leaves only the background colour. Any exception
                // here, such as from a null URL, is printed and the tile keeps its colour.
                if (!app.getFrontImageUrl().equals("")) {
                    Glide.with(context).load(app.getFrontImageUrl()).into(holder.image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener is replaced on each bind and captures this position's app, so a
            // recycled tile opens the app it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openApp(app);
                }
            });
        }
    }

    /**
     * Static because it needs nothing from the outer adapter, only the two views it looks up.
     */
    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        AppHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.groupingAppImage);
            name = itemView.findViewById(R.id.groupingAppName);
        }
    }
}
