/*
 * Shows a login prompt that outside touches cannot close; its sign-in button calls signIn on the
 * given CommunityFragment, and a back press is forwarded to the owning activity.
 */
package login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixnonor.crafts.fragment.community.CommunityFragment;

import learn.english.speaking.today.R;

public class LoginDialog extends Dialog {


    Activity activity;
    int width;

    CommunityFragment fragment;

    public LoginDialog(@NonNull Context context, Activity activity, int width, CommunityFragment communityFragment) {
        super(context);
        this.activity = activity;
        this.width = width;
        this.fragment = communityFragment;

        // With both set false, neither back press nor outside touch closes the dialog by itself.
        setCancelable(false);

        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, its own back handling does not close it; the press
        // is passed on to the activity.
        super.onBackPressed();
        activity.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        try {
            // A transparent window background removes the default dialog frame so the layout's own
            // background shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window spans the full width and wraps the content's height.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.login_popup);

        try {
            LinearLayout linearLayout = findViewById(R.id.mainLayoutDialog);
            // The minimum width is the passed width less 120 pixels, for example 1080 gives 960.
            linearLayout.setMinimumWidth(width - 120);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView signInButton = findViewById(R.id.signInButton);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.signIn();
            }
        });

    }
}
