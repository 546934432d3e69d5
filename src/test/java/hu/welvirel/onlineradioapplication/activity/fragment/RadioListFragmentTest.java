/*
 * Drives the main screen's station list in Robolectric against the local server that AppHost
 * starts. The tests cover the four stations served, refresh, the order setting and its saved file,
 * likes and the liked filter, text and voice search, manual ordering of liked stations and the
 * logo link. Each test begins from a reset host and a freshly launched MainActivity_. The list is
 * read back through rows() and names(), which lay the RecyclerView out by hand so that its row
 * views exist. idle() advances the main looper for steps whose effects are posted with a delay.
 */
package hu.welvirel.onlineradioapplication.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.greenrobot.eventbus.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.NetworkManager_;
import hu.welvirel.onlineradioapplication.manager.RadioManager;
import hu.welvirel.onlineradioapplication.manager.RadioManager_;
import hu.welvirel.onlineradioapplication.model.ListState;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.SubInfo;
import hu.welvirel.onlineradioapplication.model.events.FavChangedEvent;
import hu.welvirel.onlineradioapplication.service.MyGoogleBilling;

@RunWith(RobolectricTestRunner.class)
public class RadioListFragmentTest {
    MainActivity_ main;
    RadioListFragment list;
    RadioManager radioManager;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
        list = main.getListFragment();
        radioManager = RadioManager_.getInstance_(main);
    }

    /**
     * Runs the main looper's tasks that fall due within the given milliseconds, then calls
     * AppHost.pump.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.pump();
    }

    /** The station rows the list shows, top to bottom: name and programme line. */
    private List<String> rows() {
        RecyclerView view = list.binding.myRecyclerView;
        // Robolectric does not lay views out by itself, so the list is measured and placed at
        // exactly 1080 by 4000 pixels. Only rows that fit in that height become children and are
        // read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            TextView program = row.findViewById(R.id.radioStationSong);
            // A row with a hidden programme line reads as the station name alone; otherwise it
            // reads as name, " / ", programme.
            rows.add(((TextView) row.findViewById(R.id.radioStationTitle)).getText()
                    + (program.getVisibility() == View.VISIBLE ? " / " + program.getText() : ""));
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows()) {
            // Keeps the part before the first " / ", which is the station name.
            names.add(row.split(" / ")[0]);
        }
        return names;
    }

    private void click(int position) {
        // Lays the list out first so the child at the position exists; positions count visible
        // children from the top.
        rows();
        list.binding.myRecyclerView.getChildAt(position).performClick();
        idle(100);
    }

    private int heart() {
        // Gives the drawable resource the player's heart button was built from, for comparing with
        // R.drawable.sziv or sziv_full.
        return shadowOf(main.getPlayerFragment().heartButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheServersStationsWithLogosAndCurrentProgrammes() {
        ImageView logo = list.binding.myRecyclerView.getChildAt(0).findViewById(R.id.radioImage);
        // The logo shown before any update is kept, so the last check can tell that it was
        // replaced.
        Drawable placeholder = logo.getDrawable();
        // Clearing every programme and rebinding leaves rows with names only. Any " / " that
        // appears later can therefore only come from updateStatus.
        for (RadioStation station : radioManager.getRadioStationList()) {
            station.setActProgram(null);
        }
        list.binding.myRecyclerView.getAdapter().notifyDataSetChanged();
        assertEquals(Arrays.asList("Rock FM", "Pulse", "Talk Radio", "Night Owl"), rows());

        radioManager.updateStatus();

        // Waits up to ten seconds for the first row to gain a programme, then requires every row
        // to have one.
        assertTrue(AppHost.pumpUntil(() -> rows().get(0).contains(" / "), 10000));
        for (String row : rows()) {
            assertTrue(row, row.matches(".+ / .+"));
        }
        // The logo must become a different drawable and a bitmap.
        assertTrue(AppHost.pumpUntil(() -> logo.getDrawable() != placeholder && logo.getDrawable() instanceof BitmapDrawable, 10000));
    }

    @Test
    public void pullToRefreshShowsTheNewStationsInTheChosenOrderAndLikedFilter() {
        // Stations 102 and 101 are liked and order 2 is chosen. The expected lists below are the
        // names in reverse alphabetical order: all four, then only the two liked ones.
        radioManager.likeActionStation(radioManager.getStationByID("102"));
        radioManager.likeActionStation(radioManager.getStationByID("101"));
        list.updateOrder(2);
        // Prefixing every name with "old " means plain names after the refresh can only come from
        // the server's new list.
        for (RadioStation station : radioManager.getRadioStationList()) {
            station.setR_name("old " + station.getR_name());
        }

        list.onRefresh();

        // The refresh counts as finished once the swipe container stops showing its spinner.
        assertTrue(AppHost.pumpUntil(() -> !list.binding.swipeContainer.isRefreshing(), 10000));
        assertEquals(Arrays.asList("Talk Radio", "Rock FM", "Pulse", "Night Owl"), names());

        // The liked filter is switched on before the second refresh, so the refreshed list must
        // keep both the order and the filter.
        list.binding.liked.performClick();
        for (RadioStation station : radioManager.getRadioStationList()) {
            station.setR_name("old " + station.getR_name());
        }
        list.onRefresh();

        assertTrue(AppHost.pumpUntil(() -> !list.binding.swipeContainer.isRefreshing(), 10000));
        assertEquals(Arrays.asList("Rock FM", "Pulse"), names());
    }

    /**
     * Opens the settings, gives them a second of looper time to appear and taps the order option.
     * The dialog must offer five orders.
     */
    private AlertDialog openOrderDialog() {
        main.findViewById(R.id.settings).performClick();
        idle(1000);
        SettingsFragment settings = (SettingsFragment) main.getFragmentManager().findFragmentById(R.id.settings_container);
        settings.binding.orderRadios.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        return dialog;
    }

    @Test
    public void theChosenOrderIsSavedAndAppliedOnTheNextStart() throws Exception {
        // Item 2 of the dialog is the same order as updateOrder(2). It must also be written to the
        // .defaultOrderBy file as "2".
        shadowOf(openOrderDialog()).clickOnItem(2);
        idle(100);

        assertEquals(Arrays.asList("Talk Radio", "Rock FM", "Pulse", "Night Owl"), names());
        assertEquals("2", NetworkManager_.getInstance_(main).readFile(".defaultOrderBy").trim());

        // A new launch after reset shows the same order, so the saved file is read at start.
        AppHost.reset();
        main = AppHost.launch();
        list = main.getListFragment();
        assertEquals(Arrays.asList("Talk Radio", "Rock FM", "Pulse", "Night Owl"), names());
    }

    @Test
    public void dismissingTheOrderDialogKeepsTheOrder() {
        AlertDialog dialog = openOrderDialog();
        // The negative button closes the dialog without a choice. The list stays in the default
        // order, and the order file reads back empty.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);

        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Rock FM", "Pulse", "Talk Radio", "Night Owl"), names());
        assertEquals("", NetworkManager_.getInstance_(main).readFile(".defaultOrderBy"));
    }

    @Test
    public void theHeartLikesTheStationForTheLikedFilterAndANotificationLikeReachesIt() {
        // Position 2 in the default order is Talk Radio, so clicking it makes that the actual
        // station.
        click(2);
        assertEquals("Talk Radio", radioManager.getActualStation().getR_name());
        main.getPlayerFragment().heartButton.performClick();
        assertEquals(R.drawable.sziv_full, heart());

        list.binding.liked.performClick();
        assertEquals(Arrays.asList("Talk Radio"), names());

        // the notification's like action, as BackgroundAudioService does it
        radioManager.likeActionStation(radioManager.getActualStation());
        // Liking again removes the like, and the sticky FavChangedEvent is what makes the player
        // redraw its heart as sziv.
        EventBus.getDefault().postSticky(new FavChangedEvent());
        idle(100);
        assertEquals(R.drawable.sziv, heart());
        // Two clicks switch the filter off and on again, rebuilding the liked list, which is now
        // empty.
        list.binding.liked.performClick();
        list.binding.liked.performClick();
        assertEquals(new ArrayList<String>(), names());
    }

    @Test
    public void likedStationsAtStartShowInTheSavedOrder() {
        // Stations 101 and 103 are liked, order 2 is saved, the settings flag for the liked filter
        // is set and a paid subscription is stored, all before a new activity is built.
        radioManager.likeActionStation(radioManager.getStationByID("101"));
        radioManager.likeActionStation(radioManager.getStationByID("103"));
        NetworkManager_.getInstance_(main).saveFile("2", main.getFilesDir().getAbsolutePath() + "/.defaultOrderBy");
        main.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(SettingsFragment.SETTINGS_SAVE_FAV_SELECTED_KEY, true).commit();
        SubInfo paid = new SubInfo();
        paid.setStatus(true);
        MyGoogleBilling.getInstance().storeSubscriptionInfo(paid, main);

        // The new MainActivity_ starts from the state set above. It must open in ListState.LIKE
        // showing the two liked stations in order 2.
        main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        list = main.getListFragment();
        AppHost.pump();

        assertEquals(ListState.LIKE, list.getListState());
        assertEquals(Arrays.asList("Talk Radio", "Rock FM"), names());
        // Switching the filter off shows all four stations, still in order 2.
        list.binding.liked.performClick();
        assertEquals(Arrays.asList("Talk Radio", "Rock FM", "Pulse", "Night Owl"), names());
    }

    @Test
    public void searchFiltersAsYouTypeAndCloseShowsAllAgainOutOfTheLikedMode() {
        // Only Talk Radio (103) is liked and the filter is on, yet typing "rock" finds Rock FM.
        // Search therefore covers every station, not only the liked ones.
        radioManager.likeActionStation(radioManager.getStationByID("103"));
        list.binding.liked.performClick();
        list.binding.search.performClick();
        list.binding.searchEditText.setText("rock");
        assertEquals(Arrays.asList("Rock FM"), names());

        list.binding.searchEditText.setText("jazz");
        assertEquals(new ArrayList<String>(), names());

        // Closing the search bar also leaves liked mode: all four stations in the default order,
        // the manual order button hidden and the heart icon back to sziv. The like itself stays,
        // as the last click shows.
        list.binding.closeBar.performClick();
        assertEquals(Arrays.asList("Rock FM", "Pulse", "Talk Radio", "Night Owl"), names());
        assertEquals(View.GONE, list.binding.manualOrderButton.getVisibility());
        assertEquals(R.drawable.sziv, shadowOf(list.binding.liked.getDrawable()).getCreatedFromResId());
        list.binding.liked.performClick();
        assertEquals(Arrays.asList("Talk Radio"), names());
    }

    @Test
    public void voiceSearchOfOneStationsNamePlaysIt() {
        // Recording permission is granted first; the result "pulse" is then handed to the latest
        // speech recognizer as if it had been heard.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        list.binding.search.performClick();
        list.binding.voiceSearch.performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("pulse")));

        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle(100);

        // The spoken word fills the search box and filters the list to its one match, and Pulse
        // becomes the actual station.
        assertEquals("pulse", list.binding.searchEditText.getText().toString());
        assertEquals(Arrays.asList("Pulse"), names());
        assertEquals("Pulse", radioManager.getActualStation().getR_name());
    }

    @Test
    public void manualOrderOfLikedStationsNeedsASubscriptionThenSavesOrDiscards() {
        // Stations 101 and 103 are liked and shown in the default order, Rock FM then Talk Radio.
        // Without a subscription the manual order button does not bring up the save tick.
        radioManager.likeActionStation(radioManager.getStationByID("101"));
        radioManager.likeActionStation(radioManager.getStationByID("103"));
        list.binding.liked.performClick();
        list.binding.manualOrderButton.performClick();
        assertEquals(View.GONE, list.binding.orderSaveTick.getVisibility());

        SubInfo paid = new SubInfo();
        paid.setStatus(true);
        MyGoogleBilling.getInstance().storeSubscriptionInfo(paid, main);
        // With a paid subscription the tick appears. Moving row 0 to 1 swaps the two rows, and
        // saving stores the liked IDs as 103, 101.
        list.binding.manualOrderButton.performClick();
        assertEquals(View.VISIBLE, list.binding.orderSaveTick.getVisibility());
        ((RadioListAdapter) list.binding.myRecyclerView.getAdapter()).onRowMoved(0, 1);
        list.binding.orderSaveTick.performClick();

        assertEquals(View.GONE, list.binding.orderSaveTick.getVisibility());
        assertEquals(Arrays.asList("103", "101"), radioManager.getLikedStations());
        assertEquals(Arrays.asList("Talk Radio", "Rock FM"), names());

        // A second move is thrown away by orderDiscard, so the saved order remains.
        list.binding.manualOrderButton.performClick();
        ((RadioListAdapter) list.binding.myRecyclerView.getAdapter()).onRowMoved(0, 1);
        list.binding.orderDiscard.performClick();
        assertEquals(Arrays.asList("Talk Radio", "Rock FM"), names());
    }

    @Test
    public void theLogoOpensTheWebsite() {
        // The logo must start a VIEW intent for the website.
        list.binding.logoImage.performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://radio-site.example"));
    }
}
