/*
 * Binds the serverselector_cell layout to typed fields: a RelativeLayout root and two text views
 * inside it. inflate creates the view tree and hands it to bind, which finds connectionState and
 * serverName by id. If one is absent, bind throws a NullPointerException naming the first one it
 * could not find. radioStationCell is the root object itself, so that field and getRoot return the
 * same view.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class ServerselectorCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Connection state indicator of the given server.
   */
  @NonNull
  public final TextView connectionState;

  /**
   * The server list layout cell
   */
  @NonNull
  public final RelativeLayout radioStationCell;

  /**
   * The name of the given server
   */
  @NonNull
  public final TextView serverName;

  private ServerselectorCellBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView connectionState, @NonNull RelativeLayout radioStationCell,
      @NonNull TextView serverName) {
    this.rootView = rootView;
    this.connectionState = connectionState;
    this.radioStationCell = radioStationCell;
    this.serverName = serverName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerselectorCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerselectorCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The root is added to parent afterwards when
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.serverselector_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerselectorCellBinding bind(@NonNull View rootView) {
    // id is set before each lookup so a missing view can be reported by name.
    int id;
    // connectionState is looked up first, so if both views are missing, the message names
    // connectionState.
    missingId: {
      id = R.id.connectionState;
      TextView connectionState = rootView.findViewById(id);
      if (connectionState == null) {
        break missingId;
      }

      // This is a cast of the root, not a lookup, and it throws ClassCastException if the layout
      // root is not a RelativeLayout.
      RelativeLayout radioStationCell = (RelativeLayout) rootView;

      id = R.id.serverName;
      TextView serverName = rootView.findViewById(id);
      if (serverName == null) {
        break missingId;
      }

      return new ServerselectorCellBinding((RelativeLayout) rootView, connectionState,
          radioStationCell, serverName);
    }
    // The id still holds the lookup that failed, and its resource name goes into the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
