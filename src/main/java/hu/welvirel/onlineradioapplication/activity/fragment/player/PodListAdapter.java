/*
 * Lists podcasts below a single header row and tracks which podcast is playing. appendToDataset
 * adds the header before the first page and then wraps each PodcastDetails in a non-header
 * PodcastListItem; setDataset clears the list and starts over. Binding the second-to-last row asks
 * the PodcastEventListener to load more, so new pages arrive as the user scrolls. playPauseItem
 * and stop switch the playing flag on items and redraw their rows, which then show a pause or play
 * icon and a tinted or clear background. Clicks on the control, the duration and the header go to
 * the listener.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.databinding.HeaderCellBinding;
import hu.welvirel.onlineradioapplication.databinding.PodcastCellBinding;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.PodcastListItem;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PodListAdapter extends RecyclerView.Adapter<PodListAdapter.BindableHolder> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder builds a header holder for 0 and
     * a podcast holder for any other value.
     */
    private static final int HEADER_VIEW = 0;
    private static final int PODCAST_VIEW = 1;

    Context context;
    String headerText;
    List<PodcastListItem> podcastListItems = new ArrayList<>();
    /**
     * The item last marked playing by playPauseItem, or null after setDataset or stop.
     */
    PodcastListItem actualItem;
    /**
     * The holders call it directly on bind and on clicks, so it must be set before the first row
     * is bound.
     */
    public PodcastEventListener listener;

    public PodListAdapter(Context context, String headerText) {
        this.context = context;
        this.headerText = headerText;
    }

    @Override
    public BindableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BindableHolder vh = null;
        if (viewType == HEADER_VIEW) {
            HeaderCellBinding headerCellBinding = HeaderCellBinding.inflate(LayoutInflater.from(context));
            vh = new HeaderViewHolder(headerCellBinding);
        } else {
            PodcastCellBinding podcastCellBinding = PodcastCellBinding.inflate(LayoutInflater.from(context));
            vh = new PodcastViewHolder(podcastCellBinding);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(BindableHolder holder, final int position) {
        holder.onBind(podcastListItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return podcastListItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (podcastListItems.get(position).isHeader()) {
            return HEADER_VIEW;
        } else {
            return PODCAST_VIEW;
        }
    }

    public void setListener(PodcastEventListener listener) {
        this.listener = listener;
    }

    void appendToDataset(List<PodcastDetails> podDetailsList) {
        // The header is added only while the list is empty, so it stays the first row across
        // pages.
        if (podcastListItems.isEmpty()) {
            podcastListItems.add(new PodcastListItem(true, null));
            notifyItemInserted(0);
        }
        // The index of the first new item. For example, with a header and 3 podcasts the size is
        // 4 and the new items start at 4.
        int pos = podcastListItems.size();
        podcastListItems.addAll(WrapDataset(podDetailsList));
        // Counts only the new podcasts; a header added just above was reported separately.
        notifyItemRangeInserted(pos, podDetailsList.size());
    }

    /**
     * Replaces the rows (another station or a date search) with the header and these podcasts.
     */
    void setDataset(List<PodcastDetails> podDetailsList) {
        podcastListItems.clear();
        actualItem = null;
        appendToDataset(podDetailsList);
        // This full refresh follows the item-level notifications sent by appendToDataset and
        // redraws every row.
        notifyDataSetChanged();
    }

    /**
     * wraps PodcastDetails into PodcastListItem
     * @param input the podcast details to wrap
     * @return the wrapped, non-header list items
     */
    private List<PodcastListItem> WrapDataset(List<PodcastDetails> input) {
        List<PodcastListItem> tmpList = new ArrayList<>();
        for (PodcastDetails p: input) {
            tmpList.add(new PodcastListItem(false, p));
        }

        return tmpList;
    }

    protected abstract class BindableHolder extends RecyclerView.ViewHolder {
        public BindableHolder(View v) {
            super(v);
        }

        void onBind(PodcastListItem item, int position) {
            // Fires when the second-to-last row is bound. For example, with a header and 10
            // podcasts the size is 11, so binding position 9 calls onLoad. Both holder types run
            // this check through super.onBind.
            if (position == podcastListItems.size() - 2) {
                listener.onLoad();
            }
        }
    }

    private class PodcastViewHolder extends BindableHolder {
        PodcastCellBinding binding;
        PodcastListItem mItem;

        public PodcastViewHolder(PodcastCellBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        void onBind(PodcastListItem item, int position) {
            super.onBind(item, position);
            mItem = item;
            if (mItem.isPlaying()) {
                binding.podcastListControll.setImageResource(R.drawable.pause);
            } else {
                binding.podcastListControll.setImageResource(R.drawable.play);
            }
            // The tag holds the drawable id that matches the icon shown, so the view's play state
            // can be read back from it.
            binding.podcastListControll.setTag(mItem.isPlaying() ? R.drawable.pause : R.drawable.play);
            binding.podcastListControll.setOnClickListener(
                    v -> listener.onItemClick(mItem.getPodcastDetails(), mItem.isPlaying(), position));

            // A playing row gets the p22OpacityColor background and other rows are transparent,
            // which also clears a tint left on a recycled view.
            binding.getRoot().setBackgroundColor(ContextCompat.getColor(binding.getRoot().getContext(),
                    item.isPlaying() ? R.color.p22OpacityColor: android.R.color.transparent));

            binding.podcastTitle.setText(mItem.getPodcastDetails().getA_title());
            binding.podcastTitle.setTag(mItem.getPodcastDetails().getA_id());

            // The elapsed part always shows zero here; only the total duration comes from the
            // podcast.
            binding.podcastDuration.setText("00:00/" + Util.getAudioTime(mItem.getPodcastDetails().getAudioDuration()));
            binding.podcastDurationCont.setOnClickListener(v -> listener.onSeekClick());
            binding.podcastFileSize.setText(Util.humanReadableByteCountSI(mItem.getPodcastDetails().getFileSize()));
            binding.podcastDate.setText(mItem.getPodcastDetails().getA_create_date());
        }

    }

    private class HeaderViewHolder extends BindableHolder {
        HeaderCellBinding headerCellBinding;

        public HeaderViewHolder(HeaderCellBinding binding) {
            super(binding.getRoot());
            headerCellBinding = binding;
        }

        @Override
        void onBind(PodcastListItem item, int position) {
            super.onBind(item, position);
            headerCellBinding.headerTitle.setText(headerText);
            headerCellBinding.getRoot().setOnClickListener(v -> listener.onHeaderClick());
        }
    }

    /**
     * To set the play/pause button image
     * @param id_aid the unique identifier for highlighting item
     */
    public void playPauseItem(String id_aid) {
        // the list is empty
        if (podcastListItems.isEmpty()) return;

        // Asking for the item that is already playing does nothing; otherwise the old item is
        // turned off and its row redrawn first.
        if (actualItem != null) {
            // this item is already playing
            if (actualItem.getPodcastDetails().getA_id().equals(id_aid)) return;
            // stop actual item
            actualItem.setPlaying(false);
            notifyItemChanged(podcastListItems.indexOf(actualItem));
        }

        // Every non-header item with this id is marked playing, and actualItem ends as the last
        // match. If none matches, actualItem keeps the previous item, now stopped.
        for (PodcastListItem item: podcastListItems) {
            if (!item.isHeader()) {
                if (item.getPodcastDetails().getA_id().equals(id_aid)) {
                    // in podcastListItems array we have this album
                    item.setPlaying(true);
                    this.actualItem = item;
                    notifyItemChanged(podcastListItems.indexOf(item));
                }
            }
        }
    }

    public interface PodcastEventListener {
        void onHeaderClick();
        void onLoad();
        void onItemClick(PodcastDetails item, Boolean playing, int position);
        void onSeekClick();
    }

    public void stop() {
        // Does nothing when no item is playing; otherwise it clears the flag, redraws that row and
        // forgets the item.
        if (actualItem != null) {
            actualItem.setPlaying(false);
            notifyItemChanged(podcastListItems.indexOf(actualItem));
            actualItem = null;
        }
    }

    public String getLastItemId() {
        // An empty list gives an empty string; otherwise the id of the last row's podcast is
        // returned.
        if (podcastListItems.isEmpty()) return "";
        return podcastListItems.get(podcastListItems.size() - 1).getPodcastDetails().getA_id();
    }
}
