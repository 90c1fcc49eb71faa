package diet;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.diet_list.DietListFragment;

import java.util.ArrayList;

/**
 * The tablet form of DietListAdapter: the same header and plan views, laid out by the fragment in
 * a two-column grid whose first row (the header) spans both columns.
 */
public class DietGridAdapter extends DietListAdapter {

    public DietGridAdapter(Activity activity, Context context, ArrayList<DietItem> dietItems, InterstitialAd interstitialAd,
                           id.AppSettings appSettings, ArrayList<String> courseNames, ArrayList<String> coursePackageNames,
                           DietListFragment fragment, ArrayList<String> viewTypes, ArrayList<Integer> itemPositions) {
        // Everything is inherited. Only the fragment's layout differs, so changes to
        // DietListAdapter apply to both forms.
        super(activity, context, dietItems, interstitialAd, appSettings, courseNames, coursePackageNames, fragment, viewTypes, itemPositions);
    }
}
