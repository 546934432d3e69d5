/*
 * Static helpers shared across the app: dp/pixel conversion, recoloring NumberPicker and
 * TimePicker internals through reflection on their private fields, duration and byte-count
 * formatting, an hourly SHA-512 key, string and e-mail checks, and station-list conversions to
 * JSON and sets. It also keeps user state in SharedPreferences. updateSettings stores the server's
 * user object, favourites and flags, reconciles Play Store and other subscriptions through
 * BillingFactory, and posts a SettingsUpdatedEvent. logout clears the stored token and posts the
 * same event with a null user. Toasts go through runOnUiThread so they show on the UI thread
 * whichever thread calls these methods.
 */
package hu.welvirel.onlineradioapplication.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import hu.welvirel.onlineradioapplication.activity.SettingsActivity;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.model.RadioStation;
import hu.welvirel.onlineradioapplication.model.UserResponse;
import hu.welvirel.onlineradioapplication.model.events.SettingsUpdatedEvent;
import hu.welvirel.onlineradioapplication.service.BillingFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class Util {

    /**
     * Uses the system display density, so no Context is needed; e.g. 16 dp at density 2.0 gives 32
     * px.
     */
    public static float convertDpToPixel(float dp){
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float convertPixelsToDp(float px, Context context){
        // densityDpi divided by the 160 dpi baseline is the density factor; the float cast keeps
        // 240/160 at 1.5 instead of 1, so 48 px at 320 dpi gives 48 / 2 = 24 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void setNumberPickerTextColor(android.widget.NumberPicker numberPicker,int color) {
        try{
            // Looks up the private paint that draws the wheel's unselected values;
            // getDeclaredField searches only the runtime class itself, so if the field isn't there
            // only the logged exception results.
            Field selectorWheelPaintField = numberPicker.getClass()
                    .getDeclaredField("mSelectorWheelPaint");
            selectorWheelPaintField.setAccessible(true);
            ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
        }catch(NoSuchFieldException e){
            Log.e("s",e.toString());
        }catch(IllegalAccessException e){
            Log.e("s",e.toString());
        }catch(IllegalArgumentException e){
            Log.e("s",e.toString());
        }

        // The selected value sits in a child EditText that the paint does not draw, so each direct
        // EditText child is colored too; invalidate then redraws with the new paint.
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText)
                ((EditText)child).setTextColor(color);
        }
        numberPicker.invalidate();
    }

    /**
     * Same steps as the NumberPicker overload, applied to a TimePicker, except that lookup
     * failures are swallowed without logging; the loop reaches only direct children of the picker.
     */
    public static void setNumberPickerTextColor(TimePicker timePicker, int color) {
        try{
            Field selectorWheelPaintField = timePicker.getClass()
                    .getDeclaredField("mSelectorWheelPaint");
            selectorWheelPaintField.setAccessible(true);
            ((Paint)selectorWheelPaintField.get(timePicker)).setColor(color);
        }
        catch(NoSuchFieldException ignored){
        }catch(IllegalAccessException ignored){
        }catch(IllegalArgumentException ignored){
        }


        final int count = timePicker.getChildCount();
        for(int i = 0;i < count;i++){
            View child = timePicker.getChildAt(i);
            if(child instanceof EditText)
                ((EditText)child).setTextColor(color);
        }
        timePicker.invalidate();
    }

    public static void setDividerColor(android.widget.NumberPicker picker, int color) {

        // Scans the fields declared by NumberPicker itself for the private selection divider and
        // replaces it with a solid ColorDrawable; break stops at the first match, and if none
        // matches nothing changes.
        java.lang.reflect.Field[] pickerFields = android.widget.NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    Log.e("s",e.toString());
                } catch (Resources.NotFoundException e) {
                    Log.e("s",e.toString());
                } catch (IllegalAccessException e) {
                    Log.e("s",e.toString());
                }
                break;
            }
        }
    }

    public static void setDividerColor(TimePicker picker, int color) {

        // Same search over TimePicker's declared fields; failures print a stack trace instead of
        // logging.
        java.lang.reflect.Field[] pickerFields = TimePicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Takes seconds and returns "MM:SS", adding unpadded hours only when nonzero; e.g. 3725 s
     * gives 1 hour, 2 minutes, 5 seconds, so "1:02:05", while 125 s gives "02:05".
     */
    public static String getAudioTime(int duration){

        int hours;
        int minutes;
        // Works in milliseconds from here on, so every divisor below includes the factor 1000.
        long seconds = duration * 1000;

        try {
            hours = (int) (seconds / (1000 * 60 * 60));
        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }
        minutes = (int) ((seconds % (1000 * 60 * 60)) / (1000 * 60));
        String minutesString = String.valueOf(minutes);

        if (minutesString.equals(0)){
            minutesString = "00";
        }else if(minutesString.length()<2){
            minutesString = "0" + minutesString;
        }

        // Milliseconds left after whole hours and minutes; divided by 1000 below and padded to two
        // digits.
        seconds = (int) ((seconds % (1000 * 60 * 60)) % (1000 * 60));
        seconds = seconds < 0 ? 0 : seconds;
        String seconds_String = String.valueOf(seconds/1000);

        if(seconds_String.length()<2){
            seconds_String = "0" + seconds_String;
        }

        String result;

        // Hours are not padded, so 36000 s yields "10:00:00" and 3600 s yields "1:00:00".
        if (hours>0){
            result = hours + ":" + minutesString + ":" + seconds_String;
        }else {
            result = minutesString + ":" + seconds_String;
        }
        return result;
    }

    /**
     * Reads the duration metadata in milliseconds and divides to whole seconds for getAudioTime;
     * any failure, such as an unreadable file or absent metadata making parseInt fail, returns
     * "00:00".
     */
    @SuppressLint("DefaultLocale")
    public static String getAudioDuration(File file){
        String duration;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());

            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            return Util.getAudioTime(Integer.parseInt(duration,10)/1000);
        }catch (Exception e){
            return "00:00";
        }
    }

    /**
     * SI units in steps of 1000 with one decimal; the 999,950 limits switch unit early so rounding
     * never prints "1000.0"; e.g. 999,960 bytes passes the kB test, b becomes 999, and 0.999
     * rounds to "1.0 MB". Long.MIN_VALUE maps to MAX_VALUE because its absolute value would stay
     * negative, and the sign is kept in s. Values under 1000 print the raw input, so -5 gives "-5
     * B".
     */
    public static String humanReadableByteCountSI(long bytes) {
        String s = bytes < 0 ? "-" : "";
        long b = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        return b < 1000L ? bytes + " B"
                : b < 999_950L ? String.format("%s%.1f kB", s, b / 1e3)
                : (b /= 1000) < 999_950L ? String.format("%s%.1f MB", s, b / 1e3)
                : (b /= 1000) < 999_950L ? String.format("%s%.1f GB", s, b / 1e3)
                : (b /= 1000) < 999_950L ? String.format("%s%.1f TB", s, b / 1e3)
                : (b /= 1000) < 999_950L ? String.format("%s%.1f PB", s, b / 1e3)
                : String.format("%s%.1f EB", s, b / 1e6);
    }

    /**
     * Total seconds to zero-padded "HH:MM:SS"; hours do not wrap at 24, so 90061 gives "25:01:01".
     */
    public static String secondToTime(long time){
        return String.format("%02d:%02d:%02d", time / 3600, (time % 3600) / 60, (time % 60));
    }

    /**
     * Hashes a fixed prefix plus the current date and hour in the Europe/Budapest zone with
     * SHA-512, so every call within the same hour returns the same value; the result is "a_"
     * followed by 128 lowercase hex digits.
     */
    @SuppressLint("SimpleDateFormat")
    public static String generateApiKey(){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Budapest"));
        String sSHA512string = "API_KEY_SALT_PLACEHOLDER_" + "2020_" + format.format(new Date()) + "%";
        StringBuilder mas = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] hash = digest.digest(sSHA512string.getBytes(StandardCharsets.UTF_8));

            mas = new StringBuilder();
            for (byte b : hash) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte gives exactly two; e.g. 0x0A becomes "10a", then "0a".
                String s = Integer.toString((b & 0xFF) + 0x100, 16).substring(1);
                mas.append(s);
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        sSHA512string = String.format("a_%s", mas);
        return sSHA512string;
    }

    public static boolean NotNullOrEmpty(String checkString){
        // Rejects null, "" and also the literal text "null".
        return (checkString != null && !checkString.equals("") && !checkString.equals("null"));
    }

    public static boolean validateEmail(EditText email) {
        String emailToText = email.getText().toString();
        // Matches the whole field text against Android's built-in e-mail pattern.
        return Patterns.EMAIL_ADDRESS.matcher(emailToText).matches();
    }

    /**
     * Trims and parses each entry as an int, silently drops entries that don't parse, and returns
     * the numbers as a JSON array in the set's iteration order; e.g. " 3", "x", "7" gives "[3,7]".
     */
    public static String transferArray(Set<String> input){
        List<Integer> list = new ArrayList<>();
        for (String s : input){
            try {
                Integer i = Integer.parseInt(s.trim());
                list.add(i);
            }catch(Exception ignored){}
        }

        Gson gson = new Gson();
        String array = gson.toJson(list);

        Log.d("ArrayOut", array);

        return array;
    }

    public static Set<String> convertStationListToSet(List<String> fav){
        // LinkedHashSet keeps the list's order while dropping duplicate ids; a null list gives an
        // empty set.
        Set<String> ret = new LinkedHashSet<>();
        if (fav != null){
            ret.addAll(fav);
        }

        return ret;
    }

    /**
     * It's save the radio station rids into the sharedPreferences
     * @param context current Context
     * @param radioStations A arrayList to save to the deviceCache;
     */
    public static void saveNewStationOrder(Activity context, List<RadioStation> radioStations){
        // Stores the rids as a JSON string array under LIKED_STATIONS, the same key updateSettings
        // fills from the server; apply writes asynchronously.
        SharedPreferences preferences = context.getSharedPreferences("likedRadios", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
        List<String> tempList = Util.convertRadioStationListToList(radioStations);
        Gson gson = new Gson();
        String json = gson.toJson(tempList);
        preferences.edit().putString("LIKED_STATIONS", json).apply();
    }

    /**
     * The user JSON is stored first, so it is saved even for an inactive account; when status is
     * false the method logs out, signs out of Firebase, posts the event and returns before any
     * subscription handling.
     */
    public static void updateSettings(Activity ctx, UserResponse user, NetworkManager networkManager){

        SharedPreferences preferences = ctx.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences likedRadios = ctx.getSharedPreferences("likedRadios", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
        Gson gson = new Gson();
        String json = gson.toJson(user);
        preferences.edit().putString("User", json).apply();

        if (!user.isStatus()){
            // error is false here, so logout also shows the connection-failure toast.
            Util.logout(ctx, networkManager, false);
            FirebaseAuth.getInstance().signOut();
            EventBus.getDefault().post(new SettingsUpdatedEvent(user));
            return;
        }

        BillingFactory billingFactory = BillingFactory.getInstance(ctx);

        // The stored Play Store subscription status decides which subscription branch below runs.
        boolean playStoreSub = BillingFactory.getStoredSubInfo(ctx, networkManager).getStatus();

        // The server's order setting goes to the hidden file .defaultOrderBy in the app's files
        // directory.
        networkManager.saveFile(user.getUser().getSettings().getOrder(),  ctx.getApplicationContext().getFilesDir().getAbsolutePath() + "/.defaultOrderBy");

        // Server flags arrive as strings, and only exactly "1" turns a setting on.
        preferences.edit().putBoolean(SettingsActivity.SETTINGS_SAVE_FAV_SELECTED_KEY, user.getUser().getSettings().getFavOn().equals("1")).apply();
        likedRadios.edit().putString("LIKED_STATIONS",  gson.toJson(user.getUser().getSettings().getFav())).apply();
        preferences.edit().putBoolean(SettingsActivity.SETTINGS_STATION_QUALITY_KEY, user.getUser().getSettings().getSqualityOn().equals("1")).apply();

        // Without a Play Store subscription, the server's subscription, possibly null, goes to
        // handleOtherSub, with a warning toast first if the restricted area is allowed and the
        // server has none. With a Play Store subscription but none on the server, billing is asked
        // to recheck it.
        if (!playStoreSub){
            if (billingFactory.allowRestrictedArea() && user.getUser().getSubscription() == null){
                ctx.runOnUiThread(() -> Toast.makeText(ctx, networkManager.getLocalized("app-subscription-end-or-die"), Toast.LENGTH_LONG).show());
            }
            billingFactory.handleOtherSub(user.getUser().getSubscription());
        }else if (user.getUser().getSubscription() == null){
            billingFactory.checkSubscriptionActive(ctx);
        }

        // Posted on the active-account path; the inactive path posts its own event before
        // returning.
        EventBus.getDefault().post(new SettingsUpdatedEvent(user));
    }

    /**
     * Clears TOKEN in "radio.sheredprefs" and posts the event with a null user. When no Play Store
     * subscription is stored and the restricted area is allowed, it first resets the other
     * subscription with null and shows a toast. Passing error as true suppresses the
     * connection-failure toast.
     */
    public static void logout(Activity activity, NetworkManager networkManager, boolean error){
        BillingFactory billingFactory = BillingFactory.getInstance(activity);

        boolean playStoreSubscription = BillingFactory.getStoredSubInfo(activity, networkManager).getStatus();
        if (!playStoreSubscription && billingFactory.allowRestrictedArea()){
            billingFactory.handleOtherSub(null);
            activity.runOnUiThread(() -> Toast.makeText(activity, networkManager.getLocalized("app-subscription-end-or-die"), Toast.LENGTH_LONG).show());
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences("radio.sheredprefs", Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
        sharedPreferences.edit().putString("TOKEN", null).apply();
        if (!error){
            activity.runOnUiThread(()-> Toast.makeText(activity, networkManager.getLocalized("app-connection-fail"), Toast.LENGTH_LONG).show());
        }
        EventBus.getDefault().post(new SettingsUpdatedEvent(null));
    }

    /**
     * Collects the rids of the given radio stations.
     * @param radioStations the stations to convert, may be null
     */
    public static List<String> convertRadioStationListToList(List<RadioStation> radioStations){
        // Keeps the input order and duplicates, and adds null rids as they are.
        List<String> tempList = new ArrayList<>();
        if (radioStations != null) {
            for (RadioStation r :
                    radioStations) {
                String rid = r.getRid();
                tempList.add(rid);
            }
        }
        return tempList;
    }

    public static String extractQualityPhoto(Uri uri){
        // A URI whose text contains "graph" gets "?height=500" appended directly, so the URI is
        // expected to have no query yet.
        if (uri.toString().contains("graph")){
            return uri.toString() + "?height=500";
        }
        return uri.toString();
    }

    /**
     * Always returns the current month as "MM". The stored cacheTime is rewritten only when it is
     * missing or differs; e.g. stored "03" in April saves and returns "04".
     */
    public static String getCacheTime(Context context){

        SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Date actual = new Date();
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        String cachedMonth;
        if ((cachedMonth = preferences.getString("cacheTime", null)) == null){
            preferences.edit().putString("cacheTime", monthFormat.format(actual)).apply();
            return monthFormat.format(actual);
        }else if (cachedMonth.equals(monthFormat.format(actual))){
            return cachedMonth;
        }else {
            preferences.edit().putString("cacheTime", monthFormat.format(actual)).apply();
            return monthFormat.format(actual);
        }
    }

}
