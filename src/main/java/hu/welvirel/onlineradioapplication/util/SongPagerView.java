/*
 * Shows one song from a station's recent-song list as an album cover, with arrows that page
 * through the list, a tap on the cover that asks the host for more, and like and dislike buttons.
 * setSongList and addNewSong fill songList, whose index 0 is the newest song. Paging and new songs
 * both go through doFlipAnimation, which preloads the next cover, flips the old one out, swaps the
 * image and flips it in, and only then moves currentItem and redraws the vote buttons. Votes are
 * kept locally in songVotes, keyed by the song's rs_id or, when that is null, by its title, and
 * are also reported through SongPagerListener.
 */
package hu.welvirel.onlineradioapplication.util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.databinding.SongPagerViewLayoutBinding;
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.model.SongVote;

import java.util.ArrayList;
import java.util.List;

public class SongPagerView extends LinearLayout {

    public SongPagerView(Context context) {
        super(context);
        initLayout();
    }

    public SongPagerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SongPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public SongPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    SongPagerViewLayoutBinding binding;
    SongPagerListener songPagerListener;
    String stationLogoImage;
    /**
     * Index 0 holds the newest song. setSongList keeps the caller's list object itself, so
     * addNewSong later edits that same list.
     */
    List<SongDetails> songList = new ArrayList<>();
    /**
     * Gets one entry per vote cast in this view; entries are never removed and are matched against
     * songs by key.
     */
    List<SongVote> songVotes = new ArrayList<>();
    /**
     * Becomes true when a flip-out starts and false when the following flip-in ends.
     */
    boolean isFlipping = false;
    /**
     * Holds the index into songList that is on screen; it changes only when a flip finishes.
     */
    int currentItem = 0;
    /**
     * Set only by setSongList, to the first song of a list loaded without animation. While it is
     * null, a new station gets the plain load instead of a flip, and nothing in this class clears
     * it again.
     */
    SongDetails currentSong = null;

    /**
     * Left and NewItem share one pair of flip animators, while Right uses the other pair.
     */
    enum FlipDirection {
        Left,
        Right,
        NewItem
    }

    /**
     * Called from every constructor: inflates the binding attached to this view and wires every
     * click. The vote handlers pulse the pressed button and record the vote when the pulse ends.
     */
    private void initLayout() {
        binding = SongPagerViewLayoutBinding.inflate(LayoutInflater.from(getContext()), this, true);
        binding.pageLeftArrow.setOnClickListener(v -> swipe(FlipDirection.Left));
        binding.pageRightArrow.setOnClickListener(v -> swipe(FlipDirection.Right));
        binding.albumCoverList.setOnClickListener(v -> {
            if (songPagerListener != null) {
                songPagerListener.onShowMoreClicked();
            }
        });
        // Sets the camera distance to 3000 dp in pixels, for example 6000 px at density 2, which
        // keeps the perspective shallow for any 3D rotation of the cover.
        float scale = getContext().getResources().getDisplayMetrics().density;
        binding.albumCoverList.setCameraDistance(3000f*scale);
        binding.voteUp.setOnClickListener((view) -> {
            // Ignores the tap when the current song already has a vote.
            if (alreadyVoted())
                return;
            // Shrinks the button to 80% about its centre over 200 ms and back again; three reverse
            // repeats give four runs, 800 ms in all, ending at full size.
            final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setRepeatCount(3);
            scaleAnimation.initialize(binding.voteUp.getWidth(), binding.voteUp.getHeight(), binding.voteUp.getWidth(), binding.voteUp.getHeight());
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The vote is recorded only after the whole pulse ends, so a tap on the other
                    // button during the pulse passes alreadyVoted; only the first pulse to end votes.
                    if (!alreadyVoted())
                        onVotePressed(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            binding.voteUp.startAnimation(scaleAnimation);
        });
        binding.voteDown.setOnClickListener((view) -> {
            // Uses the same guard and pulse as the like button, but records a dislike.
            if (alreadyVoted())
                return;
            final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setRepeatCount(3);
            scaleAnimation.initialize(binding.voteDown.getWidth(), binding.voteDown.getHeight(), binding.voteDown.getWidth(), binding.voteDown.getHeight());
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!alreadyVoted())
                        onVotePressed(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            binding.voteDown.startAnimation(scaleAnimation);
        });
    }

    /**
     * Casts a vote only when a listener is set and the list is not empty. The vote is stored under
     * rs_id, or under the current item's title when rs_id is null, before the listener receives
     * the title; the buttons are then redrawn to show it.
     */
    public void onVotePressed(boolean isLike) {
        if (songPagerListener != null) {
            SongDetails currentSong = getCurrentSong();
            if (currentSong != null) {
                songVotes.add(new SongVote(isLike, currentSong.getRs_id() == null ? getSongTitle(currentItem) : currentSong.getRs_id()));
                songPagerListener.voteSong(getSongTitle(currentItem), isLike);
                setupSongVotePanel();
            }
        }
    }

    public void setSongPagerListener(SongPagerListener songPagerListener) {
        this.songPagerListener = songPagerListener;
    }

    /**
     * These are the host callbacks. songChanged gets the title of the song being shown, voteSong
     * receives the song title in its id parameter together with the vote, and onShowMoreClicked
     * fires on a tap of the cover.
     */
    public interface SongPagerListener {
        void songChanged(String songName);
        void voteSong(String id, boolean isLike);
        void onShowMoreClicked();
    }

    /**
     * Returns the song at currentItem, or null for an empty list; during a flip this is still the
     * previous song.
     */
    public SongDetails getCurrentSong() {
        if (!songList.isEmpty()) {
            return songList.get(currentItem);
        }
        return null;
    }

    public boolean alreadyVoted() {
        SongDetails currentSong = getCurrentSong();
        for (SongVote songVote : songVotes) {
            if (songVote.getSongId().equals(currentSong.getRs_id() == null ? getSongTitle(currentItem) : currentSong.getRs_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a display title: "artist - track" from the rs fields, or just the rs artist when the
     * rs track is null or empty. When Util.NotNullOrEmpty rejects that result, the same rule runs
     * on the plain artist and track fields. Items after index 0 get the time prepended when the
     * list has more than one song: index 2 with time 12:30 gives "12:30 - Artist - Track", and a
     * null time leaves " - Artist - Track". An out-of-range index gives an empty string.
     */
    public String getSongTitle(int itemNumber) {
        String songTitle = "";
        if (itemNumber >= 0 && itemNumber < songList.size()) {
            SongDetails currentSong = songList.get(itemNumber);
            if (currentSong.getRs_track() != null && !currentSong.getRs_track().equals("")) {
                songTitle = String.format("%s - %s",currentSong.getRs_artist(), currentSong.getRs_track());
            } else {
                songTitle = currentSong.getRs_artist();
            }
            if (!Util.NotNullOrEmpty(songTitle)) {
                if (currentSong.getTrack() != null && !currentSong.getTrack().equals("")) {
                    songTitle = String.format("%s - %s", currentSong.getArtist(), currentSong.getTrack());
                } else {
                    songTitle = currentSong.getArtist();
                }
            }
            if (itemNumber == 0 || songList.size() <= 1) {
                return songTitle;
            } else {
                return String.format("%s - %s", currentSong.getTime() != null ? String.format("%s", currentSong.getTime()) : "", songTitle);
            }
        }
        return songTitle;
    }

    /**
     * First resets both buttons to visible with their blue and red tints, because this runs after
     * every flip and must undo whatever the previous song's vote hid. A matching vote then hides
     * the opposite button and tints the chosen one white.
     */
    public void setupSongVotePanel() {
        SongDetails currentSong = getCurrentSong();
        binding.voteDown.setVisibility(VISIBLE);
        binding.voteUp.setVisibility(VISIBLE);
        binding.voteUp.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.blue));
        binding.voteDown.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.red));
        if (currentSong != null) {
            for (SongVote songVote : songVotes) {
                if (songVote.getSongId().equals(currentSong.getRs_id() == null ? getSongTitle(currentItem) : currentSong.getRs_id())) {
                    if (songVote.isLiked()) {
                        binding.voteDown.setVisibility(GONE);
                        binding.voteUp.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.white));
                    } else {
                        binding.voteUp.setVisibility(GONE);
                        binding.voteDown.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.white));
                    }
                }
            }
        }
    }

    /**
     * The station logo image string serves as the station's identity, so no stored logo means no
     * match.
     */
    public boolean isTheSameStation(String stationLogoImage) {
        if (this.stationLogoImage == null)
            return false;
        return (this.stationLogoImage.equals(stationLogoImage));
    }

    /**
     * Compares only the cover image URLs of the two newest songs.
     */
    public boolean isTheSameLastSong(SongDetails songDetails) {
        if (songList.isEmpty())
            return false;
        return songList.get(0).getImageUrl().equals(songDetails.getImageUrl());
    }

    /**
     * When the station, the newest cover and the list length all match, it only stores the logo,
     * so a repeated unchanged list neither flips nor notifies. Otherwise the list replaces the old
     * one. The first list shown for a new station while currentSong is null has its cover loaded
     * straight through Glide, with no disk caching and no animation; every other change flips to
     * item 0.
     */
    public void setSongList(List<SongDetails> songList, String stationLogoImage) {
        // Both checks run before the logo field is overwritten, so they compare against the
        // previous station.
        boolean isTheSameStation = isTheSameStation(stationLogoImage);
        boolean isTheSameLastSong = isTheSameLastSong(songList.get(0));
        this.stationLogoImage = stationLogoImage;
        if (isTheSameStation && isTheSameLastSong && this.songList.size() == songList.size())
            return;

        this.songList = songList;
        if (!songList.isEmpty()) {
            if (!isTheSameStation && this.currentSong == null) {
                Glide.with(getContext()).load(songList.get(0).getImageUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(binding.albumCoverList);
                this.currentSong = songList.get(0);
            } else {
                swipeToNewItem();
            }
        }
        // The arrows are hidden only for a one-song list.
        binding.pageRightArrow.setVisibility(songList.size() == 1 ? GONE : VISIBLE);
        binding.pageLeftArrow.setVisibility(songList.size() == 1 ? GONE : VISIBLE);
        // Reports the newest title; a flip started above reports it again once its cover image is
        // ready.
        if (songPagerListener != null)
            songPagerListener.songChanged(getSongTitle(0));
    }

    /**
     * Keeps the list length fixed by dropping the oldest entry before putting the new song at
     * index 0, so five songs stay five, while an empty list grows to one. It then flips to the new
     * first item.
     */
    public void addNewSong(SongDetails songDetails, String stationLogoImage) {
        this.stationLogoImage = stationLogoImage;
        if (!songList.isEmpty())
            songList.remove(songList.size() -1);
        songList.add(0,songDetails);
        swipeToNewItem();
    }

    private void swipeToNewItem() {
        doFlipAnimation(FlipDirection.NewItem, 0);
    }

    /**
     * Left from index 0 wraps to the last index: with 5 songs, item 0 goes to 4 and item 3 goes to
     * 2. Right from the last index wraps to 0, because nextItem keeps its default; otherwise it
     * steps up by one.
     */
    private void swipe(FlipDirection flipDirection) {
        // Drops taps that arrive while isFlipping is set.
        if (isFlipping)
            return;
        int nextItem = 0;
        switch (flipDirection) {
            case Left:
                nextItem = (currentItem > 0 ? currentItem : songList.size()) - 1;
                break;
            case Right:
                if (currentItem < songList.size() -1 )
                    nextItem = currentItem + 1;
                break;
        }
        doFlipAnimation(flipDirection, nextItem);
    }

    /**
     * Preloads the cover of songList[nextItem] through ImagePreloadHelper, passing the station
     * logo as well, and runs the flip only once the drawable is ready: flipOut plays first, the
     * new drawable is set when it ends, and then flipIn plays. currentItem moves to nextItem and
     * the vote panel is redrawn only after flipIn ends, so vote checks in between still use the
     * old song.
     */
    private void doFlipAnimation(FlipDirection flipDirection, int nextItem) {
        final ImageView cover = binding.albumCoverList;

        ImagePreloadHelper.loadImage(new ImagePreloadHelper.ResourceListener() {
            @Override
            public void resourceReady(Drawable drawable) {
                if (flipDirection == FlipDirection.Left || flipDirection == FlipDirection.NewItem) {
                    final Animator flipIn = AnimatorInflater.loadAnimator(getContext(), R.animator.flip_in2);
                    final Animator flipOut = AnimatorInflater.loadAnimator(getContext(), R.animator.flip_out2);
                    flipOut.setTarget(cover);
                    flipIn.setTarget(cover);
                    flipOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            binding.albumCoverList.setImageDrawable(drawable);
                            flipIn.start();
                        }
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            isFlipping = true;
                        }
                    });

                    flipIn.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            isFlipping = false;
                            currentItem = nextItem;
                            setupSongVotePanel();
                        }
                    });

                    flipOut.start();
                } else {
                    final Animator flipIn = AnimatorInflater.loadAnimator(getContext(), R.animator.flip_in);
                    final Animator flipOut = AnimatorInflater.loadAnimator(getContext(), R.animator.flip_out);
                    flipOut.setTarget(cover);
                    flipIn.setTarget(cover);
                    flipOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            binding.albumCoverList.setImageDrawable(drawable);
                            flipIn.start();
                        }
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            isFlipping = true;
                        }
                    });
                    flipIn.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            isFlipping = false;
                            currentItem = nextItem;
                            setupSongVotePanel();
                        }
                    });
                    flipOut.start();
                }
                // songChanged fires as soon as flipOut has started, with nextItem's title, before
                // currentItem changes.
                if (songPagerListener != null)
                    songPagerListener.songChanged(getSongTitle(nextItem));
            }
        }, getContext(), songList.get(nextItem).getImageUrl(), stationLogoImage);
    }
}
