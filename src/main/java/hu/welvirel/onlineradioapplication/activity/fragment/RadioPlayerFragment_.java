/*
 * Adds the AndroidAnnotations wiring to RadioPlayerFragment: it fetches the manager objects, keeps
 * the root view, binds the view fields and click listeners, and then calls the parent's init(). In
 * onCreate, this instance's notifier is made the current static notifier while init_ registers the
 * fragment, and the previous notifier is restored afterwards. onCreateView stores the root view,
 * and onViewCreated fires the notifier. That calls onViewChanged, which looks up every id inside
 * that root through internalFindViewById. onDestroyView drops the root and the view references, so
 * the next onCreateView/onViewCreated pair rebinds them. FragmentBuilder_ creates instances of
 * this subclass carrying an arguments Bundle.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RadioPlayerFragment_
        extends RadioPlayerFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. It receives the listener that init_ registers and is fired in
     * onViewCreated, each time a view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. It is the only tree that internalFindViewById searches, and it
     * is null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current. Without this swap
        // the fragment would be registered on another component's notifier, and its own
        // notifyViewChanged would never reach onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the manager fields are already set if the parent's
        // onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so that later registrations elsewhere do not land on this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no root view exists, which makes the null checks in onViewChanged
        // skip those listeners. The cast is unchecked, so a view of the wrong type fails only
        // where the result is assigned.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent takes precedence; fragment_radio_player is inflated only
        // when the parent returns null. attachToRoot is false because the fragment framework adds
        // the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_radio_player, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so these fields are cleared to release the old
        // hierarchy. songImage is cleared too, because it aliases radioImage. All of them are
        // reassigned on the next onViewChanged.
        contentView_ = null;
        nowPlayingButton = null;
        songListButton = null;
        funcBtnsLayout = null;
        topActionBarContLayout = null;
        programButton = null;
        podcastButton = null;
        webcamButton = null;
        radioImage = null;
        radioTopbarName = null;
        nowFragmentLayout = null;
        songsFragmentLayout = null;
        podcastFragmentLayout = null;
        programFragmentLayout = null;
        actionBar = null;
        naviBar = null;
        closeButton = null;
        alarmButton = null;
        timerButton = null;
        playerStopPlay = null;
        bottomStickyAdsCont = null;
        stickyCloseBtn = null;
        miniPlayerView = null;
        rtitleBottomBorder = null;
        miniTitle = null;
        miniSongTitle = null;
        songImage = null;
        indicatorImage = null;
        heartButton = null;
    }

    /**
     * Called only from onCreate, while this fragment's notifier is current. Each manager is
     * obtained through its getInstance_ with the host activity as context.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        radioManager = RadioManager_.getInstance_(getActivity());
        networkManager = NetworkManager_.getInstance_(getActivity());
        firebaseManager = FirebaseManager_.getInstance_(getActivity());
        playerManager = PlayerManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated and delivers onViewChanged, with this fragment as
        // the HasViews source, to the listeners registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each call returns a new builder, so arguments set on one builder do not leak into another.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the current layout, and throws
        // ClassCastException if the found view has a different type.
        nowPlayingButton = ((ImageButton) hasViews.internalFindViewById(R.id.nowPlaying));
        songListButton = ((ImageButton) hasViews.internalFindViewById(R.id.songlist));
        funcBtnsLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.funcBtnsLayout));
        topActionBarContLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.topActionBarContLayout));
        programButton = ((ImageButton) hasViews.internalFindViewById(R.id.program));
        podcastButton = ((ImageButton) hasViews.internalFindViewById(R.id.podcast));
        webcamButton = ((ImageButton) hasViews.internalFindViewById(R.id.webCam));
        radioImage = ((ImageView) hasViews.internalFindViewById(R.id.radioImage));
        radioTopbarName = ((TextView) hasViews.internalFindViewById(R.id.radioTitleName));
        nowFragmentLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.now_fragment_container));
        songsFragmentLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.songs_fragment_container));
        podcastFragmentLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.podcast_fragment_container));
        programFragmentLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.program_fragment_container));
        actionBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.topActionBar));
        naviBar = ((LinearLayout) hasViews.internalFindViewById(R.id.topNaviBar));
        closeButton = ((ImageButton) hasViews.internalFindViewById(R.id.closeBar));
        alarmButton = ((ImageButton) hasViews.internalFindViewById(R.id.alarmButton));
        timerButton = ((ImageButton) hasViews.internalFindViewById(R.id.timerButton));
        playerStopPlay = ((ImageButton) hasViews.internalFindViewById(R.id.playerStopPlay));
        bottomStickyAdsCont = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomStickyAdsCont));
        stickyCloseBtn = ((ImageButton) hasViews.internalFindViewById(R.id.stickyCloseBtn));
        miniPlayerView = ((LinearLayout) hasViews.internalFindViewById(R.id.mini_player_view));
        rtitleBottomBorder = ((LinearLayout) hasViews.internalFindViewById(R.id.rtitle_bottom_border));
        miniTitle = ((TextView) hasViews.internalFindViewById(R.id.mini_title));
        miniSongTitle = ((TextView) hasViews.internalFindViewById(R.id.radioStationSong));
        indicatorImage = ((ImageView) hasViews.internalFindViewById(R.id.typeIndicator));
        heartButton = ((ImageButton) hasViews.internalFindViewById(R.id.heart));
        // These four views are only click targets, so they are kept in locals rather than fields.
        View view_titleLayout = hasViews.internalFindViewById(R.id.titleLayout);
        View view_playerClose = hasViews.internalFindViewById(R.id.playerClose);
        View view_dots = hasViews.internalFindViewById(R.id.dots);
        View view_search = hasViews.internalFindViewById(R.id.search);
        // Every listener below is attached only if its view was found. An id missing from the
        // layout leaves that action unbound instead of throwing.
        if (view_titleLayout!= null) {
            view_titleLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.titlePressed();
                }

            }
            );
        }
        if (stickyCloseBtn!= null) {
            stickyCloseBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.stickyCloseBtnPressed();
                }

            }
            );
        }
        if (view_playerClose!= null) {
            view_playerClose.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.closePlayerPressed();
                }

            }
            );
        }
        if (playerStopPlay!= null) {
            playerStopPlay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.stopPlayPressed();
                }

            }
            );
        }
        if (closeButton!= null) {
            closeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.closePressed();
                }

            }
            );
        }
        if (timerButton != null) {
            timerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.timerPressed();
                }

            }
            );
        }
        if (alarmButton != null) {
            alarmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.alarmPressed();
                }

            }
            );
        }
        if (view_dots!= null) {
            view_dots.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.dotsPressed();
                }

            }
            );
        }
        if (heartButton != null) {
            heartButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.heartPressed();
                }

            }
            );
        }
        if (view_search!= null) {
            view_search.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RadioPlayerFragment_.this.searchPressed();
                }

            }
            );
        }
        // These listeners forward to the parent's section handlers for now playing, song list,
        // program, podcast and webcam.
        if (nowPlayingButton != null) {
            nowPlayingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioPlayerFragment_.this.nowPlayingButtonClicked();
                }
            });
        }
        if (songListButton != null) {
            songListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioPlayerFragment_.this.songButtonClicked();
                }
            });
        }
        if (programButton != null) {
            programButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioPlayerFragment_.this.programButtonClicked();
                }
            });
        }
        if (podcastButton != null) {
            podcastButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioPlayerFragment_.this.setPodcastButtonClicked();
                }
            });
        }
        if (webcamButton != null) {
            webcamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioPlayerFragment_.this.webCamButtonClicked();
                }
            });
        }
        // songImage is not looked up by its own id. It points at the same ImageView as radioImage,
        // so writes through either field change one view. It must follow the radioImage lookup, or
        // it would hold the previous or null value.
        this.songImage = radioImage;
        // Runs last, once all fields and listeners are set, so init() can use them. It runs again
        // each time the view is recreated.
        init();
    }

    /**
     * build() creates RadioPlayerFragment_ rather than the parent class, so the wiring above takes
     * effect even though the declared return type is RadioPlayerFragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, RadioPlayerFragment> {


        @Override
        public RadioPlayerFragment build() {
            RadioPlayerFragment_ fragment_ = new RadioPlayerFragment_();
            // args are the values collected by the FragmentBuilder setters. They are set before
            // the fragment is returned, which is before it is attached.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
