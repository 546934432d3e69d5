/*
 * Shows the radio stations in a grid and lets the user switch between the full list, the liked
 * stations and a text or voice search; each mode asks RadioManager to rebuild a list and hands it
 * to the one RadioListAdapter. The fields listState and orderState together decide which
 * RadioManager list is shown. init must run before the click handlers, since it creates mAdapter
 * and restores the saved sort from the .defaultOrderBy file. Pull-to-refresh and the RadioManager
 * delegate both end in refreshData, which reapplies the current state on the UI thread. A chosen
 * station goes through loadRadio to MainActivity's player fragment, and battery-exemption requests
 * return through onActivityResult.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.databinding.FragmentRadioListBinding;
import hu.welvirel.onlineradioapplication.manager.FirebaseManager;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.manager.NotificationPopupManager;
import hu.welvirel.onlineradioapplication.manager.PlayerManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.model.ListState;
import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.OrderState;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.events.HideMiniPlayerEvent;
import hu.welvirel.onlineradioapplication.model.events.SettingsUpdatedEvent;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;
import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.service.PowerSaverHelper;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Callback2;
import hu.welvirel.onlineradioapplication.util.ItemMoveCallback;
import hu.welvirel.onlineradioapplication.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_radio_list)
public class RadioListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created once in init, over either the liked list or the full list; every mode change
     * afterwards swaps its dataset instead of building a new adapter.
     */
    private RadioListAdapter mAdapter;

    /**
     * Request code passed to startActivityForResult in getBatteryPermission and matched again in
     * onActivityResult.
     */
    public static final int BATTERY_OPTIMIZATION = 114;

    /**
     * Set in onViewCreated; all widget access in the handlers goes through it.
     */
    FragmentRadioListBinding binding;

    @Bean
    RadioManager radioManager;

    @Bean
    NetworkManager networkManager;

    @Bean
    FirebaseManager firebaseManager;

    @Bean
    PlayerManager playerManager;

    @Bean
    NotificationPopupManager notificationPopupManager;

    private ActivityResultLauncher<Intent> signInLauncher;

    boolean spinnerStatePressed = false;

    public ListState getListState() {
        return listState;
    }

    /**
     * The order of the choices in the order dialog; its indices are what .defaultOrderBy stores
     * and what updateOrder receives, so reordering this array changes how saved values are read
     * back.
     */
    private OrderState[] orderOptions = {
            OrderState.DEFAULT,
            OrderState.LETTER_ASC,
            OrderState.LETTER_DESC,
            OrderState.POP_ASC,
            OrderState.POP_DESC
    };
    /**
     * The sort applied to the station list; in ORDER mode DEFAULT shows the unsorted
     * getRadioStationList instead of the ordered list.
     */
    private OrderState orderState = OrderState.DEFAULT;

    /**
     * ORDER, LIKE and SEARCH are the states this class sets; refreshData and the order handlers
     * read it to pick the list to show.
     */
    public ListState listState = ListState.ORDER;

    /**
     * Assigned in init from the "settings" preferences; it holds the flag that decides whether the
     * liked view opens on start.
     */
    SharedPreferences preferences;

    /**
     * Set in init to the device-wide total of received plus sent bytes at that moment.
     */
    private long startedDatatraffic = 0;

    /**
     * Opens the site in a browser; if no app can handle the view intent or starting it fails
     * otherwise, the exception is swallowed and the tap does nothing.
     */
    public void logoClicked() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://radio-site.example?utm_source=android&utm_medium=logo&utm_campaign=android_click")));
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps the layout view that is already inflated instead of inflating a new one, so the
     * binding refers to the views on screen.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = FragmentRadioListBinding.bind(view);
    }

    /**
     * Shows a dialog with one row per orderOptions entry, labelled through ArrayAdapter by each
     * OrderState's toString. Picking a row saves the choice locally and on the server, re-sorts,
     * and shows the sorted full or liked list depending on listState.
     */
    @Click(R.id.order)
    public void orderPressed() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(networkManager.getLocalized("app-order_title"));

        final ArrayAdapter<OrderState> arrayAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.select_dialog_item);

        arrayAdapter.addAll(orderOptions);

        builderSingle.setNegativeButton(
                networkManager.getLocalized("app-cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position in the dialog list, which was filled from
                        // orderOptions in the same order, so it indexes the array directly.
                        OrderState selectedOrder = orderOptions[which];
                        orderState = selectedOrder;
                        // The local file stores the array index while the server setting stores
                        // the enum ordinal. Both match only while orderOptions lists the enum
                        // constants in ordinal order.
                        networkManager.saveFile(Integer.toString(which), getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/.defaultOrderBy");
                        Map<String, String> map = new HashMap<>();
                        map.put("order", String.valueOf(selectedOrder.ordinal()));
                        networkManager.saveSetting(map, null);

                        // Sorting happens before either list is read, so both lists handed to the
                        // adapter come from the new sort.
                        radioManager.orderRadioStations(orderState);
                        // Only LIKE is handled apart, so in SEARCH mode the search results are
                        // replaced by the full ordered list.
                        if (listState != ListState.LIKE) {
                            mAdapter.setDataset(radioManager.getOrderedRadioStationList());
                        } else {
                            // The liked list is filtered again after the sort, so it is rebuilt
                            // from the re-sorted stations.
                            radioManager.filterLikedStations();
                            mAdapter.setDataset(radioManager.getOrderedLikedRadioStationList());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
        builderSingle.show();
    }

    /**
     * which must be a valid index into orderOptions, 0 to 4. Unlike the dialog choice, this path
     * neither writes .defaultOrderBy nor sends the setting back to the server, so it can apply a
     * server-side order without echoing it back.
     */
    public void updateOrder(int which) {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException here, before orderState or
        // the list changes.
        orderState = orderOptions[which];

        radioManager.orderRadioStations(orderState);
        // As in the dialog handler, any mode other than LIKE ends up showing the full ordered
        // list.
        if (listState != ListState.LIKE) {
            mAdapter.setDataset(radioManager.getOrderedRadioStationList());
        } else {
            radioManager.filterLikedStations();
            mAdapter.setDataset(radioManager.getOrderedLikedRadioStationList());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Non-null only while manual reordering is on: onclick checks it to ignore taps, and
     * onOrderStateSubmit detaches and clears it.
     */
    ItemTouchHelper touchHelper;

    /**
     * Starts drag-to-reorder for the liked list when the billing check allows it, and otherwise
     * opens the payment layer. The like, search and settings buttons and this button are hidden
     * and replaced by save and discard; onOrderStateSubmit reverses every visibility change made
     * here.
     */
    @Click(R.id.manualOrder)
    public void manualOrderClicked() {
        if (BillingFactory.getInstance(getActivity()).allowRestrictedArea()) {
            binding.manualOrderButton.setVisibility(View.GONE);
            binding.liked.setVisibility(View.GONE);
            binding.search.setVisibility(View.GONE);
            binding.settings.setVisibility(View.GONE);
            binding.orderSaveTick.setVisibility(View.VISIBLE);
            binding.orderDiscard.setVisibility(View.VISIBLE);

            DialogBoxService.getInstance().showDialog(getActivity(), networkManager.getLocalized("fav-order-list"), networkManager.getLocalized("fav-order-guide"),
                    networkManager.getLocalized("app-ok"), 0, null);
            // ItemMoveCallback passes drag moves to the adapter; attaching the helper to the
            // RecyclerView turns dragging on.
            ItemMoveCallback callback = new ItemMoveCallback(mAdapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(binding.myRecyclerView);
            // Posts HideMiniPlayerEvent(true) on the default bus; onOrderStateSubmit posts the
            // matching false when reordering ends.
            EventBus.getDefault().post(new HideMiniPlayerEvent(true));
            mAdapter.setOrderMode(true);
        } else {
            BillingFactory.getInstance(getActivity()).openPaymentLayer(getActivity(), networkManager.getLocalized("fav-order-list"));
        }
    }

    /**
     * Ends manual reordering from either button. Save stores the adapter's current order both
     * locally and on the server and switches the sort to DEFAULT. Discard reloads the liked list
     * from RadioManager, so the drag changes held by the adapter are dropped.
     */
    @Click({R.id.order_save_tick, R.id.order_discard})
    public void onOrderStateSubmit(View view) {
        if (view.getId() == R.id.order_save_tick) {
            DialogBoxService.getInstance().showDialog(getActivity(), networkManager.getLocalized("fav-order-list"), networkManager.getLocalized("fav-order-save"),
                    networkManager.getLocalized("app-ok"), 0, null);
            Util.saveNewStationOrder(getActivity(), mAdapter.getActualOrder());
            // LinkedHashMap keeps the fav entries in list position order when the settings are
            // sent.
            Map<String, String> map = new LinkedHashMap<>();
            int i = 0;
            // For three stations this yields fav[0], fav[1] and fav[2] with trimmed station ids,
            // and order is added after them.
            for (RadioStation s : mAdapter.getActualOrder()) {
                map.put("fav[" + i + "]", s.getRid().trim());
                i++;
            }
            // DEFAULT's ordinal is written as the local index as well; it points at the right
            // entry because orderOptions[0] is DEFAULT.
            networkManager.saveFile(Integer.toString(OrderState.DEFAULT.ordinal()), getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/.defaultOrderBy");
            map.put("order", String.valueOf(OrderState.DEFAULT.ordinal()));

            radioManager.orderRadioStations(OrderState.DEFAULT);
            orderState = OrderState.DEFAULT;

            networkManager.saveSetting(map, null);
        } else {
            //Discard
            radioManager.filterLikedStations();
            // The adapter still holds the dragged order; setting the dataset from RadioManager's
            // liked list puts back the stored order.
            mAdapter.setDataset(radioManager.getOrderedLikedRadioStationList());
        }
        // Passing null detaches the helper from the RecyclerView; clearing the field afterwards
        // makes onclick start playback again.
        if (touchHelper != null)
            touchHelper.attachToRecyclerView(null);
        touchHelper = null;
        // The manual-order button is shown again because this mode is entered only from the liked
        // list, where that button is visible.
        binding.manualOrderButton.setVisibility(View.VISIBLE);
        binding.liked.setVisibility(View.VISIBLE);
        binding.search.setVisibility(View.VISIBLE);
        binding.settings.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new HideMiniPlayerEvent(false));

        binding.orderSaveTick.setVisibility(View.GONE);
        binding.orderDiscard.setVisibility(View.GONE);
        mAdapter.setOrderMode(false);
    }

    /**
     * Toggles between the liked list and the full list, swapping the icon between
     * R.drawable.sziv_full and R.drawable.sziv. Leaving LIKE returns to ORDER and shows the
     * unsorted list when orderState is DEFAULT, the sorted list otherwise. init also calls this
     * while listState is still ORDER, so that call always enters LIKE.
     */
    @Click(R.id.liked)
    public void likedPressed() {
        if (listState != ListState.LIKE) {
            binding.manualOrderButton.setVisibility(View.VISIBLE);
            binding.liked.setImageResource(R.drawable.sziv_full);
            listState = ListState.LIKE;
            radioManager.filterLikedStations();
            mAdapter.setDataset(radioManager.getOrderedLikedRadioStationList());
        } else {
            binding.manualOrderButton.setVisibility(View.GONE);
            binding.liked.setImageResource(R.drawable.sziv);
            listState = ListState.ORDER;
            if (orderState == OrderState.DEFAULT) {
                mAdapter.setDataset(radioManager.getRadioStationList());
            } else {
                mAdapter.setDataset(radioManager.getOrderedRadioStationList());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * If RECORD_AUDIO is already granted, voice search starts at once; otherwise the system
     * permission request is shown with request code 1 and search does not start in this call.
     */
    void doPermAudio() {
        int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.i("I", "RECORD_AUDIO MISSING");
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            Log.i("I", "RECORD_AUDIO OK");
            voiceSearchStart();
        }
    }

    /**
     * Runtime permissions exist only from API 23 (M); on older versions RECORD_AUDIO is granted at
     * install, so search starts directly.
     */
    @Click(R.id.voice)
    public void voicePressed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            doPermAudio();
        } else {
            voiceSearchStart();
        }
    }

    /**
     * Registration is tied to resume and pause, so OnSettingsUpdated runs only while the fragment
     * is resumed; keeping the two calls paired matters because EventBus throws if an already
     * registered subscriber is registered again.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread because updateOrder changes the adapter. The settings' order
     * string is parsed and used as an orderOptions index; a null response is ignored, and a
     * non-numeric value throws NumberFormatException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSettingsUpdated(SettingsUpdatedEvent event) {
        if (event.getResponse() != null) {
            updateOrder(Integer.parseInt(event.getResponse().getUser().getSettings().getOrder()));
        }
    }

    /**
     * Shows a popup with a pulsing image while SpeechRecognizer listens for up to five seconds.
     * The first recognized phrase is put into the search field; the TextWatcher added by
     * searchPressed then filters again. If exactly one station is left and its name equals the
     * phrase ignoring case, that station is played as if tapped.
     */
    public void voiceSearchStart() {
        final PopupWindow pw;
        pw = new PopupWindow(getActivity());
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The first child of the activity's content frame is the root of its layout; the popup's
        // size is taken from that view's width.
        ViewGroup container = getActivity().findViewById(android.R.id.content);
        container = (ViewGroup) container.getChildAt(0);

        View customView = layoutInflater.inflate(R.layout.view_voice_search, null);

        TextView topMessage = customView.findViewById(R.id.voiceSearch_title);
        ImageView image = customView.findViewById(R.id.voiceSearch_image);
        final TextView titleMess = customView.findViewById(R.id.voiceSearch_message);

        topMessage.setText(networkManager.getLocalized("app-voice_search_message"));
        titleMess.setText(networkManager.getLocalized("app-voice_search_title"));

        // Scales the image from 1.0 to 1.2 around its centre over 600 ms and back, repeating
        // without end, which gives a pulse for as long as the popup is shown.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.initialize(image.getWidth(), image.getHeight(), image.getWidth(), image.getHeight());
        image.setAnimation(scaleAnimation);

        pw.setContentView(customView);
        pw.setElevation(10);
        // Width and height both come from the container's width, so the popup is a square half as
        // wide as the layout; a 1080 px wide root gives 540 by 540.
        pw.setWidth(container.getWidth() / 2);
        pw.setHeight(container.getWidth() / 2);
        pw.showAtLocation(container, Gravity.CENTER_HORIZONTAL, 0, 0);
        pw.update();

        // The free-form model takes any phrase, which suits station names that follow no fixed
        // grammar.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "hu.welvirel.onlineradioapplication");

        // A new recognizer is built from the application context on each call; SpeechRecognizer
        // must be used from the main thread, which is where this click handler runs.
        SpeechRecognizer mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity().getApplicationContext());
        mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                MyLog.addMessage("Ready for speech");
            }

            @Override
            public void onBeginningOfSpeech() {
                MyLog.addMessage("Speech starting");
            }

            @Override
            public void onRmsChanged(float rmsdB) {

            }

            @Override
            public void onBufferReceived(byte[] buffer) {

            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                MyLog.addMessage("Error listening for speech: " + error);
                // An error or the results end the recognition; the recognizer is released then.
                mSpeechRecognizer.destroy();
            }

            @Override
            public void onResults(Bundle results) {
                // RESULTS_RECOGNITION lists candidate phrases with the most likely first, which is
                // why the search text is taken from index 0.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if(matches == null){
                    MyLog.addMessage("No voice results");
                } else {
                    MyLog.addMessage("Printing matches: ");
                    for (String match : matches) {
                        Log.d(TAG, match);
                    }
                    binding.searchEditText.setText(matches.get(0));
                    // Saying a name that filters the list down to a single station with that same
                    // name plays it; two matches, or a phrase with extra words, only leave the
                    // results on screen.
                    if(radioManager.getOrderedSearchRadioStationList().size() == 1) {
                        if(radioManager.getOrderedSearchRadioStationList().get(0).getR_name().toLowerCase().equals(binding.searchEditText.getText().toString().toLowerCase())){
                            // Going through onclick means nothing plays while reorder mode is
                            // active.
                            onclick.onItemClick(radioManager.getOrderedSearchRadioStationList().get(0));
                        }
                    }
                }
                mSpeechRecognizer.destroy();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        });

        mSpeechRecognizer.startListening(intent);
        // The Handler is tied to this thread's looper, the main thread here. After 5000 ms
        // listening stops and the popup closes whether or not speech was recognised; stopListening
        // asks for a result from the audio heard so far.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSpeechRecognizer.stopListening();
                pw.dismiss();
            }
        }, 5000);
    }

    private String TAG = "TAG";

    /**
     * Switches to SEARCH and attaches a TextWatcher that filters again and redraws on every change
     * of the text, then fades the navigation bar out and the search bar in, 300 ms each.
     */
    @Click(R.id.search)
    public void searchPressed() {
        MyLog.addMessage("SEARCH CLICKED!");
        listState = ListState.SEARCH;
        binding.searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The whole current text is read rather than the changed span, so the result
                // depends only on what is in the field.
                radioManager.filterSearchStations(binding.searchEditText.getText().toString());
                mAdapter.setDataset(radioManager.getOrderedSearchRadioStationList());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The navigation bar is set to GONE only after its fade ends, and the action bar is made
        // visible before it fades to full alpha, after closePressed had left it at 0.
        binding.topNaviBar.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                binding.topNaviBar.setVisibility(View.GONE);
                binding.topActionBar.setVisibility(View.VISIBLE);
                binding.topActionBar.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }

    /**
     * Leaves search: hides the keyboard, returns to ORDER and shows the sorted full list, then
     * runs the bar cross-fade from searchPressed in reverse.
     */
    @Click(R.id.close)
    void closePressed() {
        dismissKeyboard();
        listState = ListState.ORDER;
        // Closing search goes back to the ordered list, whatever the mode was before the search, so
        // a liked mode left for the search ends with its heart and manual-order button.
        binding.manualOrderButton.setVisibility(View.GONE);
        binding.liked.setImageResource(R.drawable.sziv);
        // Unlike likedPressed, this always shows getOrderedRadioStationList, even when orderState
        // is DEFAULT.
        radioManager.orderRadioStations(orderState);
        mAdapter.setDataset(radioManager.getOrderedRadioStationList());
        mAdapter.notifyDataSetChanged();
        binding.topActionBar.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                binding.topActionBar.setVisibility(View.GONE);
                binding.topNaviBar.setVisibility(View.VISIBLE);
                binding.topNaviBar.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }

    /**
     * Runs once the views are bound. Sets up the grid, restores the saved sort and the liked-view
     * choice, builds mAdapter, and registers with RadioManager so that later changes redraw the
     * grid. The other handlers that use mAdapter rely on this having run.
     */
    @AfterViews
    public void init() {
        startedDatatraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();

        preferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

        binding.logoImage.setImageResource(R.drawable.logo_big);
        binding.topNaviBar.setVisibility(View.VISIBLE);
        binding.topActionBar.setVisibility(View.GONE);
        // The settings button is looked up on the activity's views, and its listener casts the
        // host to the generated MainActivity_, so any other host class fails the cast.
        getActivity().findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity_) getActivity()).showSettings(false);
            }
        });

        binding.myRecyclerView.setHasFixedSize(true);

        // One column in portrait and two in landscape; onConfigurationChanged applies the same
        // rule when the orientation changes without the fragment being recreated.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.myRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        } else {
            binding.myRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }

        String defaultOrderBy = networkManager.readFile(".defaultOrderBy");
        // An empty file means no saved order, so the unsorted list is used. Otherwise the
        // trimmed text is an index into orderOptions; the saved order applies to the liked list
        // too.
        if (!defaultOrderBy.equals("")) {
            // A file holding "3" followed by a newline trims to 3 and selects orderOptions[3],
            // POP_ASC.
            OrderState savedOrder = orderOptions[Integer.parseInt(defaultOrderBy.trim())];
            orderState = savedOrder;
            radioManager.orderRadioStations(savedOrder);
        }

        // The liked view is restored only when the billing check passes and the saved flag is set.
        // The adapter then starts on the liked list, and likedPressed moves listState from ORDER
        // to LIKE and filters again.
        if (BillingFactory.getInstance(getActivity()).allowRestrictedArea() && preferences.getBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, false)) {
            mAdapter = new RadioListAdapter(getActivity(), radioManager.getOrderedLikedRadioStationList());
            likedPressed();
        } else {
            // When the liked view is not restored, the flag is stored as false, including when it
            // was true but billing no longer allows it.
            preferences.edit().putBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, false).apply();
            // With a saved sort the ordered list is shown first; with none, the unsorted station
            // list.
            if (!defaultOrderBy.equals("")) {
                mAdapter = new RadioListAdapter(getActivity(), radioManager.getOrderedRadioStationList());
            } else {
                mAdapter = new RadioListAdapter(getActivity(), radioManager.getRadioStationList());
            }
        }

        // onclick is a field set when the object is built, so it already exists when init runs.
        mAdapter.setOnItemClickListener(onclick);

        binding.myRecyclerView.setAdapter(mAdapter);
        binding.swipeContainer.setOnRefreshListener(this);

        // An empty list right after start is reported as a connection problem; refreshData repeats
        // the same check after each refresh.
        if (mAdapter.getItemCount() == 0) {
            Toast.makeText(getActivity().getApplicationContext(), "NO INTERNET CONNECTION!", Toast.LENGTH_LONG).show();
        }

        // The delegate given to RadioManager calls refreshData, which moves to the UI thread
        // itself, so the delegate can be called from any thread.
        radioManager.addDelegate(() -> {
            refreshData();
        });
    }

    /**
     * Offers the battery-optimization exemption at most once while the "default" preference flag
     * stays stored. A null intent from PowerSaverHelper means nothing is shown and the flag stays
     * unset, so the check runs again on the next call.
     */
    public void openBatteryPermissionIfNeed(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("default", Context.MODE_PRIVATE);
        if (prefs.getBoolean("openBatteryPermissionIfNeed", false)) return;
        Intent intent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(activity,
                activity.getApplicationContext().getPackageName(), false);
        if (intent != null) {
            // Confirming runs getBatteryPermission and closes the dialog; no callback is passed
            // for the cancel button.
            DialogBoxService.getInstance().showDialog(activity, networkManager.getLocalized("app-settings-doze"), networkManager.getLocalized("app-battery-optimization"), networkManager.getLocalized("app-ok"), 0, new Callback<Integer>() {
                @Override
                public void handle(Integer i) {
                    getBatteryPermission(activity);
                    DialogBoxService.getInstance().closeDialogBox();
                }
            }, null, networkManager.getLocalized("app-cancel"));

            // The flag is set as soon as the dialog is shown, not when the user answers, so
            // dismissing the dialog also stops it from being offered again.
            activity.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putBoolean("openBatteryPermissionIfNeed", true).apply();
        }
    }

    /**
     * Called from the dialog in openBatteryPermissionIfNeed; it asks PowerSaverHelper for the
     * intent again instead of reusing the one built there.
     */
    public void getBatteryPermission(Activity activity) {
        Intent intent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(activity,
                activity.getApplicationContext().getPackageName(), false);
        if (intent != null) {
            try {
                // The result comes back in onActivityResult under BATTERY_OPTIMIZATION. If the
                // intent cannot be started, the outcome is reported with code 0; with none (the
                // app is already exempt) with code 1.
                startActivityForResult(intent, BATTERY_OPTIMIZATION);
            } catch (Exception e) {
                networkManager.sendLogToAdmin(e);
                batteryPermissionEnd(0);
            }
        } else {
            batteryPermissionEnd(1);
        }
    }

    /**
     * A result of 0 shows the failure message and any other value shows the success message; the
     * value is also logged to Firebase as text, such as "1".
     */
    public void batteryPermissionEnd(int result) {
        if (result == 0) {
            Toast.makeText(getActivity().getApplicationContext(), networkManager.getLocalized("app-permission-faild"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), networkManager.getLocalized("app-permission-success"), Toast.LENGTH_LONG).show();
        }
        firebaseManager.logEvent("battery_permission", "" + result);
    }

    /**
     * Shared by the adapter and by voice search. Taps are ignored while touchHelper is set, so
     * dragging a row in reorder mode does not start playback.
     */
    final RadioListAdapter.OnItemClickListener onclick = new RadioListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(RadioStation item) {
            if (touchHelper == null) {
                loadRadio(item, false);
            }
        }
    };

    /**
     * Reapplies the current view mode to a freshly sorted list and stops the refresh spinner. In
     * SEARCH mode with an empty search field the dataset stays as it was.
     */
    private void refreshData() {
        // Skipped when the fragment is detached, since getActivity then returns null and the UI
        // thread cannot be reached through it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // The ordered and liked lists are rebuilt from the station list, which a refresh
                // replaces.
                radioManager.orderRadioStations(orderState);
                if (listState == ListState.ORDER) {
                    if (orderState == OrderState.DEFAULT) {
                        mAdapter.setDataset(radioManager.getRadioStationList());
                    } else {
                        mAdapter.setDataset(radioManager.getOrderedRadioStationList());
                    }
                } else if (listState == ListState.LIKE) {
                    mAdapter.setDataset(radioManager.getOrderedLikedRadioStationList());
                } else {
                    // This branch covers every state other than ORDER and LIKE; only SEARCH with
                    // some text in the field filters again.
                    if (listState == ListState.SEARCH && !binding.searchEditText.getText().toString().equals("")) {
                        radioManager.filterSearchStations(binding.searchEditText.getText().toString());
                        mAdapter.setDataset(radioManager.getOrderedSearchRadioStationList());
                    }
                }

                mAdapter.notifyDataSetChanged();

                if (mAdapter.getItemCount() == 0) {
                    Toast.makeText(getActivity().getApplicationContext(), "NO INTERNET CONNECTION!", Toast.LENGTH_LONG).show();
                }
                // Stops the spinner that onRefresh started; a failure is sent to the admin log and
                // written to MyLog, and is not thrown out of the UI runnable.
                try {
                    binding.swipeContainer.setRefreshing(false);
                } catch (Exception e) {
                    networkManager.sendLogToAdmin(e);
                    MyLog.addMessage("mSwipeRefreshLayout.setRefreshing", e);
                }
            });
        }
    }

    /**
     * Stops any podcast playback, sets station type 0 and podcast index -1, logs the choice, then
     * on a later pass of the main loop checks the network and the station's servers before handing
     * the station to the player. isScreenLocked is passed to the player fragment and, when true,
     * also turns off radioManager's canConnect.
     */
    public void loadRadio(RadioStation radioStation, Boolean isScreenLocked) {
        MyLog.addMessage("LOAD RADIOOOO!");
        if (getActivity() == null) {
            return;
        }

        if (radioManager.getActualStation() != null) {
            ((MainActivity) playerManager.getActivity()).getPlayerFragment().getPodcastListFragment().stopPlaying();
        }

        // The object passed in is changed itself, not a copy, so the list entry the adapter holds
        // now has the new type and index.
        final RadioStation station = radioStation;
        station.setStationType(0);
        station.setActPodcastIndex(-1);

        dismissKeyboard();

        Bundle params = new Bundle();
        params.putString("station_id", radioStation.getRid());
        params.putString("station_name", radioStation.getR_name());
        firebaseManager.logEvent("radio_Station_selected", params);
        firebaseManager.logPageView(playerManager.getActivity(), radioStation.getR_urlname());

        // A 0 ms delay still defers the work until the current click handling has returned on the
        // main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A station with no servers is handled like a network failure and only shows the
                // network-error toast.
                if (radioManager.isNetworkAvailable() && station.getServers().size() > 0) {
                    if (BillingFactory.getInstance(getActivity()).allowRestrictedArea() && playerManager.isRecording()) {
                        ((MainActivity) getActivity()).getPlayerFragment().nowPlayingFragment.playPauseRecord(false);
                    }
                    // Song details and the current index are reset before the actual station
                    // changes.
                    playerManager.setSongDetails(null);
                    playerManager.setCurrentIndex(0);

                    radioManager.setActualStation(station);

                    if (getActivity() != null) {
                        // Setting the MusicPlayer
                        ((MainActivity) getActivity()).moveBottomBar(true);
                        ((MainActivity) getActivity()).getPlayerFragment().resetToNowPlaying(isScreenLocked);
                    }

                    if (isScreenLocked) {
                        radioManager.setCanConnect(false);
                    }

                    // A second page view is logged once playback setup has run, in addition to the
                    // one logged before the delay.
                    firebaseManager.logPageView(getActivity(), radioStation.getR_urlname());
                } else {
                    Toast.makeText(getActivity(), networkManager.getLocalized("app-network_error"), Toast.LENGTH_SHORT).show();
                }
            }
        }, 0);
    }

    /**
     * Called only when the activity handles orientation changes itself; the grid then gets the
     * same one or two column rule as in init.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            binding.myRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        } else {
            binding.myRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
    }

    /**
     * Uses the search field's window token, so the keyboard is hidden for that window whichever
     * view has focus.
     */
    private void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.searchEditText.getWindowToken(), 0);
    }

    /**
     * Shows the spinner, fetches the stations and notification popups, stores both, and leaves it
     * to refreshData to redraw the grid and stop the spinner.
     */
    @Override
    public void onRefresh() {
        binding.swipeContainer.setRefreshing(true);
        networkManager.getRadioStations(new Callback2<List<RadioStation>, List<NotificationPopup>>() {
            @Override
            public void handle(List<RadioStation> data, List<NotificationPopup> popups) {
                radioManager.setRadioStationList(data);
                notificationPopupManager.setNotificationPopups(popups);
                refreshData();
            }
        });
    }

    /**
     * Shows the lottery dialog until the user answers it once: sending and skipping both set
     * "lotteryBought", so the early return skips the dialog afterwards.
     */
    public void showLotteryDialog() {
        SharedPreferences settingPreferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (settingPreferences.getBoolean("lotteryBought", false)) return;
        DialogBoxService.getInstance().showLotteryDialog(getActivity(), networkManager.getLocalized("app-lottery-title"), networkManager.getLocalized("app-lottery-descr"),
                networkManager.getLocalized("app-ok"), networkManager.getLocalized("app-lottery-no"), new DialogBoxService.LotteryCallback() {
                    @Override
                    public void onLotterySent() {
                        settingPreferences.edit().putBoolean("lotteryBought", true).apply();
                    }

                    @Override
                    public void onLotterySkipped() {
                        settingPreferences.edit().putBoolean("lotteryBought", true).apply();
                    }
                });
    }

    /**
     * For BATTERY_OPTIMIZATION, resultCode appears only in the log; after one second the exemption
     * is read from PowerManager instead and reported to batteryPermissionEnd as 1 or 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        if (requestCode == BATTERY_OPTIMIZATION) {
            final PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isIgnoringOptimizations = pm.isIgnoringBatteryOptimizations(getActivity().getPackageName());
                    int result = isIgnoringOptimizations ? 1 : 0;
                    batteryPermissionEnd(result);
                    Log.e("K", "BATTERY_OPTIMIZATION END 1 - " + getActivity().getPackageName() + " = " + requestCode + ", " + resultCode + ", " + isIgnoringOptimizations);
                }
            }, 1000);

        }
    }
}
