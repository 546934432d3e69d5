package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

/**
 * Typed references for the view_voice_search layout. The ids use underscores, such as
 * voiceSearch_image, while the fields drop them, such as voiceSearchImage.
 */
public final class ViewVoiceSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The image displayed to the user that the application waiting for the voice search request
   */
  @NonNull
  public final ImageView voiceSearchImage;

  /**
   * The message to be displayed on the top of the image to indicate what is going on with the voice request search
   */
  @NonNull
  public final TextView voiceSearchMessage;

  /**
   * The title of the voice-based search
   */
  @NonNull
  public final TextView voiceSearchTitle;

  private ViewVoiceSearchBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView voiceSearchImage, @NonNull TextView voiceSearchMessage,
      @NonNull TextView voiceSearchTitle) {
    this.rootView = rootView;
    this.voiceSearchImage = voiceSearchImage;
    this.voiceSearchMessage = voiceSearchMessage;
    this.voiceSearchTitle = voiceSearchTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVoiceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVoiceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only. Attaching happens through addView below and
    // throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.view_voice_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVoiceSearchBinding bind(@NonNull View rootView) {
    // id is set before each lookup so a missing view can be reported by name.
    int id;
    // The image, message and title are all required. The first missing one in this order ends the
    // block and is reported by its resource name.
    missingId: {
      id = R.id.voiceSearch_image;
      ImageView voiceSearchImage = rootView.findViewById(id);
      if (voiceSearchImage == null) {
        break missingId;
      }

      id = R.id.voiceSearch_message;
      TextView voiceSearchMessage = rootView.findViewById(id);
      if (voiceSearchMessage == null) {
        break missingId;
      }

      id = R.id.voiceSearch_title;
      TextView voiceSearchTitle = rootView.findViewById(id);
      if (voiceSearchTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Another root type throws ClassCastException here.
      return new ViewVoiceSearchBinding((LinearLayout) rootView, voiceSearchImage,
          voiceSearchMessage, voiceSearchTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
