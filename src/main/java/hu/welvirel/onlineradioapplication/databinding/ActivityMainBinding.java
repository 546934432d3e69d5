/*
 * Binds the activity_main layout, whose FrameLayout root holds a RadioSlidingUpPanel and three
 * FrameLayout containers reached by id. inflate creates the tree and passes it to bind. bind
 * resolves the four children in order and either returns a binding holding all of them or throws
 * for the first one absent.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.util.RadioSlidingUpPanel;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The lookup for this field assigns to the app's own panel type, so a view of another class
   * under this id fails with ClassCastException in bind.
   */
  @NonNull
  public final RadioSlidingUpPanel activityMain;

  @NonNull
  public final FrameLayout listContainer;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final FrameLayout settingsContainer;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull RadioSlidingUpPanel activityMain, @NonNull FrameLayout listContainer,
      @NonNull FrameLayout playerContainer, @NonNull FrameLayout settingsContainer) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.listContainer = listContainer;
    this.playerContainer = playerContainer;
    this.settingsContainer = settingsContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while never letting the inflater attach keeps the root's layout params and
    // leaves adding the view to the check below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The labeled block lets any failed lookup skip straight past the return to the code that
    // throws.
    int id;
    missingId: {
      id = R.id.activity_main;
      RadioSlidingUpPanel activityMain = rootView.findViewById(R.id.activity_main);
      if (activityMain == null) {
        break missingId;
      }

      id = R.id.list_container;
      FrameLayout listContainer = rootView.findViewById(R.id.list_container);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.player_container;
      FrameLayout playerContainer = rootView.findViewById(R.id.player_container);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.settings_container;
      FrameLayout settingsContainer = rootView.findViewById(R.id.settings_container);
      if (settingsContainer == null) {
        break missingId;
      }

      // Cast to FrameLayout; valid only when the layout's root element is one.
      return new ActivityMainBinding((FrameLayout) rootView, activityMain, listContainer,
          playerContainer, settingsContainer);
    }
    // Turns the numeric id back into a readable name so the exception says which view the layout
    // lacks, for example ending in id/player_container when only that container is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
