package com.ixnonor.crafts.fragment.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity;

import learn.english.speaking.today.R;
import login.LoginDialog;

/**
 * Community page: asks for sign-in with LoginDialog while nobody is signed in, otherwise
 * welcomes the signed-in user.
 */
public class CommunityFragment extends Fragment {

    /**
     * Null until onCreateView, and showState returns early while it is.
     */
    TextView welcomeText;
    LoginDialog loginDialog;
    private ActivityResultLauncher<Intent> loginLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the fragment starts; the result is read again in onResume.
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> showState());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_community, container, false);
        welcomeText = rootView.findViewById(R.id.communityWelcome);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showState();
    }

    @Override
    public void onDestroyView() {
        // Dismissed with the view, so the dialog does not outlive the fragment's window.
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Shows the welcome text for a signed-in user, or the sign-in prompt when there is none.
     */
    void showState() {
        // The launcher result or onResume can arrive before the view exists or after the fragment
        // is detached.
        if (welcomeText == null || !isAdded()) {
            return;
        }
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            if (loginDialog != null) {
                loginDialog.dismiss();
            }
            // The sign-in screen stores the email the user gave; the account itself has none.
            String email = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE)
                    .getString("userEmailId", "");
            // With no stored email, this shows the welcome string followed by a lone space.
            welcomeText.setText(getString(R.string.community_welcome) + " " + email);
        } else {
            welcomeText.setText(R.string.community_sign_in_needed);
            // Only one dialog per fragment, created lazily and sized to the screen width in
            // pixels.
            if (loginDialog == null) {
                int width = getResources().getDisplayMetrics().widthPixels;
                loginDialog = new LoginDialog(requireContext(), requireActivity(), width, this);
            }
            // onResume and the launcher result can both call this, and the check prevents a second
            // show.
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
        }
    }

    /**
     * Called by LoginDialog's button: closes the prompt and opens the sign-in screen.
     */
    public void signIn() {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        Intent intentLogin = new Intent(getContext(), NewLoginActivity.class);
        intentLogin.putExtra("dataAction", "signIn");
        intentLogin.putExtra("fromWhichPage", "fromCommunity");
        loginLauncher.launch(intentLogin);
    }
}
