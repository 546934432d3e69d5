/*
 * Shows the signed-in user's profile: name and photo come from FirebaseAuth's current user, while
 * email and subscription details come from a UserResponse stored as JSON under "User" in the
 * "settings" preferences. onViewCreated binds the layout and parses the stored user. init then
 * fills the views and wires the buttons, so it must run after onViewCreated and after
 * networkManager is assigned, because networkManager supplies the localized labels. logout signs
 * out of Firebase and hands the remaining cleanup to Util.logout.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.databinding.FragmentProfileBinding;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfileFragment extends Fragment {

    NetworkManager networkManager;

    FragmentProfileBinding binding;

    SharedPreferences preferences;
    UserResponse userResponse;
    /**
     * Display pattern year.month.day; customDateFormat below parses the subscription bounds, with
     * a fixed US locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    SimpleDateFormat customDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = FragmentProfileBinding.bind(view);

        preferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String userString = preferences.getString("User", null);
        // With no stored user, userResponse stays null and init returns without filling any view.
        if(userString != null) {
            userResponse = new Gson().fromJson(userString, UserResponse.class);
        }
    }

    public void init() {
        if(userResponse == null) {
            return;
        }
        // Relies on a signed-in Firebase user whenever a stored user exists.
        binding.profileName.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        binding.profileEmail.setText(userResponse.getUser().getU_email());
        // With no Firebase photo, the launcher icon is shown instead.
        if(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
            Glide.with(getView())
                    .load(Util.extractQualityPhoto(FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl()))
                    .into(binding.profileImage);
        } else {
            binding.profileImage.setImageResource(R.mipmap.ic_launcher);
        }

        if(userResponse.getUser().getSubscription() != null) {
            binding.profileSubscriptionDescription.setText(userResponse.getUser().getSubscription().getS_name());

            Date dateFrom;
            Date dateTo;
            // Both bounds must parse in yyyy-MM-dd HH:mm:ss form to be shown as "from - to" in
            // yyyy.MM.dd form. Any parse failure is swallowed, leaving the expiration text
            // unchanged.
            try {
                dateFrom = customDateFormat.parse(userResponse.getUser().getSubscription().getUs_from());
                dateTo = customDateFormat.parse(userResponse.getUser().getSubscription().getUs_to());
                if(dateFrom != null && dateTo != null) {
                    binding.profileSubscriptionExpiration.setText(dateFormat.format(dateFrom) + " - " + dateFormat.format(dateTo));
                }
            } catch (Exception ignored) {}
        } else {
            // Without a subscription, the whole subscription block is hidden rather than left
            // empty.
            binding.profileSubContainer.setVisibility(View.GONE);
        }
        binding.profileInfoTitle.setText(networkManager.getLocalized("subscription-settings"));

        binding.profileLogout.setText(networkManager.getLocalized("app-logout-button"));
        binding.profileLogout.setOnClickListener(view -> logout());
        binding.backButton.setOnClickListener(view -> getActivity().onBackPressed());
        // Runs after the views are filled, so the billing check starts only once the profile is
        // displayed.
        BillingFactory.getInstance(getActivity()).checkSubscriptionActive(getActivity());
    }

    public void logout() {
        // Does nothing when no user is signed in. Otherwise it signs out first, then runs the
        // shared logout and leaves the screen.
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
        } else {
            return;
        }
        Util.logout(getActivity(), networkManager, true);
        getActivity().onBackPressed();
    }
}
