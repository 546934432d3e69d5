/*
 * Binds the program layout, whose only required child is a recycler view, to a typed object.
 * inflate builds the view tree from the program layout and delegates to bind. bind either finds
 * the recycler view under the root and returns the binding, or throws a NullPointerException
 * naming the missing ID.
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

import hu.welvirel.onlineradioapplication.R;

public final class FragmentProgramBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView programListR;

  private FragmentProgramBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView programListR) {
    this.rootView = rootView;
    this.programListR = programListR;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied manually after inflation, so a true flag with a null parent fails
    // at addView, while a non-null parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgramBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.programListR;
      RecyclerView programListR = rootView.findViewById(id);
      if (programListR == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type fails this cast with
      // ClassCastException.
      return new FragmentProgramBinding((ConstraintLayout) rootView, programListR);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
