/*
 * Shows the current radio station's song history in a RecyclerView and lets the user jump to an
 * earlier date and time. init must run after recyclerView and the three managers are set, because
 * initList builds the adapter from networkManager and wires its header and paging listeners.
 * updateViews, the OK button of the date popup and the paging listener each ask
 * networkManager.songs for a list. Each then replaces or extends the adapter's rows on the UI
 * thread and hands the RecyclerView to the activity's sliding panel. selectedDate is shared
 * between the date popup and loadMore, so paging uses the last chosen moment.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import hu.welvirel.onlineradioapplication.model.SongDetails;
import hu.welvirel.onlineradioapplication.util.Callback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SongListFragment extends PlayerBaseFragment {

    /**
     * These are set from outside before init; SongListFragment_ fills them and clears recyclerView
     * when the view is destroyed, which the callbacks check.
     */
    public RecyclerView recyclerView;
    public RadioManager radioManager;
    public FirebaseManager firebaseManager;
    public NetworkManager networkManager;

    private SongsListAdapter mAdapter;
    private PopupWindow popup;
    /**
     * Starts as the creation time; the OK button overwrites it, and loadMore sends it with each
     * paging request.
     */
    private Date selectedDate = new Date();

    public void init() {
        initList();
    }

    @Override
    public void updateViews() {
        // Without a station nothing is requested, and the list keeps its current rows.
        if (radioManager != null && radioManager.getActualStation() != null) {
            networkManager.songs(radioManager.getActualStation(), radioManager.getActualServer(), new Callback<List<SongDetails>>() {
                @Override
                public void handle(final List<SongDetails> result) {
                    // The response can arrive after the screen is closed; a missing, destroyed or
                    // finishing activity gets nothing posted to it.
                    if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            // Any error while applying the result is reported through
                            // networkManager together with the result's text, so it is not thrown
                            // on the UI thread.
                            try {
                                mAdapter.setDataset(result);
                                mAdapter.notifyDataSetChanged();
                                setScrollableList();
                            } catch (Exception e) {
                                networkManager.sendLogToAdmin(e, "Result: " + result);
                            }
                            }
                        });
                }
            });
        }
    }

    /**
     * Casts the host to MainActivity, so this fragment only works inside it; the sliding panel is
     * told to treat this list as its scrollable view.
     */
    public void setScrollableList() {
        ((MainActivity) getActivity()).getSlidingUpPanelLayout().setScrollableView(recyclerView);
    }

    public void hideDateTimePicker() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private void initList() {
        recyclerView.setHasFixedSize(false);
        // A grid with one span lays rows out as a single column; the scroll code later casts the
        // layout manager back to GridLayoutManager.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list, which the adapter shows as the header row alone; the header
        // text comes from networkManager's localized strings.
        mAdapter = new SongsListAdapter(getActivity(), Collections.<SongDetails>emptyList(), networkManager.getLocalized("app-prev_songs"));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new SongsListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(SongDetails songDetails) {
            }
        });

        mAdapter.setHeaderClickListener(new SongsListAdapter.OnHeaderClickListener() {
            @Override
            public void onClick() {
                // The song history and its request need a station.
                if (radioManager.getActualStation() == null) {
                    return;
                }
                // Logs which station's date selector was opened before the popup is built.
                Bundle bundle = new Bundle();
                bundle.putString("station_id", radioManager.getActualStation().getRid());
                bundle.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("song_date_selector", bundle);
                // Dismisses an earlier popup so that a repeated header tap leaves only the new one
                // showing.
                hideDateTimePicker();
                popup = new PopupWindow(getActivity());
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The first child of the activity's content view is both the size reference and
                // the anchor for the popup.
                ViewGroup root = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
                final View viewDateSelector = layoutInflater.inflate(R.layout.view_dateselector, null);

                final DatePicker datePicker = viewDateSelector.findViewById(R.id.datePicker);
                final TimePicker timePicker = viewDateSelector.findViewById(R.id.timePicker);
                Button okButton = viewDateSelector.findViewById(R.id.okButton);
                // Days after today cannot be picked.
                datePicker.setMaxDate(new Date().getTime());

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int day = datePicker.getDayOfMonth();
                        int month = datePicker.getMonth();
                        int year = datePicker.getYear();
                        int hour;
                        int minute;

                        // getHour and getMinute exist only from API 23; older devices use the
                        // earlier getters for the same values.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = timePicker.getHour();
                            minute = timePicker.getMinute();

                        } else {
                            hour = timePicker.getCurrentHour();
                            minute = timePicker.getCurrentMinute();
                        }

                        // Calendar months are zero-based like DatePicker's, so the values pass
                        // through unchanged; seconds and milliseconds stay those of the current
                        // time.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(year, month, day, hour, minute);
                        selectedDate = calendar.getTime();
                        popup.dismiss();

                        networkManager.songs(radioManager.getActualStation(), radioManager.getActualServer(), selectedDate, "", new Callback<List<SongDetails>>() {
                            @Override
                            public void handle(final List<SongDetails> result) {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The view may be gone by now (the screen was left).
                                        if (recyclerView == null) {
                                            return;
                                        }
                                        mAdapter.setDataset(result);
                                        mAdapter.notifyDataSetChanged();
                                        setScrollableList();
                                        // The rows are shown first, then the list is scrolled to
                                        // the first song after the chosen time of day.
                                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                                        List<SongDetails> newList = new ArrayList<>();
                                        newList.addAll(result);
                                        // A reversed copy is searched so that result keeps its
                                        // order; the first match in this order is the matching
                                        // song nearest the end of result.
                                        Collections.reverse(newList);
                                        int index = -1;

                                        // The chosen time and each song time are both reduced to
                                        // HH:mm, so only the time of day is compared, not the
                                        // date. Example: result times 12:30, 12:20, 12:10, 12:00
                                        // with a chosen 12:15 are scanned as 12:00, 12:10, 12:20;
                                        // 12:20 matches and index becomes 1.
                                        for (SongDetails songDetails : newList) {
                                            try {
                                                String selectedTime = sdf.format(selectedDate);
                                                Date songDate = sdf.parse(songDetails.getTime());
                                                if (songDate.after(sdf.parse(selectedTime))) {
                                                    index = result.indexOf(songDetails);
                                                    break;
                                                }
                                            } catch (ParseException e) {
                                                // A song time that does not parse is logged, and the
                                                // scan goes on with the next song.
                                                Log.e("K", "networkManager.songs callback ERR: " + e.toString());
                                            }
                                        }

                                        // No match or index 0 scrolls to the top. Otherwise index
                                        // + 1 is the adapter position of result[index], because
                                        // the header holds position 0. In the example, position 2
                                        // puts the 12:20 song at the top.
                                        if (index != -1 && index > 0) {
                                            GridLayoutManager gridLayoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                                            gridLayoutManager.scrollToPositionWithOffset(index + 1, 0);
                                        } else {
                                            recyclerView.scrollToPosition(0);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });

                popup.setContentView(viewDateSelector);
                popup.setElevation(10);
                int width = root.getWidth();
                // The popup is four fifths of the root's width and 1.3 times that high; a
                // 1000-pixel root gives 800 by 1040.
                int popupWidth = width - (width / 5);
                popup.setWidth(popupWidth);
                popup.setHeight((int) (popupWidth * 1.3));
                popup.showAtLocation(root, Gravity.CENTER_HORIZONTAL, 0, 0);
                popup.update();
            }
        });

        // The adapter calls this while binding rows near the end of the list.
        mAdapter.setLastItemLoadListener(new SongsListAdapter.OnLastItemLoadListener() {
            @Override
            public void onLoad() {
                loadMore();
            }
        });
    }

    /**
     * Sends the selected date and the id of the adapter's last row, then appends what comes back;
     * a null or empty result leaves the list unchanged.
     */
    private void loadMore() {
        if (radioManager != null && radioManager.getActualStation() != null) {
            networkManager.songs(radioManager.getActualStation(), radioManager.getActualServer(), selectedDate, mAdapter.getLastID(), new Callback<List<SongDetails>>() {
                @Override
                public void handle(final List<SongDetails> result) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // recyclerView becomes null when the view is destroyed, so a late
                            // response is dropped.
                            if (recyclerView == null) {
                                return;
                            }
                            if (result != null && result.size() > 0) {
                                mAdapter.appendToDataset(result);
                                mAdapter.notifyDataSetChanged();
                                setScrollableList();
                            }
                        }
                    });
                }
            });
        }
    }
}
