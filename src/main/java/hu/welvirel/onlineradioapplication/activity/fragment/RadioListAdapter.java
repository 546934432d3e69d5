/*
 * RecyclerView adapter that lists radio stations and supports a reorder mode driven by
 * ItemMoveCallback. It holds the caller's list itself rather than a copy. onRowMoved reorders that
 * list in place, and getActualOrder returns the same list so the new order can be read back.
 * setOrderMode toggles drag mode and rebinds every row, so each row shows or hides its drag handle
 * and dimmed alpha. Row clicks go to the listener from setOnItemClickListener, which is captured
 * when a row is bound.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.imageview.ShapeableImageView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.util.ItemMoveCallback;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.Collections;
import java.util.List;

public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.ViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    private List<RadioStation> mDataset;

    private OnItemClickListener listener;

    private Context context;

    /**
     * When true, every row is bound in drag mode.
     */
    boolean changeOrderEnabled = false;

    public RadioListAdapter(Context context, List<RadioStation> stations) {
        mDataset = stations;
        this.context = context;
    }

    // Holds the views of a single radio station row
    public static class ViewHolder extends RecyclerView.ViewHolder {

        boolean dragMode = false;

        private TextView stationNameTextView;
        private TextView stationSongTextView;
        private ShapeableImageView stationImageView;
        private ImageView stationDragImageView;
        private ImageView stationProgramIndicator;

        View rowView;

        public ViewHolder(View v) {
            super(v);
            stationNameTextView = v.findViewById(R.id.radioStationTitle);
            stationSongTextView = v.findViewById(R.id.radioStationSong);
            stationImageView = v.findViewById(R.id.radioImage);
            stationProgramIndicator = v.findViewById(R.id.typeIndicator);
            stationDragImageView = v.findViewById(R.id.drag_icon);
            rowView = v;
        }

        public void bind(final RadioStation item, boolean isDragMode, final OnItemClickListener listener) {
            dragMode = isDragMode;
            // The listener is captured per bind, so rows bound before setOnItemClickListener keep
            // the earlier listener until they are rebound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
            // Visibilities are reset first because holders are recycled and a previous station may
            // have hidden these views.
            stationSongTextView.setVisibility(View.VISIBLE);
            stationProgramIndicator.setVisibility(View.VISIBLE);
            stationNameTextView.setText(item.getR_name());
            if(item.getActProgram() != null) {
                stationSongTextView.setText(item.getActProgram().getTitle());
                // Program type 1 shows the music icon; any other type shows the sound icon.
                if(item.getActProgram().getType().equals(1)) {
                    stationProgramIndicator.setImageResource(R.drawable.music_icon);
                } else {
                    stationProgramIndicator.setImageResource(R.drawable.sound_icon);
                }
            }
            // The song line and indicator are hidden when there is no program, or its title is
            // null or the literal text "null". INVISIBLE keeps their layout space.
            if(item.getActProgram() == null || item.getActProgram().getTitle() == null || item.getActProgram().getTitle().equals("null")) {
                stationSongTextView.setVisibility(View.INVISIBLE);
                stationProgramIndicator.setVisibility(View.INVISIBLE);
            }

            if(item.getSettings() != null) {
                // The signature is keyed on Util.getCacheTime, so a cached logo is reused until
                // that value changes.
                Glide.with(itemView.getContext())
                        .load(item.getSettings().getPlay_250_250())
                        .signature(new ObjectKey(Util.getCacheTime(itemView.getContext())))
                        .into(stationImageView);
            } else {
                // A recycled row drops the previous station's logo (and its load) for the default one.
                Glide.with(itemView.getContext()).clear(stationImageView);
                stationImageView.setImageResource(R.drawable.logo_big);
            }

            if(isDragMode) {
                stationDragImageView.setVisibility(View.VISIBLE);
            } else {
                stationDragImageView.setVisibility(View.GONE);
            }

            // Drag mode dims the row to 0.5. onRowSelected raises it to 1 while dragged, and
            // onRowClear restores 0.5.
            if(isDragMode) {
                rowView.setAlpha(0.5f);
            } else {
                rowView.setAlpha(1f);
            }
        }
    }

    public void setOrderMode(boolean orderMode) {
        changeOrderEnabled = orderMode;
        this.notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RadioListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        // create a new view
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radiostation_cell, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.bind(mDataset.get(position), changeOrderEnabled, listener);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null dataset shows as an empty list.
        if(mDataset != null) {
            return mDataset.size();
        }
        return 0;
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Adjacent swaps shift the rows in between. For [A,B,C,D] moved from 1 to 3: swap(1,2)
        // gives [A,C,B,D], then swap(2,3) gives [A,C,D,B], so B lands at 3 and C and D each move
        // up one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataset, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataset, i, i - 1);
            }
        }
        // A single move notification lets RecyclerView animate the row without rebinding the rest.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onRowSelected(ViewHolder myViewHolder) {
        myViewHolder.rowView.setAlpha(1f);
    }

    @Override
    public void onRowClear(ViewHolder myViewHolder) {
        myViewHolder.rowView.setAlpha(0.5f);
    }

    public interface OnItemClickListener {
        void onItemClick(RadioStation item);
    }

    /**
     * Returns the live list, reordered in place by onRowMoved.
     */
    public List<RadioStation> getActualOrder() {
        return mDataset;
    }

    public void setDataset(List<RadioStation> items) {
        // Does not notify the RecyclerView, so the display changes only on a later notify call.
        mDataset = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
