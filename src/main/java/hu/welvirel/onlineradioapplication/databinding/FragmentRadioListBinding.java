/*
 * Binds the radio list screen layout into one object of non-null typed fields. These cover its top
 * bar buttons, search text field, settings spinner, pull-to-refresh container and recycler view.
 * inflate creates the tree from the radio list layout and passes the root to bind; bind is also
 * the entry point when the view already exists. bind checks sixteen child IDs one after another
 * and creates the binding only when all are present, so every field can be used without null
 * checks.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import hu.welvirel.onlineradioapplication.R;

public final class FragmentRadioListBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and returned by getRoot typed as FrameLayout rather
   * than plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton closeBar;

  @NonNull
  public final ImageButton liked;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final ImageButton manualOrderButton;

  @NonNull
  public final RecyclerView myRecyclerView;

  @NonNull
  public final ImageButton orderDiscard;

  @NonNull
  public final ImageButton orderSaveTick;

  @NonNull
  public final ImageButton search;

  @NonNull
  public final EditText searchEditText;

  @NonNull
  public final ImageButton settings;

  @NonNull
  public final Spinner settingsList;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final RelativeLayout topActionBar;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout topNaviBar;

  @NonNull
  public final ImageButton voiceSearch;

  /**
   * Private so that instances come only from bind, after all sixteen views have been found.
   */
  private FragmentRadioListBinding(@NonNull FrameLayout rootView, @NonNull ImageButton closeBar,
      @NonNull ImageButton liked, @NonNull ImageView logoImage,
      @NonNull ImageButton manualOrderButton, @NonNull RecyclerView myRecyclerView,
      @NonNull ImageButton orderDiscard, @NonNull ImageButton orderSaveTick,
      @NonNull ImageButton search, @NonNull EditText searchEditText, @NonNull ImageButton settings,
      @NonNull Spinner settingsList, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull RelativeLayout topActionBar, @NonNull LinearLayout topBar,
      @NonNull LinearLayout topNaviBar, @NonNull ImageButton voiceSearch) {
    this.rootView = rootView;
    this.closeBar = closeBar;
    this.liked = liked;
    this.logoImage = logoImage;
    this.manualOrderButton = manualOrderButton;
    this.myRecyclerView = myRecyclerView;
    this.orderDiscard = orderDiscard;
    this.orderSaveTick = orderSaveTick;
    this.search = search;
    this.searchEditText = searchEditText;
    this.settings = settings;
    this.settingsList = settingsList;
    this.swipeContainer = swipeContainer;
    this.topActionBar = topActionBar;
    this.topBar = topBar;
    this.topNaviBar = topNaviBar;
    this.voiceSearch = voiceSearch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRadioListBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the result is detached, and its root has no
    // layout parameters from a container until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRadioListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here. Attaching happens in the next
    // step, and with attachToParent true a null parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_radio_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRadioListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the ID in id before looking it up, so on a break id names exactly the view
    // that failed. For example, with settings_list missing, ten lookups succeed, id equals
    // R.id.settings_list, and the thrown message ends with that resource name. Later views are not
    // looked up at all.
    missingId: {
      id = R.id.closeBar;
      ImageButton closeBar = rootView.findViewById(id);
      if (closeBar == null) {
        break missingId;
      }

      id = R.id.liked;
      ImageButton liked = rootView.findViewById(id);
      if (liked == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.manual_order_button;
      ImageButton manualOrderButton = rootView.findViewById(id);
      if (manualOrderButton == null) {
        break missingId;
      }

      id = R.id.my_recycler_view;
      RecyclerView myRecyclerView = rootView.findViewById(id);
      if (myRecyclerView == null) {
        break missingId;
      }

      id = R.id.order_discard;
      ImageButton orderDiscard = rootView.findViewById(id);
      if (orderDiscard == null) {
        break missingId;
      }

      id = R.id.order_save_tick;
      ImageButton orderSaveTick = rootView.findViewById(id);
      if (orderSaveTick == null) {
        break missingId;
      }

      id = R.id.search;
      ImageButton search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      EditText searchEditText = rootView.findViewById(id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageButton settings = rootView.findViewById(id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settings_list;
      Spinner settingsList = rootView.findViewById(id);
      if (settingsList == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      // findViewById searches the root and all its descendants, so nested children such as this
      // container are found regardless of their depth in the layout.
      SwipeRefreshLayout swipeContainer = rootView.findViewById(id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.topActionBar;
      RelativeLayout topActionBar = rootView.findViewById(id);
      if (topActionBar == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = rootView.findViewById(id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.topNaviBar;
      LinearLayout topNaviBar = rootView.findViewById(id);
      if (topNaviBar == null) {
        break missingId;
      }

      id = R.id.voiceSearch;
      ImageButton voiceSearch = rootView.findViewById(id);
      if (voiceSearch == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout; a different root type throws
      // ClassCastException here, after all sixteen lookups have succeeded.
      return new FragmentRadioListBinding((FrameLayout) rootView, closeBar, liked, logoImage,
          manualOrderButton, myRecyclerView, orderDiscard, orderSaveTick, search, searchEditText,
          settings, settingsList, swipeContainer, topActionBar, topBar, topNaviBar, voiceSearch);
    }
    // Reached only through a break, so id holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
