/*
 * Binds a RecyclerView of plans for the current course from three lists shared with
 * DietListFragment. viewTypes gives each position's kind, itemPositions maps a position to an
 * index in dietItems, and dietItems holds the plans. The "coursesSelect" row becomes a row of
 * course buttons. Tapping one stores currentCourseId, trims the shared lists back to their first
 * entry and asks the fragment to refill them. Tapping a plan shows any loaded interstitial, stores
 * currentPlanName and starts SecondMainActivity with the learning player extra.
 */
package diet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.diet_list.DietListFragment;

import java.util.ArrayList;

import learn.english.speaking.today.R;

/**
 * Lists the plans of the current course, one per row. Position 0 is the course selector header;
 * every other position shows the plan whose index is in itemPositions.
 */
public class DietListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType to pick the layout; onBindViewHolder tells the kinds apart by
     * holder class instead.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_PLAN = 1;

    final Activity activity;
    final Context context;
    /**
     * These lists are held by reference and trimmed in place by pickCourse, so they must be
     * mutable and shared with the fragment that refills them.
     */
    final ArrayList<DietItem> dietItems;
    InterstitialAd interstitialAd;
    final id.AppSettings appSettings;
    final ArrayList<String> courseNames;
    final ArrayList<String> coursePackageNames;
    final DietListFragment fragment;
    final ArrayList<String> viewTypes;
    final ArrayList<Integer> itemPositions;

    public DietListAdapter(Activity activity, Context context, ArrayList<DietItem> dietItems, InterstitialAd interstitialAd,
                           id.AppSettings appSettings, ArrayList<String> courseNames, ArrayList<String> coursePackageNames,
                           DietListFragment fragment, ArrayList<String> viewTypes, ArrayList<Integer> itemPositions) {
        this.activity = activity;
        this.context = context;
        this.dietItems = dietItems;
        this.interstitialAd = interstitialAd;
        this.appSettings = appSettings;
        this.courseNames = courseNames;
        this.coursePackageNames = coursePackageNames;
        this.fragment = fragment;
        this.viewTypes = viewTypes;
        this.itemPositions = itemPositions;
    }

    /** Called by the fragment when an interstitial loads after this adapter was built. */
    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    /**
     * The same package-named preferences file that OnBoardingMainActivity reads and writes.
     */
    SharedPreferences prefs() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position whose entry is not "coursesSelect" is drawn as a plan row.
        return "coursesSelect".equals(viewTypes.get(position)) ? TYPE_HEADER : TYPE_PLAN;
    }

    @Override
    public int getItemCount() {
        // The header plus one row per plan that has an item behind it.
        return Math.min(viewTypes.size(), dietItems.size() + 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.diet_header, parent, false));
        }
        return new PlanHolder(inflater.inflate(R.layout.diet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else {
            // Maps the row to a plan index. An index at or past dietItems.size() skips binding
            // instead of throwing.
            int index = itemPositions.get(position);
            if (index < dietItems.size()) {
                bindPlan((PlanHolder) holder, dietItems.get(index));
            }
        }
    }

    /** One button per course in courseVisibility; the current course's button is disabled. */
    void bindHeader(HeaderHolder holder) {
        // Buttons are rebuilt on every bind, so the earlier ones are removed first to avoid
        // duplicates.
        holder.courses.removeAllViews();
        if (courseNames == null || coursePackageNames == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        String currentCourseId = prefs().getString("currentCourseId", "");
        // Buttons are made only for indexes present in both lists. Example: 3 names and 2 package
        // names give 2 buttons.
        for (int i = 0; i < courseNames.size() && i < coursePackageNames.size(); i++) {
            final String packageName = coursePackageNames.get(i);
            Button button = new Button(holder.itemView.getContext());
            button.setText(courseNames.get(i));
            button.setAllCaps(false);
            button.setEnabled(!packageName.equals(currentCourseId));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickCourse(packageName);
                }
            });
            holder.courses.addView(button);
        }
    }

    /**
     * Stores the picked course and reloads the list for it. The shared lists are emptied down to
     * the header first, because the fragment only ever appends to them.
     */
    void pickCourse(String packageName) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // read of currentCourseId right after this sees the new course.
        prefs().edit().putString("currentCourseId", packageName).apply();
        dietItems.clear();
        // subList(1, size).clear() keeps only index 0. Example: 5 entries become 1. Each list
        // needs at least one entry, or subList(1, 0) throws.
        viewTypes.subList(1, viewTypes.size()).clear();
        itemPositions.subList(1, itemPositions.size()).clear();
        // After the trim, getItemCount is min(1, 0 + 1) = 1, so only the header shows while the
        // fragment refills the lists.
        notifyDataSetChanged();
        fragment.refreshDietList(activity);
    }

    void bindPlan(PlanHolder holder, final DietItem item) {
        holder.name.setText(item.getCourseName());
        holder.label.setText(item.getCoursePrice());
        holder.description.setText(item.getDescription());
        try {
            // An empty image URL skips loading. A null one throws here, and the catch only logs
            // it.
            if (!item.getImage().equals("")) {
                Glide.with(context).load(item.getImage()).placeholder(R.drawable.diet_image_placeholder).into(holder.image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlan(item);
            }
        });
    }

    /** Shows the interstitial if one is loaded, then opens the plan's lessons in the player. */
    void openPlan(DietItem item) {
        try {
            // Uses whichever ad was last passed in, through the constructor or setInterstitialAd.
            // The plan opens whether or not an ad shows.
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The plan reaches the player through the stored currentPlanName; the intent carries only
        // its name as title and an empty code.
        prefs().edit().putString("currentPlanName", item.getCourseName()).apply();
        Intent intent = new Intent(context, SecondMainActivity.class);
        intent.putExtra("playerLearningfragment", true);
        intent.putExtra("code", "");
        intent.putExtra("title", item.getCourseName());
        context.startActivity(intent);
    }

    /**
     * The container that bindHeader clears and fills with course buttons.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        final LinearLayout courses;

        HeaderHolder(View itemView) {
            super(itemView);
            courses = itemView.findViewById(R.id.dietHeaderCourses);
        }
    }

    /**
     * The four views bindPlan fills for each plan row.
     */
    static class PlanHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;
        final TextView name;
        final TextView description;

        PlanHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.dietItemImage);
            label = itemView.findViewById(R.id.dietItemLabel);
            name = itemView.findViewById(R.id.dietItemName);
            description = itemView.findViewById(R.id.dietItemDescription);
        }
    }
}
