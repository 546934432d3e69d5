/*
 * Binds the program_cell layout: bind finds the two TextViews by ID, then takes the root
 * RelativeLayout itself as programsCell, so rootView and programsCell end up as one object. A
 * missing child stops the lookups and raises a NullPointerException with its resource name.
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

public final class ProgramCellBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView programSubtitle;

  @NonNull
  public final TextView programTitle;

  @NonNull
  public final RelativeLayout programsCell;

  private ProgramCellBinding(@NonNull RelativeLayout rootView, @NonNull TextView programSubtitle,
      @NonNull TextView programTitle, @NonNull RelativeLayout programsCell) {
    this.rootView = rootView;
    this.programSubtitle = programSubtitle;
    this.programTitle = programTitle;
    this.programsCell = programsCell;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root is returned rather than the parent because attachment is done separately;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.program_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramCellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.programSubtitle;
      TextView programSubtitle = rootView.findViewById(id);
      if (programSubtitle == null) {
        break missingId;
      }

      id = R.id.programTitle;
      TextView programTitle = rootView.findViewById(id);
      if (programTitle == null) {
        break missingId;
      }

      // Cast after both lookups, so a missing TextView is reported before a root of the wrong type
      // would throw ClassCastException.
      RelativeLayout programsCell = (RelativeLayout) rootView;

      return new ProgramCellBinding((RelativeLayout) rootView, programSubtitle, programTitle,
          programsCell);
    }
    // id still holds programSubtitle or programTitle, whichever lookup returned null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
