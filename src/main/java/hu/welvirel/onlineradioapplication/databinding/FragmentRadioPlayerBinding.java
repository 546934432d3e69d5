/*
 * Binds the radio player screen layout into an object exposing twenty-seven views as non-null
 * fields. These include title and action bar containers, buttons such as alarm, timer, heart and
 * web cam, and four FrameLayout containers named after now playing, podcast, program and songs.
 * They also include a bottom sticky ad area with its banner view. inflate builds the tree from the
 * radio player layout and hands the root to bind. bind looks up twenty-six children in a fixed
 * order and returns a binding only if all exist; otherwise it throws, naming the first missing ID.
 * The root RelativeLayout also fills the mainPlayer field.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.huawei.hms.ads.banner.BannerView;

import hu.welvirel.onlineradioapplication.R;

public final class FragmentRadioPlayerBinding implements ViewBinding {
  /**
   * Same object as mainPlayer; getRoot returns it typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton alarmButton;

  @NonNull
  public final RelativeLayout bottomStickyAds;

  @NonNull
  public final LinearLayout bottomStickyAdsCont;

  /**
   * BannerView from the Huawei Mobile Services ads library; bind only requires it to exist in the
   * layout and does not configure it.
   */
  @NonNull
  public final BannerView bottomStickyAdsHW;

  @NonNull
  public final ImageButton closeBar;

  @NonNull
  public final ImageButton dots;

  @NonNull
  public final LinearLayout funcBtnsLayout;

  @NonNull
  public final ImageButton heart;

  /**
   * Not a child lookup: bind fills this with the root itself, so it and getRoot() refer to the
   * same RelativeLayout.
   */
  @NonNull
  public final RelativeLayout mainPlayer;

  @NonNull
  public final FrameLayout nowFragmentContainer;

  @NonNull
  public final ImageButton nowPlaying;

  @NonNull
  public final ImageButton podcast;

  @NonNull
  public final FrameLayout podcastFragmentContainer;

  @NonNull
  public final ImageButton program;

  @NonNull
  public final FrameLayout programFragmentContainer;

  @NonNull
  public final TextView radioTitleName;

  @NonNull
  public final LinearLayout rtitleBottomBorder;

  @NonNull
  public final ImageButton search;

  @NonNull
  public final ImageButton songlist;

  @NonNull
  public final FrameLayout songsFragmentContainer;

  @NonNull
  public final ImageButton stickyCloseBtn;

  @NonNull
  public final ImageButton timerButton;

  @NonNull
  public final RelativeLayout titleLayout;

  @NonNull
  public final RelativeLayout topActionBar;

  @NonNull
  public final LinearLayout topActionBarContLayout;

  @NonNull
  public final LinearLayout topNaviBar;

  @NonNull
  public final ImageButton webCam;

  /**
   * Private; bind is the only caller and passes rootView twice, once as the root and once as
   * mainPlayer.
   */
  private FragmentRadioPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton alarmButton, @NonNull RelativeLayout bottomStickyAds,
      @NonNull LinearLayout bottomStickyAdsCont, @NonNull BannerView bottomStickyAdsHW,
      @NonNull ImageButton closeBar, @NonNull ImageButton dots,
      @NonNull LinearLayout funcBtnsLayout, @NonNull ImageButton heart,
      @NonNull RelativeLayout mainPlayer, @NonNull FrameLayout nowFragmentContainer,
      @NonNull ImageButton nowPlaying, @NonNull ImageButton podcast,
      @NonNull FrameLayout podcastFragmentContainer, @NonNull ImageButton program,
      @NonNull FrameLayout programFragmentContainer, @NonNull TextView radioTitleName,
      @NonNull LinearLayout rtitleBottomBorder, @NonNull ImageButton search,
      @NonNull ImageButton songlist, @NonNull FrameLayout songsFragmentContainer,
      @NonNull ImageButton stickyCloseBtn, @NonNull ImageButton timerButton,
      @NonNull RelativeLayout titleLayout, @NonNull RelativeLayout topActionBar,
      @NonNull LinearLayout topActionBarContLayout, @NonNull LinearLayout topNaviBar,
      @NonNull ImageButton webCam) {
    this.rootView = rootView;
    this.alarmButton = alarmButton;
    this.bottomStickyAds = bottomStickyAds;
    this.bottomStickyAdsCont = bottomStickyAdsCont;
    this.bottomStickyAdsHW = bottomStickyAdsHW;
    this.closeBar = closeBar;
    this.dots = dots;
    this.funcBtnsLayout = funcBtnsLayout;
    this.heart = heart;
    this.mainPlayer = mainPlayer;
    this.nowFragmentContainer = nowFragmentContainer;
    this.nowPlaying = nowPlaying;
    this.podcast = podcast;
    this.podcastFragmentContainer = podcastFragmentContainer;
    this.program = program;
    this.programFragmentContainer = programFragmentContainer;
    this.radioTitleName = radioTitleName;
    this.rtitleBottomBorder = rtitleBottomBorder;
    this.search = search;
    this.songlist = songlist;
    this.songsFragmentContainer = songsFragmentContainer;
    this.stickyCloseBtn = stickyCloseBtn;
    this.timerButton = timerButton;
    this.titleLayout = titleLayout;
    this.topActionBar = topActionBar;
    this.topActionBarContLayout = topActionBarContLayout;
    this.topNaviBar = topNaviBar;
    this.webCam = webCam;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRadioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRadioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; attachToParent is honoured below by addView, which needs a
    // non-null parent. Passing a parent still lets the inflater create layout parameters matching
    // that container's type.
    View root = inflater.inflate(R.layout.fragment_radio_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRadioPlayerBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup in progress, so a break leaves it pointing at the first
    // absent view. For example, if heart is missing, seven lookups succeed, id equals R.id.heart,
    // and no later view is searched.
    missingId: {
      id = R.id.alarmButton;
      ImageButton alarmButton = rootView.findViewById(id);
      if (alarmButton == null) {
        break missingId;
      }

      id = R.id.bottomStickyAds;
      RelativeLayout bottomStickyAds = rootView.findViewById(id);
      if (bottomStickyAds == null) {
        break missingId;
      }

      id = R.id.bottomStickyAdsCont;
      LinearLayout bottomStickyAdsCont = rootView.findViewById(id);
      if (bottomStickyAdsCont == null) {
        break missingId;
      }

      id = R.id.bottomStickyAdsHW;
      // findViewById's generic result is cast to the declared type on assignment, so a view of
      // another class with this ID throws ClassCastException rather than taking the missing-ID
      // path.
      BannerView bottomStickyAdsHW = rootView.findViewById(id);
      if (bottomStickyAdsHW == null) {
        break missingId;
      }

      id = R.id.closeBar;
      ImageButton closeBar = rootView.findViewById(id);
      if (closeBar == null) {
        break missingId;
      }

      id = R.id.dots;
      ImageButton dots = rootView.findViewById(id);
      if (dots == null) {
        break missingId;
      }

      id = R.id.funcBtnsLayout;
      LinearLayout funcBtnsLayout = rootView.findViewById(id);
      if (funcBtnsLayout == null) {
        break missingId;
      }

      id = R.id.heart;
      ImageButton heart = rootView.findViewById(id);
      if (heart == null) {
        break missingId;
      }

      // The root is cast here, partway through the lookups. A root that is not a RelativeLayout
      // therefore fails with ClassCastException before the remaining IDs are checked.
      RelativeLayout mainPlayer = (RelativeLayout) rootView;

      id = R.id.now_fragment_container;
      FrameLayout nowFragmentContainer = rootView.findViewById(id);
      if (nowFragmentContainer == null) {
        break missingId;
      }

      id = R.id.nowPlaying;
      ImageButton nowPlaying = rootView.findViewById(id);
      if (nowPlaying == null) {
        break missingId;
      }

      id = R.id.podcast;
      ImageButton podcast = rootView.findViewById(id);
      if (podcast == null) {
        break missingId;
      }

      id = R.id.podcast_fragment_container;
      FrameLayout podcastFragmentContainer = rootView.findViewById(id);
      if (podcastFragmentContainer == null) {
        break missingId;
      }

      id = R.id.program;
      ImageButton program = rootView.findViewById(id);
      if (program == null) {
        break missingId;
      }

      id = R.id.program_fragment_container;
      FrameLayout programFragmentContainer = rootView.findViewById(id);
      if (programFragmentContainer == null) {
        break missingId;
      }

      id = R.id.radioTitleName;
      TextView radioTitleName = rootView.findViewById(id);
      if (radioTitleName == null) {
        break missingId;
      }

      id = R.id.rtitle_bottom_border;
      LinearLayout rtitleBottomBorder = rootView.findViewById(id);
      if (rtitleBottomBorder == null) {
        break missingId;
      }

      // IDs such as search, closeBar, topActionBar and topNaviBar also appear in the radio list
      // binding. findViewById only searches under this root, so each binding finds its own views.
      id = R.id.search;
      ImageButton search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.songlist;
      ImageButton songlist = rootView.findViewById(id);
      if (songlist == null) {
        break missingId;
      }

      id = R.id.songs_fragment_container;
      FrameLayout songsFragmentContainer = rootView.findViewById(id);
      if (songsFragmentContainer == null) {
        break missingId;
      }

      id = R.id.stickyCloseBtn;
      ImageButton stickyCloseBtn = rootView.findViewById(id);
      if (stickyCloseBtn == null) {
        break missingId;
      }

      id = R.id.timerButton;
      ImageButton timerButton = rootView.findViewById(id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      RelativeLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.topActionBar;
      RelativeLayout topActionBar = rootView.findViewById(id);
      if (topActionBar == null) {
        break missingId;
      }

      id = R.id.topActionBarContLayout;
      LinearLayout topActionBarContLayout = rootView.findViewById(id);
      if (topActionBarContLayout == null) {
        break missingId;
      }

      id = R.id.topNaviBar;
      LinearLayout topNaviBar = rootView.findViewById(id);
      if (topNaviBar == null) {
        break missingId;
      }

      id = R.id.webCam;
      ImageButton webCam = rootView.findViewById(id);
      if (webCam == null) {
        break missingId;
      }

      // Arguments follow the field order, with mainPlayer being the root cast earlier rather than
      // a separately found child.
      return new FragmentRadioPlayerBinding((RelativeLayout) rootView, alarmButton,
          bottomStickyAds, bottomStickyAdsCont, bottomStickyAdsHW, closeBar, dots, funcBtnsLayout,
          heart, mainPlayer, nowFragmentContainer, nowPlaying, podcast, podcastFragmentContainer,
          program, programFragmentContainer, radioTitleName, rtitleBottomBorder, search, songlist,
          songsFragmentContainer, stickyCloseBtn, timerButton, titleLayout, topActionBar,
          topActionBarContLayout, topNaviBar, webCam);
    }
    // Converts the failing integer ID to its package-qualified resource name, so a missing heart
    // view yields a message ending in its id/heart entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
