/*
 * Wraps the profile screen layout in an object whose public fields give direct, non-null access to
 * its back button, email, name and title texts, circular profile image, logout button, and
 * subscription container and texts. Callers get it only through inflate or bind, because the
 * constructor is private. inflate creates the view tree from the profile layout and hands the root
 * to bind. bind resolves all nine child views in a fixed order and either returns a complete
 * binding or throws, so no field is null afterwards. getRoot returns the root typed as
 * FrameLayout.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import hu.welvirel.onlineradioapplication.R;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView profileEmail;

  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final TextView profileInfoTitle;

  @NonNull
  public final Button profileLogout;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final LinearLayout profileSubContainer;

  @NonNull
  public final TextView profileSubscriptionDescription;

  @NonNull
  public final TextView profileSubscriptionExpiration;

  private FragmentProfileBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton,
      @NonNull TextView profileEmail, @NonNull CircleImageView profileImage,
      @NonNull TextView profileInfoTitle, @NonNull Button profileLogout,
      @NonNull TextView profileName, @NonNull LinearLayout profileSubContainer,
      @NonNull TextView profileSubscriptionDescription,
      @NonNull TextView profileSubscriptionExpiration) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.profileEmail = profileEmail;
    this.profileImage = profileImage;
    this.profileInfoTitle = profileInfoTitle;
    this.profileLogout = profileLogout;
    this.profileName = profileName;
    this.profileSubContainer = profileSubContainer;
    this.profileSubscriptionDescription = profileSubscriptionDescription;
    this.profileSubscriptionExpiration = profileSubscriptionExpiration;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching; the returned root is detached and lacks layout
    // parameters derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build layout parameters; attaching is done
    // separately below, and a true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and stop at the first null. For example, if profile_name is
    // absent, the five earlier views are found, id is left at R.id.profile_name, the later views
    // are never searched, and the exception names that resource.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.profile_email;
      TextView profileEmail = rootView.findViewById(id);
      if (profileEmail == null) {
        break missingId;
      }

      id = R.id.profile_image;
      CircleImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profile_info_title;
      TextView profileInfoTitle = rootView.findViewById(id);
      if (profileInfoTitle == null) {
        break missingId;
      }

      id = R.id.profile_logout;
      Button profileLogout = rootView.findViewById(id);
      if (profileLogout == null) {
        break missingId;
      }

      id = R.id.profile_name;
      TextView profileName = rootView.findViewById(id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.profile_sub_container;
      LinearLayout profileSubContainer = rootView.findViewById(id);
      if (profileSubContainer == null) {
        break missingId;
      }

      id = R.id.profile_subscription_description;
      TextView profileSubscriptionDescription = rootView.findViewById(id);
      if (profileSubscriptionDescription == null) {
        break missingId;
      }

      id = R.id.profile_subscription_expiration;
      TextView profileSubscriptionExpiration = rootView.findViewById(id);
      if (profileSubscriptionExpiration == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout; otherwise this cast throws ClassCastException after
      // all nine lookups have succeeded.
      return new FragmentProfileBinding((FrameLayout) rootView, backButton, profileEmail,
          profileImage, profileInfoTitle, profileLogout, profileName, profileSubContainer,
          profileSubscriptionDescription, profileSubscriptionExpiration);
    }
    // getResourceName turns the integer ID into its package-qualified resource name, so the error
    // message shows a readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
