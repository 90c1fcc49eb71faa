/*
 * Shows each search term as one text row from search_result_item, and a tap opens the category
 * named by that term. The term list is held by reference and can be swapped with updateItems. A
 * null list shows zero rows.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import learn.english.speaking.today.R;

/**
 * Search results (category names and keywords); a tap opens that category.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultHolder> {

    ArrayList<String> items;
    Activity activity;

    public SearchResultsAdapter(ArrayList<String> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Takes the new result list itself; the caller then notifies the change.
     */
    public void updateItems(ArrayList<String> items) {
        // Replacing the reference alone does not redraw anything: RecyclerView keeps the old rows
        // until notified.
        this.items = items;
    }

    public static class ResultHolder extends RecyclerView.ViewHolder {
        TextView text;

        ResultHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.search_result_text);
        }
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.search_result_item, parent, false);
        return new ResultHolder(v);
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        // The term is captured at bind time, so the click opens the term shown on this row. Each
        // bind attaches a fresh listener.
        final String term = items.get(position);
        holder.text.setText(term);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity.openCategory(activity, term);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any results exist.
        return items == null ? 0 : items.size();
    }
}
