/*
 * Feeds a RecyclerView with one header row followed by one row per podcast, and tracks which row
 * is marked as playing. Adapter position 0 is the header and position n shows dataset item n-1, so
 * the count is the dataset size plus one, or zero for an empty list. A row click first runs
 * loadPodcast, which resets the previously active row, flips the clicked row's play/pause icon and
 * stores that row in activeListItem. It then hands the row's earlier state to the item listener.
 * Binding a row near the end of the list calls the last-item listener so the owner can append more
 * items.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.List;

public class PodcastListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private String headerTitleString;
    private List<PodcastDetails> mDataset;
    /**
     * Row view currently shown as active. loadPodcast resets and replaces it, and onBindViewHolder
     * compares its title tag with each bound item's id.
     */
    private View activeListItem = null;

    /**
     * View type for position 0; any other type returned by getItemViewType inflates a podcast
     * cell.
     */
    private static final int HEADER_VIEW = 2000;

    private OnItemClickListener listener;
    private OnHeaderClickListener headerClickListener;
    private OnSeekClickListener seekClickListener;
    private OnLastItemLoadListener lastItemLoadListener;

    public interface OnItemClickListener {
        void onItemClick(PodcastDetails podcastDetails, Boolean status, int pos);
    }

    public interface OnHeaderClickListener {
        void onClick();
    }

    public interface OnSeekClickListener {
        void onClick();
    }

    public interface OnLastItemLoadListener {
        void onLoad();
    }

    public void setActiveListItem(View item) {
        this.activeListItem = item;
    }

    /**
     * Returns whether the row was playing before this call: true means it now shows the play icon,
     * and false means it now shows the pause icon with the highlight colour. Passing null lets the
     * row's icon tag decide. Returns false without touching activeListItem when the row has no
     * control icon. Example: a row tagged with R.drawable.pause and a null isPlaying gives true,
     * so its icon becomes play and its background is left as is.
     */
    public Boolean loadPodcast(View thisActiveItem, Boolean isPlaying) {
        // Switching to another row first restores the old one to the play icon and a transparent
        // background.
        if (this.activeListItem != null && this.activeListItem != thisActiveItem) {
             changeListRowState(this.activeListItem, false, true);
        }

        //get the image resource ID
        ImageView podcastImageView = thisActiveItem.findViewById(R.id.podcastListControll);
        if(podcastImageView == null) {
            return false;
        }
        // The tag holds the drawable id set by changeListRowState, so its text is compared with
        // the string form of that id.
        String drawableResourceId = podcastImageView.getTag().toString();

        // without an explicit state, the row counts as playing when it shows the pause icon
        if (isPlaying == null) {
            isPlaying = drawableResourceId.equals(String.valueOf(R.drawable.pause));
        }

        if (isPlaying) {
           changeListRowState(thisActiveItem, false, false);
        } else {
            changeListRowState(thisActiveItem, true, true);
        }

        // Stored even when the row was paused, so a later click on the same row skips the reset of
        // the previous row above.
        this.activeListItem = thisActiveItem;
        return isPlaying;

    }

    /**
     * play chooses the icon: true shows pause and false shows play, and the tag mirrors the icon
     * so loadPodcast can read it back. The second flag only decides whether the background also
     * changes, to the highlight colour or to transparent.
     */
    public void changeListRowState(View thisActiveItem, Boolean play, Boolean isPlaying) {
        ImageView podcastIcon = thisActiveItem.findViewById(R.id.podcastListControll);
        if (play) {
            podcastIcon.setImageResource(  R.drawable.pause);
            podcastIcon.setTag(  R.drawable.pause);
            if (isPlaying) {
                thisActiveItem.setBackgroundColor(ContextCompat.getColor(this.context, (R.color.p22OpacityColor)));
            }
        } else {
            podcastIcon.setImageResource(R.drawable.play);
            podcastIcon.setTag(R.drawable.play);
            if (isPlaying) {
                thisActiveItem.setBackgroundColor(ContextCompat.getColor(this.context, android.R.color.transparent));
            }
        }
    }

    /**
     * Keeps a reference to the given list, so appendToDataset adds into the caller's own list
     * until setDataset replaces it.
     */
    PodcastListAdapter(Context context, List<PodcastDetails> myDataset, String headerTitle) {
        this.mDataset = myDataset;
        this.context = context;
        this.headerTitleString = headerTitle;
    }

    void setDataset(List<PodcastDetails> list) {
        this.mDataset = list;
    }
    /**
     * Adds into whichever list was set last, so that list must be modifiable.
     */
    void appendToDataset(List<PodcastDetails> list) { mDataset.addAll(list); }

    /**
     * Precondition: the dataset is non-empty; on an empty list get(-1) throws.
     */
    String getLastID() {
        return this.mDataset.get(mDataset.size() - 1).getA_id();
    }

    void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }
    void setHeaderClickListener(final OnHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    void setSeekClickListener(final OnSeekClickListener listener) {
        this.seekClickListener = listener;
    }

    void setLastItemLoadListener(final OnLastItemLoadListener listener) {
        this.lastItemLoadListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
        RecyclerView.ViewHolder viewHolder;
        RelativeLayout layout;

        // Header rows inflate with the adapter's context; podcast rows use the parent's context.
        if (viewType == HEADER_VIEW) {
            View view = LayoutInflater.from(context).inflate(R.layout.header_cell, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else {
            layout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.podcast_cell, parent, false);
            viewHolder = new PodcastsViewHolder(layout);
        }

        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if(holder instanceof  PodcastsViewHolder) {
                PodcastsViewHolder podListHolder = (PodcastsViewHolder) holder;

                // Positions are shifted by one for the header: position 1 binds item 0.
                PodcastDetails item = mDataset.get(position - 1);

                // - get element from your dataset at this position
                // - replace the contents of the view with that element
                podListHolder.podcastNameTextView.setText(item.getA_title());
                podListHolder.podcastNameTextView.setTag(item.getA_id());
                // The elapsed part always starts as 00:00 when a row is bound; the total comes
                // from the item's duration.
                podListHolder.podcastDuration.setText("00:00/" + Util.getAudioTime(item.getAudioDuration()));
                podListHolder.podcastFileSize.setText(Util.humanReadableByteCountSI(item.getFileSize()));
                podListHolder.podcastDate.setText(item.getA_create_date());


                // Rows that do not match the active row get the idle look, because a recycled view
                // may still carry another item's highlight and pause icon; the matching row keeps
                // its state.
                if (this.activeListItem == null || this.activeListItem.findViewById(R.id.podcastTitle).getTag() != item.getA_id())
                {
                    podListHolder.itemView.setBackgroundColor(ContextCompat.getColor(this.context, android.R.color.transparent));
                    podListHolder.podcastImageView.setImageResource(R.drawable.play);
                    podListHolder.podcastImageView.setTag(R.drawable.play);
                }

                // Both binds run on every bind, replacing the listeners a recycled view held for
                // its earlier item.
                podListHolder.bind(item, listener);

                podListHolder.bind(seekClickListener);

                // Fires when adapter position size-2 binds, which is dataset item size-3: with 10
                // items, binding position 8 (item index 7) requests more.
                if (position == mDataset.size() - 2) {
                    lastItemLoadListener.onLoad();
                }
            }
            else if (holder instanceof HeaderViewHolder){
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.headerTitle.setText(headerTitleString);
                headerHolder.bind(this.headerClickListener);
            }

        } catch (Exception e) {
            // Any failure while binding is logged and the row is left as it was, so one bad item
            // does not crash the list.
            Log.e("K", "ERR: ", e);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // An empty or missing dataset shows nothing, not even the header; otherwise one extra slot
        // holds the header.
        if (mDataset == null) {
            return 0;
        } else if (mDataset.size() == 0) {
            return 0;
        }
        return mDataset.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each non-header position returns its own index as its type, so onCreateViewHolder gets a
        // distinct type per row and only HEADER_VIEW selects the header layout.
        if (position == 0) {
            return HEADER_VIEW;
        }
        return position;
    }


    class PodcastsViewHolder extends  RecyclerView.ViewHolder {
        public TextView podcastNameTextView;
        public TextView podcastDuration;
        public LinearLayout podcastDurationCont;
        public TextView podcastFileSize;
        public TextView podcastDate;
        public ImageView podcastImageView;
        public RelativeLayout layoutRow;
        /**
         * Set by a touch ACTION_UP and cleared by the click that follows; it decides whether the
         * click reads the row's current state or forces a start.
         */
        public Boolean touchStatus = false;

        PodcastsViewHolder(View view) {
            super(view);
            this.layoutRow = itemView.findViewById(R.id.podcast_cell);
            this.podcastNameTextView = view.findViewById(R.id.podcastTitle);
            this.podcastDuration = view.findViewById(R.id.podcastDuration);
            this.podcastDurationCont = view.findViewById(R.id.podcastDurationCont);
            this.podcastFileSize = view.findViewById(R.id.podcastFileSize);
            this.podcastDate = view.findViewById(R.id.podcastDate);
            this.podcastImageView = view.findViewById(R.id.podcastListControll);
        }


        /**
         * The duration area has its own click target that reports a seek request.
         */
        void bind(final OnSeekClickListener listener){
            this.podcastDurationCont.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onClick();
                }
            });
        }

        void bind(final PodcastDetails item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // After a real touch, null makes loadPodcast read the state from the icon tag.
                    // A click with no preceding touch passes false, so the row is treated as
                    // stopped and starts. getAdapterPosition includes the header offset.
                    Boolean isPlaying = loadPodcast(v, touchStatus ? null : false);
                    touchStatus = false;
                    listener.onItemClick(item , isPlaying, getAdapterPosition());
                }
            });

            itemView.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        touchStatus = true;
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            });

        }
    }

    public class HeaderViewHolder extends  RecyclerView.ViewHolder {
        private TextView headerTitle;

        HeaderViewHolder(View view) {
            super(view);
            this.headerTitle = view.findViewById(R.id.headerTitle);
        }

        void bind(final OnHeaderClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onClick();
                }
            });
        }
    }
}
