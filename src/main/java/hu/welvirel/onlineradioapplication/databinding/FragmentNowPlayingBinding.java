/*
 * Wraps the fragment_now_playing layout, whose ConstraintLayout root is exposed both through
 * getRoot and through fragmentNowPlaying. Alongside it sits one required LinearLayout found by
 * now_playing_container_layout. inflate creates the tree, and bind checks that one child before
 * constructing the holder.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class FragmentNowPlayingBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the private rootView; bind takes it from the root by cast, not by an ID search.
   */
  @NonNull
  public final ConstraintLayout fragmentNowPlaying;

  @NonNull
  public final LinearLayout nowPlayingContainerLayout;

  private FragmentNowPlayingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentNowPlaying,
      @NonNull LinearLayout nowPlayingContainerLayout) {
    this.rootView = rootView;
    this.fragmentNowPlaying = fragmentNowPlaying;
    this.nowPlayingContainerLayout = nowPlayingContainerLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned without a parent, so the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the ConstraintLayout root, which
    // bind casts twice.
    View root = inflater.inflate(R.layout.fragment_now_playing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNowPlayingBinding bind(@NonNull View rootView) {
    // id is assigned only before the container lookup, so that is the only ID the exception can
    // name.
    int id;
    missingId: {
      // A root that is not a ConstraintLayout throws ClassCastException here, before the container
      // lookup and before the missing-ID message.
      ConstraintLayout fragmentNowPlaying = (ConstraintLayout) rootView;

      id = R.id.now_playing_container_layout;
      LinearLayout nowPlayingContainerLayout = rootView.findViewById(id);
      if (nowPlayingContainerLayout == null) {
        break missingId;
      }

      // This second cast repeats the one above on the same object, so it cannot fail at this
      // point.
      return new FragmentNowPlayingBinding((ConstraintLayout) rootView, fragmentNowPlaying,
          nowPlayingContainerLayout);
    }
    // Reached only when now_playing_container_layout was not found under the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
