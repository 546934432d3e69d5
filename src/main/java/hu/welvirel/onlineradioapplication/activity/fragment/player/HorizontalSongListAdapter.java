/*
 * Feeds a RecyclerView with song cover images, one row per SongDetails, and reports row clicks
 * through ShowMoreClickListener. setItems replaces the list, and addShazamItem grows it by
 * building a new list instead of changing the old one. getSongAt formats the text for a position
 * and also records that song as the one getCurrentSong returns, so getCurrentSong stays null until
 * getSongAt is called with a valid index. Each bound cover hides its fade overlay only when the
 * list holds exactly one song.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.SongDetails;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSongListAdapter extends RecyclerView.Adapter<HorizontalSongListAdapter.HorizontalSongViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 before setItems; setItems stores the caller's list
     * itself, not a copy.
     */
    List<SongDetails> songList = new ArrayList<>();
    SongDetails currentSong = null;
    ShowMoreClickListener listener;

    @Override
    public HorizontalSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new HorizontalSongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.part_album_album_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HorizontalSongViewHolder holder, int position) {
        holder.bindMe(songList.get(position));
        // The listener is read at click time, so one set after binding still gets clicks; with a
        // null listener the click does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onShowMoreClicked();
            }
        });
    }

    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * Set new dataset
     *
     * @param songDetailsList the new dataset list
     */
    public void setItems(List<SongDetails> songDetailsList) {
        this.songList = songDetailsList;
        notifyDataSetChanged();
    }

    /**
     * Get the actualy in viewport visible song
     *
     * @return songDetails object
     */
    public SongDetails getCurrentSong() {
        return currentSong;
    }

    /**
     * Get actual displayed song details
     *
     * @param index position of the song in the list
     * @return the assembled song string
     */
    public String getSongAt(int index) {
        // An index out of range, including any index on an empty list, returns an empty string and
        // leaves currentSong unchanged.
        if (index >= 0 && index < songList.size()) {
            SongDetails songDetails = songList.get(index);
            currentSong = songDetails;
            // A null or empty track drops the separator: artist A with track T gives "A - T",
            // while artist A with an empty track gives just "A".
            if (songDetails.getRs_track() != null && !songDetails.getRs_track().equals("")) {
                return String.format("%s - %s", songDetails.getRs_artist(), songDetails.getRs_track());
            } else {
                return songDetails.getRs_artist();
            }
        }

        return "";
    }

    public void setListener(ShowMoreClickListener listener) {
        this.listener = listener;
    }

    public void addShazamItem(SongDetails song) {
        // Copies into a new list before adding, so a list handed to setItems is not modified.
        List<SongDetails> tmp = new ArrayList<>(this.songList);
        tmp.add(song);
        this.songList = tmp;
        // The added song is always the last item, at index size - 1.
        notifyItemInserted(tmp.size() - 1);
        // A single cover had its fade overlay hidden; with a second one it is shown again.
        if (tmp.size() == 2) {
            notifyItemChanged(0);
        }
    }

    class HorizontalSongViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        public HorizontalSongViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.horizontal_song_detail_image);
        }

        /**
         * Binds data to cover image, also sets fadeout visibility in function of item count
         *
         * @param song song with image url
         */
        public void bindMe(SongDetails song) {
            // Reads the adapter's whole list rather than the bound song, so the overlay depends on
            // the item count at bind time.
            if (songList != null && songList.size() == 1) {
                itemView.findViewById(R.id.album_header_fadeout).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.album_header_fadeout).setVisibility(View.VISIBLE);
            }
            // Both listener callbacks return false, which lets Glide go on to set the image or
            // error on the target as usual; the new image cross-fades in over 300 ms.
            Glide.with(itemView.getContext()).load(song.getImageUrl()).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).transition(DrawableTransitionOptions.withCrossFade(300)).into(coverImage);
        }
    }

    public interface ShowMoreClickListener {
        void onShowMoreClicked();
    }
}
