/*
 * Binds the settings screen layout to typed fields so callers can use its views without looking
 * them up by ID. Callers start from one of the inflate methods or call bind on an already inflated
 * view; both paths end in bind, which looks up each required child under the root and builds the
 * instance only when every lookup succeeds. The first view that cannot be found stops the lookup
 * and raises an exception naming that view's resource, so a half-filled binding never exists. The
 * object only holds references to views and keeps no other state.
 */
package hu.welvirel.onlineradioapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import hu.welvirel.onlineradioapplication.R;

/**
 * Implements ViewBinding, so code written against that interface can reach the root through
 * getRoot without knowing this concrete class.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, whose return type is narrowed to LinearLayout
   * because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public view field is final and is set once in the constructor; since only bind calls the
   * constructor, and only after all null checks pass, none of these fields is null on a built
   * instance.
   */
  @NonNull
  public final LinearLayout appListFavRadio;

  @NonNull
  public final LinearLayout appNotiAllow;

  @NonNull
  public final CheckBox appNotiAllowCheckbox;

  @NonNull
  public final TextView appNotiAllowText;

  @NonNull
  public final LinearLayout appNotiIgnore;

  @NonNull
  public final LinearLayout appOrderTitle;

  @NonNull
  public final LinearLayout appPrivacyPolicyTitle;

  @NonNull
  public final LinearLayout appSettingsContact;

  @NonNull
  public final LinearLayout appSettingsDatatraffic;

  @NonNull
  public final LinearLayout appSettingsDoze;

  @NonNull
  public final LinearLayout appStartwLastRadio;

  @NonNull
  public final LinearLayout appStationQuality;

  @NonNull
  public final LinearLayout appTermsOfUseTitle;

  @NonNull
  public final CheckBox applyDuckingCheckbox;

  @NonNull
  public final TextView applyDuckingText;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final TextView backgroundTraffic;

  @NonNull
  public final TextView infoGrpText;

  @NonNull
  public final LinearLayout loginButton;

  @NonNull
  public final TextView loginButtonText;

  @NonNull
  public final TextView orderRadios;

  /**
   * Declared with the circular image class from the de.hdodenhof library, so the view inside the
   * layout that has this ID must be that class or a subclass, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final CircleImageView profileImage;

  @NonNull
  public final TextView radioGrpTitle;

  @NonNull
  public final LinearLayout radioMenuLayer;

  @NonNull
  public final CheckBox rememberStationQualityCheckbox;

  @NonNull
  public final TextView rememberStationQualityText;

  @NonNull
  public final CheckBox saveFavSelectedStation;

  @NonNull
  public final TextView saveFavSelectedText;

  @NonNull
  public final CheckBox saveLastStation;

  @NonNull
  public final TextView saveLastStationText;

  @NonNull
  public final TextView settingsAlarm;

  @NonNull
  public final TextView settingsAutoShotd;

  @NonNull
  public final TextView settingsContact;

  @NonNull
  public final TextView settingsGrpText;

  /**
   * Both the logged-in and the logged-out containers are required and bound together; bind does
   * not look at visibility, so a hidden container still has to be present in the layout.
   */
  @NonNull
  public final LinearLayout settingsLoggedIn;

  @NonNull
  public final LinearLayout settingsLoggedOut;

  @NonNull
  public final TextView settingsLyrics;

  @NonNull
  public final TextView settingsPrivacy;

  /**
   * The scroll container is a child of the root and is bound like any other view; the root itself
   * stays the LinearLayout kept in rootView.
   */
  @NonNull
  public final ScrollView settingsScrollview;

  @NonNull
  public final TextView settingsTerms;

  @NonNull
  public final TextView settingsTitle;

  @NonNull
  public final TextView settingsTraffic;

  @NonNull
  public final TextView settingsVolume;

  @NonNull
  public final TextView subscribeButton;

  @NonNull
  public final TextView userGrpTitle;

  @NonNull
  public final TextView userNameText;

  /**
   * Private, so instances come only from bind, which supplies the arguments positionally in
   * exactly this order.
   */
  private FragmentSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout appListFavRadio, @NonNull LinearLayout appNotiAllow,
      @NonNull CheckBox appNotiAllowCheckbox, @NonNull TextView appNotiAllowText,
      @NonNull LinearLayout appNotiIgnore, @NonNull LinearLayout appOrderTitle,
      @NonNull LinearLayout appPrivacyPolicyTitle, @NonNull LinearLayout appSettingsContact,
      @NonNull LinearLayout appSettingsDatatraffic, @NonNull LinearLayout appSettingsDoze,
      @NonNull LinearLayout appStartwLastRadio, @NonNull LinearLayout appStationQuality,
      @NonNull LinearLayout appTermsOfUseTitle, @NonNull CheckBox applyDuckingCheckbox,
      @NonNull TextView applyDuckingText, @NonNull LinearLayout backButton,
      @NonNull TextView backgroundTraffic, @NonNull TextView infoGrpText,
      @NonNull LinearLayout loginButton, @NonNull TextView loginButtonText,
      @NonNull TextView orderRadios, @NonNull CircleImageView profileImage,
      @NonNull TextView radioGrpTitle, @NonNull LinearLayout radioMenuLayer,
      @NonNull CheckBox rememberStationQualityCheckbox,
      @NonNull TextView rememberStationQualityText, @NonNull CheckBox saveFavSelectedStation,
      @NonNull TextView saveFavSelectedText, @NonNull CheckBox saveLastStation,
      @NonNull TextView saveLastStationText, @NonNull TextView settingsAlarm,
      @NonNull TextView settingsAutoShotd, @NonNull TextView settingsContact,
      @NonNull TextView settingsGrpText, @NonNull LinearLayout settingsLoggedIn,
      @NonNull LinearLayout settingsLoggedOut, @NonNull TextView settingsLyrics,
      @NonNull TextView settingsPrivacy, @NonNull ScrollView settingsScrollview,
      @NonNull TextView settingsTerms, @NonNull TextView settingsTitle,
      @NonNull TextView settingsTraffic, @NonNull TextView settingsVolume,
      @NonNull TextView subscribeButton, @NonNull TextView userGrpTitle,
      @NonNull TextView userNameText) {
    // Plain field assignments in parameter order; because many parameters share the TextView or
    // LinearLayout type, swapping two arguments at the call in bind would still compile and would
    // silently wire the wrong view to a field.
    this.rootView = rootView;
    this.appListFavRadio = appListFavRadio;
    this.appNotiAllow = appNotiAllow;
    this.appNotiAllowCheckbox = appNotiAllowCheckbox;
    this.appNotiAllowText = appNotiAllowText;
    this.appNotiIgnore = appNotiIgnore;
    this.appOrderTitle = appOrderTitle;
    this.appPrivacyPolicyTitle = appPrivacyPolicyTitle;
    this.appSettingsContact = appSettingsContact;
    this.appSettingsDatatraffic = appSettingsDatatraffic;
    this.appSettingsDoze = appSettingsDoze;
    this.appStartwLastRadio = appStartwLastRadio;
    this.appStationQuality = appStationQuality;
    this.appTermsOfUseTitle = appTermsOfUseTitle;
    this.applyDuckingCheckbox = applyDuckingCheckbox;
    this.applyDuckingText = applyDuckingText;
    this.backButton = backButton;
    this.backgroundTraffic = backgroundTraffic;
    this.infoGrpText = infoGrpText;
    this.loginButton = loginButton;
    this.loginButtonText = loginButtonText;
    this.orderRadios = orderRadios;
    this.profileImage = profileImage;
    this.radioGrpTitle = radioGrpTitle;
    this.radioMenuLayer = radioMenuLayer;
    this.rememberStationQualityCheckbox = rememberStationQualityCheckbox;
    this.rememberStationQualityText = rememberStationQualityText;
    this.saveFavSelectedStation = saveFavSelectedStation;
    this.saveFavSelectedText = saveFavSelectedText;
    this.saveLastStation = saveLastStation;
    this.saveLastStationText = saveLastStationText;
    this.settingsAlarm = settingsAlarm;
    this.settingsAutoShotd = settingsAutoShotd;
    this.settingsContact = settingsContact;
    this.settingsGrpText = settingsGrpText;
    this.settingsLoggedIn = settingsLoggedIn;
    this.settingsLoggedOut = settingsLoggedOut;
    this.settingsLyrics = settingsLyrics;
    this.settingsPrivacy = settingsPrivacy;
    this.settingsScrollview = settingsScrollview;
    this.settingsTerms = settingsTerms;
    this.settingsTitle = settingsTitle;
    this.settingsTraffic = settingsTraffic;
    this.settingsVolume = settingsVolume;
    this.subscribeButton = subscribeButton;
    this.userGrpTitle = userGrpTitle;
    this.userNameText = userNameText;
  }

  /**
   * Returns the same root view that bind received, not a copy, so changes made through it show up
   * in the on-screen hierarchy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the root gets no layout
   * parameters from any parent container.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent may be null only when attachToParent is false; with true and a null parent the
   * addView call below throws NullPointerException.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters that suit it, but attaching
    // is left to the explicit addView below rather than done by the inflater.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whichever inflate path is taken, the result goes through bind, so a layout that lacks a
    // required view fails here instead of later.
    return bind(root);
  }

  /**
   * Throws NullPointerException if any required ID is missing under rootView, and
   * ClassCastException if rootView is not a LinearLayout or a found view has a different class
   * than its field.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so after an early break it still holds the ID of the view that
    // was not found, which the error message below uses.
    int id;
    // A labeled block instead of a chain of nested ifs: any failed lookup breaks straight to the
    // error code after the block and skips the return at its end.
    missingId: {
      // Lookups run in a fixed order, so the error reports the first missing view in that order;
      // for example, if both this view and back_button are missing, the message names
      // app_list_fav_radio.
      id = R.id.app_list_fav_radio;
      // findViewById searches rootView and all of its descendants and returns the first match, so
      // a duplicate ID inside the layout binds whichever view it reaches first.
      LinearLayout appListFavRadio = rootView.findViewById(id);
      if (appListFavRadio == null) {
        break missingId;
      }

      id = R.id.app_noti_allow;
      LinearLayout appNotiAllow = rootView.findViewById(id);
      if (appNotiAllow == null) {
        break missingId;
      }

      id = R.id.app_noti_allow_checkbox;
      CheckBox appNotiAllowCheckbox = rootView.findViewById(id);
      if (appNotiAllowCheckbox == null) {
        break missingId;
      }

      id = R.id.app_noti_allow_text;
      TextView appNotiAllowText = rootView.findViewById(id);
      if (appNotiAllowText == null) {
        break missingId;
      }

      id = R.id.app_noti_ignore;
      LinearLayout appNotiIgnore = rootView.findViewById(id);
      if (appNotiIgnore == null) {
        break missingId;
      }

      id = R.id.app_order_title;
      LinearLayout appOrderTitle = rootView.findViewById(id);
      if (appOrderTitle == null) {
        break missingId;
      }

      id = R.id.app_privacy_policy_title;
      LinearLayout appPrivacyPolicyTitle = rootView.findViewById(id);
      if (appPrivacyPolicyTitle == null) {
        break missingId;
      }

      id = R.id.app_settings_contact;
      LinearLayout appSettingsContact = rootView.findViewById(id);
      if (appSettingsContact == null) {
        break missingId;
      }

      id = R.id.app_settings_datatraffic;
      LinearLayout appSettingsDatatraffic = rootView.findViewById(id);
      if (appSettingsDatatraffic == null) {
        break missingId;
      }

      id = R.id.app_settings_doze;
      LinearLayout appSettingsDoze = rootView.findViewById(id);
      if (appSettingsDoze == null) {
        break missingId;
      }

      id = R.id.app_startw_last_radio;
      LinearLayout appStartwLastRadio = rootView.findViewById(id);
      if (appStartwLastRadio == null) {
        break missingId;
      }

      id = R.id.app_station_quality;
      LinearLayout appStationQuality = rootView.findViewById(id);
      if (appStationQuality == null) {
        break missingId;
      }

      id = R.id.app_terms_of_use_title;
      LinearLayout appTermsOfUseTitle = rootView.findViewById(id);
      if (appTermsOfUseTitle == null) {
        break missingId;
      }

      id = R.id.apply_ducking_checkbox;
      CheckBox applyDuckingCheckbox = rootView.findViewById(id);
      if (applyDuckingCheckbox == null) {
        break missingId;
      }

      id = R.id.apply_ducking_text;
      TextView applyDuckingText = rootView.findViewById(id);
      if (applyDuckingText == null) {
        break missingId;
      }

      id = R.id.back_button;
      LinearLayout backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.background_traffic;
      TextView backgroundTraffic = rootView.findViewById(id);
      if (backgroundTraffic == null) {
        break missingId;
      }

      id = R.id.info_grp_text;
      TextView infoGrpText = rootView.findViewById(id);
      if (infoGrpText == null) {
        break missingId;
      }

      id = R.id.login_button;
      LinearLayout loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_button_text;
      TextView loginButtonText = rootView.findViewById(id);
      if (loginButtonText == null) {
        break missingId;
      }

      id = R.id.order_radios;
      TextView orderRadios = rootView.findViewById(id);
      if (orderRadios == null) {
        break missingId;
      }

      id = R.id.profile_image;
      // The generic findViewById result is cast to the declared type here, so a view of another
      // class under this ID throws ClassCastException rather than returning null.
      CircleImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.radio_grp_title;
      TextView radioGrpTitle = rootView.findViewById(id);
      if (radioGrpTitle == null) {
        break missingId;
      }

      id = R.id.radio_menu_layer;
      LinearLayout radioMenuLayer = rootView.findViewById(id);
      if (radioMenuLayer == null) {
        break missingId;
      }

      id = R.id.remember_station_quality_checkbox;
      CheckBox rememberStationQualityCheckbox = rootView.findViewById(id);
      if (rememberStationQualityCheckbox == null) {
        break missingId;
      }

      id = R.id.remember_station_quality_text;
      TextView rememberStationQualityText = rootView.findViewById(id);
      if (rememberStationQualityText == null) {
        break missingId;
      }

      id = R.id.save_fav_selected_station;
      CheckBox saveFavSelectedStation = rootView.findViewById(id);
      if (saveFavSelectedStation == null) {
        break missingId;
      }

      id = R.id.save_fav_selected_text;
      TextView saveFavSelectedText = rootView.findViewById(id);
      if (saveFavSelectedText == null) {
        break missingId;
      }

      id = R.id.save_last_station;
      CheckBox saveLastStation = rootView.findViewById(id);
      if (saveLastStation == null) {
        break missingId;
      }

      id = R.id.save_last_station_text;
      TextView saveLastStationText = rootView.findViewById(id);
      if (saveLastStationText == null) {
        break missingId;
      }

      id = R.id.settings_alarm;
      TextView settingsAlarm = rootView.findViewById(id);
      if (settingsAlarm == null) {
        break missingId;
      }

      id = R.id.settings_auto_shotd;
      TextView settingsAutoShotd = rootView.findViewById(id);
      if (settingsAutoShotd == null) {
        break missingId;
      }

      id = R.id.settings_contact;
      TextView settingsContact = rootView.findViewById(id);
      if (settingsContact == null) {
        break missingId;
      }

      id = R.id.settings_grp_text;
      TextView settingsGrpText = rootView.findViewById(id);
      if (settingsGrpText == null) {
        break missingId;
      }

      id = R.id.settings_logged_in;
      // Looked up with no regard to visibility; findViewById also finds views set to GONE, so the
      // check only requires that the view exists in the layout.
      LinearLayout settingsLoggedIn = rootView.findViewById(id);
      if (settingsLoggedIn == null) {
        break missingId;
      }

      id = R.id.settings_logged_out;
      LinearLayout settingsLoggedOut = rootView.findViewById(id);
      if (settingsLoggedOut == null) {
        break missingId;
      }

      id = R.id.settings_lyrics;
      TextView settingsLyrics = rootView.findViewById(id);
      if (settingsLyrics == null) {
        break missingId;
      }

      id = R.id.settings_privacy;
      TextView settingsPrivacy = rootView.findViewById(id);
      if (settingsPrivacy == null) {
        break missingId;
      }

      id = R.id.settings_scrollview;
      ScrollView settingsScrollview = rootView.findViewById(id);
      if (settingsScrollview == null) {
        break missingId;
      }

      id = R.id.settings_terms;
      TextView settingsTerms = rootView.findViewById(id);
      if (settingsTerms == null) {
        break missingId;
      }

      id = R.id.settings_title;
      TextView settingsTitle = rootView.findViewById(id);
      if (settingsTitle == null) {
        break missingId;
      }

      id = R.id.settings_traffic;
      TextView settingsTraffic = rootView.findViewById(id);
      if (settingsTraffic == null) {
        break missingId;
      }

      id = R.id.settings_volume;
      TextView settingsVolume = rootView.findViewById(id);
      if (settingsVolume == null) {
        break missingId;
      }

      id = R.id.subscribe_button;
      TextView subscribeButton = rootView.findViewById(id);
      if (subscribeButton == null) {
        break missingId;
      }

      id = R.id.user_grp_title;
      TextView userGrpTitle = rootView.findViewById(id);
      if (userGrpTitle == null) {
        break missingId;
      }

      id = R.id.user_name_text;
      TextView userNameText = rootView.findViewById(id);
      if (userNameText == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the cast of rootView throws
      // ClassCastException if the layout root is not a LinearLayout, even though all children were
      // found.
      return new FragmentSettingsBinding((LinearLayout) rootView, appListFavRadio, appNotiAllow,
          appNotiAllowCheckbox, appNotiAllowText, appNotiIgnore, appOrderTitle,
          appPrivacyPolicyTitle, appSettingsContact, appSettingsDatatraffic, appSettingsDoze,
          appStartwLastRadio, appStationQuality, appTermsOfUseTitle, applyDuckingCheckbox,
          applyDuckingText, backButton, backgroundTraffic, infoGrpText, loginButton, loginButtonText,
          orderRadios, profileImage, radioGrpTitle, radioMenuLayer, rememberStationQualityCheckbox,
          rememberStationQualityText, saveFavSelectedStation, saveFavSelectedText, saveLastStation,
          saveLastStationText, settingsAlarm, settingsAutoShotd, settingsContact, settingsGrpText,
          settingsLoggedIn, settingsLoggedOut, settingsLyrics, settingsPrivacy, settingsScrollview,
          settingsTerms, settingsTitle, settingsTraffic, settingsVolume, subscribeButton,
          userGrpTitle, userNameText);
    }
    // getResourceName returns the fully qualified name of the stored ID; the local String may
    // share its name with the block label because Java keeps labels and variables in separate
    // namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException with the resource name added to a fixed
    // prefix, so the message says which view the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
