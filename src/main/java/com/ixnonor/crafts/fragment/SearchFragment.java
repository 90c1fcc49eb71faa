/*
 * Shows a one-column list of strings from the host MainActivity's pendingUrls and narrows it as
 * the user types in a search box. The view and its setup are built once, on the first
 * onCreateView, and reused after that. Each text change calls filterItems to rebuild filteredItems
 * with case-insensitive substring matches. The adapter is then given the new list and refreshed,
 * and a "no results" view appears when nothing matches.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.SearchResultsAdapter;

import id.AppSettings;

import java.util.ArrayList;

import learn.english.speaking.today.R;

public class SearchFragment extends Fragment{
    View rootView;
    EditText searchBox;
    TextView noResultsView;
    SearchResultsAdapter adapter;
    public ArrayList<String> filteredItems=new ArrayList<>();

    AppSettings appSettings;

    RecyclerView resultsList;
    Boolean enabled = Boolean.TRUE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while rootView is null, so a later onCreateView returns the cached view
        // and does not add a second text listener.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.search_fragment, container, false);

            try {
                // If the host is not a MainActivity, the cast throws and the catch creates a fresh
                // AppSettings instead.
                appSettings = ((MainActivity)getActivity()).appSettings;
                if(appSettings==null) appSettings = new AppSettings(getActivity(), null, null);
            }
            catch (Exception e) { appSettings = new AppSettings(getActivity(), null, null); }

            resultsList = rootView.findViewById(R.id.recyclerView);
            searchBox = rootView.findViewById(R.id.search_box);
            noResultsView = rootView.findViewById(R.id.noresults);

            GridLayoutManager layoutManager = new GridLayoutManager
                    (getActivity(), 1);
            resultsList.setLayoutManager(layoutManager);

            try {
                // An empty term matches every item, because contains("") is always true, so the
                // list starts out full.
                filterItems("");
            }
            catch (Exception e){
                e.printStackTrace();
            }

            adapter = new SearchResultsAdapter(filteredItems,getActivity());
            resultsList.setAdapter(adapter);

            searchBox.setHint("Search here");
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        filterItems(charSequence.toString().toLowerCase());
                        // filterItems replaces filteredItems with a new list rather than filling
                        // the old one, so the adapter must be handed the new reference here.
                        adapter.updateItems(filteredItems);
                        adapter.notifyDataSetChanged();
                        try {
                            if (filteredItems.size()<1) noResultsView.setVisibility(View.VISIBLE);
                            else noResultsView.setVisibility(View.GONE);
                        }
                        catch (Exception e) {e.printStackTrace(); }
                    }
                    catch (Exception e) { e.printStackTrace(); }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        return rootView;
    }

    private void filterItems(String term) {
        try {
            String searchTerm = term.toLowerCase();
            // For example, with pendingUrls ["Abc", "xbC", "d"] and the term "BC", the term
            // becomes "bc" and the list keeps "Abc" and "xbC".
            filteredItems = new ArrayList<>();
            // If the host is not a MainActivity, the exception is caught and filteredItems stays
            // as the empty list just created.
            for (String listItem : ((MainActivity) getActivity()).pendingUrls) {
                if (listItem.toLowerCase().contains(searchTerm)) {
                    filteredItems.add(listItem);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

}
