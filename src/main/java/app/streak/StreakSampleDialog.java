/*
 * Shows a small dialog card for one streak: a title, a description with the streak count put in,
 * an icon loaded from the app's assets, and a button that closes it. The constructor only stores
 * the values, and onCreate builds the window and fills the views from them.
 */
package app.streak;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;

import learn.english.speaking.today.R;

public final class StreakSampleDialog extends Dialog {

    private final String title;
    private final int count;
    private final String description;
    private final String icon;

    /**
     * Nothing is drawn here; the stored values are used when the dialog is first shown and
     * onCreate runs.
     */
    public StreakSampleDialog(Context context, String title, int count, String description, String icon) {
        super(context);
        this.title = title;
        this.count = count;
        this.description = description;
        this.icon = icon;
    }

    // Function to dismiss the dialog when a button is clicked
    private static void dismissOnClick(StreakSampleDialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.streak_sample_dialog_layout);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // A transparent window background lets only the layout's own drawing show, without the
            // default dialog frame.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView titleTextView = findViewById(R.id.titleTextView);
        TextView contentTextView = findViewById(R.id.contentTextView);
        TextView goBackButton = findViewById(R.id.goBackButton);
        ImageView iconImageView = findViewById(R.id.iconImageView);
        titleTextView.setText(this.title);
        // Every "10" in the description is replaced by count. Example: "Watch videos 10 days in a
        // row" with count 5 becomes "Watch videos 5 days in a row".
        contentTextView.setText(this.description.contains("10") ?
                this.description.replace("10", String.valueOf(count)) :
                this.description);
        // The icon is read from the shareCard/assets folder inside the APK assets, and
        // tile_default is shown until Glide finishes loading it.
        Glide.with(this.getContext()).load("file:///android_asset/shareCard/assets/" + icon)
                .placeholder(ResourcesCompat.getDrawable(this.getContext().getResources(), R.drawable.tile_default, null))
                .into(iconImageView);
        goBackButton.setOnClickListener(v -> dismissOnClick(StreakSampleDialog.this, v));
    }
    
}
