/*
 * Turns a list of SongDetails into RecyclerView rows. Position 0 is a header row, and each song
 * follows it, so adapter position p shows song p - 1. The owning fragment supplies the data and
 * three listeners. Header taps go to the header listener and song taps to the item listener.
 * Binding a row near the end calls the last-item listener so more songs can be fetched, and
 * getLastID gives the id of the last loaded song for that request.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.SongDetails;

import java.util.List;

public class SongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must differ from 0, the type the base class returns for song rows.
     */
    private static final int HEADER_VIEW = 2000;

    private List<SongDetails> mDataset;
    private OnItemClickListener listener;
    private OnLastItemLoadListener lastItemLoadListener;
    private OnHeaderClickListener headerClickListener;
    private Context context;
    private String headerTitleString;


    /**
     * Replaces only the list reference; the caller must call notifyDataSetChanged afterwards, as
     * the fragment does.
     */
    void setDataset(List<SongDetails> dataset) {
        this.mDataset = dataset;
    }

    /**
     * Adds the rows to the current list in place, so earlier rows keep their positions.
     */
    void appendToDataset(List<SongDetails> dataset) {
        this.mDataset.addAll(dataset);
    }

    /**
     * Expects at least one song; on an empty list get(-1) throws.
     */
    String getLastID() {
        return mDataset.get(mDataset.size() - 1).getRs_id();
    }

    public interface OnItemClickListener {
        void onItemClick(SongDetails songDetails);
    }

    public interface OnLastItemLoadListener {
        void onLoad();
    }

    public interface OnHeaderClickListener {
        void onClick();
    }

    void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    void setHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        this.headerClickListener = onHeaderClickListener;
    }

    void setLastItemLoadListener(final OnLastItemLoadListener listener) {
        this.lastItemLoadListener = listener;
    }

    SongsListAdapter(Context context, List<SongDetails> dataset, String headerTitleString) {
        mDataset = dataset;
        this.context = context;
        this.headerTitleString = headerTitleString;
    }


    class SongsViewHolder extends RecyclerView.ViewHolder {

        private ImageView songImageView;
        private TextView stationNameTextView;

        SongsViewHolder(View itemView) {
            super(itemView);
            stationNameTextView = itemView.findViewById(R.id.radioStationTitle);
            songImageView = itemView.findViewById(R.id.songImage);
        }

        /**
         * Holders are reused for other rows, so the click listener is set again on each bind to
         * capture the current item.
         */
        void bind(final SongDetails item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView headerTitle;

        HeaderViewHolder(View view) {
            super(view);
            headerTitle = view.findViewById(R.id.headerTitle);
        }

        void bind(final OnHeaderClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only position 0 gets the header type, so every other position is inflated from
        // song_cell.
        if (viewType == HEADER_VIEW) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.header_cell, parent, false);
            return new HeaderViewHolder(headerView);
        } else {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.song_cell, parent, false);
            return new SongsViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof SongsViewHolder) {
                SongsViewHolder viewHolder = (SongsViewHolder) holder;
                // Subtracts one because the header takes position 0.
                SongDetails item = mDataset.get(position - 1);

                viewHolder.stationNameTextView.setText(String.format("%s - %s - %s", item.getTime(), item.getRs_artist(), item.getRs_track()));
                Glide.with(context).load(item.getSmallImageUrl()).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewHolder.songImageView);

                viewHolder.bind(item, listener);

                // Fires while binding a row near the end. With 10 songs, positions 1 to 10 are
                // songs, and binding position 8, the third song from the end, triggers a load; it
                // fires again whenever that position is bound.
                if (position == mDataset.size() - 2) {
                    lastItemLoadListener.onLoad();
                }

            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.headerTitle.setText(headerTitleString);
                headerViewHolder.bind(headerClickListener);
            }
        } catch (Exception e) {
            // A binding error is printed, and the row stays as far as it was bound.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing, an empty one shows the header alone, and n songs give n + 1
        // rows.
        if (mDataset == null) {
            return 0;
        } else if (mDataset.size() == 0) {
            return 1;
        } else {
            return mDataset.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW;
        }
        return super.getItemViewType(position);
    }

}
