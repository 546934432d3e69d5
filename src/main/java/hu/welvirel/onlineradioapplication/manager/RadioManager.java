/*
 * Keeps the station catalogue and three derived views of it: a sorted full list, the liked subset
 * and the search subset. It also tracks the current station, its stream server and the previous
 * station. Liked ids, start counters, the rating flag and the default radio are persisted in the
 * "likedRadios" preferences, and per-station server choices in "settings". setContext and then
 * init must run before anything that touches preferences, because both preference fields stay null
 * until init. orderRadioStations, filterLikedStations and filterSearchStations share one
 * comparator driven by orderState, and updateStatus writes now-playing data onto matching stations
 * and then notifies the registered listeners.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.model.ActualProgram;
import hu.welvirel.onlineradioapplication.model.ListState;
import hu.welvirel.onlineradioapplication.model.OrderState;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.RadioStreamPair;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.service.BillingFactory;
import hu.welvirel.onlineradioapplication.util.Callback;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RadioManager {

    /**
     * Preference key whose value is a JSON array of liked station ids.
     */
    private static final String LIKED_STATIONS = "LIKED_STATIONS";
    Context context;

    NetworkManager networkManager;

    private Handler handler;
    private List<RadioStation> radioStationList=new ArrayList<>();
    private List<RadioStation> orderedRadioStationList=new ArrayList<>();
    private List<RadioStation> orderedLikedRadioStationList = new ArrayList<>();
    private List<RadioStation> orderedSearchRadioStationList = new ArrayList<>();
    private StreamServer actualServer;
    private RadioStation actualStation;
    private RadioStation prevStation;

    private SharedPreferences preferences;
    private SharedPreferences settingsPreferences;
    private boolean canConnect = true;
    private long starts = 0;
    private long startsCurrentApp = 0;
    private boolean rated;
    private Map<String,Integer> appVersionStarts;


    /**
     * Listeners told after each successful now-playing update; addDelegate only appends, and this
     * class removes none.
     */
    private List<ListUpdated> delegates = new ArrayList<>();

    /**
     * Read by the comparator on every comparison, so it must be set before sorting, as
     * orderRadioStations does.
     */
    private OrderState orderState = OrderState.DEFAULT;

    /**
     * POP_ASC sorts by ascending listener count and the two LETTER modes compare names ignoring
     * case; any other state sorts by descending count, so counts 5 and 9 come out 9 then 5, while
     * POP_ASC gives 5 then 9.
     */
    private Comparator comparator = new Comparator<RadioStation>() {
        public int compare(RadioStation p1, RadioStation p2) {
            switch (orderState) {
                case POP_ASC: //Listener count order
                    return p1.getR_listen() == p2.getR_listen() ? 0 : p1.getR_listen() > p2.getR_listen() ? 1 : -1;
                case LETTER_ASC: //Name order
                    return p1.getR_name().compareToIgnoreCase(p2.getR_name());
                case LETTER_DESC: //Reverse name order
                    return p2.getR_name().compareToIgnoreCase(p1.getR_name());
                default:
                    return p1.getR_listen() == p2.getR_listen() ? 0 : p1.getR_listen() < p2.getR_listen() ? 1 : -1;
            }
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Loads the stored counters and the rated flag, then increaseStarts adds one and writes the
     * counters back, so each call counts one app start.
     */
    public void init(){
        handler = new Handler();
        preferences = context.getSharedPreferences("likedRadios", Context.MODE_MULTI_PROCESS);
        settingsPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        starts = preferences.getLong("starts", 0);
        startsCurrentApp = preferences.getLong("starts1355", 0);
        rated = preferences.getBoolean("rate",false);
        increaseStarts();

        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

    }


    public void addDelegate(ListUpdated delegate){
        delegates.add(delegate);
    }


    /**
     * The callback map is keyed by station id, and each value holds "type" and "title". A
     * non-numeric type or missing field throws, the error goes to sendLogToAdmin, and delegates
     * are not notified for that update.
     */
    public void updateStatus(){
        networkManager.getNowPlaying(new Callback<Map<String, Map<String, Object>>>() {
            @Override
            public void handle(Map<String, Map<String, Object>> stringMapMap) {

                try {
                    for (Map.Entry<String, Map<String, Object>> stringMapEntry : stringMapMap.entrySet()) {
                        if(radioStationList==null)return;
                        // One ActualProgram is built per entry and shared by every station with
                        // that id in all four lists.
                        ActualProgram ap = new ActualProgram(Integer.parseInt(stringMapEntry.getValue().get("type").toString()), String.valueOf(stringMapEntry.getValue().get("title")));

                        // The derived lists are filled from radioStationList and normally hold the
                        // same objects, so setting the program again is harmless; the other loops
                        // still reach lists replaced through the setters.
                        for (RadioStation radioStation : radioStationList) {
                            if (radioStation.getRid().equals(stringMapEntry.getKey())) {
                                radioStation.setActProgram(ap);
                            }
                        }
                        for (RadioStation radioStation : orderedLikedRadioStationList) {
                            if (radioStation.getRid().equals(stringMapEntry.getKey())) {
                                radioStation.setActProgram(ap);
                            }
                        }
                        for (RadioStation radioStation : orderedRadioStationList) {
                            if (radioStation.getRid().equals(stringMapEntry.getKey())) {
                                radioStation.setActProgram(ap);
                            }
                        }
                        for (RadioStation radioStation : orderedSearchRadioStationList) {
                            if (radioStation.getRid().equals(stringMapEntry.getKey())) {
                                radioStation.setActProgram(ap);
                            }
                        }
                    }

                    // Runs once, after every entry has been applied.
                    for (ListUpdated delegate : delegates) {
                        delegate.actualProgramChanged();
                    }
                } catch (Exception e){
                    networkManager.sendLogToAdmin(e);
                }


            }
        });
    }


    /**
     * Stores the mode first so that both the liked rebuild and the sort use it; with DEFAULT the
     * full list is a plain copy in catalogue order.
     */
    public void orderRadioStations(OrderState orderState){
        this.orderState = orderState;
        filterLikedStations();
        orderedRadioStationList.clear();
        orderedRadioStationList.addAll(radioStationList);
        if(orderState != OrderState.DEFAULT){
            Collections.sort(orderedRadioStationList,comparator);
        }

    }

    /**
     * Without sorting, the liked list follows the order in which ids were liked, and it holds
     * every catalogue station matching each id.
     */
    public void filterLikedStations(){
        orderedLikedRadioStationList.clear();
        for(String likedStationId : getLikedStations()) {
            for(RadioStation station : radioStationList) {
                if(likedStationId.equals(station.getRid())) {
                    orderedLikedRadioStationList.add(station);
                }
            }
        }
        if(orderState != OrderState.DEFAULT){
            Collections.sort(orderedLikedRadioStationList,comparator);
        }


    }

    public void filterSearchStations(String query) {
        orderedSearchRadioStationList.clear();
        for(RadioStation station : radioStationList) {
            // Lower-casing, trimming, NFD decomposition and dropping non-ASCII characters make
            // accents irrelevant; for example "Petőfi" becomes "petofi". An empty query matches
            // every station, because any string contains "".
            String normalizedText = Normalizer.normalize(station.getR_name().toLowerCase().trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
            String normalizedInput = Normalizer.normalize(query.toLowerCase().trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
            if(normalizedText.contains(normalizedInput)) {
                orderedSearchRadioStationList.add(station);
            }
        }
        if(orderState != OrderState.DEFAULT){
            Collections.sort(orderedSearchRadioStationList,comparator);
        }
    }

    /**
     * Uses the same matching as filterSearchStations but returns the first hit in catalogue order,
     * or null when nothing matches.
     */
    public RadioStation searchRadioStation(String query){
        for(RadioStation station : radioStationList) {
            String normalizedText = Normalizer.normalize(station.getR_name().toLowerCase().trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
            String normalizedInput = Normalizer.normalize(query.toLowerCase().trim(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
            if(normalizedText.contains(normalizedInput)) {
                return station;
            }
        }
        return null;
    }

    public StreamServer getActualServer() {
        return actualServer;
    }

    /**
     * The server is stored before anything else, so it is set even if saving fails. A null current
     * station throws inside the try, and the exception is logged rather than propagated.
     */
    public void setActualServer(StreamServer actualServer) {
        try {
            this.actualServer = actualServer;
            if(BillingFactory.allowRestrictedArea(context, networkManager)) {
                if(settingsPreferences.getBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, false)) {
                    updateServerSelection(getActualStation().getRid(), actualServer.getRsu_id());
                }
            }
        } catch (Exception e){
            NetworkManager.getInstance().sendLogToAdmin(e);
        }
    }

    /**
     * The saved choice is used only when allowRestrictedArea is true and the quality setting is
     * on; otherwise the first server is used, so the station needs at least one server.
     */
    public void setDefaultServer(RadioStation radioStation) {
        setActualServer(BillingFactory.allowRestrictedArea(context, networkManager) ? settingsPreferences.getBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, false) ? getSavedStationForRadio(radioStation) : radioStation.getServers().get(0) : radioStation.getServers().get(0));
    }

    /**
     * The "savedStations" JSON holds RadioStreamPair records. If there is no record for this
     * station, or the saved server id is no longer among its servers, the first server is
     * returned.
     */
    private StreamServer getSavedStationForRadio(RadioStation radioStation) {
        String savedStationQualityPairsRaw = settingsPreferences.getString("savedStations", null);
        if(savedStationQualityPairsRaw != null) {
            Gson gson = new Gson();
            List<RadioStreamPair> savedStationQualityPairs = gson.fromJson(savedStationQualityPairsRaw, new TypeToken<ArrayList<RadioStreamPair>>(){}.getType());
            for (RadioStreamPair radioStreamPair : savedStationQualityPairs) {
                if(radioStreamPair.getRsId().equals(radioStation.getRid())) {
                    for (StreamServer streamServer : radioStation.getServers()) {
                        if(streamServer.getRsu_id().equals(radioStreamPair.getRsUId())) {
                            return streamServer;
                        }
                    }
                }
            }
        }
        return radioStation.getServers().get(0);
    }

    /**
     * Rewrites every pair for this radio id, or appends a new pair, and then stores the whole list
     * again; apply writes asynchronously.
     */
    private void updateServerSelection(String radioId, String serverId) {
        String savedStationQualityPairsRaw = settingsPreferences.getString("savedStations", null);
        boolean radioInList = false;
        List<RadioStreamPair> savedStationQualityPairs = null;

        if (savedStationQualityPairsRaw != null) {
            Gson gson = new Gson();
            savedStationQualityPairs = gson.fromJson(savedStationQualityPairsRaw, new TypeToken<ArrayList<RadioStreamPair>>() {
            }.getType());
        } else {
            savedStationQualityPairs = new ArrayList<>();
        }

        for (RadioStreamPair savedStationQualityPair : savedStationQualityPairs) {
            if (savedStationQualityPair.getRsId().equals(radioId)) {
                savedStationQualityPair.setRsUId(serverId);
                radioInList = true;
            }
        }

        if(!radioInList) {
            savedStationQualityPairs.add(new RadioStreamPair(radioId, serverId));
        }

        settingsPreferences.edit().putString("savedStations", new Gson().toJson(savedStationQualityPairs)).apply();
    }

    /**
     * When the current URL contains ".m3u8", the first server of the current station without it is
     * taken instead. If every server is ".m3u8", the current one is kept.
     */
    public StreamServer getRecActualServer(){
        StreamServer server = getActualServer();
        if(server.getRsu_url().indexOf(".m3u8") > -1){
            for(StreamServer s : getActualStation().getServers()){
                if(s.getRsu_url().indexOf(".m3u8") > -1){

                }else{
                    server = s;
                    break;
                }
            }
        }
        return server;
    }

    /**
     * Cycles through the servers; with three servers, index 2 wraps to 0. A server not in the list
     * gives indexOf -1, which becomes 0 after the increment.
     */
    public StreamServer setNextServerAndReturn(){
        StreamServer server;
        int actualIndex = getActualStation().getServers().indexOf(getActualServer());
        if(actualIndex>=getActualStation().getServers().size()-1){
            actualIndex = 0;
        }else{
            actualIndex++;
        }
        server = getActualStation().getServers().get(actualIndex);
        setActualServer(server);

        return server;
    }

    /**
     * The getters return the live lists, so changes made by callers alter the manager's state; the
     * setters replace the references.
     */
    public List<RadioStation> getRadioStationList() {
        return radioStationList;
    }

    public void setRadioStationList(List<RadioStation> radioStationList) {
        this.radioStationList = radioStationList;
    }

    public List<RadioStation> getOrderedRadioStationList() {
        return orderedRadioStationList;
    }

    public void setOrderedRadioStationList(List<RadioStation> orderedRadioStationList) {
        this.orderedRadioStationList = orderedRadioStationList;
    }

    public List<RadioStation> getOrderedLikedRadioStationList() { return orderedLikedRadioStationList; }

    public void setOrderedLikedRadioStationList(List<RadioStation> orderedLikedRadioStationList) {
        this.orderedLikedRadioStationList = orderedLikedRadioStationList;
    }

    public List<RadioStation> getOrderedSearchRadioStationList() {
        return orderedSearchRadioStationList;
    }

    public void setOrderedSearchRadioStationList(List<RadioStation> orderedSearchRadioStationList) {
        this.orderedSearchRadioStationList = orderedSearchRadioStationList;
    }

    /**
     * Resets canConnect and remembers the outgoing station. A null station clears the selection
     * and leaves the server unchanged.
     */
    public void setActualStation(RadioStation actualStation){
        setCanConnect(true);
        prevStation = this.actualStation;
        this.actualStation = actualStation;
        if(actualStation != null) {
            setDefaultServer(actualStation);
        }
    }

    public RadioStation getActualStation() {
        return actualStation;
    }

    public RadioStation getPrevNextStation(Integer dir){
        return getPrevNextStation(dir,null);
    }
    /**
     * The liked or search list is used only when it is requested and non-empty; otherwise the
     * sorted list is used, falling back to the catalogue. An empty list makes get throw.
     */
    public RadioStation getPrevNextStation(Integer dir, ListState fromListState){

        List<RadioStation> orderedList = null;
        if (fromListState == ListState.LIKE && orderedLikedRadioStationList.size() > 0){
            orderedList=orderedLikedRadioStationList;
        } else if(fromListState == ListState.SEARCH && orderedSearchRadioStationList.size() > 0) {
            orderedList = orderedSearchRadioStationList;
        } else if (orderedRadioStationList.size() > 0){
            orderedList=orderedRadioStationList;
        } else {
            orderedList=radioStationList;
        }
        int ind = 0;
        boolean found = false;
        for(RadioStation station : orderedList) {
            // With no current station, the first element counts as the match, so the step starts
            // from index 0.
            if(actualStation == null || station.getRid().equals(actualStation.getRid())){
                found = true;
                break;
            }
            ind++;
        }
        // Without a match the search starts from the first station
        if(!found){
            ind = 0;
        }
        if (dir > 0) {
            ind++;
        }else{
            ind--;
        }
        // Wraps at both ends; with four stations, stepping forward from index 3 gives 0 and
        // stepping back from 0 gives 3.
        if(ind<0){
            ind=orderedList.size()-1;
        }else if(ind+1>orderedList.size()){
            ind=0;
        }

        return orderedList.get(ind);
    }

    public RadioStation getPrevStation() {
        return prevStation;
    }

    /**
     * Returns the first station whose id equals rid, or null when there is none.
     */
    public RadioStation getStationByID(String rid) {
        for(RadioStation station : radioStationList) {
            if(station.getRid().equals(rid)){
                return station;
            }
        }
        return null;
    }
    public RadioStation getStationByUrlName(String urlName) {
        if(radioStationList == null) return null;
        // Only the argument is trimmed; the stored URL names are compared as they are.
        urlName = urlName.trim();
        for(RadioStation station : radioStationList) {
            if(station.getR_urlname().equals(urlName)){
                return station;
            }
        }
        return null;
    }

    public RadioStation getStationByRadioId(String id) {
        if(radioStationList == null) return null;
        for(RadioStation station : radioStationList) {
            if(station.getRid().equals(id)){
                return station;
            }
        }
        return null;
    }
    /**
     * Toggles the station id in the liked list; the other keys of "likedRadios" (starts, rate,
     * defaultRadio) stay.
     */
    public List<String> likeActionStation(RadioStation station){
        // Reads the persisted list on each call, so the toggle always applies to saved state; the
        // caller receives the updated list.
        if(station==null)return new ArrayList<>();
        List<String> listActions = getLikedStations();
        if (listActions.contains(station.getRid())){
            listActions.remove(station.getRid());
        } else {
            listActions.add(station.getRid());
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LIKED_STATIONS,new Gson().toJson(listActions));
        editor.apply();

        return listActions;
    }

    public void getLikedStations2() {
    }

    /**
     * Older data saved the liked ids as a string set; reading that as a string throws
     * ClassCastException, and the set is then rewritten as a JSON list; the file's other keys stay.
     * A missing key gives null from Gson and becomes an empty list.
     */
    public List<String> getLikedStations() {
        List<String> likedStations = new ArrayList<>();
        try {
            String prefString = preferences.getString(LIKED_STATIONS, null);
            Gson gson = new Gson();
            // A fresh list is parsed on every call, so callers may change it without affecting
            // stored data.
            likedStations = gson.fromJson(prefString, new TypeToken<List<String>>(){}.getType());
        } catch (ClassCastException e){
            Set<String> stationMap = preferences.getStringSet(LIKED_STATIONS, new HashSet<>());
            likedStations.addAll(stationMap);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(LIKED_STATIONS, new Gson().toJson(likedStations));
            editor.apply();
        }
        if(likedStations==null)likedStations=new ArrayList<>();
        return likedStations;
    }

    /**
     * Returns false when no station is selected; otherwise it checks the stored liked ids.
     */
    public Boolean isLikedStation(){
        if(getActualStation()==null)return false;
        List<String> listActions = getLikedStations();
        return listActions.contains(getActualStation().getRid());
    }

    public boolean isCanConnect() {
        return canConnect;
    }

    public void setCanConnect(boolean canConnect) {
        this.canConnect = canConnect;
    }

    /**
     * isConnected excludes networks that are still connecting, unlike the check in init.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Implemented by views that refresh when now-playing data changes.
     */
    public interface ListUpdated{
        public void actualProgramChanged();
    }

    public long getStarts() {
        return starts;
    }

    public long getStartsCurrentApp() {
        return startsCurrentApp;
    }

    /**
     * Sets only the total counter; "starts1355" is left unchanged.
     */
    public void setStarts(long starts) {
        this.starts = starts;
        preferences.edit().putLong("starts",starts).apply();

    }

    /**
     * Both counters go up together, and each is written with its own apply.
     */
    public void increaseStarts() {
        this.starts++;
        preferences.edit().putLong("starts",starts).apply();
        this.startsCurrentApp++;
        preferences.edit().putLong("starts1355",startsCurrentApp).apply();

    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
        preferences.edit().putBoolean("rate",rated).apply();

    }

    /**
     * Shares the "likedRadios" file with the liked ids; getDefaultRadio returns null until a value
     * has been set.
     */
    public void setDefaultRadio(String assetRadioId) {
        preferences.edit().putString("defaultRadio", assetRadioId).apply();
    }

    public String getDefaultRadio() {
        return preferences.getString("defaultRadio", null);
    }
}
