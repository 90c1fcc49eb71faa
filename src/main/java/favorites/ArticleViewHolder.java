/*
 * Looks up the card, thumbnail and two text views once per inflated favorite card, so
 * AppListAdapter can fill them on each bind without repeated lookups.
 */
package favorites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import learn.english.speaking.today.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {
    CardView cardView;
    ImageView thumbnail;
    TextView titleView;
    TextView channelView;

    public ArticleViewHolder(View v) {
        super(v);
        // A field stays null if the inflated layout lacks that id.
        cardView = v.findViewById(R.id.favoriteCardView);
        thumbnail = v.findViewById(R.id.favoriteImageView);
        titleView = v.findViewById(R.id.favoriteName);
        channelView = v.findViewById(R.id.authorName);
    }
}
