/*
 * Binds the part_player_controls layout to sixteen typed child references: image buttons for
 * playback, recording and settings, a MediaRouteButton, a Spinner, a RecyclerView, text views and
 * the layouts that contain them. Either inflate overload produces the view tree and passes it to
 * bind. bind finds each child by ID in a fixed order and constructs the binding only once all
 * sixteen are present. The root is kept as a plain View with no cast, so bind puts no constraint
 * on its type.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class PartPlayerControlsBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class, so getRoot returns View, and callers that need
   * layout methods must cast it themselves.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MediaRouteButton castButton;

  @NonNull
  public final LinearLayout controlAndServers;

  @NonNull
  public final LinearLayout controllerLayout;

  @NonNull
  public final ImageButton nextControl;

  @NonNull
  public final ImageButton partPlayerSettings;

  @NonNull
  public final ImageButton playToggleControl;

  @NonNull
  public final Spinner playerSettingsList;

  @NonNull
  public final ImageButton prevControl;

  @NonNull
  public final ImageButton recordControl;

  @NonNull
  public final RelativeLayout serverItem;

  @NonNull
  public final TextView serverName;

  @NonNull
  public final RecyclerView serverSelector;

  @NonNull
  public final LinearLayout severSelectorContainer;

  @NonNull
  public final ImageButton shazamControl;

  @NonNull
  public final TextView songTitle;

  @NonNull
  public final LinearLayout songTitleLayout;

  private PartPlayerControlsBinding(@NonNull View rootView, @NonNull MediaRouteButton castButton,
      @NonNull LinearLayout controlAndServers, @NonNull LinearLayout controllerLayout,
      @NonNull ImageButton nextControl, @NonNull ImageButton partPlayerSettings,
      @NonNull ImageButton playToggleControl, @NonNull Spinner playerSettingsList,
      @NonNull ImageButton prevControl, @NonNull ImageButton recordControl,
      @NonNull RelativeLayout serverItem, @NonNull TextView serverName,
      @NonNull RecyclerView serverSelector, @NonNull LinearLayout severSelectorContainer,
      @NonNull ImageButton shazamControl, @NonNull TextView songTitle,
      @NonNull LinearLayout songTitleLayout) {
    this.rootView = rootView;
    this.castButton = castButton;
    this.controlAndServers = controlAndServers;
    this.controllerLayout = controllerLayout;
    this.nextControl = nextControl;
    this.partPlayerSettings = partPlayerSettings;
    this.playToggleControl = playToggleControl;
    this.playerSettingsList = playerSettingsList;
    this.prevControl = prevControl;
    this.recordControl = recordControl;
    this.serverItem = serverItem;
    this.serverName = serverName;
    this.serverSelector = serverSelector;
    this.severSelectorContainer = severSelectorContainer;
    this.shazamControl = shazamControl;
    this.songTitle = songTitle;
    this.songTitleLayout = songTitleLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PartPlayerControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater builds no layout parameters for the root, so the root's
    // layout_ attributes in the XML are not applied until some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartPlayerControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the inflater returns the inflated root, not the parent;
    // when attachToParent is true the root is added to parent afterwards, which throws if parent
    // is null.
    View root = inflater.inflate(R.layout.part_player_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartPlayerControlsBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the shared error path below with id still set to the ID just
    // tried; if castButton and songTitle were both absent, only castButton would be reported,
    // since lookups stop at the first null.
    missingId: {
      id = R.id.castButton;
      // findViewById searches the root and its whole subtree and returns the first match, so a
      // repeated ID in the layout binds whichever view the search reaches first.
      MediaRouteButton castButton = rootView.findViewById(id);
      if (castButton == null) {
        break missingId;
      }

      id = R.id.controlAndServers;
      LinearLayout controlAndServers = rootView.findViewById(id);
      if (controlAndServers == null) {
        break missingId;
      }

      id = R.id.controllerLayout;
      LinearLayout controllerLayout = rootView.findViewById(id);
      if (controllerLayout == null) {
        break missingId;
      }

      id = R.id.nextControl;
      ImageButton nextControl = rootView.findViewById(id);
      if (nextControl == null) {
        break missingId;
      }

      id = R.id.part_player_settings;
      ImageButton partPlayerSettings = rootView.findViewById(id);
      if (partPlayerSettings == null) {
        break missingId;
      }

      id = R.id.playToggleControl;
      ImageButton playToggleControl = rootView.findViewById(id);
      if (playToggleControl == null) {
        break missingId;
      }

      id = R.id.player_settings_list;
      Spinner playerSettingsList = rootView.findViewById(id);
      if (playerSettingsList == null) {
        break missingId;
      }

      id = R.id.prevControl;
      ImageButton prevControl = rootView.findViewById(id);
      if (prevControl == null) {
        break missingId;
      }

      id = R.id.recordControl;
      ImageButton recordControl = rootView.findViewById(id);
      if (recordControl == null) {
        break missingId;
      }

      id = R.id.serverItem;
      RelativeLayout serverItem = rootView.findViewById(id);
      if (serverItem == null) {
        break missingId;
      }

      id = R.id.serverName;
      TextView serverName = rootView.findViewById(id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.serverSelector;
      // RecyclerView from androidx; any other view type under this ID fails on the assignment.
      RecyclerView serverSelector = rootView.findViewById(id);
      if (serverSelector == null) {
        break missingId;
      }

      id = R.id.severSelectorContainer;
      LinearLayout severSelectorContainer = rootView.findViewById(id);
      if (severSelectorContainer == null) {
        break missingId;
      }

      id = R.id.shazamControl;
      ImageButton shazamControl = rootView.findViewById(id);
      if (shazamControl == null) {
        break missingId;
      }

      id = R.id.songTitle;
      TextView songTitle = rootView.findViewById(id);
      if (songTitle == null) {
        break missingId;
      }

      id = R.id.songTitleLayout;
      LinearLayout songTitleLayout = rootView.findViewById(id);
      if (songTitleLayout == null) {
        break missingId;
      }

      // No cast is made on the root, so any view type inflated from this layout is accepted; only
      // the children's types are checked, each by its assignment.
      return new PartPlayerControlsBinding(rootView, castButton, controlAndServers,
          controllerLayout, nextControl, partPlayerSettings, playToggleControl, playerSettingsList,
          prevControl, recordControl, serverItem, serverName, serverSelector, severSelectorContainer,
          shazamControl, songTitle, songTitleLayout);
    }
    // getResourceName converts the saved numeric ID into its full resource name for the message;
    // the exception is a NullPointerException, so callers catching binding failures must catch
    // that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
