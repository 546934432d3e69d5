/*
 * Shows a station's program guide in a list under a header row, first for the current time, then
 * for a date and time the user picks in a popup. init builds the adapter and the header's click
 * handler, then updateViews requests the current guide. Results arrive through a Callback and are
 * applied on the UI thread, only while the fragment still has an activity. The recycler view and
 * manager fields are public and must be assigned before init is called. selectedDate and popup are
 * shared between the header handler and the picker's OK handler, and offset counts the days ahead
 * that loadMore has requested.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.RadioProgram;
import hu.welvirel.onlineradioapplication.util.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProgramFragment
        extends PlayerBaseFragment {


    /**
     * Source of the current station; updateViews and loadMore skip their request while it or its
     * station is null.
     */
    public RadioManager radioManager;

    public FirebaseManager firebaseManager;

    public NetworkManager networkManager;

    /**
     * Created in initList; the network callbacks write into it, so it must exist before any result
     * arrives.
     */
    private ProgramsListAdapter mAdapter;

    public RecyclerView recyclerView;

    /**
     * Date and time chosen in the picker, combined into one value; the result callback reads it to
     * find the program airing then.
     */
    private Date selectedDate;

    /**
     * Kept so that opening a new picker first closes the previous one, and so that
     * hideDateTimePicker can dismiss it from outside.
     */
    private PopupWindow popup;

    /**
     * Number of days past today that loadMore has already requested; each call raises it by one.
     */
    private int offset = 0;

    /**
     * The list has to be set up first, because the callback from updateViews writes into mAdapter.
     */
    public void init() {
        initList();
        updateViews();
    }

    /**
     * Casts the host to MainActivity, so this works only inside that activity; the sliding panel
     * then scrolls together with the program list.
     */
    public void setScrollableList() {
        ((MainActivity) (getActivity())).getSlidingUpPanelLayout().setScrollableView(recyclerView);
    }

    /**
     * Does nothing when no popup has been shown yet.
     */
    public void hideDateTimePicker() {
        if (popup != null)
        {
            popup.dismiss();
        }
    }

    @Override
    public void updateViews() {
        // The guide is requested for the current time; with no manager or no station, the list
        // keeps what it showed before.
        if (radioManager != null) {
            if (radioManager.getActualStation() != null) {
                networkManager.getPrograms(radioManager.getActualStation(), Calendar.getInstance().getTime(), new Callback<List<RadioProgram>>() {
                    @Override
                    public void handle(final List<RadioProgram> result) {
                        if (getActivity() != null) {
                            // Adapter changes are posted to the UI thread, where RecyclerView must
                            // be updated; a result that arrives when the fragment has no activity
                            // is dropped.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.setDataset(result);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void initList() {
        recyclerView.setHasFixedSize(false);
        // A grid with one column behaves as a vertical list; the later cast to GridLayoutManager
        // relies on this type.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Starts with an empty list, so only the header shows until the first result; the header
        // text comes localized from the network manager.
        mAdapter = new ProgramsListAdapter(getActivity(), Collections.<RadioProgram>emptyList(), networkManager.getLocalized("app-next_programs"));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new ProgramsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RadioProgram item) {
            }
        });
        mAdapter.setHeaderClickListener(new ProgramsListAdapter.OnHeaderClickListener() {
            @Override
            public void onClick() {
                // The guide and its request need a station.
                if (radioManager.getActualStation() == null) {
                    return;
                }
                // Analytics event recording the station whose date selector the user opened.
                Bundle params = new Bundle();
                params.putString("station_id", radioManager.getActualStation().getRid());
                params.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("program_date_selector", params);
                // Closes any popup still open before the field is replaced, so only one picker is
                // shown at a time.
                hideDateTimePicker();
                popup = new PopupWindow(getActivity());
                final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // First child of the activity's content frame; the popup is anchored to it and
                // sized from its width.
                View parentView = ((ViewGroup) (getActivity().findViewById(android.R.id.content))).getChildAt(0);
                final View dateTimePicker = layoutInflater.inflate(R.layout.view_dateselector, null);
                final DatePicker picker = dateTimePicker.findViewById(R.id.datePicker);
                final TimePicker timePicker = dateTimePicker.findViewById(R.id.timePicker);
                Button ok = dateTimePicker.findViewById(R.id.okButton);
                // setMinDate keeps past days out of the picker; if it fails, the current time in
                // milliseconds is sent to the log and the popup is still shown.
                try {
                    picker.setMinDate(new Date().getTime());
                } catch (Exception e) {
                    networkManager.sendLogToAdmin(e, "Time " + new Date().getTime());
                }
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int day = picker.getDayOfMonth();
                        int month = picker.getMonth();
                        int year = picker.getYear();
                        int hour;
                        int minute;
                        // getHour and getMinute exist only from API 23 (M); older devices use the
                        // deprecated getters, which return the same values.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();
                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }
                        Calendar cal = Calendar.getInstance();
                        // Seconds and milliseconds keep their current values; DatePicker months
                        // are zero-based like Calendar months, so month is passed through
                        // unchanged.
                        cal.set(year, month, day, hour, minute);
                        selectedDate = cal.getTime();
                        // The popup is closed before the request, so the new guide loads with the
                        // picker already gone.
                        popup.dismiss();
                        networkManager.getPrograms(radioManager.getActualStation(), selectedDate, new Callback<List<RadioProgram>>() {
                            @Override
                            public void handle(final List<RadioProgram> result) {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The view may be gone by now; the list is then not
                                        // shown any more.
                                        if (recyclerView == null) {
                                            return;
                                        }
                                        mAdapter.setDataset(result);
                                        mAdapter.notifyDataSetChanged();
                                        // Only hour and minute are compared: both sides are
                                        // reparsed with "HH:mm", which drops the date, so programs
                                        // are matched by time of day.
                                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                                        List<RadioProgram> rprogs = new ArrayList<>();
                                        rprogs.addAll(result);
                                        // Walking the list from the end finds the last program
                                        // whose start time is not after the selected time: the
                                        // one airing then.
                                        java.util.Collections.reverse(rprogs);
                                        int pos = -1;
                                        for (RadioProgram program : rprogs)
                                        {
                                            Date selectedTime;
                                            Date programTime;
                                            try {
                                                // The selected time is formatted and reparsed to
                                                // strip its date. For example, with 14:20 selected
                                                // and programs at 14:00 and 15:00, the reversed walk
                                                // skips 15:00 because it is after 14:20 and takes
                                                // 14:00.
                                                selectedTime = formatter.parse(formatter.format(selectedDate));
                                                programTime = formatter.parse(program.getTime());
                                                if (!programTime.after(selectedTime)) {
                                                    // indexOf maps the match back to its index in the
                                                    // unreversed result.
                                                    pos = result.indexOf(program);
                                                    break;
                                                }
                                            } catch (ParseException e) {
                                                // A program whose time does not parse is skipped,
                                                // and the search goes on.
                                                e.printStackTrace();
                                            }
                                        }
                                        // For example, pos 3 scrolls to adapter position 4 with
                                        // that row at the top; a match at index 0, or no match at
                                        // all, shows the list from the top, header included.
                                        if (pos != -1) {
                                            if (pos > 0) {
                                                // The list starts with a header row, so item positions are shifted by one
                                                ((GridLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos + 1, 0);
                                            } else {
                                                pos = 0;
                                                recyclerView.scrollToPosition(pos);
                                            }
                                        } else {
                                            recyclerView.scrollToPosition(0);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                popup.setContentView(dateTimePicker);
                popup.setElevation(10);
                int width = parentView.getWidth() - parentView.getWidth() / 5;
                popup.setWidth(width);
                popup.setHeight((int) (width * 1.3));
                popup.showAtLocation(parentView, Gravity.CENTER_HORIZONTAL, 0, 0);
                popup.update();
            }
        });
    }

    /**
     * Each call requests the guide for one more day ahead of now: the first call asks for
     * tomorrow, the second for the day after.
     */
    private void loadMore() {
        this.offset++;
        Calendar calendar = Calendar.getInstance();
        // The later date keeps the current time of day.
        calendar.add(Calendar.DAY_OF_YEAR, this.offset);
        if (radioManager != null) {
            if (radioManager.getActualStation() != null) {
                networkManager.getPrograms(radioManager.getActualStation(), calendar.getTime(), new Callback<List<RadioProgram>>() {
                    @Override
                    public void handle(final List<RadioProgram> result) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Results are appended rather than replacing the list, so earlier
                                // days stay listed.
                                mAdapter.appendToDataset(result);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        }
    }

}
