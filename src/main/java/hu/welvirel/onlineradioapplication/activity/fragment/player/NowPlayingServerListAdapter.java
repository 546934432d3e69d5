/*
 * Shows a station's stream servers as a list in which one row, selectedItem, is bold and shows a
 * connection status. Status labels come from setTexts, the station from setActRadioStation, and
 * the servers from the constructor or setDataset. None of these setters refreshes the rows. A row
 * click makes that row selected, passes its server to the OnItemClickListener and redraws all
 * rows. The status text is chosen from each server's playback state. Errors show on every row, and
 * other states show only on the selected row.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;

import java.util.List;

/**
 * @see RecyclerView.Adapter
 */
public class NowPlayingServerListAdapter extends RecyclerView.Adapter<NowPlayingServerListAdapter.ViewHolder> {

    /**
     * Index into dataset of the highlighted row; 0 selects the first server until it is changed.
     */
    private int selectedItem = 0;
    private OnItemClickListener listener;
    private List<StreamServer> dataset;
    private RadioStation actRadioStation;
    private Context context;
    /**
     * These status labels stay null until setTexts is called.
     */
    private String connected;
    private String failed;
    private String connecting;
    private String buffering;


    NowPlayingServerListAdapter(Context context, List<StreamServer> data) {
        this.dataset = data;
        this.context = context;
    }

    void setTexts(String connected, String failed, String connecting, String buffering) {
        this.buffering = buffering;
        this.connected = connected;
        this.failed = failed;
        this.connecting = connecting;
    }

    void setDataset(List<StreamServer> dataset) {
        this.dataset = dataset;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout inflatedView = (RelativeLayout) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.serverselector_cell, parent, false);

        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        StreamServer actualItem = dataset.get(position);
        holder.serverNameTextView.setText(actualItem.getFormattedName());
        if (position == selectedItem) {
            // Rows are recycled, so both branches set typeface and status visibility to undo what
            // a previous binding left.
            holder.serverNameTextView.setTypeface(holder.serverNameTextView.getTypeface(), Typeface.BOLD);
            holder.connectionStateTextView.setVisibility(View.VISIBLE);
        } else {
            holder.serverNameTextView.setTypeface(null, Typeface.NORMAL);
            holder.connectionStateTextView.setVisibility(View.GONE);
        }
        // Reset to white on each bind because the error case turns the text red, and a recycled
        // view would keep that color.
        holder.connectionStateTextView.setTextColor(Color.WHITE);
        // For a station whose type is 1 the status text is blank whatever the server state.
        if (actRadioStation != null && actRadioStation.getStationType() == 1) {
            holder.connectionStateTextView.setText("");
        } else if (actualItem.getState() != null) {
            switch (actualItem.getState().getState()) {
                case PlaybackStateCompat.STATE_CONNECTING:
                    if (position == selectedItem) {
                        holder.connectionStateTextView.setText(connecting);
                    }
                    break;
                case PlaybackStateCompat.STATE_BUFFERING:
                    if (position == selectedItem) {
                        holder.connectionStateTextView.setText(buffering);
                    }
                    break;
                // Error is the only state shown on unselected rows too: it forces the status
                // visible and red.
                case PlaybackStateCompat.STATE_ERROR:
                    holder.connectionStateTextView.setText(failed);
                    holder.connectionStateTextView.setVisibility(View.VISIBLE);
                    holder.connectionStateTextView.setTextColor(Color.RED);
                    break;
                case PlaybackStateCompat.STATE_NONE:
                    if (position == selectedItem) {
                        holder.connectionStateTextView.setText("");
                    }
                    break;

                // Any state not listed above, such as playing or paused, shows the connected
                // label.
                default:
                    if (position == selectedItem) {
                        holder.connectionStateTextView.setText(connected);
                    }
                    break;
            }
        }
        holder.bind(actualItem, listener);
    }

    /**
     * Only stores the index; rows show the change at their next bind or notify.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    public void setActRadioStation(RadioStation actRadioStation) {
        this.actRadioStation = actRadioStation;
    }

    public interface OnItemClickListener {
        void onItemClick(StreamServer item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView serverNameTextView;
        private TextView connectionStateTextView;

        ViewHolder(View itemView) {
            super(itemView);
            serverNameTextView = itemView.findViewById(R.id.serverName);
            connectionStateTextView = itemView.findViewById(R.id.connectionState);
        }

        void bind(final StreamServer item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf gives this server's position in the current dataset, or -1 if it is
                    // no longer there, in which case no row is highlighted after the redraw.
                    selectedItem = dataset.indexOf(item);
                    listener.onItemClick(item);
                    // A full refresh is needed because both the old and the new selected rows
                    // change look.
                    notifyDataSetChanged();
                }
            });
        }

    }
}
