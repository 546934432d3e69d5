/*
 * Feeds a RecyclerView with program rows below one header row at position 0, so the program at
 * dataset index i appears at adapter position i+1. Each row shows the start time and first program
 * text as its title, and the second text as an optional subtitle. The row that handleActual picks
 * as airing now is tinted. Clicks on the header and on rows go to the listeners set by the owner.
 * The owner replaces or appends the dataset and must call notifyDataSetChanged itself.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.model.RadioProgram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists the programs of a station below a clickable header row.
 */
public class ProgramsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RadioProgram> mDataset;
    private OnItemClickListener listener;
    private OnHeaderClickListener headerClickListener;
    private Context context;
    private String headerTitleString;

    /**
     * View type for position 0; every other position uses the superclass's default type, which is
     * 0.
     */
    private static final int HEADER_VIEW = 2000;

    /**
     * Stores the reference it is given; appendToDataset later adds to this same list.
     */
    void setDataset(List<RadioProgram> mDataset)
    {
        this.mDataset = mDataset;
    }

    void appendToDataset(List<RadioProgram> items)
    {
        // Adds to the current list in place, so that list has to support addAll.
        mDataset.addAll(items);
    }

    ProgramsListAdapter(Context context, List<RadioProgram> mDataset, String headerTitleString) {
        this.mDataset = mDataset;
        this.context = context;
        this.headerTitleString = headerTitleString;
    }

    void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    void setHeaderClickListener(OnHeaderClickListener listener)
    {
        this.headerClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder vh;
        // Header cells are inflated from the stored context, program cells from the parent's
        // context.
        if (viewType == HEADER_VIEW)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.header_cell, parent, false);
            vh = new HeaderViewHolder(v);
        }
        else
        {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_cell, parent, false);
            vh = new ProgramsViewHolder(cell);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof ProgramsViewHolder) {
                ProgramsViewHolder programsViewHolder = (ProgramsViewHolder) holder;

                // Minus one, because the header takes position 0.
                RadioProgram program = mDataset.get(position - 1);
                // getProgram is read as a list: its first entry follows the time in the title, and
                // its second feeds the subtitle. A missing entry throws, which is caught below.
                programsViewHolder.titleTextView.setText(String.format("%s - %s", program.getTime(), program.getProgram().get(0)));
                // "<br>" breaks become line breaks; when the result is empty, the subtitle is
                // hidden below.
                programsViewHolder.subTitleTextView.setText(program.getProgram().get(1) == null ? "" : program.getProgram().get(1).replace("<br>", "\r\n").trim());
                if (programsViewHolder.subTitleTextView.getText().length() == 0)
                {
                    programsViewHolder.subTitleTextView.setVisibility(View.GONE);
                }
                else
                {
                    programsViewHolder.subTitleTextView.setVisibility(View.VISIBLE);
                }
                // Reset first because row views are recycled; without it, a tint set for another
                // row would remain.
                programsViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                // Itt ellenőrizni, hogy mit kell visszaadja
                if (handleActual() == position)
                {
                    // handleActual already returns an adapter position, so it is compared with
                    // position directly; it is recomputed for every row that is bound.
                    programsViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.p22OpacityColor));
                }
                programsViewHolder.bind(program, listener);
            }
            else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.headerTitle.setText(headerTitleString);
                headerViewHolder.bind(headerClickListener);
            }
        } catch (Exception e) {
            // Exceptions during binding are only printed, so the row keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // With no dataset there are no rows at all, not even the header; an empty dataset still
        // shows the header.
        if (mDataset == null) {
            return 0;
        }
        if (mDataset.size() == 0)
        {
            return 1;
        } else {
            // For example, 5 programs give 6 rows: the header at position 0 and the programs at
            // positions 1 to 5.
            return mDataset.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
        {
            return HEADER_VIEW;
        }
        return super.getItemViewType(position);
    }

    public interface OnItemClickListener {
        void onItemClick(RadioProgram item);
    }

    public interface OnHeaderClickListener {
        void onClick();
    }

    class ProgramsViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;
        private TextView subTitleTextView;

        ProgramsViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.programTitle);
            subTitleTextView = itemView.findViewById(R.id.programSubtitle);
        }

        void bind(final RadioProgram item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item captured at bind time, which is the program the recycled row
                    // currently shows.
                    listener.onItemClick(item);
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView headerTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerTitle = itemView.findViewById(R.id.headerTitle);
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

    // Adapter position of the program running now (0 when none is found)
    private int handleActual()
    {
        // Only the time of day is compared: the current time and each program time are parsed with
        // "HH:mm", which drops the date.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        List<RadioProgram> rprogs = new ArrayList<>();
        rprogs.addAll(mDataset);
        java.util.Collections.reverse(rprogs);
        int pos = -1;
        // Walks from the last program back and takes the first one that starts strictly before
        // now. For example, at 14:20 with programs at 14:00 and 15:00, 15:00 is skipped and 14:00
        // matches.
        for (RadioProgram program : rprogs)
        {
            Date now;
            Date checkDate;
            try {
                now = formatter.parse(formatter.format(new Date()));
                checkDate = formatter.parse(program.getTime());
                if (checkDate.before(now)) {
                    pos = mDataset.indexOf(program);
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // A match at any index is shifted by one for the header (0 becomes 1, 3 becomes 4). No
        // match gives -1 + 1 = 0, the header position, which no program row has, so no row is
        // tinted.
        if (pos != -1)
        {
            if (pos > 0)
            {
                pos = pos + 1;
                return pos;
            }
            else
            {
                // A match at index 0 is the first program, at position 1 below the header.
                pos = 1;
                return pos;
            }
        }
        else
        {
            return pos + 1;
        }
    }
}
