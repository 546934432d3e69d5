/*
 * Shows one-off dialogs through DialogBoxService: a stream-error warning, a station notice, and at
 * most one notification popup per call. The context must be set before init opens the
 * "visit_counters" preferences, and activity must be set before any show method is called.
 * showPopup loads the tokens of popups already shown, picks the first listed popup whose
 * conditions match, records its token, and then shows it. Dialog text is localized through
 * networkManager, and the start counts come from radioManager.
 */
package hu.welvirel.onlineradioapplication.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import hu.welvirel.onlineradioapplication.model.NotificationPopup;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.StreamServer;
import hu.welvirel.onlineradioapplication.service.DialogBoxService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@EBean
public class NotificationPopupManager {

    @Bean
    RadioManager radioManager;

    @Bean
    NetworkManager networkManager;

    private SharedPreferences preferences;

    List<NotificationPopup> notificationPopups = new ArrayList<>();

    Set<String> viewedPopUpTokens = new HashSet<>();

    Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    Activity activity;

    public void setActivity(Activity activity) { this.activity = activity; }
    /**
     * Does the same as setActivity.
     */
    public void setMActivity(Activity activity) { this.activity = activity; }

    @AfterInject
    protected void init() {
        this.preferences = context.getSharedPreferences(
                "visit_counters",
                Context.MODE_MULTI_PROCESS);

    }

    public void setNotificationPopups(List<NotificationPopup> notificationPopups) {
        this.notificationPopups = notificationPopups;
    }

    public Boolean showStreamErrorPopup(List<StreamServer> serverList){

        // Only the first server's error count is checked, parsed from a string. An empty list or
        // non-numeric text throws. An error count of "5" shows the dialog, while "4" returns
        // false.
        if(Integer.parseInt(serverList.get(0).getRsu_error()) >= 5 ){
            String message = this.networkManager.getLocalized("app-stdebug-primary-err");

            // The hint to try another server is added only when there is one.
            if(serverList.size() > 1){
                message += "\r\n\r\n"+this.networkManager.getLocalized("app-stdebug-primary-err-try-o");
            }
            DialogBoxService.getInstance().showDialog(this.activity, this.networkManager.getLocalized("app-attention"), message, this.networkManager.getLocalized("app-ok"), 0, null);
            return true;
        }
        return false;

    }

    public Boolean showRadioMessage(RadioStation radio_station){

        // An empty notice shows nothing. The notice must be non-null for this check.
        if( !radio_station.getR_notice().equals("")){
            DialogBoxService.getInstance().showDialog(this.activity, this.networkManager.getLocalized("app-attention"), radio_station.getR_notice(), this.networkManager.getLocalized("app-ok"), 0, null);
            return true;
        }
        return false;

    }

    public Boolean showPopup(){
        // Copies the stored set, because a set returned by getStringSet must not be modified. The
        // copy is changed and then written back.
        this.viewedPopUpTokens = new HashSet<>(this.preferences.getStringSet("showd_noti_popup", new HashSet<String>()));

        NotificationPopup maxOnePopup = null;

        // First popup not yet shown whose version and visit conditions match
        for (NotificationPopup item:this.notificationPopups) {
            // A null condition matches anything. A non-null condition must equal, as a string, the
            // app version 1355, the start count for this version, or the total start count. For
            // example, np_app_visit "3" matches only when getStarts() returns 3.
            if((this.viewedPopUpTokens == null || !this.viewedPopUpTokens.contains(item.getNp_token())) && (item.getNp_app_version() == null || item.getNp_app_version().equals(String.valueOf(1355) )) && (item.getNp_app_ver_visit() == null || item.getNp_app_ver_visit().equals(String.valueOf(radioManager.getStartsCurrentApp()) )) && (item.getNp_app_visit() == null || item.getNp_app_visit().equals(String.valueOf(radioManager.getStarts()) ))){
                maxOnePopup = item;
                break;
            }
        }

        if(maxOnePopup != null){

            SharedPreferences.Editor editor = preferences.edit();
            this.viewedPopUpTokens.add(maxOnePopup.getNp_token());
            // clear drops every other key in the visit_counters preferences when applied, so only
            // the token set is left in that file.
            editor.clear();
            editor.putStringSet("showd_noti_popup", this.viewedPopUpTokens);
            // The token is saved before the dialog is shown, so this popup is not chosen again
            // even if the dialog is dismissed. apply writes in the background.
            editor.apply();

            DialogBoxService.getInstance().showDialog(this.activity, maxOnePopup.getNp_title(), maxOnePopup.getNp_description(), this.networkManager.getLocalized("app-ok"), 0, null);
            return true;
        }

        return false;
    }

    /**
     * Closes whatever dialog DialogBoxService is showing.
     */
    public void closePopup(){
        DialogBoxService.getInstance().closeDialogBox();
    }
}
