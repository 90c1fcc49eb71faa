/*
 * Shows a list of BannerItem entries as cards with title, channel and thumbnail, and opens
 * SecondMainActivity for the tapped entry. onCreateViewHolder inflates each card into an
 * ArticleViewHolder, and onBindViewHolder fills its views from favoriteItems by position. The
 * click handler turns the entry's code into Intent extras, choosing the plain player or the shorts
 * player from what the code contains. Errors while binding or launching are printed and swallowed,
 * so a bad entry leaves its card partly filled instead of stopping the list.
 */
package favorites;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.BannerItem;

import java.util.ArrayList;

import learn.english.speaking.today.R;

public class AppListAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
    Context context;
    /**
     * The caller's own list is stored, not a copy, so getItemCount and every bind read whatever it
     * holds at that moment.
     */
    ArrayList<BannerItem> favoriteItems;
    int lastPosition = 0;



    String lastCode = "", lastTitle = "";

    int lastCount = 0;

    public AppListAdapter(Context context, ArrayList<BannerItem> favoriteItems) {
        this.context = context;
        this.favoriteItems = favoriteItems;


        Log.d("thearticleadapter", "from constructor " + favoriteItems.size());

    }

    @Override
    public int getItemCount() {
        return favoriteItems.size();
    }

    @Override
    public void onBindViewHolder(final ArticleViewHolder holder, final int position) {

        try {


            // Text is set in its own try so a failure here still lets the thumbnail and click
            // handler below be set up.
            try {
                holder.titleView.setText(favoriteItems.get(position).getTitle());
                holder.channelView.setText(favoriteItems.get(position).getChannel());
            } catch (Exception exception) {
                try {
                    exception.printStackTrace();
                } catch (Exception exception2) {
                    exception2.printStackTrace();
                    return;
                }
            }

            try {
                // URLs with "hqdefault" are upgraded: for ".../hqdefault.jpg" Glide loads
                // ".../hq720.jpg" as the main image and the unchanged URL as a thumbnail request,
                // which can appear first while the larger one loads; the drawable placeholder
                // shows until either arrives.
                if (favoriteItems.get(position).getThumbnailUrl().contains("hqdefault")) {
                    Glide.with(context).load(favoriteItems.get(position).getThumbnailUrl().replace("hqdefault", "hq720")).placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).thumbnail(Glide.with(context).load(favoriteItems.get(position).getThumbnailUrl())).into(holder.thumbnail);
                } else {
                    // Other URLs are loaded as given, with the same placeholder.
                    Glide.with(context).load(favoriteItems.get(position).getThumbnailUrl()).placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).into(holder.thumbnail);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
          
            // position is the index at bind time; the entry is read from favoriteItems again when
            // the card is tapped.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        String catName = "";
                        // Example: "abc_shortsVideo_news" splits into video code "abc" and
                        // category "news", opening the shorts player with that category;
                        // "abc_shortsVideo_" splits to just "abc" because split drops trailing
                        // empty strings, so the category is empty and the plain player flag is
                        // used.
                        if (favoriteItems.get(position).getCode().contains("_shortsVideo")) {
                            // shorts entries hold the video code and its category joined by "_shortsVideo_"
                            String[] codeParts = favoriteItems.get(position).getCode().split("_shortsVideo_");
                            String videoCode = "", shortsCategory = "";
                            // A code holding "_shortsVideo" but not "_shortsVideo_", such as
                            // "abc_shortsVideo", does not split, so the whole code becomes
                            // videoCode.
                            if (codeParts.length > 0) videoCode = codeParts[0];
                            if (codeParts.length > 1) shortsCategory = codeParts[1];
                            catName = shortsCategory;
                            if (shortsCategory.isEmpty()) {
                                intent.putExtra("playerfragment", true);
                            } else {
                                intent.putExtra("playerShortsFavfragment", true);
                                intent.putExtra("category", catName);
                            }
                            intent.putExtra("code", videoCode);
                        } else {
                            intent.putExtra("playerfragment", true);
                            intent.putExtra("code", favoriteItems.get(position).getCode());
                        }
                        // Title and channel are sent whichever player branch was taken.
                        intent.putExtra("title", favoriteItems.get(position).getTitle());
                        intent.putExtra("channel", favoriteItems.get(position).getChannel());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself; parent is still passed
        // so the layout params resolve against it.
        View v = LayoutInflater.from(context).inflate(R.layout.favorite_content_new, parent, false);
        Log.d("thearticleadapter", "from viewholder");
        return new ArticleViewHolder(v);
    }
}
