/*
 * Shows the user's saved items, read from the store held by the app settings, in a RecyclerView,
 * or shows a no-data layout when there are none. onViewCreated resolves the settings, reads the
 * items and, for a non-empty list, calls setupRecyclerView, which picks a layout manager and
 * passes a new adapter to showAdapter. showAdapter attaches the adapter only when a network
 * connection is reported. Otherwise it shows a retry dialog that checks again on each press, and
 * whose cancel button finishes the host activity.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.BannerItem;

import id.AppSettings;

import java.util.ArrayList;

import favorites.AppListAdapter;

import learn.english.speaking.today.R;

public class Favorite extends Fragment {

    /**
     * onViewCreated makes one of these two views visible and hides the other, depending on whether
     * any items were read.
     */
    private RecyclerView favoriteRecyclerView;
    private ConstraintLayout noDataLayout;

    private View rootView;

    /**
     * Taken from the host MainActivity when possible; onViewCreated holds the fallback.
     */
    AppSettings appSettings;

    /**
     * Builds the dialog but does not show it. The dialog cannot be cancelled, so the user must
     * pick retry or cancel. Returns null if building throws, because the exception is only
     * printed.
     */
    private AlertDialog createRetryDialog(final Context context, final RecyclerView recyclerView, final AppListAdapter adapter) {

        AlertDialog alertDialog = null;

        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {

                                // Retry runs the same check as showAdapter. While still offline it
                                // builds and shows a fresh dialog, so the user loops here until a
                                // connection appears or they cancel.
                                if (isNetworkAvailable(context)) {
                                    recyclerView.setAdapter(adapter);
                                } else {

                                    createRetryDialog(context, recyclerView, adapter).show();

                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cancel finishes the activity behind the context. If the context is
                            // not an Activity, the cast throws and the exception is only printed.
                            try {
                                ((Activity) context).finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    })
                    .create();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return alertDialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);


        return rootView;
    }

    /**
     * Returns true only when an active network exists and is connected. If the lookup itself
     * throws, it returns true, so loading goes ahead instead of stopping at the dialog.
     */
    public boolean isNetworkAvailable(Context context) {

        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;

        }

    }

    /**
     * When online, the adapter is attached at once. When offline, the list has no adapter until a
     * retry succeeds.
     */
    public void showAdapter(Context context, RecyclerView recyclerView, AppListAdapter adapter) {

        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {

                createRetryDialog(context, recyclerView, adapter).show();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noDataLayout = view.findViewById(R.id.noDataLayout);

        favoriteRecyclerView = view.findViewById(R.id.favoriteRecyclerView);


        try {

            // The cast throws if the host is not a MainActivity. Both that case and a null field
            // fall back to a new settings object built with two null arguments.
            appSettings = ((MainActivity) getActivity()).appSettings;

            if (appSettings == null) {

                appSettings = new AppSettings(getActivity(), null, null);
            }

        } catch (Exception ex) {

            appSettings = new AppSettings(getActivity(), null, null);
        }

        try {

            // A null or empty result counts as no data and shows the no-data layout instead of the
            // list.
            ArrayList<BannerItem> favoriteItems = appSettings.store.getItems();

            if (favoriteItems != null && favoriteItems.size() > 0) {

                favoriteRecyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);

                setupRecyclerView(favoriteItems);

            } else {

                favoriteRecyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);

            }

        } catch (Exception ex) {
            // Failures while reading items or setting up the list are logged under this tag and
            // printed, not rethrown.
            Log.d("thearticleadapter", "from error " + ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * onViewCreated calls this only with a non-empty list.
     */
    public void setupRecyclerView(ArrayList<BannerItem> favoriteItems) {

        // Keeps up to 20 off-screen item views ready for reuse and caches their drawing at high
        // quality, using more memory to scroll more smoothly.
        favoriteRecyclerView.setItemViewCacheSize(20);
        favoriteRecyclerView.setDrawingCacheEnabled(true);
        favoriteRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        // One item gets a single-column list; two or more get a two-column grid. For example, 5
        // items fill rows of 2, 2 and 1.
        if (favoriteItems.size() <= 1) {

            favoriteRecyclerView.setLayoutManager(linearLayoutManager);
        } else {

            favoriteRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        }

        AppListAdapter appListAdapter = new AppListAdapter(getContext(), favoriteItems);

        showAdapter(getContext(), favoriteRecyclerView, appListAdapter);


    }

}
