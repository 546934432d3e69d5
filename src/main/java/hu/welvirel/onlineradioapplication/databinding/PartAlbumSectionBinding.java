/*
 * Wraps the part_album_section layout, whose root is a ConstraintLayout, in a holder of ten typed
 * child references: image buttons, linear and relative layouts, the imported BannerView, a
 * SongPagerView and a SpinKitView. Callers inflate through either inflate overload or pass an
 * existing tree to bind. bind resolves every child by ID in a fixed order and builds the binding
 * only when all ten are found. Once built, the binding's fields are final, so each reference stays
 * tied to the tree it was bound to.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.github.ybq.android.spinkit.SpinKitView;
import com.huawei.hms.ads.banner.BannerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.util.SongPagerView;

public final class PartAlbumSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton adButton;

  @NonNull
  public final LinearLayout albumAdsViewAD;

  @NonNull
  public final BannerView albumAdsViewHW;

  @NonNull
  public final RelativeLayout albumArtLayout;

  @NonNull
  public final SongPagerView albumCoverContainer;

  @NonNull
  public final ImageButton boritoButton;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final ImageButton noAdsButton;

  @NonNull
  public final RelativeLayout partAlbumContainer;

  @NonNull
  public final SpinKitView spinKit;

  private PartAlbumSectionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton adButton,
      @NonNull LinearLayout albumAdsViewAD, @NonNull BannerView albumAdsViewHW,
      @NonNull RelativeLayout albumArtLayout, @NonNull SongPagerView albumCoverContainer,
      @NonNull ImageButton boritoButton, @NonNull LinearLayout buttonsLayout,
      @NonNull ImageButton noAdsButton, @NonNull RelativeLayout partAlbumContainer,
      @NonNull SpinKitView spinKit) {
    this.rootView = rootView;
    this.adButton = adButton;
    this.albumAdsViewAD = albumAdsViewAD;
    this.albumAdsViewHW = albumAdsViewHW;
    this.albumArtLayout = albumArtLayout;
    this.albumCoverContainer = albumCoverContainer;
    this.boritoButton = boritoButton;
    this.buttonsLayout = buttonsLayout;
    this.noAdsButton = noAdsButton;
    this.partAlbumContainer = partAlbumContainer;
    this.spinKit = spinKit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartAlbumSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartAlbumSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; adding the view is a separate step, so the
    // value returned here is the inflated ConstraintLayout itself, not the parent.
    View root = inflater.inflate(R.layout.part_album_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartAlbumSectionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below and stop at the first null, so if several IDs are missing
    // only the earliest one is reported, such as adButton before spin_kit.
    missingId: {
      id = R.id.adButton;
      // findViewById checks the root itself as well as its descendants, and if an ID repeats in
      // the layout it returns the first match the search reaches.
      ImageButton adButton = rootView.findViewById(id);
      if (adButton == null) {
        break missingId;
      }

      id = R.id.albumAdsViewAD;
      LinearLayout albumAdsViewAD = rootView.findViewById(id);
      if (albumAdsViewAD == null) {
        break missingId;
      }

      id = R.id.albumAdsViewHW;
      // The assignment fails with ClassCastException, not the missing-view error, if the view with
      // this ID exists but has another type.
      BannerView albumAdsViewHW = rootView.findViewById(id);
      if (albumAdsViewHW == null) {
        break missingId;
      }

      id = R.id.albumArtLayout;
      RelativeLayout albumArtLayout = rootView.findViewById(id);
      if (albumArtLayout == null) {
        break missingId;
      }

      id = R.id.album_cover_container;
      SongPagerView albumCoverContainer = rootView.findViewById(id);
      if (albumCoverContainer == null) {
        break missingId;
      }

      id = R.id.boritoButton;
      ImageButton boritoButton = rootView.findViewById(id);
      if (boritoButton == null) {
        break missingId;
      }

      id = R.id.buttonsLayout;
      LinearLayout buttonsLayout = rootView.findViewById(id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.noAdsButton;
      ImageButton noAdsButton = rootView.findViewById(id);
      if (noAdsButton == null) {
        break missingId;
      }

      id = R.id.part_album_container;
      RelativeLayout partAlbumContainer = rootView.findViewById(id);
      if (partAlbumContainer == null) {
        break missingId;
      }

      id = R.id.spin_kit;
      SpinKitView spinKit = rootView.findViewById(id);
      if (spinKit == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all ten children are found, so a missing
      // child is reported before a wrong root type would raise ClassCastException.
      return new PartAlbumSectionBinding((ConstraintLayout) rootView, adButton, albumAdsViewAD,
          albumAdsViewHW, albumArtLayout, albumCoverContainer, boritoButton, buttonsLayout,
          noAdsButton, partAlbumContainer, spinKit);
    }
    // getResourceName turns the numeric ID left in id into its full resource name, so the error
    // text gives a readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
