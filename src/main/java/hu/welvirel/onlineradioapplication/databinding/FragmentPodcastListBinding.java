/*
 * Inflates or wraps the podcast list layout and exposes its shimmer layout and recycler view as
 * typed, non-null fields. Both inflate overloads end in bind. bind looks each view up by ID
 * beneath the given root. It builds the binding only once every required view is found; otherwise
 * it throws, naming the first missing ID.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;

import hu.welvirel.onlineradioapplication.R;

public final class FragmentPodcastListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShimmerFrameLayout parentShimmerLayout;

  @NonNull
  public final RecyclerView podcastListR;

  private FragmentPodcastListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShimmerFrameLayout parentShimmerLayout, @NonNull RecyclerView podcastListR) {
    this.rootView = rootView;
    this.parentShimmerLayout = parentShimmerLayout;
    this.podcastListR = podcastListR;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPodcastListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root is left detached and gets no layout parameters
    // derived from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPodcastListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, so the parent only supplies layout parameters.
    // Attaching is done by addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_podcast_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPodcastListBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still
    // holding the ID that was not found. For example, a layout lacking podcastListR reports that
    // name after parentShimmerLayout has succeeded.
    missingId: {
      id = R.id.parentShimmerLayout;
      ShimmerFrameLayout parentShimmerLayout = rootView.findViewById(id);
      if (parentShimmerLayout == null) {
        break missingId;
      }

      id = R.id.podcastListR;
      RecyclerView podcastListR = rootView.findViewById(id);
      if (podcastListR == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a view of another type throws
      // ClassCastException even if both children exist.
      return new FragmentPodcastListBinding((ConstraintLayout) rootView, parentShimmerLayout,
          podcastListR);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
