/*
 * Shows the current station's podcast list, with a shimmer placeholder while loading, and turns
 * list events into player actions. updateViews fetches a fresh list when the station changes. The
 * header opens a date picker that reloads the list for the chosen date. The near-end callback
 * appends the items after the adapter's last id, and the duration area opens a time picker that
 * seeks playback. The pickers write selectedDate and selectedTimePick, and the fetch and seek code
 * read them. Network results are applied on the UI thread and are dropped once the fragment has no
 * activity.
 */
package hu.welvirel.onlineradioapplication.activity.fragment.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.PodcastDetails;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PodcastListFragment extends PlayerBaseFragment {
    public RecyclerView recyclerView;
    public ShimmerFrameLayout shimmerFrameLayout;
    public NetworkManager networkManager;
    public PlayerManager playerManager;
    public FirebaseManager firebaseManager;
    public RadioManager radioManager;

    private PopupWindow popup;

    /**
     * Date sent with the date-picker reload, paging and seek requests. It starts as the fragment's
     * creation time and is overwritten by the date picker.
     */
    private Date selectedDate = new Date();
    private PodListAdapter mAdapter;
    /**
     * Adapter position of the last clicked row, header included; updatePodcastCurrentTime writes
     * the elapsed time into that row.
     */
    private int lastPodcastPos = 0;
    /**
     * Start time in milliseconds of the current shimmer, so stopLoading can keep it visible for at
     * least 1500 ms.
     */
    private long animStart = 0;
    /**
     * Station whose list is loaded; it is compared by reference, so updateViews refetches only
     * when a different station object is active.
     */
    private RadioStation lastStation =  null;
    /**
     * Holds the keys "hour", "min" and "sec", filled by the time picker and read by the seek
     * callback.
     */
    private Map<String, Integer> selectedTimePick = new HashMap<>();

    /**
     * Must run after recyclerView and networkManager are set, since initList uses both.
     */
    public void init() {
        initList();
    }

    @Override
    public void updateViews() {
        // Repeated updates for the same station skip the network call.
        if (radioManager == null || radioManager.getActualStation() == lastStation) {
            return;
        }

        lastStation = radioManager.getActualStation();

        startLoading();

        // Unlike the other list requests, this one passes null for both the date and the third
        // argument.
        networkManager.getPodcasts(radioManager.getActualStation(), null, null, new Callback<List<PodcastDetails>>() {
            @Override
            public void handle(List<PodcastDetails> result) {
                if(getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stopLoading(false);
                            // A station change replaces the previous station's rows.
                            mAdapter.setDataset(result);
                            setScrollableList();
                        } catch (Exception e) {
                            // A failure while applying the result is reported together with the
                            // result's text instead of crashing.
                            networkManager.sendLogToAdmin(e, "Result: " + result);
                        }
                    }
                });
            }
        });
    }

    public void startLoading() {
        animStart = System.currentTimeMillis();
        recyclerView.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmerAnimation();
    }

    /**
     * Keeps the shimmer on screen for at least 1500 ms. A call 400 ms after startLoading reposts
     * itself 1100 ms later and only then switches to the list. noResult adds a localized toast
     * once the list is shown.
     */
    public void stopLoading(Boolean noResult) {
        // The view may be gone by now, e.g. when this runs delayed after the screen was left.
        if (shimmerFrameLayout == null) {
            return;
        }
        long loadTimeElapsed = System.currentTimeMillis() - animStart;
        if (loadTimeElapsed < 1500) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLoading(noResult);
                }
            }, 1500 - loadTimeElapsed);
        } else {
            shimmerFrameLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            shimmerFrameLayout.stopShimmerAnimation();
            if (noResult) {
                Toast.makeText(getActivity(),networkManager.getLocalized("app-no-result"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tells the activity's sliding panel that this list is the view that scrolls.
     */
    public void setScrollableList() {
        ((MainActivity) getActivity()).getSlidingUpPanelLayout().setScrollableView(recyclerView);
    }

    public void hideDateTimePicker() {
        if (popup != null) { popup.dismiss(); }
    }

    public void loadPodcast(String logId) {
        mAdapter.playPauseItem(logId);
    }

    /**
     * currTime is in milliseconds and is turned into seconds before formatting: 65000 gives 65 s,
     * shown before the podcast's total duration. Nothing changes when the row at lastPodcastPos is
     * off screen or no podcast is set.
     */
    public void updatePodcastCurrentTime(long currTime) {
        if(recyclerView == null) { return; }
        RecyclerView.ViewHolder currentHolder= recyclerView.findViewHolderForAdapterPosition(lastPodcastPos);
        if (currentHolder == null) { return; }
        TextView durationInList = currentHolder.itemView.findViewById(R.id.podcastDuration);
        RadioStation actualStation = radioManager.getActualStation();
        if (actualStation == null || durationInList == null) { return; }
        PodcastDetails actPodcast = actualStation.getActPodcast();
        if (actPodcast == null) { return; }
        durationInList.setText(Util.getAudioTime((int) currTime / 1000) + "/" + Util.getAudioTime(actPodcast.getAudioDuration()));
    }

    private void initList() {
        // The header text is a localized title; the listener below carries all four row events.
        this.mAdapter = new PodListAdapter(getActivity(), networkManager.getLocalized("app-prev-podcast-title"));

        this.mAdapter.setListener( new PodListAdapter.PodcastEventListener() {
            @Override
            public void onItemClick(PodcastDetails podcastDetails, Boolean status, int pos) {
                // The position includes the header, so the station's podcast index below is pos -
                // 1.
                lastPodcastPos = pos;
                RadioStation radioStation = radioManager.getActualStation();
                // true means the row was playing before the click, so playback pauses. Otherwise
                // the station switches to type 1, the value the seek handler tests against 0, and
                // the clicked podcast is connected.
                if (status) {
                    playerManager.pause();
                } else {
                    radioStation.setStationType(1);
                    ((MainActivity) getActivity()).getNowPlayingFragment().setBigPlayButtonImage();
                    radioStation.setActPodcastIndex(pos - 1);
                    radioStation.setActPodcast(podcastDetails);
                    playerManager.connect();
                }

                ((MainActivity) getActivity()).getPlayerFragment().updateAllViews();
            }

            @Override
            public void onLoad() { loadMore(); }

            @Override
            public void onHeaderClick() {
                // Logs the opening of the date selector with the station's id and name before
                // showing the picker.
                Bundle eventParams = new Bundle();
                eventParams.putString("station_id", radioManager.getActualStation().getRid());
                eventParams.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("song_date_selector", eventParams);

                // Type 1 shows only the date picker. After OK the live stream is reloaded and the
                // list is fetched for selectedDate.
                openDatePicker(1, new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() == null) {
                            return;
                        }
                        ((MainActivity) getActivity()).getNowPlayingFragment().reloadRadioStreamAfterPodcast(true);
                        startLoading();
                        networkManager.getPodcasts(radioManager.getActualStation(), selectedDate, "", new Callback<List<PodcastDetails>>() {
                            @Override
                            public void handle(List<PodcastDetails> result) {
                                if(getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The view may be gone by now (the screen was left).
                                        if (recyclerView == null) {
                                            return;
                                        }
                                        // A non-empty result stops playback in the list and
                                        // replaces its rows; an empty one keeps them.
                                        if (result.size() > 0) {
                                            mAdapter.stop();
                                            mAdapter.setDataset(result);
                                            stopLoading(false);
                                        } else {
                                            stopLoading(true);
                                        }
                                        setScrollableList();
                                        // Both branches return to the top of the list.
                                        recyclerView.scrollToPosition(0);
                                    }
                                });
                            }
                        });
                    }
                });
            }

            @Override
            public void onSeekClick() {
                Bundle eventParams = new Bundle();
                eventParams.putString("station_id", radioManager.getActualStation().getRid());
                eventParams.putString("station_name", radioManager.getActualStation().getR_name());
                firebaseManager.logEvent("podcast_seek", eventParams);
                hideDateTimePicker();

                // Seeking is offered only for type 1 stations; type 0 stops here, after the
                // analytics event.
                if (radioManager.getActualStation().getStationType() == 0) {
                    return;
                }

                // The time picker fills selectedTimePick. A podcast request for selectedDate
                // follows, and the seek happens when it returns.
                openTimePicker(2, new Runnable() {
                    @Override
                    public void run() {
                        networkManager.getPodcasts(radioManager.getActualStation(), selectedDate, "", new Callback<List<PodcastDetails>>() {
                            @Override
                            public void handle(List<PodcastDetails> result) {
                                if(getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Converts the picked time to seconds: 1 h 2 min 3 s gives
                                        // 3 + 2*60 + 1*3600 = 3723.
                                        int seekTimeInSec = selectedTimePick.get("sec")  +  (selectedTimePick.get("min") *60) + (selectedTimePick.get("hour") *60 *60);
                                        firebaseManager.logEvent("BackgroundAudioService_", "PF-308");
                                        playerManager.seekToPodcast(seekTimeInSec);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // The RecyclerView's own size may change as rows are added, so fixed size is off.
        recyclerView.setHasFixedSize(false);
        // set PodListAdapter as the adapter for RecyclerView
        recyclerView.setAdapter(this.mAdapter);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * type selects the widgets: 1 shows the date only, 2 the time only and 3 both. The time modes
     * also show the rewind title and start the 24-hour picker at 00:00. OK stores the choice in
     * selectedDate, dismisses the popup and only then runs callback.
     */
    private void openDatePicker(final int type, final Runnable callback) {
        popup =  new PopupWindow(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first child of the content view anchors the popup and supplies the width it is sized
        // from.
        ViewGroup root = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        View layout = inflater.inflate(R.layout.view_dateselector, null);
        TextView pickerTitle = layout.findViewById(R.id.pickerTitle);

        final DatePicker picker = layout.findViewById(R.id.datePicker);
        final TimePicker timePicker = layout.findViewById(R.id.timePicker);
        Button OKButton = layout.findViewById(R.id.okButton);

        if (type != 1 && type != 3) {
            picker.setVisibility(View.GONE);
        }

        if (type != 2 && type != 3) {
            timePicker.setVisibility(View.GONE);
        } else {
            timePicker.setIs24HourView(true);
            pickerTitle.setText(networkManager.getLocalized("app-audio-rewind"));
            timePicker.setCurrentHour(0);
            timePicker.setCurrentMinute(0);
            pickerTitle.setVisibility(View.VISIBLE);
        }

        // Future dates cannot be picked.
        picker.setMaxDate((new Date()).getTime());

        // OK button
        OKButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                final int day = picker.getDayOfMonth();
                final int month = picker.getMonth();
                final int year = picker.getYear();

                // getHour and getMinute exist from API 23; older devices need the deprecated
                // getters. The hidden time picker still adds 00:00 to a date-only choice.
                int hour;
                int minute;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so the month passes through
                // unchanged. Seconds and milliseconds keep the current time's values.
                calendar.set(year, month, day, hour, minute);

                selectedDate = calendar.getTime();
                popup.dismiss();

                callback.run();
            }
        });

        popup.setContentView(layout);
        popup.setElevation(10);
        // The popup is 80% of the root width and 1.3 times that tall: a 1000 px root gives 800 x
        // 1040.
        popup.setWidth(root.getWidth() - (root.getWidth() / 5));
        popup.setHeight((int) ((root.getWidth() - (root.getWidth() / 5)) * 1.3));
        popup.showAtLocation(root, Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.update();
    }

    /**
     * Does nothing until initList has created the adapter.
     */
    public void stopPlaying() {
        if (mAdapter != null) {
            mAdapter.stop();
        }
    }

    /**
     * Builds the hour, minute and second pickers (0-23, 0-59 and 0-59) in a popup sized like the
     * date picker's. OK writes selectedTimePick, dismisses the popup and then runs callback.
     */
    private void openTimePicker(final int type, final Runnable callback) {
        popup =  new PopupWindow(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        View layout = inflater.inflate(R.layout.custom_timepicker, null);

        TextView pickerTitle = layout.findViewById(R.id.pickerTitle);
        pickerTitle.setText(networkManager.getLocalized("app-audio-rewind"));


        TextView hourTxt = layout.findViewById(R.id.hourTxt);
        hourTxt.setText(networkManager.getLocalized("app-timer-hour"));
        final NumberPicker hourSelector = layout.findViewById(R.id.hourSelector);
        initNumberPicker(hourSelector, 23);

        TextView secTxt = layout.findViewById(R.id.secTxt);
        secTxt.setText(networkManager.getLocalized("app-timer-sec"));
        final NumberPicker minSelector = layout.findViewById(R.id.minSelector);
        initNumberPicker(minSelector, 59);

        TextView minTxt = layout.findViewById(R.id.minTxt);
        minTxt.setText(networkManager.getLocalized("app-timer-min"));
        final NumberPicker secSelector = layout.findViewById(R.id.secSelector);
        initNumberPicker(secSelector, 59);

        Button OKButton = layout.findViewById(R.id.okButton);
        // OK button
        OKButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                selectedTimePick.put("sec", secSelector.getValue());
                selectedTimePick.put("min", minSelector.getValue());
                selectedTimePick.put("hour", hourSelector.getValue());
                popup.dismiss();
                callback.run();
            }
        });

        popup.setContentView(layout);
        popup.setElevation(10);
        popup.setWidth(root.getWidth() - (root.getWidth() / 5));
        popup.setHeight((int) ((root.getWidth() - (root.getWidth() / 5)) * 1.3));
        popup.showAtLocation(root, Gravity.CENTER_HORIZONTAL, 0, 0);
        popup.update();
    }

    /**
     * NumberPicker.setTextColor exists from API 29; older versions go through the Util helper.
     * Values run from 0 to max inclusive.
     */
    private void initNumberPicker(NumberPicker picker, int max) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(Color.WHITE);
        } else {
            Util.setNumberPickerTextColor(picker, Color.WHITE);
        }
        Util.setDividerColor(picker, Color.WHITE);

        picker.setMinValue(0);
        picker.setMaxValue(max);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });
    }

    /**
     * Requests the items after the adapter's last item id for the current station and
     * selectedDate. A non-empty result is appended; an empty one changes nothing, so the list just
     * stops growing.
     */
    private  void loadMore() {
        if (radioManager == null || radioManager.getActualStation() == null) {
            return;
        }
        setScrollableList();
        networkManager.getPodcasts(radioManager.getActualStation(), selectedDate, mAdapter.getLastItemId(), new Callback<List<PodcastDetails>>() {
            @Override
            public void handle(final List<PodcastDetails> result) {
                // A result that arrives after the fragment is detached is dropped.
                if(getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped as well when the view is already gone.
                        if (recyclerView == null) {
                            return;
                        }
                        if (result.size() > 0) {
                            mAdapter.appendToDataset(result);
                            setScrollableList();
                        }
                    }
                });
            }
        });
    }
}
